package com.valbevan.fusionreactor.config.convention;

import com.valbevan.fusionreactor.config.Validation.ConfigurationInvalidException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Properties;

/**
 * Reads and writes the settings file.
 */
public final class ConfigurationHandler {

	/**
	 * The name of the settings file looked for on the class path when no file is named.
	 */
	private static final String CONFIGURATION_FILE = "reactor.conf";

	private ConfigurationHandler() {
	}

	/**
	 * Loads the settings file.
	 *
	 * @throws ConfigurationInvalidException if there is no file, or it cannot be read or parsed
	 */
	public static Properties load(File file) throws ConfigurationInvalidException, IOException {
		if (file == null || !file.isFile() || !file.canRead()) {
			throw new ConfigurationInvalidException("The configuration file " + file + " does not exist or cannot be read");
		}
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		} catch (IllegalArgumentException e) {
			throw new ConfigurationInvalidException("The configuration file " + file + " cannot be parsed: " + e.getMessage());
		}
		return properties;
	}

	public static void save(Properties properties, File file) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			properties.store(out, null);
		}
	}

	/**
	 * @return the changes whose key is new or whose value differs from the current one
	 */
	public static Properties checkDifferentProperties(Properties current, Map<String, String> changes) {
		Properties different = new Properties();
		for (Map.Entry<String, String> change : changes.entrySet()) {
			if (!change.getValue().equals(current.getProperty(change.getKey()))) {
				different.setProperty(change.getKey(), change.getValue());
			}
		}
		return different;
	}

	/**
	 * @return the MD5 digest of the bytes
	 */
	public static byte[] getDigest(byte[] bytes) {
		try {
			return MessageDigest.getInstance("MD5").digest(bytes);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the settings file in a folder of the class path, or null if there is none
	 */
	public static File findConfigurationInClasspath() {
		for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
			File candidate = new File(entry, CONFIGURATION_FILE);
			if (candidate.isFile()) {
				return candidate;
			}
		}
		return null;
	}
}
