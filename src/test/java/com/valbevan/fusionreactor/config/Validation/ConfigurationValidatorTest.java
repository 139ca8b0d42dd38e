/*
 * Runs the validator directly on Properties, with no framework. One test gives a whole set of
 * settings that must pass. The other gives one key at a time and checks the exception type and
 * keytype reported, so each rule is reached on its own.
 */
package com.valbevan.fusionreactor.config.Validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Properties;

import org.junit.Test;

/**
 * The validation rules of the settings, each failure told by its type, key and keytype.
 */
public class ConfigurationValidatorTest {

	private final ConfigurationValidator validator = new ConfigurationValidator();

	@Test
	public void soundSettingsPass() throws ConfigurationInvalidException {
		Properties settings = new Properties();
		settings.setProperty("version", "7");
		settings.setProperty("logging.level", "INFO");
		settings.setProperty("active", "TRUE");
		settings.setProperty("probe.interval", "100");
		settings.setProperty("crashprotection.freemem", "100");
		// An empty value passes for this key, while an empty probe.history is reported as missing,
		// so whether blank is allowed depends on the key. __DELETE__ passes as well, since it
		// marks a removal.
		settings.setProperty("jdbc.runtime.limit", "");
		settings.setProperty("poll", "23:59");
		settings.setProperty("request.statuscode.exclusions", "404,500-599");
		settings.setProperty("remoting.server.1", "1,server,https://server.example:8089/fusionreactor,true,secret");
		settings.setProperty("vm.heapdumponoutofmemoryerror", "__DELETE__");
		validator.validate(settings);
	}

	@Test
	public void wrongValuesAreRefusedByTheirRule() {
		assertInvalid("logging.level", "TRACE", ConfigurationInvalidException.EXCEPTION_TYPE_KEY_SPECIAL_VALIDATION, KeyTypes.KEYTYPE_I_CONSTANTS);
		assertInvalid("version", "7.0", ConfigurationInvalidException.EXCEPTION_TYPE_VALUE_UNCOERCIBLE, KeyTypes.KEYTYPE_I_INTEGER);
		assertInvalid("active", "yes", ConfigurationInvalidException.EXCEPTION_TYPE_VALUE_UNCOERCIBLE, KeyTypes.KEYTYPE_I_BOOLEAN);
		// The bounds by example: freemem 100 passes and 101 fails as a percentage, and
		// probe.interval 100 passes while 99 fails.
		assertInvalid("crashprotection.freemem", "101", ConfigurationInvalidException.EXCEPTION_TYPE_VALUE_UNCOERCIBLE, KeyTypes.KEYTYPE_I_PERCENTAGE);
		assertInvalid("probe.interval", "99", ConfigurationInvalidException.EXCEPTION_TYPE_VALUE_UNCOERCIBLE, KeyTypes.KEYTYPE_I_INTEGER_99P);
		assertInvalid("probe.history", "", ConfigurationInvalidException.EXCEPTION_TYPE_VALUE_MISSING, KeyTypes.KEYTYPE_I_INTEGER_0P);
		// A remoting server entry whose last comma-separated field is empty counts as a missing
		// value. The sound entry above has five fields, ending in the secret.
		assertInvalid("remoting.server.2", "2,server,https://server.example:8089/fusionreactor,true,", ConfigurationInvalidException.EXCEPTION_TYPE_VALUE_MISSING, KeyTypes.KEYTYPE_I_REMOTING);
		// A trailing comma leaves an empty item, which makes the whole list uncoercible, unlike
		// 404,500-599.
		assertInvalid("request.statuscode.inclusions", "404,", ConfigurationInvalidException.EXCEPTION_TYPE_VALUE_UNCOERCIBLE, KeyTypes.KEYTYPE_I_LIST_OF_INTEGERS_OR_RANGES);
		// poll accepts hours and minutes such as 23:59, but not hour 24, an empty minute part, a
		// bare number or letters.
		for (String poll : new String[] {"24:00", "12:", "0", "abc"}) {
			assertInvalid("poll", poll, ConfigurationInvalidException.EXCEPTION_TYPE_VALUE_UNCOERCIBLE, KeyTypes.KEYTYPE_I_POLL);
		}
	}

	/**
	 * Each call uses a fresh Properties holding only the key under test, so no other rule can
	 * raise the exception. The AssertionError from fail is not a ConfigurationInvalidException, so
	 * it passes through the catch.
	 */
	private void assertInvalid(String key, String value, int type, int keytype) {
		Properties settings = new Properties();
		settings.setProperty(key, value);
		try {
			validator.validate(settings);
			fail(key + "=" + value + " passed");
		} catch (ConfigurationInvalidException e) {
			assertEquals(key + "=" + value, type, e.getExceptionType());
			assertEquals(key, e.getKey());
			assertEquals(key + "=" + value, keytype, e.keytype);
		}
	}
}
