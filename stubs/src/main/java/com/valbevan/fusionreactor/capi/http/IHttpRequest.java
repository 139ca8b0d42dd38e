package com.valbevan.fusionreactor.capi.http;

/**
 * Stand-in for the agent's HTTP request API (not served): a built request, handed to
 * {@link IHttpFetcherService#execute(IHttpRequest)}.
 */
public interface IHttpRequest {
}
