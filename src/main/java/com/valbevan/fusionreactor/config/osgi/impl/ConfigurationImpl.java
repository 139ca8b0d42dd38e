/*
 * Holds the running configuration in memory as three layers: run-only overrides, values loaded
 * from a properties file, and convention defaults from ConventionStore. Typed reads search those
 * layers in that order. At activation it finds the launch map service, prepares a
 * ConfigurationAdmin record, loads and if needed upgrades the file, applies one-shot password and
 * FRAM target files, and then registers itself as a service; if loading fails it registers an
 * error servlet instead. Writes go through the synchronized applyChanges, which filters, encodes,
 * diffs, validates, stores, notifies listeners and saves. It also answers configuration request
 * events by publishing the full property set on the topic each event names.
 */
package com.valbevan.fusionreactor.config.osgi.impl;

import com.valbevan.fusionreactor.capi.http.IHttpFetcherService;
import com.valbevan.fusionreactor.config.Validation.ConfigurationInvalidException;
import com.valbevan.fusionreactor.config.Validation.ConfigurationValidator;
import com.valbevan.fusionreactor.config.convention.ConfigurationHandler;
import com.valbevan.fusionreactor.config.convention.ConventionStore;
import com.valbevan.fusionreactor.config.convention.Encoder;
import com.valbevan.fusionreactor.config.events.IConfigurationEvent;
import com.valbevan.fusionreactor.config.osgi.IConfiguration;
import com.valbevan.fusionreactor.config.osgi.internal.events.ConfigurationEventManager;
import com.valbevan.fusionreactor.config.upgrader.ConfigurationUpgrader;
import com.valbevan.fusionreactor.config.upgrader.ConfigurationVersionConversionException;
import com.valbevan.fusionreactor.osgi.configuration.ConfigurationHook;
import com.valbevan.fusionreactor.toolkit.encrypt.Des;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletException;

import org.apache.felix.scr.annotations.Component;
import org.apache.felix.scr.annotations.ConfigurationPolicy;
import org.apache.felix.scr.annotations.Reference;
import org.apache.felix.scr.annotations.ReferenceCardinality;
import org.apache.felix.scr.annotations.ReferencePolicy;
import org.hyperic.sigar.Sigar;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;
import org.osgi.service.http.HttpService;
import org.osgi.service.http.NamespaceException;
import org.osgi.service.log.LogService;

/**
 * This is the IConfiguration proxy service. What this means is that this implementation just proxies the data from the ConfigurationHandler
 */
@SuppressWarnings("rawtypes")
@Component(immediate = true, policy = ConfigurationPolicy.IGNORE)
@Reference(name = "events", referenceInterface = IConfigurationEvent.class, cardinality = ReferenceCardinality.OPTIONAL_MULTIPLE,
		policy = ReferencePolicy.DYNAMIC, bind = "bindEvents", unbind = "unbindEvents")
public class ConfigurationImpl implements IConfiguration, EventHandler {

	/**
	 * ConfigurationAdmin record under servicePid; it is created before ConventionStore, which
	 * receives it.
	 */
	private Configuration cmConfig;
	/**
	 * Class name with dots turned into slashes, e.g.
	 * "com/valbevan/fusionreactor/config/osgi/impl/ConfigurationImpl".
	 */
	private String servicePid;

	/**
	 * Path the element store is loaded from and saved back to; it is set by loadConf.
	 */
	private File confFile;

	/**
	 * Values read from confFile plus accepted changes; save writes only this store, so it holds
	 * just the persisted overrides.
	 */
	private Properties elementStore = new Properties();
	/**
	 * Run-only values such as hostname and fruid taken from system properties; they shadow
	 * elementStore on reads and are never saved.
	 */
	private Properties transientStore = new Properties();

	private ConventionStore conventionStore;

	/**
	 * Checks a Properties set before it is stored; it is built in the constructor so the log
	 * binding can reach it early.
	 */
	private ConfigurationValidator validator;
	/**
	 * Keys that applyChanges and loadConf drop before storing; filled once by buildExclusionList.
	 */
	private List<String> exclusions;
	/**
	 * Collects changed key/value pairs and fires them to bound IConfigurationEvent listeners on
	 * update.
	 */
	private ConfigurationEventManager eventManager;
	private ServiceRegistration configServiceRegistration = null;
	private ServiceRegistration eventHandlerRegistration = null;

	@Reference(cardinality = ReferenceCardinality.MANDATORY_UNARY)
	private EventAdmin eventAdmin;

