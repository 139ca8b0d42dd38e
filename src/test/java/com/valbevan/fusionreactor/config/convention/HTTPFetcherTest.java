/*
 * Puts HTTPFetcher against a raw ServerSocket on loopback. The server answers each connection with
 * the next queued response and keeps the text of each request. Responses must be queued before
 * each fetch, in the order the fetcher will connect, and requests then come out in that same
 * order. Covers GET, form POST, a Digest challenge and signed reply, a refused connection, and a
 * server that never answers.
 */
package com.valbevan.fusionreactor.config.convention;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * HTTPFetcher against a plain socket server, which keeps the case of the headers it answers with.
 */
public class HTTPFetcherTest {

	private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
	private final Queue<String> responses = new ConcurrentLinkedQueue<>();
	private ServerSocket server;
	private String url;

	@Before
	public void startServer() throws IOException {
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		url = "http://127.0.0.1:" + server.getLocalPort() + "/a/b";
		// Serves one connection at a time and ends once accept throws after stopServer closes the
		// socket. Being a daemon, it cannot keep the JVM alive.
		Thread thread = new Thread(() -> {
			while (true) {
				try (Socket socket = server.accept()) {
					requests.add(readRequest(socket.getInputStream()));
					socket.getOutputStream().write(responses.remove().getBytes(StandardCharsets.ISO_8859_1));
				} catch (IOException e) {
					return;
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	@After
	public void stopServer() throws IOException {
		server.close();
	}

	@Test
	public void fetchesPostsAndSignsTheDigestWithThePath() throws Exception {
		respond("200 OK", "", "hello");
		assertEquals("hello", new HTTPFetcher(url).fetchData());
		assertTrue(requests.take().startsWith("GET /a/b "));

		// Both answers are queued at once. The POST gets the 401 and returns its empty body
		// without retrying, and the 200 waits for the next fetch.
		respond("401 Unauthorized", "WWW-Authenticate: Digest realm=\"r\", nonce=\"n\"\r\n", "");
		respond("200 OK", "", "signed");
		HTTPFetcher fetcher = new HTTPFetcher(url);
		fetcher.setPostParameter("q", "x y");
		assertEquals("", fetcher.fetchData());
		String challenged = requests.take();
		// The body q=x+y shows the parameter is form-encoded, with the space written as plus.
		assertTrue(challenged, challenged.startsWith("POST /a/b ") && challenged.endsWith("\r\n\r\nq=x+y"));

		// This fetch signs with the realm r and nonce n kept from the earlier 401, without a new
		// challenge.
		fetcher.addAuthentication("user", "pw");
		assertEquals("signed", fetcher.fetchData());
		Matcher authorization = Pattern.compile("Authorization: Digest (.*)\r\n").matcher(requests.take());
		assertTrue(authorization.find());
		// The expected value is MD5 of HA1, the nonce and HA2, joined by colons. HA1 is MD5 of
		// user:realm:password, and HA2 is MD5 of method:uri, where uri is the path alone.
		String expected = md5(md5("user:r:pw") + ":n:" + md5("POST:/a/b"));
		assertTrue(authorization.group(1), authorization.group(1).contains("uri=\"/a/b\""));
		assertTrue(authorization.group(1), authorization.group(1).contains("response=\"" + expected + "\""));
	}

	@Test
	public void failedConnectionGivesNullAndTimeOut() throws Exception {
		// With the server closed, the connection is refused, the fetch gives null, and the status
		// text reads "Connection TimeOut".
		server.close();
		HTTPFetcher fetcher = new HTTPFetcher(url);
		assertNull(fetcher.fetchData());
		assertEquals("Connection TimeOut", fetcher.getStatusCodeString());
	}

	@Test(timeout = 10000)
	public void stalledServerGivesNullAfterTheTimeout() throws Exception {
		// This socket accepts connections in its backlog but never reads or answers, so only the
		// 500 ms timeout ends the fetch. The status code stays -1, and the 10 s test timeout
		// catches a hang.
		try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			HTTPFetcher fetcher = new HTTPFetcher("http://127.0.0.1:" + silent.getLocalPort() + "/");
			assertNull(fetcher.fetchData(500));
			assertEquals(-1, fetcher.getStatusCode());
		}
	}

	private void respond(String status, String headers, String body) {
		responses.add("HTTP/1.1 " + status + "\r\n" + headers + "Content-Length: " + body.length() + "\r\nConnection: close\r\n\r\n" + body);
	}

	/**
	 * Reads byte by byte up to the blank line that ends the headers, then as many body bytes as
	 * Content-Length gives, matched in any case. With no such header there is no body.
	 */
	private static String readRequest(InputStream in) throws IOException {
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		while (!request.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
			request.write(in.read());
		}
		Matcher length = Pattern.compile("(?i)Content-Length: (\\d+)").matcher(request.toString("ISO-8859-1"));
		for (int i = length.find() ? Integer.parseInt(length.group(1)) : 0; i > 0; i--) {
			request.write(in.read());
		}
		return request.toString("ISO-8859-1");
	}

	/**
	 * Lowercase, zero-padded hex, the form the Digest response value is compared in.
	 */
	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, digest));
	}
}
