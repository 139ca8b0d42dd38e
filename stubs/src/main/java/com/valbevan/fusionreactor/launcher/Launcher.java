package com.valbevan.fusionreactor.launcher;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.smile.SmileFactory;
import com.valbevan.fusionreactor.capi.http.IHttpFetcherService;
import com.valbevan.fusionreactor.capi.log.IFusionLoggerService;
import com.valbevan.fusionreactor.osgi.IJsonSerializer;
import com.valbevan.fusionreactor.osgi.SerializationException;
import com.valbevan.fusionreactor.osgi.configuration.ILicenseAccess;
import com.valbevan.fusionreactor.osgi.configuration.IUsageData;
import com.valbevan.fusionreactor.plugin.toolkit.thread.IScheduler;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.apache.felix.framework.FrameworkFactory;
import org.hyperic.sigar.Sigar;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Stand-in for the agent that hosts the bundle (not served): starts Felix with the runtime bundles of
 * target/bundles, registers the agent's services that the bundle references and the launch registry,
 * then installs and starts the bundle jar target/config-*.jar. Run from the project's root folder.
 * System properties: org.osgi.service.http.port (default 8088) and instanceRoot (default the settings
 * file's folder).
 */
public final class Launcher {

	private static final String SHARED_PACKAGES = "com.valbevan.fusionreactor.capi.http,com.valbevan.fusionreactor.capi.log,"
			+ "com.valbevan.fusionreactor.osgi,com.valbevan.fusionreactor.osgi.configuration,"
			+ "com.valbevan.fusionreactor.plugin.toolkit.thread,com.valbevan.fusionreactor.toolkit,"
			+ "com.valbevan.fusionreactor.toolkit.encrypt,org.hyperic.sigar,org.osgi.service.event;version=1.4.0";

	private Launcher() {
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("usage: Launcher <settings file>");
			System.exit(2);
		}
		final Framework framework = start(args[0]);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				framework.stop();
				framework.waitForStop(10000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}));
		framework.waitForStop(0);
	}

	/**
	 * Starts the framework with the bundle running on the given settings file.
	 */
	public static Framework start(String conf) throws Exception {
		String port = System.getProperty("org.osgi.service.http.port", "8088");
		Map<String, String> props = new HashMap<>();
		props.put(Constants.FRAMEWORK_STORAGE, "target/felix-cache");
		props.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		props.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, SHARED_PACKAGES);
		props.put("org.osgi.service.http.port", port);
		Framework framework = new FrameworkFactory().newFramework(props);
		framework.start();
		BundleContext context = framework.getBundleContext();

		List<Bundle> bundles = new ArrayList<>();
		for (File jar : jars("target/bundles", "")) {
			bundles.add(context.installBundle(jar.toURI().toString()));
		}
		for (Bundle bundle : bundles) {
			bundle.start();
		}

		final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(task -> {
			Thread thread = new Thread(task, "scheduler");
			thread.setDaemon(true);
			return thread;
		});
		context.registerService(IScheduler.class, (task, initialDelay, delay) -> {
			ScheduledFuture<?> future = executor.scheduleWithFixedDelay(task, initialDelay, delay, TimeUnit.MILLISECONDS);
			return () -> future.cancel(false);
		}, null);
		context.registerService(IFusionLoggerService.class, Launcher::log, null);
		context.registerService(IUsageData.class, kind -> true, null);
		context.registerService(ILicenseAccess.class, new NoLicenceAccess(), null);
		context.registerService(IJsonSerializer.class, new JacksonJsonSerializer(), null);
		context.registerService(IHttpFetcherService.class, new HttpFetcherService(), null);
		context.registerService(Sigar.class, new Sigar(), null);

		String confPath = new File(conf).getAbsolutePath();
		Map<String, Object> instanceInfo = new HashMap<>();
		instanceInfo.put("instanceRoot", System.getProperty("instanceRoot", new File(confPath).getParent()));
		instanceInfo.put("instance.port", port);
		Map<String, Object> launchRegistry = new HashMap<>();
		launchRegistry.put("conf", confPath);
		launchRegistry.put("instance_info", instanceInfo);
		Hashtable<String, Object> registryProps = new Hashtable<>();
		registryProps.put("LaunchRegistry", "true");
		context.registerService(Map.class.getName(), launchRegistry, registryProps);

		// the error page needs the HTTP service when the bundle starts
		ServiceTracker<Object, Object> http = new ServiceTracker<>(context, "org.osgi.service.http.HttpService", null);
		http.open();
		http.waitForService(10000);
		http.close();

		List<File> configJars = jars("target", "config-");
		if (configJars.isEmpty()) {
			throw new FileNotFoundException("no target/config-*.jar: build the bundle first");
		}
		context.installBundle(configJars.get(0).toURI().toString()).start();
		return framework;
	}

	private static List<File> jars(String folder, String prefix) {
		File[] files = new File(folder).listFiles((dir, name) -> name.startsWith(prefix) && name.endsWith(".jar"));
		List<File> jars = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
		jars.sort(null);
		return jars;
	}

	private static void log(String log, Level level, String message, Throwable throwable) {
		System.out.println("[" + log + "] " + level + " " + message);
		if (throwable != null) {
			throwable.printStackTrace(System.out);
		}
	}

	/**
	 * Stand-in for the agent's licence access (not served): there is never a licence.
	 */
	private static final class NoLicenceAccess implements ILicenseAccess {

		@Override
		public boolean isManualActivation() {
			return false;
		}

		@Override
		public String getLicenseKey() {
			return null;
		}
	}

	/**
	 * Stand-in for the agent's JSON serializer (not served), on Jackson and its Smile format.
	 */
	private static final class JacksonJsonSerializer implements IJsonSerializer {

		private final ObjectMapper json = new ObjectMapper();
		private final ObjectMapper smile = new ObjectMapper(new SmileFactory());

		@Override
		public byte[] serializeWith(Object value, Type type) throws SerializationException {
			try {
				return smile.writeValueAsBytes(value);
			} catch (JsonProcessingException e) {
				throw new SerializationException(e);
			}
		}

		@Override
		public String serialize(Object value) throws SerializationException {
			try {
				return json.writeValueAsString(value);
			} catch (JsonProcessingException e) {
				throw new SerializationException(e);
			}
		}
	}
}