	@Reference(cardinality = ReferenceCardinality.MANDATORY_UNARY)
	private ConfigurationAdmin configurationAdmin = null;

	@Reference(cardinality = ReferenceCardinality.OPTIONAL_UNARY, policy = ReferencePolicy.DYNAMIC)
	private volatile LogService logService;

	/**
	 * Logging is optional and dynamic, so the validator is re-pointed at whichever LogService
	 * arrives.
	 */
	protected void bindLogService(LogService incoming) {
		logService = incoming;
		if (validator != null)
			validator.setLogger(logService);
	}

	protected void unbindLogService(LogService outgoing) {
		// Clears unconditionally; the log helpers then drop messages until another service binds.
		logService = null;
	}

	@Reference(cardinality = ReferenceCardinality.MANDATORY_UNARY)
	private Sigar sigar;

	@Reference(cardinality = ReferenceCardinality.MANDATORY_UNARY)
	private IHttpFetcherService fetcherService;
	/**
	 * Registration of the ExtConfigurationImpl wrapper; it is kept so deactivate can withdraw it.
	 */
	private ServiceRegistration<com.valbevan.fusionreactor.osgi.configuration.IConfiguration> iConfigurationServiceRegistration;

	/**
	 * Build the event manager, the validator and the exclusion list
	 */
	public ConfigurationImpl() {
		// exclusions must exist before buildExclusionList adds to it at the end of the
		// constructor.
		eventManager = new ConfigurationEventManager();
		servicePid = this.getClass().getName().replace(".", "/");
		exclusions = new ArrayList<String>();
		validator = new ConfigurationValidator();
		buildExclusionList();
	}

	/**
	 * Order matters: the ConfigurationAdmin record must exist before ConventionStore is built, the
	 * store must exist before loadConf derives a FRUID, and the file must be loaded before the
	 * password and FRAM files are located through instance_location.
	 */
	protected void activate(ComponentContext context) {
		eventManager.setEventAdmin(eventAdmin);
		validator.setLogger(logService);

		ServiceReference sr = null;
		try {
			// Takes the first Map service carrying LaunchRegistry=true; its "instance_info" and
			// "conf" entries seed the convention store and the file path.
			sr = context.getBundleContext().getServiceReferences(Map.class.getName(), "(LaunchRegistry=true)")[0];
		} catch (InvalidSyntaxException e1) {
			e1.printStackTrace();
		}
		Map launchMap = (Map) context.getBundleContext().getService(sr);
		setUpCmConfig();
		conventionStore = new ConventionStore((Map) launchMap.get("instance_info"), this, cmConfig, context.getBundleContext(),
				fetcherService);
		try {
			loadConf((String) launchMap.get("conf"));
			// The password file is read only when no first user is stored and no fradminpassword
			// system property is set.
			if (!elementStore.containsKey("user.0") && System.getProperty("fradminpassword") == null) {
				loadPasswordFromFile();
			}
			loadFRAMTargetFromFile();
			// The IConfiguration service is published only after a successful load, so consumers
			// never see a half-loaded store.
			configServiceRegistration = context.getBundleContext().registerService(IConfiguration.class.getName(), this, null);
		} catch (ConfigurationInvalidException e) {
			// Each load failure gets the same handling: an error page at the HTTP root plus a halt
			// banner on stderr.
			registerErrorServlet(context.getBundleContext(), e);
			logEmergencyStop(e);
		} catch (ConfigurationVersionConversionException e) {
			registerErrorServlet(context.getBundleContext(), e);
			logEmergencyStop(e);
		} catch (IOException e) {
			registerErrorServlet(context.getBundleContext(), e);
			logEmergencyStop(e);
		}

		// The handler listens only on this topic; handleEvent replies on whatever topic the event
		// requests.
		Dictionary<String, Object> props = new Hashtable<String, Object>();
		props.put(EventConstants.EVENT_TOPIC, "FusionReactorGetConfigurationEvent");

		eventHandlerRegistration = context.getBundleContext().registerService(EventHandler.class.getName(), this, props);

		// The wrapper is installed in ConfigurationHook and registered whether or not loading
		// succeeded.
		ExtConfigurationImpl configuration = new ExtConfigurationImpl(this);
		ConfigurationHook.setConfiguration(configuration);

		iConfigurationServiceRegistration = context.getBundleContext().registerService(com.valbevan.fusionreactor.osgi.configuration.IConfiguration.class,
				configuration, null);

		if (System.getProperty("_FR_DEBUG") != null) {
			System.out.println("DEBUG FusionReactor Config: fruid = " + this.getStringValue("fruid"));
			System.out.println("DEBUG FusionReactor Config: hostname = " + this.getStringValue("hostname"));
		}
	}

