/*
 * Declares how other code reads typed settings, changes or removes keys, and reloads the file.
 * Each getter comes in a pair, one of which takes a default to return instead.
 */
package com.valbevan.fusionreactor.config.osgi;

import com.valbevan.fusionreactor.config.Validation.ConfigurationInvalidException;
import com.valbevan.fusionreactor.config.convention.ConventionStore;
import com.valbevan.fusionreactor.config.upgrader.ConfigurationVersionConversionException;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * The configuration service: values from the settings file, else the conventions of the
 * {@link ConventionStore}.
 */
@SuppressWarnings("rawtypes")
public interface IConfiguration {

	String getStringValue(String name);

	String getStringValue(String name, String defaultValue);

	int getIntValue(String name);

	int getIntValue(String name, int defaultValue);

	float getFloatValue(String name);

	float getFloatValue(String name, float defaultValue);

	long getLongValue(String name);

	long getLongValue(String name, long defaultValue);

	boolean getBooleanValue(String name);

	boolean getBooleanValue(String name, boolean defaultValue);

	String getEncodedValue(String name);

	String getEncodedValue(String name, String defaultValue);

	Properties getAsProperties();

	String[] keys();

	/**
	 * The raw Iterator here and the raw Map of applyChanges are why rawtypes is suppressed, so
	 * neither keys nor values carry a declared type.
	 */
	Iterator getKeyIterator();

	File getFile();

	int getVersion();

	void removeKey(String key);

	/**
	 * Both change methods can throw ConfigurationInvalidException, so a caller must be ready for a
	 * value to be refused.
	 */
	void setValue(String key, String value) throws ConfigurationInvalidException;

	void applyChanges(Map changes) throws ConfigurationInvalidException;

	void setTimeStamp(String timeStamp);

	ConventionStore getConventionStore();

	/**
	 * Takes the file path as text, and can also fail on a version that cannot be converted or on
	 * an I/O error.
	 */
	void loadConf(String conf) throws ConfigurationInvalidException, ConfigurationVersionConversionException, IOException;
}
