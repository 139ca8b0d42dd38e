package com.valbevan.fusionreactor.config;

import com.valbevan.fusionreactor.launcher.Launcher;
import com.valbevan.fusionreactor.osgi.configuration.IConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Runs the bundle in Felix through the launcher, on a settings file in a new instance folder, and
 * keeps what it prints.
 */
final class BundleRun implements AutoCloseable {

	final File folder;
	final File conf;
	final int port;
	BundleContext context;

	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private final PrintStream stdout = System.out;
	private final PrintStream stderr = System.err;
	private final List<String> properties = new ArrayList<>();
	private Framework framework;

	/**
	 * @param settings the settings file's text, or null for no file
	 */
	BundleRun(String settings) throws IOException {
		folder = Files.createTempDirectory("instance").toFile();
		conf = new File(folder, "reactor.conf");
		if (settings != null) {
			write(conf, settings);
		}
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
	}

	static void write(File file, String text) throws IOException {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
	}

	static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
	}

	/**
	 * Sets a system property until this run is closed.
	 */
	BundleRun with(String key, String value) {
		System.setProperty(key, value);
		properties.add(key);
		return this;
	}

	BundleRun start() throws Exception {
		with("org.osgi.service.http.port", String.valueOf(port));
		PrintStream tee = new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				synchronized (printed) {
					printed.write(b);
				}
				stdout.write(b);
			}
		}, true);
		System.setOut(tee);
		System.setErr(tee);
		framework = Launcher.start(conf.getPath());
		context = framework.getBundleContext();
		configuration();
		return this;
	}

	/**
	 * The configuration the bundle registers, once it is there.
	 */
	IConfiguration configuration() throws InterruptedException {
		ServiceTracker<IConfiguration, IConfiguration> tracker = new ServiceTracker<>(context, IConfiguration.class, null);
		tracker.open();
		try {
			return tracker.waitForService(30000);
		} finally {
			tracker.close();
		}
	}

	/**
	 * The service registered under the name, whichever class loader its type comes from.
	 */
	Object service(String name) throws InvalidSyntaxException {
		ServiceReference<?>[] references = context.getAllServiceReferences(name, null);
		return references == null ? null : context.getService(references[0]);
	}

	String printed() {
		synchronized (printed) {
			return new String(printed.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * @return whether the text was printed within ten seconds
	 */
	boolean waitForPrinted(String text) throws InterruptedException {
		for (int i = 0; i < 100 && !printed().contains(text); i++) {
			Thread.sleep(100);
		}
		return printed().contains(text);
	}

	@Override
	public void close() throws Exception {
		try {
			if (framework != null) {
				framework.stop();
				framework.waitForStop(20000);
			}
		} finally {
			System.setOut(stdout);
			System.setErr(stderr);
			for (String key : properties) {
				System.clearProperty(key);
			}
		}
	}
}
