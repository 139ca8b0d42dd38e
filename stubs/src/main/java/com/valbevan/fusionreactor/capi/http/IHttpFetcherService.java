package com.valbevan.fusionreactor.capi.http;

import java.net.MalformedURLException;

/**
 * Stand-in for the agent's HTTP fetcher service API (not served): only the members the bundle calls.
 */
public interface IHttpFetcherService {

	IHttpRequestBuilder builder(String url) throws MalformedURLException;

	IHttpResponse execute(IHttpRequest request) throws HttpException;
}
