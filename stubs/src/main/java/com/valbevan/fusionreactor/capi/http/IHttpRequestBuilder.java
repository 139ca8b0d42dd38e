package com.valbevan.fusionreactor.capi.http;

/**
 * Stand-in for the agent's HTTP request builder API (not served): only the members the bundle calls.
 */
public interface IHttpRequestBuilder {

	enum Auth {
		BASIC
	}

	enum Method {
		GET, POST
	}

	IHttpRequestBuilder withEntity(byte[] entity);

	IHttpRequestBuilder enableAuth(Auth auth, String user, String password);

	IHttpRequestBuilder withCompression();

	IHttpRequestBuilder withEncoding(String encoding);

	IHttpRequestBuilder withContentType(String contentType);

	IHttpRequestBuilder withMethod(Method method);

	IHttpRequestBuilder enableProxy();

	IHttpRequest build();
}
