package com.valbevan.fusionreactor.capi.http;

/**
 * Stand-in for the agent's HTTP failure (not served): a request that could not be carried out.
 */
public class HttpException extends Exception {

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
