package com.valbevan.fusionreactor.config.convention;

import java.io.File;

/**
 * Defaults derived from other settings.
 */
public final class ConfigurationDefaults {

	private ConfigurationDefaults() {
	}

	/**
	 * The log file of the given name in the folder of the main log file.
	 */
	public static String generateLogfile(String name, String mainLogfile) {
		return new File(new File(mainLogfile).getParentFile(), name).getPath();
	}
}
