package com.valbevan.fusionreactor.capi.http;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

/**
 * Stand-in for the agent's HTTP response API (not served): only the members the bundle calls.
 */
public interface IHttpResponse extends Closeable {

	int statusCode();

	List<String> header(String name);

	String entityToString() throws IOException;

	@Override
	void close() throws IOException;
}
