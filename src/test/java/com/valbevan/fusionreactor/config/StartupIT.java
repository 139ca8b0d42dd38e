/*
 * Each test builds its own BundleRun, so files and system properties set for one start are gone
 * before the next. The failing cases check three things: no configuration service appears,
 * "Abnormal Halt" is printed, and the HTTP port answers 500 with the reason. The other cases check
 * what the configuration holds after start and what was written back to disk.
 */
package com.valbevan.fusionreactor.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valbevan.fusionreactor.osgi.configuration.IConfiguration;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Scanner;

import org.junit.Test;

/**
 * The start-up paths of the bundle in Felix: error page, upgrade, password and FRAM target files,
 * and identity.
 */
public class StartupIT {

	@Test
	public void unloadableSettingsShowTheErrorPage() throws Exception {
		// Each row gives the settings text, or null for no file, and two strings the error page
		// must both contain. The rows cover a poll value that cannot be parsed, a version newer
		// than the bundle, and a missing file.
		String[][] cases = {
				{"version=7\npoll=abc\n", "poll", "{abc}"},
				{"version=8\n", "newer than the running", "newer than the running"},
				{null, "does not exist", "reactor.conf"}};
		for (String[] failing : cases) {
			try (BundleRun run = new BundleRun(failing[0]).start()) {
				assertNull(run.service("com.valbevan.fusionreactor.config.osgi.IConfiguration"));
				assertTrue(run.printed().contains("Abnormal Halt"));
				// BundleRun picked the port free and passed it as org.osgi.service.http.port. The
				// body of a 500 is read from the error stream, and the \A delimiter makes Scanner
				// return it whole.
				HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost:" + run.port + "/").openConnection();
				assertEquals(500, conn.getResponseCode());
				try (InputStream in = conn.getErrorStream(); Scanner body = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
					String page = body.next();
					assertTrue(page, page.contains(failing[1]) && page.contains(failing[2]));
				}
			}
		}
	}

	@Test
	public void oldSettingsAreUpgradedAtStart() throws Exception {
		// A version-6 file with a target.0 entry is converted at start. The version becomes 7,
		// fram.sendmode=1 is added, and the result is saved over the old text.
		try (BundleRun run = new BundleRun("version=6\ntarget.0=http://fram.example:8087/fusionreactor\n").start()) {
			IConfiguration configuration = run.configuration();
			assertEquals(7, configuration.getIntValueOrDefault("version", -1));
			assertEquals(1, configuration.getIntValueOrDefault("fram.sendmode", -1));
			String saved = BundleRun.read(run.conf);
			assertFalse(saved.contains("version=6"));
			assertTrue(saved.contains("fram.sendmode=1"));
		}
	}

	@Test
	public void passwordAndFramTargetFilesAreAppliedAndDeleted() throws Exception {
		// The two files must exist before start, so start is called only after writing them, not
		// in the try header. The fram_target line escapes its colons as a properties file does.
		try (BundleRun run = new BundleRun("version=7\n")) {
			File password = new File(run.folder, "fusionreactor.password");
			File framTarget = new File(run.folder, "fusionreactor.fram_target");
			BundleRun.write(password, "password=0123ABCD\n");
			BundleRun.write(framTarget, "fram_target=http\\://fram.example\\:8087/fusionreactor\n");
			IConfiguration configuration = run.start().configuration();
			assertEquals("Administrator,administrator,0123ABCD", configuration.getStringValueOrDefault("user.0", null));
			assertEquals("http://fram.example:8087/fusionreactor", configuration.getStringValueOrDefault("fram.target", null));
			assertFalse(password.exists());
			assertFalse(framTarget.exists());
		}
	}

	@Test
	public void identityFollowsHostnameAndId() throws Exception {
		try (BundleRun run = new BundleRun("version=7\n").with("fr.hostname", "host-a").start()) {
			IConfiguration configuration = run.configuration();
			assertEquals("host-a", configuration.getStringValueOrDefault("hostname", null));
			// fruid is the lowercase hex MD5 of the host name followed by the instance folder
			// path, and with fr.id set it is the MD5 of the id alone.
			assertEquals(md5("host-a" + run.folder.getPath()), configuration.getStringValueOrDefault("fruid", null));
		}
		try (BundleRun run = new BundleRun("version=7\n").with("fr.id", "instance-7").start()) {
			assertEquals(md5("instance-7"), run.configuration().getStringValueOrDefault("fruid", null));
		}
	}

	/**
	 * %032x restores the leading zeros BigInteger drops, giving 32 lowercase hex digits, whereas
	 * Encoder writes upper case.
	 */
	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, digest));
	}
}
