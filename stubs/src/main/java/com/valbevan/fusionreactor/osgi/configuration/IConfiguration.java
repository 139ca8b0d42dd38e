package com.valbevan.fusionreactor.osgi.configuration;

/**
 * Stand-in for the agent's public configuration API (not served), which the bundle implements and
 * registers: only the members the bundle implements.
 */
public interface IConfiguration {

	boolean getBooleanValueOrDefault(String key, boolean def);

	String getStringValueOrDefault(String key, String def);

	long getLongValueOrDefault(String key, long def);

	int getIntValueOrDefault(String key, int def);

	float getFloatValueOrDefault(String key, float def);

	String getEncodedValue(String key);

	boolean setValue(String key, String value);
}
