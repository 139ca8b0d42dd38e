/*
 * Adapts a wrapped configuration store to the IConfiguration interface from the osgi.configuration
 * package by turning lookup failures into fallback values. Each typed getter forwards to the
 * wrapped getter and returns the caller's default if that call throws, getEncodedValue returns
 * null instead, and setValue reports success as a boolean.
 */
package com.valbevan.fusionreactor.config.osgi.impl;

import com.valbevan.fusionreactor.config.Validation.ConfigurationInvalidException;
import com.valbevan.fusionreactor.osgi.configuration.IConfiguration;

public class ExtConfigurationImpl implements IConfiguration {

    /**
     * The wrapped store comes from a different package with the same simple name, so it is fully
     * qualified.
     */
    private final com.valbevan.fusionreactor.config.osgi.IConfiguration configuration;

    public ExtConfigurationImpl(com.valbevan.fusionreactor.config.osgi.IConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public boolean getBooleanValueOrDefault(String key, boolean def) {
        // Any exception from the wrapped getter yields def and the cause is discarded, so callers
        // cannot tell a stored value equal to def from a failed lookup.
        try {
            return configuration.getBooleanValue(key);
        } catch (Exception e) {
            return def;
        }
    }

    @Override
    public String getStringValueOrDefault(String key, String def) {
        try {
            return configuration.getStringValue(key);
        } catch (Exception e) {
            return def;
        }
    }

    @Override
    public long getLongValueOrDefault(String key, long def) {
        try {
            return configuration.getLongValue(key);
        } catch (Exception e) {
            return def;
        }
    }

    @Override
    public int getIntValueOrDefault(String key, int def) {
        try {
            return configuration.getIntValue(key);
        } catch (Exception e) {
            return def;
        }
    }

    @Override
    public float getFloatValueOrDefault(String key, float def) {
        try {
            return configuration.getFloatValue(key);
        } catch (Exception e) {
            return def;
        }
    }

    @Override
    public String getEncodedValue(String key) {
        // Null here plays the part the default plays in the typed getters.
        try {
            return configuration.getEncodedValue(key);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean setValue(String key, String value) {
        try {
            configuration.setValue(key, value);
            return true;
        } catch (ConfigurationInvalidException ex) {
            return false;
        }
    }

}
