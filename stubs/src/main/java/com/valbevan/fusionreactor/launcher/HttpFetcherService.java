package com.valbevan.fusionreactor.launcher;

import com.valbevan.fusionreactor.capi.http.HttpException;
import com.valbevan.fusionreactor.capi.http.IHttpFetcherService;
import com.valbevan.fusionreactor.capi.http.IHttpRequest;
import com.valbevan.fusionreactor.capi.http.IHttpRequestBuilder;
import com.valbevan.fusionreactor.capi.http.IHttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the agent's HTTP fetcher service (not served), on HttpURLConnection. The proxy is the
 * one the agent's settings name through the fr.http.proxyHost and fr.http.proxyPort system properties.
 */
public class HttpFetcherService implements IHttpFetcherService {

	@Override
	public IHttpRequestBuilder builder(String url) throws MalformedURLException {
		return new Request(new URL(url));
	}

	@Override
	public IHttpResponse execute(IHttpRequest request) throws HttpException {
		Request r = (Request) request;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) (r.proxy == null ? r.url.openConnection() : r.url.openConnection(r.proxy));
			conn.setRequestMethod(r.method.name());
			for (Map.Entry<String, String> header : r.headers.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
			if (r.entity != null) {
				conn.setDoOutput(true);
				try (OutputStream out = conn.getOutputStream()) {
					out.write(r.entity);
				}
			}
			int status = conn.getResponseCode();
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			return new Response(status, conn.getHeaderFields(), in == null ? new byte[0] : readAll(in));
		} catch (IOException e) {
			throw new HttpException("Request to " + r.url + " failed", e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream input = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = input.read(buffer)) >= 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
	}

	private static final class Request implements IHttpRequestBuilder, IHttpRequest {

		private final URL url;
		private final Map<String, String> headers = new LinkedHashMap<>();
		private Method method = Method.GET;
		private byte[] entity;
		private Proxy proxy;

		private Request(URL url) {
			this.url = url;
		}

		@Override
		public IHttpRequestBuilder withEntity(byte[] entity) {
			this.entity = entity;
			return this;
		}

		@Override
		public IHttpRequestBuilder enableAuth(Auth auth, String user, String password) {
			String credentials = user + ":" + password;
			headers.put("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
			return this;
		}

		@Override
		public IHttpRequestBuilder withCompression() {
			// the caller compresses the entity itself and names its encoding with withEncoding
			return this;
		}

		@Override
		public IHttpRequestBuilder withEncoding(String encoding) {
			headers.put("Content-Encoding", encoding);
			return this;
		}

		@Override
		public IHttpRequestBuilder withContentType(String contentType) {
			headers.put("Content-Type", contentType);
			return this;
		}

		@Override
		public IHttpRequestBuilder withMethod(Method method) {
			this.method = method;
			return this;
		}

		@Override
		public IHttpRequestBuilder enableProxy() {
			String host = System.getProperty("fr.http.proxyHost", "");
			if (!host.isEmpty()) {
				int port = Integer.parseInt(System.getProperty("fr.http.proxyPort", "1080"));
				proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
			}
			return this;
		}

		@Override
		public IHttpRequest build() {
			return this;
		}
	}

	private static final class Response implements IHttpResponse {

		private final int status;
		private final Map<String, List<String>> headers;
		private final byte[] body;

		private Response(int status, Map<String, List<String>> headers, byte[] body) {
			this.status = status;
			this.headers = headers;
			this.body = body;
		}

		@Override
		public int statusCode() {
			return status;
		}

		@Override
		public List<String> header(String name) {
			for (Map.Entry<String, List<String>> header : headers.entrySet()) {
				if (name.equalsIgnoreCase(header.getKey())) {
					return header.getValue();
				}
			}
			return null;
		}

		@Override
		public String entityToString() {
			return new String(body, StandardCharsets.UTF_8);
		}

		@Override
		public void close() {
			// the body was read whole and the connection released in execute
		}
	}
}