	/**
	 * Serves ErrorServlet for the given exception at "/" when an HttpService is present; with no
	 * HttpService nothing is registered.
	 */
	private void registerErrorServlet(BundleContext context, Exception e) {
		ServiceReference reference = context.getServiceReference(HttpService.class.getName());
		if (reference != null) {
			HttpService service = (HttpService) context.getService(reference);
			try {
				service.registerServlet("/", new ErrorServlet(e), null, null);
			} catch (ServletException e1) {
				e1.printStackTrace();
			} catch (NamespaceException e1) {
				e1.printStackTrace();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void setUpCmConfig() {
		try {
			cmConfig = configurationAdmin.getConfiguration(servicePid, null);
			// A newly created record has no properties; giving it an empty dictionary stores it,
			// so later getProperties calls return a dictionary.
			if (cmConfig.getProperties() == null) {
				Dictionary emptyConfig = new Hashtable();
				cmConfig.update(emptyConfig);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void bindEvents(IConfigurationEvent event) {
		eventManager.addEvent(event);
	}

	protected void unbindEvents(IConfigurationEvent event) {
		eventManager.removeEvent(event);
	}

	/**
	 * Each unregistration has its own try, so an already withdrawn registration does not stop the
	 * others being removed.
	 */
	protected void deactivate(ComponentContext context) {
		try {
			if (configServiceRegistration != null) {
				configServiceRegistration.unregister();
			}
		} catch (IllegalStateException e) {
			// we get this if the service has already been unregistered for whatever reason so we dont really care at this point
		}
		try {
			if (iConfigurationServiceRegistration != null) {
				iConfigurationServiceRegistration.unregister();
			}
		} catch (IllegalStateException e) {
			// we get this if the service has already been unregistered for whatever reason so we dont really care at this point
		}
		try {
			if (eventHandlerRegistration != null) {
				eventHandlerRegistration.unregister();
			}
		} catch (IllegalStateException e) {
			// we get this if the service has already been unregistered for whatever reason so we dont really care at this point
		}
	}


	@Override
	public String getStringValue(String name) {

		// Lookup order is transient, then file, then convention, so a -Dfr.hostname value hides a
		// stored hostname for this run.
		if (transientStore.containsKey(name))
			return transientStore.getProperty(name);
		if (elementStore.containsKey(name))
			return elementStore.getProperty(name);
		return (String) conventionStore.getConvention(name);

	}

	/**
	 * Unlike the one-argument form, this skips conventions and returns defaultValue when neither
	 * store has the key.
	 */
	@Override
	public String getStringValue(String name, String defaultValue) {
		if (transientStore.containsKey(name))
			return transientStore.getProperty(name);
		if (elementStore.containsKey(name))
			return elementStore.getProperty(name);
		return defaultValue;
	}

	@Override
	public int getIntValue(String name) {
		// Integer.parseInt throws NumberFormatException for a non-numeric value, and also for a
		// null convention result.
		if (transientStore.containsKey(name))
			return Integer.parseInt((String) transientStore.get(name));
		if (elementStore.containsKey(name))
			return Integer.parseInt((String) elementStore.get(name));
		return Integer.parseInt((String) conventionStore.getConvention(name));
	}

	@Override
	public int getIntValue(String name, int defaultValue) {
		if (transientStore.containsKey(name))
			return Integer.parseInt((String) transientStore.get(name));
		if (elementStore.containsKey(name))
			return Integer.parseInt((String) elementStore.get(name));
		return defaultValue;
	}

	@Override
	public float getFloatValue(String name) {
		if (transientStore.containsKey(name))
			return Float.parseFloat((String) transientStore.get(name));
		if (elementStore.containsKey(name))
			return Float.parseFloat((String) elementStore.get(name));
		// Float.valueOf throws NullPointerException if no convention exists for the name.
		return Float.valueOf((String) conventionStore.getConvention(name));
	}

	@Override
	public float getFloatValue(String name, float defaultValue) {
		if (transientStore.containsKey(name))
			return Float.parseFloat((String) transientStore.get(name));
		if (elementStore.containsKey(name))
			return Float.parseFloat((String) elementStore.get(name));
		return defaultValue;
	}

	@Override
	public long getLongValue(String name) {
		if (transientStore.containsKey(name))
			return Long.parseLong((String) transientStore.get(name));
		if (elementStore.containsKey(name))
			return Long.parseLong((String) elementStore.get(name));
		return Long.parseLong((String) conventionStore.getConvention(name));
	}

	@Override
	public long getLongValue(String name, long defaultValue) {
		if (transientStore.containsKey(name))
			return Long.parseLong((String) transientStore.get(name));
		if (elementStore.containsKey(name)) return Long.parseLong((String) elementStore.get(name));
		return defaultValue;
	}

	@Override
	public boolean getBooleanValue(String name) {
		// Boolean.valueOf gives true only for "true" in any case; anything else, including a null
		// convention, gives false.
		if (transientStore.containsKey(name))
			return Boolean.valueOf(transientStore.getProperty(name));
		if (elementStore.containsKey(name))
			return Boolean.valueOf(elementStore.getProperty(name));
		return Boolean.valueOf((String) conventionStore.getConvention(name));
	}

	@Override
	public boolean getBooleanValue(String name, boolean defaultValue) {
		if (transientStore.containsKey(name))
			return Boolean.valueOf(transientStore.getProperty(name));
		if (elementStore.containsKey(name))
			return Boolean.parseBoolean((String) elementStore.get(name));
		return defaultValue;
	}

	/**
	 * Reads through the full lookup and DES-decodes the result; a missing value returns null
	 * without decoding.
	 */
	@Override
	public String getEncodedValue(String name) {
		String stringValue = this.getStringValue(name);
		if (stringValue == null) {
			return null;
		}
		return Des.dec(stringValue);
	}

	@Override
	public String getEncodedValue(String name, String defaultValue) {
		// Only a key in the file store counts as present here; a transient or convention value
		// still returns defaultValue.
		if (elementStore.containsKey(name)) return getEncodedValue(name);
		return defaultValue;
	}

	@Override
	public Properties getAsProperties() {
		return conventionStore.getAsProperties(elementStore);
	}

	@Override
	public String[] keys() {
		return conventionStore.getFullKeySet(elementStore);
	}

	@Override
	public Iterator getKeyIterator() {
		return conventionStore.getFullKeyIterator(elementStore);
	}

	@Override
	public File getFile() {
		return confFile;
	}

	/**
	 * Goes through getIntValue, so a missing "version" key falls back to the convention.
	 */
	@Override
	public int getVersion() {
		return this.getIntValue("version");
	}

	/**
	 * Writes the element store only, so transient values never reach the file.
	 */
	private void save() throws IOException {
		ConfigurationHandler.save(elementStore, confFile);
	}

	/**
	 * Saves only when the key was present; a failed save is logged at info level and not thrown.
	 */
	@Override
	public void removeKey(String key) {
		if (elementStore.containsKey(key)) {
			elementStore.remove(key);
			try {
				save();
			} catch (IOException e) {
				log(LogService.LOG_INFO, "Configuration Failed to save: \n\r" + e.getMessage());
			}
		}

	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	public void setValue(String key, String value) throws ConfigurationInvalidException {
		Map changes = new HashMap();
		changes.put(key, value);
		applyChanges(changes);
	}


	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	public synchronized void applyChanges(Map changes) throws ConfigurationInvalidException {

		// Must run first: it decides whether user.* keys may pass before any encoding or diffing
		// sees them.
		removePrivateKeys(changes);

		encryptFields(changes);

		// Merge the changes
		Map<String, String> correctKeys = new HashMap<String, String>();
		for (Object key : changes.keySet()) {
			String actualKey = (String) key;
			// Form-style keys use "__" for ".", e.g. "request__logfile" becomes "request.logfile",
			// which matches the exclusion list.
			actualKey = actualKey.replaceAll("__", ".");
			correctKeys.put(actualKey, String.valueOf(changes.get(key)));
		}
		// Only entries returned here go on to exclusion, validation, storage and events, so a
		// change matching current values has no effect.
		Properties differentChanges = ConfigurationHandler.checkDifferentProperties(this.getAsProperties(), correctKeys);
		removeExclusions(differentChanges);
		// Validation runs on the filtered set; if it throws, nothing in this batch has been stored
		// or announced.
		validator.validate(differentChanges);
		for (Object o : differentChanges.keySet()) {
			String originalKey = (String) o;
			String curKey = originalKey.replaceAll("__", ".");
			String value = (String) differentChanges.get(originalKey);
			String convention = (String) conventionStore.getConvention(curKey);
			// A value equal to its convention default is removed from the file store, so the file
			// keeps only real overrides.
			if (conventionStore.containsKey(curKey) && convention.equals(differentChanges.getProperty(curKey))) {
				elementStore.remove(curKey);
			} else {
				// The "__DELETE__" value removes the key instead of storing that text.
				if (value.equals("__DELETE__")) {
					elementStore.remove(curKey);
				} else {
					elementStore.put(curKey, differentChanges.get(originalKey));
				}
			}
			// Listeners hear each changed key, deletions included, and update fires them once
			// after the loop.
			eventManager.put(curKey, (String) differentChanges.get(originalKey));
		}
		eventManager.update();
		// This key is dropped after every batch, so it never stays in the file store.
		elementStore.remove("remoting.server.modified.id");

		// Once fruid is persisted, a transient FRUID from startup would shadow it on reads, so the
		// transient copy is discarded and logged.
		if (elementStore.containsKey("fruid")) {
			String transientFruid = (String) transientStore.remove("fruid");
			if (transientFruid != null) {
				String newFruid = elementStore.getProperty("fruid");
				log(LogService.LOG_INFO, "Replaced transient FRUID " + transientFruid + " with (persistent) value "
						+ newFruid);
			}
		}
		// Same rule for hostname: a persisted value replaces the run-only one from -Dfr.hostname.
		if (elementStore.containsKey("hostname")) {
			String transientHostname = (String) transientStore.remove("hostname");
			if (transientHostname != null) {
				String newHostname = elementStore.getProperty("hostname");
				log(LogService.LOG_INFO, "Replaced transient HOSTNAME " + transientHostname
						+ " with (persistent) value " + newHostname);
			}

		}
		// The file is written only when something changed; an IOException reaches callers as
		// ConfigurationInvalidException.
		if (differentChanges.size() > 0) {
			try {
				save();
			} catch (IOException e) {
				throw new ConfigurationInvalidException(e.getMessage());
			}
		}
	}

	/**
	 * Some keys need to be removed, we do not allow the password keys to go in the file, we also need to remove
	 * private keys
	 *
	 * @param changes The current changes
	 */
	@SuppressWarnings("rawtypes")
	private void removePrivateKeys(Map changes) {
		// A caller proves it is the user manager by including this key with the MD5 of the key
		// name as its value; the marker is then removed and the user entries are kept.
		String key = "com.valbevan.fusionreactor.security.internal.UserManager";
		if (changes.containsKey(key) && changes.get(key).equals(Encoder.md5(key))) {
			changes.remove(key);
			return;
		}
		// Without the marker, the first three user entries are stripped, so ordinary changes
		// cannot set them.
		changes.remove("user.0");
		changes.remove("user.1");
		changes.remove("user.2");
	}

	/**
	 * Runs before diffing, so hashed or DES-encoded values are what get compared and stored.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	private void encryptFields(Map changes) {
		if (changes.containsKey("password")) {
			// A "password" entry is replaced by the hex form of its digest, so plain text never
			// reaches the store.
			byte[] values = ConfigurationHandler.getDigest(changes.get("password").toString().getBytes());
			changes.put("password", Encoder.byteArrayToHexString(values));
		}
		// "ignore_encrypt" names a comma-separated list of keys whose values are MD5 hashed, e.g.
		// "a,b" hashes the values of a and b.
		String encryptFields = (String) changes.get("ignore_encrypt");

		if (encryptFields != null) {
			List<String> encryptFieldsList = Arrays.asList(encryptFields.split(","));
			Map<String, String> encryptions = new HashMap<String, String>();
			List<String> removals = new ArrayList<String>();
			for (Object o : changes.keySet()) {
				String key = (String) o;
				// Deletion markers are left as they are so the delete still applies.
				if (changes.get(key).equals("__DELETE__")) {
					continue;
				}
				// A masked "********" value means the field was left untouched; dropping it keeps
				// the stored value.
				if (changes.get(key).equals("********")) {
					removals.add(key);
					continue;
				}
				if (encryptFieldsList.contains(key)) {
					encryptions.put(key, Encoder.md5((String) changes.get(key)));

				}
			}
			// Removals and replacements are applied after the loop, because changing the map while
			// iterating its key set would fail.
			for (String key : removals) {
				changes.remove(key);
			}
			changes.putAll(encryptions);
		}

		// Same pass for DES: keys listed in "ignore_encrypt_des" are encoded with Des.enc, so
		// getEncodedValue can reverse them.
		String encryptFieldsDes = (String) changes.get("ignore_encrypt_des");
		if (encryptFieldsDes != null) {
			List<String> encryptDesFieldsList = Arrays.asList(encryptFieldsDes.split(","));
			Map<String, String> encryptions = new HashMap<String, String>();
			List<String> removals = new ArrayList<String>();
			for (Object o : changes.keySet()) {
				String key = (String) o;
				if (changes.get(key).equals("__DELETE__")) {
					continue;
				}
				if (changes.get(key).equals("********")) {
					removals.add(key);
					continue;
				}
				if (encryptDesFieldsList.contains(key)) {
					encryptions.put(key, Des.enc((String) changes.get(key)));
				}
			}
			for (String key : removals) {
				changes.remove(key);
			}
			changes.putAll(encryptions);
		}
	}

	/**
	 * Drops the fixed exclusions plus every key starting with "ignore_", so the encryption lists
	 * themselves are never stored.
	 */
	private void removeExclusions(Properties differentChanges) {
		List<String> allExcludes = new ArrayList<String>();
		allExcludes.addAll(this.exclusions);
		for (Object obj : differentChanges.keySet()) {
			String key = (String) obj;
			if (key.startsWith("ignore_")) {
				allExcludes.add(key);
			}

		}
		// Works on a copied list so the fixed exclusions are not mutated by per-call "ignore_"
		// keys.
		for (String exclude : allExcludes) {
			if (differentChanges.containsKey(exclude)) {
				differentChanges.remove(exclude);
			}
		}

	}

	@Override
	public void setTimeStamp(String timeStamp) {
		conventionStore.setTimeStamp(timeStamp);
	}

	@Override
	public ConventionStore getConventionStore() {
		return conventionStore;
	}

	/**
	 * Prints a boxed banner and the stack trace to stderr, which works even when no LogService is
	 * bound.
	 */
	private void logEmergencyStop(Throwable t) {
		System.err
				.println("---------------------------------------------------------------------------------------");

		System.err.println("FusionReactor - Abnormal Halt");
		System.err
				.println("---------------------------------------------------------------------------------------");
		System.err
				.println("FusionReactor is halting on init.  This means it could not initialize correctly, and is");
		System.err
				.println("attempting to shut down to protect your J2EE application, which should continue to run.\n");
		System.err.println("The following trace(s) are for diagnostic purposes.\n");

		t.printStackTrace(System.err);

		System.err
				.println("---------------------------------------------------------------------------------------");

	}

	/**
	 * Load the file to be used at FusionReactor start
	 *
	 * @param conf location of the passed in configuration file
	 * @throws ConfigurationInvalidException              if the file cannot be loaded
	 * @throws ConfigurationVersionConversionException    if the file needs to be upgraded and an error occurs in this process.
	 * @throws IOException if the file cannot be read (saved).
	 */
	@Override
	public void loadConf(String conf) throws ConfigurationInvalidException, ConfigurationVersionConversionException,
			IOException {
		final ConfigurationUpgrader configurationUpgrader = new ConfigurationUpgrader();

		// With no path from the launch map, the file is searched for on the classpath.
		if (conf == null) {
			confFile = ConfigurationHandler.findConfigurationInClasspath();
		} else {
			//we have been told the location of the conf. Lets read it.
			confFile = new File(conf);
		}

		// Replaces the store outright, so a second loadConf discards any earlier in-memory values.
		elementStore = ConfigurationHandler.load(confFile);

		// This override applies only when the file already defines the key; the next four system
		// properties are applied unconditionally under keys without the "fr." prefix.
		if (System.getProperty("fr.gcs.client.obfuscate.data") != null && elementStore.getProperty("fr.gcs.client.obfuscate.data") != null) {
			elementStore.setProperty("fr.gcs.client.obfuscate.data", System.getProperty("fr.gcs.client.obfuscate.data"));
		}

		if (System.getProperty("fr.request.obfuscate.parameters") != null) {
			elementStore.setProperty("request.obfuscate.parameters", System.getProperty("fr.request.obfuscate.parameters"));
		}

		if (System.getProperty("fr.request.obfuscate.ip") != null) {
			elementStore.setProperty("request.obfuscate.ip", System.getProperty("fr.request.obfuscate.ip"));
		}

		String traceSamplingRatioProp = System.getProperty("fr.observability.trace.sampling.ratio");
		if (traceSamplingRatioProp != null) {
			elementStore.setProperty( "observability.trace.sampling.ratio", traceSamplingRatioProp );
		}

		String traceMessagingProp = System.getProperty("fr.observability.trace.propagation.messaging.type");
		if (traceMessagingProp != null) {
			elementStore.setProperty( "observability.trace.propagation.messaging.type", traceMessagingProp );
		}

		// An old file is upgraded and the resulting changes go through applyChanges, which also
		// saves; a current file is validated whole and then has excluded keys removed in memory.
		if (configurationUpgrader.isOldVersion(getIntValue("version"))) {
			Properties changes = configurationUpgrader.doUpgrade(elementStore, confFile.getParentFile());
			applyChanges(changes);
		} else {
			validator.validate(elementStore);
			removeExclusions(elementStore);
		}

		String hostname = System.getProperty( "fr.hostname");
		// A non-empty -Dfr.hostname becomes a run-only hostname, and a run-only FRUID is derived
		// from it when the file has none.
		if (hostname != null && !hostname.isEmpty()) {
			transientStore.setProperty("hostname", hostname);
			if (!elementStore.containsKey("fruid")) {
				String fruid = conventionStore.createFRUID(hostname);
				transientStore.setProperty("fruid", fruid);
			}
		} else if (elementStore.containsKey("hostname") && !elementStore.containsKey("fruid")) {
			hostname = elementStore.getProperty("hostname");
			String fruid = conventionStore.createFRUID(hostname);
			transientStore.setProperty("fruid", fruid);
		}

		// -Dfr.id always sets the run-only fruid, and because transient values are read first it
		// wins over a stored fruid.
		String fruidProp = System.getProperty( "fr.id");
		if (fruidProp != null && !fruidProp.isEmpty()) {
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				byte[] md5sum = md.digest(fruidProp.getBytes());
				// %032X left-pads the unsigned digest to 32 hex digits, so a digest starting with
				// a zero byte still gives 32 characters; they are then lowercased.
				String output = String.format("%032X", new BigInteger(1, md5sum));
				transientStore.setProperty("fruid", output.toLowerCase());
			} catch (NoSuchAlgorithmException ex) {
				log(LogService.LOG_ERROR, "Could not convert -Dfr.id='" + fruidProp + "' to a valid FRUID", ex);
			}
		}

	}


	/**
	 * Loads the FRAM target for the conf
	 */
	private void loadFRAMTargetFromFile() {
		// Looks for fusionreactor.fram_target in the instance location and reads its "fram_target"
		// property.
		File framTargetFile = new File(getStringValue("instance_location"), "fusionreactor.fram_target");
		String framTarget = null;
		InputStream properties = null;
		try {
			if (framTargetFile.exists() && framTargetFile.canRead()) {
				properties = new FileInputStream(framTargetFile);
				if (properties != null) {
					Properties props = new Properties();
					props.load(properties);
					if (props.containsKey("fram_target")) {
						framTarget = props.getProperty("fram_target");
					}
				}
			}
		} catch (FileNotFoundException fne) {
			log(LogService.LOG_ERROR, "Could not retrieve fram target from file " + framTargetFile.getAbsolutePath(), fne);
		} catch (IOException ioe) {
			log(LogService.LOG_ERROR, "Could not retrieve fram target from file " + framTargetFile.getAbsolutePath(), ioe);
		} finally {
			if (properties != null)
				try {
					properties.close();
				} catch (IOException e) {
					// ignore
				}
			// The file is deleted in finally whether or not it could be read, so it is consumed at
			// most once.
			if (framTargetFile.exists()) {
				if (framTargetFile.delete()) {
					log(LogService.LOG_INFO, "Password File Deleted");
				}
			}
		}
		// The value goes through applyChanges as "fram.target"; a rejected value is logged and the
		// store is left unchanged.
		if (framTarget != null) {
			try {
				Map<String, String> changes = new HashMap<>();
				changes.put("fram.target", framTarget);
				applyChanges(changes);
			} catch (ConfigurationInvalidException e) {
				log(LogService.LOG_ERROR, "Fram Target in file invalid ignoring...");
			}
		}
	}

	/**
	 * Loads the password for the conf
	 */
	private void loadPasswordFromFile() {
		// Reads a "password" property from fusionreactor.password in the instance location; the
		// file is deleted afterwards whether or not the read succeeded.
		File passwordFile = new File(getStringValue("instance_location"), "fusionreactor.password");
		String password = null;
		InputStream properties = null;
		try {
			if (passwordFile.exists() && passwordFile.canRead()) {
				properties = new FileInputStream(passwordFile);
				if (properties != null) {
					Properties props = new Properties();
					props.load(properties);
					if (props.containsKey("password")) {
						password = props.getProperty("password");
					}
				}
			}
		} catch (FileNotFoundException fne) {
			log(LogService.LOG_ERROR, "Could not retrieve password from file " + passwordFile.getAbsolutePath(), fne);
		} catch (IOException ioe) {
			log(LogService.LOG_ERROR, "Could not retrieve password from file " + passwordFile.getAbsolutePath(), ioe);
		} finally {
			if (properties != null)
				try {
					properties.close();
				} catch (IOException e) {
					// ignore
				}
			if (passwordFile.exists()) {
				if (passwordFile.delete()) {
					log(LogService.LOG_INFO, "Password File Deleted");
				}
			}
		}
		if (password != null) {
			try {
				Map<String, String> changes = new HashMap<>();
				final String securityKey = "com.valbevan.fusionreactor.security.internal.UserManager";
				// Builds the first user as name, role and password, and adds the marker that lets
				// removePrivateKeys keep the user entry.
				changes.put("user.0", "Administrator,administrator," + password);
				changes.put(securityKey, Encoder.md5(securityKey));
				applyChanges(changes);
			} catch (ConfigurationInvalidException e) {
				log(LogService.LOG_ERROR, "Password in file invalid ignoring...");
			}
		}
	}

	/**
	 * Some keys need to be ignored as they are either not configuration keys or should not be saved to file. Add any keys to this list that meet these
	 * requirements
	 */
	private void buildExclusionList() {
		// Includes both dotted and "__" spellings where needed, since exclusion runs after key
		// normalisation in applyChanges but on raw keys at load.
		exclusions.add("p");
		exclusions.add("__selectedTab");
		exclusions.add(".selectedTab");
		exclusions.add("arg");
		exclusions.add("id");
		exclusions.add("cmd");
		exclusions.add("checkid");
		exclusions.add("checkId");
		exclusions.add("callback");
		exclusions.add("_");
		exclusions.add("ignore_");
		exclusions.add("java.home");
		exclusions.add("java__home");
		exclusions.add("doNothing");
		exclusions.add("server.start.time");
		exclusions.add("logpath");
		exclusions.add("framMode");
		exclusions.add("request.logfile");
		exclusions.add("resource.logfile");
		exclusions.add("jdbc.logfile");
		exclusions.add("logfile");
		exclusions.add("crashprotection.logfile");

	}

	/**
	 * Drops the message when no LogService is bound, since that reference is optional.
	 */
	private void log(int level, String message) {
		if (logService != null) {
			logService.log(level, message);
		}
	}

	private void log(int level, String message, Throwable throwable) {
		if (logService != null) {
			logService.log(level, message, throwable);
		}
	}

	@Override
	public void handleEvent(Event event) {
		String requiredTopic = (String) event.getProperty("requiredTopic");
		if (requiredTopic != null) {
			eventManager.update(requiredTopic, getAsProperties());
		}
	}

	protected void bindEventAdmin(EventAdmin eventAdmin) {
		this.eventAdmin = eventAdmin;
	}

	/**
	 * Clears only when the outgoing instance is the bound one, so a late unbind cannot erase a
	 * newer binding; the other unbind methods below follow the same rule.
	 */
	protected void unbindEventAdmin(EventAdmin admin) {
		if (this.eventAdmin == admin) {
			this.eventAdmin = null;
		}
	}

	protected void bindConfigurationAdmin(ConfigurationAdmin configurationAdmin) {
		this.configurationAdmin = configurationAdmin;
	}

	protected void unbindConfigurationAdmin(ConfigurationAdmin admin) {
		if (this.configurationAdmin == admin) {
			this.configurationAdmin = null;
		}
	}

	protected void bindSigar(Sigar sigar) {
		this.sigar = sigar;
	}

	protected void unbindSigar(Sigar sigar) {
		if (this.sigar == sigar) {
			this.sigar = null;
		}
	}

	protected void bindFetcherService(IHttpFetcherService fetcherService) {
		this.fetcherService = fetcherService;
	}

	protected void unbindFetcherService(IHttpFetcherService service) {
		if (fetcherService == service) {
			fetcherService = null;
		}
	}
}
