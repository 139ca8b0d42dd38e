package com.valbevan.fusionreactor.osgi.configuration;

/**
 * Stand-in for the agent's static configuration hook (not served): holds the configuration the
 * bundle hands it.
 */
public final class ConfigurationHook {

	private static volatile IConfiguration configuration;

	private ConfigurationHook() {
	}

	public static void setConfiguration(IConfiguration configuration) {
		ConfigurationHook.configuration = configuration;
	}
}
