/*
 * One bundle run, started from a file with version 7 and logging.level DEBUG, is shared by every
 * test in the class, so the tests see each other's changes. changesAndRequestsPostEvents expects
 * probe.interval at 1000, which holds whichever test runs first, because the change test deletes
 * its value again. The tests work through the registered configuration, check the saved file text,
 * and listen with an EventHandler registered in the framework.
 */
package com.valbevan.fusionreactor.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valbevan.fusionreactor.osgi.configuration.IConfiguration;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;

/**
 * Start, read, change and change events, with the bundle running in Felix.
 */
public class ConfigurationIT {

	private static BundleRun run;
	private static IConfiguration configuration;

	@BeforeClass
	public static void start() throws Exception {
		run = new BundleRun("version=7\nlogging.level=DEBUG\n").start();
		configuration = run.configuration();
	}

	@AfterClass
	public static void stop() throws Exception {
		run.close();
	}

	@Test
	public void startRegistersBothConfigurations() throws Exception {
		assertNotNull(configuration);
		// The second configuration is found by name through BundleRun.service, since its type
		// belongs to the bundle, not to the test's class path.
		assertNotNull(run.service("com.valbevan.fusionreactor.config.osgi.IConfiguration"));
	}

	@Test
	public void readsFileValuesConventionsAndName() {
		assertEquals("DEBUG", configuration.getStringValueOrDefault("logging.level", null));
		// probe.interval is not in the file, so 1000 comes from the conventions, and name defaults
		// to the instance folder's name.
		assertEquals(1000, configuration.getIntValueOrDefault("probe.interval", -1));
		assertEquals(run.folder.getName(), configuration.getStringValueOrDefault("name", null));
	}

	@Test
	public void changesAreValidatedSavedAndDeleted() throws Exception {
		// 2000 is accepted and written out, while 50 is below the least value the validator allows
		// for this key, so memory and file both stay at 2000.
		assertTrue(configuration.setValue("probe.interval", "2000"));
		assertTrue(BundleRun.read(run.conf).contains("probe.interval=2000"));

		assertFalse(configuration.setValue("probe.interval", "50"));
		assertEquals(2000, configuration.getIntValueOrDefault("probe.interval", -1));
		assertFalse(BundleRun.read(run.conf).contains("probe.interval=50"));

		// __DELETE__ removes the key from the file, so the read falls back to the convention value
		// 1000.
		assertTrue(configuration.setValue("probe.interval", "__DELETE__"));
		assertFalse(BundleRun.read(run.conf).contains("probe.interval"));
		assertEquals(1000, configuration.getIntValueOrDefault("probe.interval", -1));

		// applyChanges is called by reflection because the object's type is not visible to the
		// test. With the ignore_encrypt_des entry naming rest.password, the file and the plain
		// getter hold an encoded form, and getEncodedValue gives back the plain text.
		Object internal = run.service("com.valbevan.fusionreactor.config.osgi.IConfiguration");
		Map<String, String> changes = new HashMap<>();
		changes.put("ignore_encrypt_des", "rest.password");
		changes.put("rest.password", "s3cret");
		internal.getClass().getMethod("applyChanges", Map.class).invoke(internal, changes);
		String saved = BundleRun.read(run.conf);
		assertTrue(saved.contains("rest.password="));
		assertFalse(saved.contains("s3cret"));
		assertNotEquals("s3cret", configuration.getStringValueOrDefault("rest.password", null));
		assertEquals("s3cret", configuration.getEncodedValue("rest.password"));
	}

	@Test
	public void changesAndRequestsPostEvents() throws Exception {
		BlockingQueue<Event> events = new LinkedBlockingQueue<>();
		Hashtable<String, Object> topics = new Hashtable<>();
		// Events arrive on EventAdmin's delivery thread and are added to the queue, for these
		// three topics only.
		topics.put(EventConstants.EVENT_TOPIC, new String[] {"vmOptionsChangeEvent", "anyConfigurationChangeEvent", "configTest/settings"});
		ServiceRegistration<EventHandler> handler = run.context.registerService(EventHandler.class, events::add, topics);
		try {
			// The VM options event watches vm.heapdumponoutofmemoryerror, so one change posts both
			// that topic and the any-change topic, each carrying the new value.
			assertTrue(configuration.setValue("vm.heapdumponoutofmemoryerror", "true"));
			assertEquals("true", next(events, "vmOptionsChangeEvent").getProperty("vm.heapdumponoutofmemoryerror"));
			assertEquals("true", next(events, "anyConfigurationChangeEvent").getProperty("vm.heapdumponoutofmemoryerror"));

			// A FusionReactorGetConfigurationEvent with requiredTopic asks the bundle to post its
			// settings on that topic. The reply holds file values and conventions alike.
			Map<String, Object> request = new HashMap<>();
			request.put("requiredTopic", "configTest/settings");
			EventAdmin eventAdmin = (EventAdmin) run.service(EventAdmin.class.getName());
			eventAdmin.postEvent(new Event("FusionReactorGetConfigurationEvent", request));
			Event settings = next(events, "configTest/settings");
			assertEquals("DEBUG", settings.getProperty("logging.level"));
			assertEquals("1000", settings.getProperty("probe.interval"));
		} finally {
			handler.unregister();
		}
	}

	/**
	 * Drops events on other topics and waits up to ten seconds for each next one, so no order
	 * between topics is assumed. It fails once the queue stays empty that long.
	 */
	private static Event next(BlockingQueue<Event> events, String topic) throws InterruptedException {
		for (Event event; (event = events.poll(10, TimeUnit.SECONDS)) != null; ) {
			if (event.getTopic().equals(topic)) {
				return event;
			}
		}
		throw new AssertionError("no event on " + topic);
	}
}
