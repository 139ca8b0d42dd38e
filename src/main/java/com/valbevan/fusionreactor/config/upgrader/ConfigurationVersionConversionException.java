package com.valbevan.fusionreactor.config.upgrader;

/**
 * A configuration whose version cannot be converted to the current one.
 */
public class ConfigurationVersionConversionException extends Exception {

	public ConfigurationVersionConversionException(String message) {
		super(message);
	}
}
