/*
 * Starts the bundle on a minimal version-7 settings file and drives two flows from outside. The
 * first is the cloud config upload, watched only through what it prints. The second resolves the
 * {AWS} token in the registered host name from a metadata URL. A local HttpServer answers that
 * URL, so no outside network is used.
 */
package com.valbevan.fusionreactor.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.Test;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

/**
 * The cloud upload through the stand-ins, which stops at the licence check, and the {AWS} address
 * lookup, with the bundle running in Felix.
 */
public class CloudUploadIT {

	@Test
	public void uploadIsScheduledAndForcedUpToTheLicenceCheck() throws Exception {
		// The endpoint property points the upload at port 9 on loopback, and the printed URL must
		// be that endpoint with /config/v1/ingest/ appended.
		try (BundleRun run = new BundleRun("version=7\n").with("fr.cloud.config.endpoint", "http://127.0.0.1:9").start()) {
			assertTrue(run.waitForPrinted("Config upload - URL: 'http://127.0.0.1:9/config/v1/ingest/'"));
			// A changed setting must start another upload, which is logged with "due to config
			// change".
			assertTrue(run.configuration().setValue("logging.level", "OFF"));
			assertTrue(run.waitForPrinted("due to config change"));
			EventAdmin eventAdmin = (EventAdmin) run.service(EventAdmin.class.getName());
			// Posting on the forceupload topic asks for an upload at once, and with no licence it
			// stops at the licence key message.
			eventAdmin.postEvent(new Event("com/valbevan/conventions/forceupload", new HashMap<String, Object>()));
			assertTrue(run.waitForPrinted("Config upload - Unable to send data, unable to retrieve license key."));
		}
	}

	@Test
	public void awsAddressIsFetchedFromTheMetadataUrl() throws Exception {
		HttpServer metadata = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		metadata.createContext("/latest/meta-data/public-ipv4", exchange -> {
			byte[] body = "203.0.113.7".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		metadata.createContext("/missing", exchange -> {
			exchange.sendResponseHeaders(404, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write("Not Found".getBytes(StandardCharsets.UTF_8));
			}
		});
		metadata.start();
		String url = "http://127.0.0.1:" + metadata.getAddress().getPort() + "/latest/meta-data/public-ipv4";
		try (BundleRun run = new BundleRun("version=7\n").with("frregisterhostname", "{AWS}:8080").with("fr.aws.metadata.url", url).start()) {
			assertEquals("http://203.0.113.7:8080/fusionreactor/", run.configuration().getStringValueOrDefault("instance.enterprise.url", null));
			// Pointing the property at the 404 context makes the lookup fail, and the URL keeps
			// the {AWS} token as written. This also shows the value is worked out again on each
			// read.
			run.with("fr.aws.metadata.url", "http://127.0.0.1:" + metadata.getAddress().getPort() + "/missing");
			assertEquals("http://{AWS}:8080/fusionreactor/", run.configuration().getStringValueOrDefault("instance.enterprise.url", null));
		} finally {
			metadata.stop(0);
		}
	}
}
