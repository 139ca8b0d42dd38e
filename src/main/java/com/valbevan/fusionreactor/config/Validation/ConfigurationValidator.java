/*
 * Checks a Properties set of configuration changes and throws a ConfigurationInvalidException at
 * the first value it rejects. validate first runs fixed checks for particular keys (paths,
 * remoting server entries, status code lists, exception package lists, the JDBC pattern list and
 * poll). It then sends every key found in KeyTypes.getAllKeys either to the special-value check or
 * to the type check in validateKeys. Every failure is built by
 * generateConfigurationInvalidException, which fills in the exception's key, type and value fields
 * and writes a detailed message to the optional LogService given through setLogger. The fileKeys
 * and blankAllows lists are built once in the constructor and only read afterwards.
 */
package com.valbevan.fusionreactor.config.Validation;

import java.io.File;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.osgi.service.log.LogService;

/**
 * This class is intended to assist in the Validation of FusionReactor Properties files.
 *
 *
 */
public class ConfigurationValidator {

	/**
	 * Keys whose values are filesystem paths, each paired with the access code that validateFile
	 * must confirm; validateFiles walks this list in insertion order.
	 */
	private List<FileTypes> fileKeys;
	/**
	 * Access codes stored in FileTypes and compared in validateFile; an access code other than
	 * WRITE or READ would skip the permission check entirely.
	 */
	private final int WRITE = 0;
	private final int READ = 1;

	/**
	 * Keys for which validateKeys accepts an empty value; List.contains compares whole strings
	 * exactly.
	 */
	private List<String> blankAllows;

	/**
	 * Optional; while it is null, log() discards every message.
	 */
	private LogService logService;

	/**
	 * The Constructor instantiates internal structures and should complete quickly.
	 */
	public ConfigurationValidator() {
		// Must run before any validate call, since validateFiles iterates fileKeys without a null
		// check.
		buildFileKeys();

		blankAllows = new ArrayList<>();
		//Add properties that are allowed to be blank.
		blankAllows.add("jdbc.stack_recorder.patternlist");
		blankAllows.add("remoting.group.*.servers");
		blankAllows.add("jdbc.runtime.limit");
		blankAllows.add("jdbc.runtime.limit.log");
		blankAllows.add("jdbc.runtime.limit.stack_recorder");
		blankAllows.add("request.statuscode.exclusions");
		blankAllows.add("request.statuscode.inclusions");
		blankAllows.add("transaction.exception.exclusions");
		blankAllows.add("transaction.unwrap.exceptions");
	}

	/**
	 * Registration order here is the order in which validateFiles checks the paths, so the first
	 * bad path in this list is the one reported.
	 */
	private void buildFileKeys() {
		fileKeys = new ArrayList<>();
		fileKeys.add(new FileTypes("logdir", READ));
		fileKeys.add(new FileTypes("serializer.path", WRITE));
		fileKeys.add(new FileTypes("fac.archive.root", WRITE));
		fileKeys.add(new FileTypes("instance_location", READ));
		fileKeys.add(new FileTypes("vm.heapdumppath", WRITE));
	}

	/**
	 * Validates the given properties: files and directories, remoting servers, status code and exception lists, JDBC patterns, the poll value, and every known key
	 * against its key type.
	 *
	 * @param changes
	 *            incoming properties to be validated
	 * @throws ConfigurationInvalidException
	 *             if the configuration indicates some inconsistent, missing or incorrect element.
	 */
	public void validate(final Properties changes) throws ConfigurationInvalidException {

		// Runs first, and validateFile may create directories on disk, so that side effect happens
		// even when a later check in this method throws.
		validateFiles(changes);

		validateRemotingServers(changes);

		validateStatusCodeExclusions(changes);

		validateExceptionExclusions(changes);

		validateUnwrapExceptions(changes);

		validateJDBCPatterns(changes);

		validatePoll(changes);

		// Keys absent from KeyTypes.getAllKeys are skipped silently here; no
		// EXCEPTION_TYPE_KEY_UNKNOWN is raised.
		for (Object obj : changes.keySet()) {
			// Properties keys are expected to be Strings; any other key type would fail this cast
			// with ClassCastException.
			String key = (String) obj;

			if (KeyTypes.getAllKeys().containsKey(key)) {

				Object o = KeyTypes.getAllKeys().get(key);

				// Each map entry is either a ConstantKeytypeSpecialsList or a key type code; the
				// cast on the else branch assumes every other entry is an Integer.
				if (o instanceof ConstantKeytypeSpecialsList) {

					validateSpecials(key, changes.getProperty(key), (ConstantKeytypeSpecialsList) o);

				} else {

					validateKeys(key, changes.getProperty(key), (Integer) o);
				}
			}
		}

	}

	/**
	 * Accepts either an "hh:mm" time of day or a positive whole number of seconds. Example:
	 * "23:59" and "30" pass, while "24:00", "0" and "abc" are rejected as
	 * EXCEPTION_TYPE_VALUE_UNCOERCIBLE.
	 */
	private void validatePoll(Properties changes) throws ConfigurationInvalidException {
		if (changes.containsKey("poll") == false) {
			return;
		}
		String val = changes.getProperty("poll");
		if (val.contains(":")) {
			String[] split = val.split(":");// hh:MM
			// String.split drops trailing empty strings, so "1:2:3" gives three parts and "12:"
			// gives one part; both are rejected here.
			if (split.length != 2) {
				throw generateConfigurationInvalidException(ConfigurationInvalidException.EXCEPTION_TYPE_VALUE_UNCOERCIBLE, "poll", KeyTypes.KEYTYPE_POLL, null, null, val);
			} else {
				try {
					int hours = Integer.valueOf(split[0]);
					int minutes = Integer.valueOf(split[1]);

					// Only the upper bounds are tested: "24:00" fails on hours and "10:60" fails
					// on minutes.
					if (hours >= 24 || minutes >= 60) {
						throw generateConfigurationInvalidException(ConfigurationInvalidException.EXCEPTION_TYPE_VALUE_UNCOERCIBLE, "poll", KeyTypes.KEYTYPE_POLL, null, null, val);
					}

				} catch (NumberFormatException nfe) {
					// Non-numeric parts such as "ab:10" end up here; the parser's message is
					// appended to the logged text.
					throw generateConfigurationInvalidException(ConfigurationInvalidException.EXCEPTION_TYPE_VALUE_UNCOERCIBLE, "poll", KeyTypes.KEYTYPE_POLL, null, nfe, val);
				}
			}
		} else {
			// not the time format
			// should be a rate in seconds
			try {
				// Integer.valueOf accepts an optional sign and rejects values outside the int
				// range with NumberFormatException.
				int poll = Integer.valueOf(val);
				if (poll <= 0) {
					throw generateConfigurationInvalidException(ConfigurationInvalidException.EXCEPTION_TYPE_VALUE_UNCOERCIBLE, "poll", KeyTypes.KEYTYPE_POLL, null, null, val);
				}
			} catch (NumberFormatException nfe) {
				throw generateConfigurationInvalidException(ConfigurationInvalidException.EXCEPTION_TYPE_VALUE_UNCOERCIBLE, "poll", KeyTypes.KEYTYPE_POLL, null, nfe, val);
			}

		}
	}

	/**
	 * Checks the exclusions and inclusions keys against the same whole-string pattern: empty, or
	 * comma-separated integers or "a-b" ranges. Example: "404,500-599" passes, but "404," and "
	 * 404" fail. Only the shape is checked, not the numbers themselves.
	 */
	public void validateStatusCodeExclusions(Properties changes) throws ConfigurationInvalidException {
		if (changes.containsKey("request.statuscode.exclusions")) {
			String val = changes.getProperty("request.statuscode.exclusions");
			if (val.matches("(^\\d+(\\-\\d+)?(,(\\d+(\\-\\d+)?))*$[^,]*)?") == false) {
				throw generateConfigurationInvalidException(ConfigurationInvalidException.EXCEPTION_TYPE_VALUE_UNCOERCIBLE, "request.statuscode.exclusions", KeyTypes.KEYTYPE_LIST_OF_INTEGERS_OR_RANGES, null, null, val);

			}
		}

		// Same pattern and exception type as the exclusions check, reported under the inclusions
		// key.
		if (changes.containsKey("request.statuscode.inclusions")) {
			String val = changes.getProperty("request.statuscode.inclusions");
			if (val.matches("(^\\d+(\\-\\d+)?(,(\\d+(\\-\\d+)?))*$[^,]*)?") == false) {
				throw generateConfigurationInvalidException(ConfigurationInvalidException.EXCEPTION_TYPE_VALUE_UNCOERCIBLE, "request.statuscode.inclusions", KeyTypes.KEYTYPE_LIST_OF_INTEGERS_OR_RANGES, null, null, val);

			}
		}

	}

	/**
	 * The pattern accepts an empty value, or a comma list in which each item is "*" or a dotted
	 * name made of letters, digits, $ and _, optionally ending in ".*". Example:
	 * "java.io.*,java.lang.RuntimeException" passes; "java..io" and "a, b" fail.
	 */
	public void validateExceptionExclusions(Properties changes) throws ConfigurationInvalidException {
		if (changes.containsKey("transaction.exception.exclusions")) {
			String val = changes.getProperty("transaction.exception.exclusions");
			if (val.matches("(^(?:\\*|[a-zA-Z\\d\\$_]+(?:\\.[a-zA-Z\\d\\$_]+)*(?:(?=\\.\\*)\\.\\*|(\\.[a-zA-Z\\d\\$_]+)*))(?:,\\*|,[a-zA-Z\\d\\$_]+(?:\\.[a-zA-Z\\d\\$_]+)*(?:(?=\\.\\*)\\.\\*|(\\.[a-zA-Z\\d\\$_]+)*))*$)?") == false) {
				throw generateConfigurationInvalidException(ConfigurationInvalidException.EXCEPTION_TYPE_VALUE_UNCOERCIBLE, "transaction.exception.exclusions", KeyTypes.KEYTYPE_LIST_OF_PACKAGES, null, null, val);

			}
		}

	}

	/**
	 * Uses the same package-list pattern as validateExceptionExclusions, applied to the unwrap
	 * key.
	 */
	public void validateUnwrapExceptions(Properties changes) throws ConfigurationInvalidException {
		if (changes.containsKey("transaction.unwrap.exceptions")) {
			String val = changes.getProperty("transaction.unwrap.exceptions");
			if (val.matches("(^(?:\\*|[a-zA-Z\\d\\$_]+(?:\\.[a-zA-Z\\d\\$_]+)*(?:(?=\\.\\*)\\.\\*|(\\.[a-zA-Z\\d\\$_]+)*))(?:,\\*|,[a-zA-Z\\d\\$_]+(?:\\.[a-zA-Z\\d\\$_]+)*(?:(?=\\.\\*)\\.\\*|(\\.[a-zA-Z\\d\\$_]+)*))*$)?") == false) {
				throw generateConfigurationInvalidException(ConfigurationInvalidException.EXCEPTION_TYPE_VALUE_UNCOERCIBLE, "transaction.unwrap.exceptions", KeyTypes.KEYTYPE_LIST_OF_PACKAGES, null, null, val);

			}
		}

	}

	/**
	 * An empty list is allowed, but every listed pattern must be non-empty; the first empty
	 * pattern found raises EXCEPTION_TYPE_VALUE_UNCOERCIBLE.
	 */
	public void validateJDBCPatterns(Properties changes) throws ConfigurationInvalidException {

		//check jdbc pattern lists.  Cannot start with "," or contain an empty pattern

		if (changes.containsKey("jdbc.stack_recorder.patternlist")) {

			String propertyVal = changes.getProperty("jdbc.stack_recorder.patternlist");

			//problems starting with "," - this adds an empty "" pattern.
			if (propertyVal.startsWith(",")) {

				throw generateConfigurationInvalidException(ConfigurationInvalidException.EXCEPTION_TYPE_VALUE_UNCOERCIBLE, "jdbc.stack_recorder.patternlist", KeyTypes.KEYTYPE_PATTERN_LIST, null, null, propertyVal);

			}

			if (propertyVal.equals("")) {
				//this is allowed
				return;
			}
			// Example: "a,,b" splits into "a", "" and "b", and the empty middle entry is rejected
			// by the loop below.
			String[] patterns = propertyVal.split(",");

			//look for any empty string, e.g. from ",,"
			for (String s : patterns) {
				if (s.equals("")) {
					throw generateConfigurationInvalidException(ConfigurationInvalidException.EXCEPTION_TYPE_VALUE_UNCOERCIBLE, "jdbc.stack_recorder.patternlist", KeyTypes.KEYTYPE_PATTERN_LIST, null, null, propertyVal);
				}
			}
		}
	}

	/**
	 * Each entry under keys such as "remoting.server.1" must have five or six comma-separated
	 * fields. They are checked in a fixed order: id, name, password, URL, online flag and optional
	 * charts file, and the first failure throws.
	 */
	public void validateRemotingServers(Properties changes) throws ConfigurationInvalidException {

		// numeric.id,name,url,online?,password,custom-charts.js(optional)
		// 1,myserver,https://myserver.example:8089/fusionreactor,true,abc123

		for (Object obj : changes.keySet()) {
			String key = (String) obj;

			if (key.matches("remoting.server.\\d*")) {

				// An empty value or the "__DELETE__" marker clears or removes the entry, so none
				// of the field checks below apply.
				if (key.startsWith("remoting.server.poll") == false && changes.getProperty(key).equals("") == false && changes.getProperty(key).equals("__DELETE__") == false) {

					String value = changes.getProperty(key);
					String[] split = value.split(",");

					// The count is checked before split[4] is read, so a short entry is reported
					// as EXCEPTION_TYPE_VALUE_MISSING instead of failing with an index error.
					if (split.length < 5 || split.length > 6) {
						throw generateConfigurationInvalidException(ConfigurationInvalidException.EXCEPTION_TYPE_VALUE_MISSING, key, KeyTypes.KEYTYPE_REMOTING, null, null, changes.getProperty(key));
					}

					String sid = split[0];
					String name = split[1];
					String url = split[2];
					String online = split[3];
					String password = split[4];

					try {
						// Only parsing is tested; the parsed id is not kept or range-checked.
						Integer.parseInt(sid);
					} catch (Exception e) {
						throw generateConfigurationInvalidException(ConfigurationInvalidException.EXCEPTION_TYPE_VALUE_UNCOERCIBLE, key, KeyTypes.KEYTYPE_I_INTEGER_0P, null, null, value);
					}

					if (name.length() <= 0) {
						throw generateConfigurationInvalidException(ConfigurationInvalidException.EXCEPTION_TYPE_VALUE_UNCOERCIBLE, key, KeyTypes.KEYTYPE_I_STRING, null, null, value);
					}

					if (password.length() <= 0) {
						throw generateConfigurationInvalidException(ConfigurationInvalidException.EXCEPTION_TYPE_VALUE_MISSING, key, KeyTypes.KEYTYPE_I_STRING, null, null, value);
					}

					// The URL constructor rejects an unknown or missing protocol; for example
					// "host:8088" is read as protocol "host" and fails.
					try {

						new URL(url);
					} catch (Exception e) {
						throw generateConfigurationInvalidException(ConfigurationInvalidException.EXCEPTION_TYPE_VALUE_UNCOERCIBLE, key, KeyTypes.KEYTYPE_I_URL, null, null, value);
					}

					// The online flag must be exactly lowercase "true" or "false", unlike
					// KEYTYPE_I_BOOLEAN in validateKeys, which ignores case.
					if (online.equals("true") || online.equals("false")) {

						// For the optional sixth field, a missing or unreadable file reports the
						// file name as the value instead of the whole entry.
						if (split.length == 6) {
							String customChartsFileName = split[5];

							File f = new File(customChartsFileName);
							if (!f.exists()) {
								throw generateConfigurationInvalidException(ConfigurationInvalidException.EXCEPTION_TYPE_VALUE_UNCOERCIBLE, key, KeyTypes.KEYTYPE_I_FILESPEC, null, null, customChartsFileName);
							}

							if (!f.canRead()) {
								throw generateConfigurationInvalidException(ConfigurationInvalidException.EXCEPTION_TYPE_VALUE_UNCOERCIBLE, key, KeyTypes.KEYTYPE_I_FILESPEC, null, null, customChartsFileName);
							}
						}

					} else {
						throw generateConfigurationInvalidException(ConfigurationInvalidException.EXCEPTION_TYPE_VALUE_UNCOERCIBLE, key, KeyTypes.KEYTYPE_I_BOOLEAN, null, null, value);
					}
				}
			}
		}
	}

	/**
	 * This Method validates each configured file or directory that has a known required access
	 *
	 * @param changes
	 *            incoming properties to be validated
	 *
	 * @throws ConfigurationInvalidException
	 *             if a file or it's directory does not exist or cannot be used.
	 */
	public void validateFiles(final Properties changes) throws ConfigurationInvalidException {

		// Stops at the first path that fails; keys missing from changes are not checked.
		for (FileTypes fk : fileKeys) {
			if (changes.containsKey(fk.getRequiredDirectory())) {

				validateFile(fk, changes.getProperty(fk.getRequiredDirectory()));
			}
		}

	}

	/**
	 * Creates the directory if it is absent, then checks the access that fileKey requires.
	 * File.mkdir creates only one level, so for "/data/a/b" with "/data/a" missing it fails and
	 * EXCEPTION_TYPE_FILE_EXISTS is thrown.
	 */
	public void validateFile(FileTypes fileKey, String value) throws ConfigurationInvalidException {
		File f = new File(value);
		if (!f.exists()) {
			if (!f.mkdir()) {
				throw generateConfigurationInvalidException(ConfigurationInvalidException.EXCEPTION_TYPE_FILE_EXISTS, fileKey.getRequiredDirectory(), KeyTypes.KEYTYPE_I_FILESPEC, null, null, value);
			}
		}

		// Runs after any creation, so a directory just made by mkdir is checked as well.
		if (fileKey.getRequiredAccess() == WRITE) {
			if (!f.canWrite()) {
				throw generateConfigurationInvalidException(ConfigurationInvalidException.EXCEPTION_TYPE_FILE_WRITE, fileKey.getRequiredDirectory(), KeyTypes.KEYTYPE_I_FILESPEC, null, null, value);
			}
		} else if (fileKey.getRequiredAccess() == READ) {
			if (!f.canRead()) {
				throw generateConfigurationInvalidException(ConfigurationInvalidException.EXCEPTION_TYPE_FILE_READ, fileKey.getRequiredDirectory(), KeyTypes.KEYTYPE_I_FILESPEC, null, null, value);
			}
		}
	}

	/**
	 * This method parses properties known to use a list of valid 'special' values.
	 *
	 * @param key
	 *            the key to be validated
	 * @param value
	 *            the value to be valdiated
	 * @param constantSpecials
	 *            a shared object describing a comma delimited list of accepted values.
	 * @throws ConfigurationInvalidException
	 *             if the value parameter does not match any of the constants provided in specials
	 */
	public void validateSpecials(String key, String value, ConstantKeytypeSpecialsList constantSpecials) throws ConfigurationInvalidException {

		boolean found = false;
		// Matching is exact and case-sensitive: with a list "on,off", "ON" is rejected. Empty and
		// "__DELETE__" values get no exemption here, unlike in validateKeys.
		String[] list = constantSpecials.getSpecialsList().split(",");
		for (String aList : list) {
			if (aList.equals(value)) {
				found = true;
				break;
			}
		}

		if (!found) {
			// The full list is passed so that the exception and the log message can show every
			// accepted value.
			throw generateConfigurationInvalidException(ConfigurationInvalidException.EXCEPTION_TYPE_KEY_SPECIAL_VALIDATION, key, KeyTypes.KEYTYPE_I_CONSTANTS, constantSpecials.getSpecialsList(), null, value);
		}

	}

	/**
	 * This Method parses each key in turn, depending on the keyType reference
	 *
	 * @param key
	 *            the key to be validated
	 * @param value
	 *            the value to be validated
	 * @param validationType
	 *            the constant indicating the type of the value to be validated
	 * @throws ConfigurationInvalidException
	 *             if the given value is invalid for its type
	 */
	public void validateKeys(String key, String value, int validationType) throws ConfigurationInvalidException {

		// An empty value is rejected unless the exact key is in blankAllows. After that, empty and
		// "__DELETE__" values both return before the type switch, so "__DELETE__" passes for every
		// type.
		if (value.equals("") && blankAllows.contains(key) == false) {
			throw generateConfigurationInvalidException(ConfigurationInvalidException.EXCEPTION_TYPE_VALUE_MISSING, key, validationType, null, null, value);

		}
		if (value.equals("") == true || value.equals("__DELETE__")) {
			//then we are allowed to not set the key.
			return;
		}

		// Key type codes with no case here reach default and are accepted without checks.
		switch (validationType) {
			case KeyTypes.KEYTYPE_I_INTEGER:
				try {
					// Example: "3.5" and "99999999999" both throw NumberFormatException, and the
					// parser's message goes into the logged text.
					Integer.parseInt(value);
				} catch (Exception e) {
					throw generateConfigurationInvalidException(ConfigurationInvalidException.EXCEPTION_TYPE_VALUE_UNCOERCIBLE, key, validationType, null, e, value);
				}

				break;
			case KeyTypes.KEYTYPE_I_BOOLEAN:
				// Case-insensitive, so "TRUE" and "False" both pass.
				if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
					// valid boolean
				} else {
					throw generateConfigurationInvalidException(ConfigurationInvalidException.EXCEPTION_TYPE_VALUE_UNCOERCIBLE, key, validationType, null, null, value);
				}
				break;
			case KeyTypes.KEYTYPE_I_FLOAT:
				try {
					// Float.parseFloat also accepts exponent forms such as "1e3".
					Float.parseFloat(value);
				} catch (Exception e) {
					throw generateConfigurationInvalidException(ConfigurationInvalidException.EXCEPTION_TYPE_VALUE_UNCOERCIBLE, key, validationType, null, e, value);
				}
				break;

				//see if they match a pattern to determine if a hostname or IP address
			case KeyTypes.KEYTYPE_I_IP_DOTTED_QUAD:
				try {

					// InetAddress.getByName parses a literal IP address directly but resolves a
					// hostname through the name service, so this check can block, and it fails for
					// any name that cannot be resolved.
					InetAddress add = InetAddress.getByName(value);
					if (add == null) {
						throw new NullPointerException("address is null");
					}
				} catch (Exception e) {
					throw generateConfigurationInvalidException(ConfigurationInvalidException.EXCEPTION_TYPE_VALUE_UNCOERCIBLE, key, validationType, null, e, value);
				}
				break;
			case KeyTypes.KEYTYPE_I_URL:
				try {
					// Only MalformedURLException is caught here; this rejects unknown protocols
					// and strings that have no protocol.
					new URL(value);

				} catch (MalformedURLException e) {
					throw generateConfigurationInvalidException(ConfigurationInvalidException.EXCEPTION_TYPE_VALUE_UNCOERCIBLE, key, validationType, null, e, value);
				}
				break;
			case KeyTypes.KEYTYPE_I_LIST_OF_INTEGERS:
				try {

					// Each item is parsed by itself: "1,2" passes, but "1, 2" fails on the space
					// and "1,,2" fails on the empty item.
					String[] split = value.split(",");
					for (String aSplit : split) {
						Integer.parseInt(aSplit);
					}

				} catch (Exception e) {
					throw generateConfigurationInvalidException(ConfigurationInvalidException.EXCEPTION_TYPE_VALUE_UNCOERCIBLE, key, validationType, null, e, value);
				}
				break;
			case KeyTypes.KEYTYPE_I_EMAIL:
				String[] InAddys = value.split(",");
				for (String addy : InAddys) {
					try {
						Pattern pattern = Pattern.compile(".+@.+\\..+");
						Matcher matcher = pattern.matcher(addy);

						if (!matcher.find()) {

							throw new Exception("String '" + addy + "' is not a valid email address.");
						}

					} catch (Exception e) {
						throw generateConfigurationInvalidException(ConfigurationInvalidException.EXCEPTION_TYPE_VALUE_UNCOERCIBLE, key, validationType, null, e, value);
					}
				}
				break;
			case KeyTypes.KEYTYPE_I_PERCENTAGE:
				try {
					// Both ends of the range are included: "0" and "100" pass, while "101" and
					// "-1" fail.
					int pcent = new Integer(value);

					if (pcent < 0 || pcent > 100) {
						throw new Exception("String '" + value + "' did not fulfil 0 <= n <= 100");
					}

				} catch (Exception e) {
					throw generateConfigurationInvalidException(ConfigurationInvalidException.EXCEPTION_TYPE_VALUE_UNCOERCIBLE, key, validationType, null, e, value);
				}
				break;
			case KeyTypes.KEYTYPE_I_INTEGER_1P:
				try {
					// The value must be at least 1, so "0" fails.
					int n = Integer.parseInt(value);

					if (n <= 0) {
						throw new Exception("Value " + value + " must be greater than 0");
					}
				} catch (Exception e) {
					throw generateConfigurationInvalidException(ConfigurationInvalidException.EXCEPTION_TYPE_VALUE_UNCOERCIBLE, key, validationType, null, e, value);
				}
				break;
			case KeyTypes.KEYTYPE_I_INTEGER_99P:
				try {
					// The value must be at least 100: "99" fails and "100" passes.
					int n = Integer.parseInt(value);

					if (n <= 99) {
						throw new Exception("Value " + value + " must be greater than 99");
					}
				} catch (Exception e) {
					throw generateConfigurationInvalidException(ConfigurationInvalidException.EXCEPTION_TYPE_VALUE_UNCOERCIBLE, key, validationType, null, e, value);
				}
				break;

			case KeyTypes.KEYTYPE_I_WEBPATH:
				try {
					// A single "/" passes, because it both starts and ends with '/'; "/fr/" passes
					// and "/fr" fails.
					if (value.startsWith("/") && value.endsWith("/")) {

					} else {
						throw new Exception("Value " + value + " must start and end with '/'");
					}
				} catch (Exception e) {
					throw generateConfigurationInvalidException(ConfigurationInvalidException.EXCEPTION_TYPE_VALUE_UNCOERCIBLE, key, validationType, null, e, value);
				}
				break;
			case KeyTypes.KEYTYPE_I_INTEGER_0P:
				try {
					// The value must be zero or more, so "-1" fails.
					int n = Integer.parseInt(value);

					if (n < 0) {
						throw new Exception("Value " + value + " must be zero or greater.");
					}
				} catch (Exception e) {
					throw generateConfigurationInvalidException(ConfigurationInvalidException.EXCEPTION_TYPE_VALUE_UNCOERCIBLE, key, validationType, null, e, value);
				}
				break;
			default:
				break;
		}
	}

	/** This method serves as a the Conventional location for generating a ConfigurationInvalidException
	 *
	 * @param exceptionType
	 * the constant value indicating the type of exception
	 * @param key
	 * the key causing the exception
	 * @param keyType
	 * the type of the key causing the exception
	 * @param validSpecials
	 * the delimited list of valid 'special' values - if this exception is because of an invalid value provided for a key that is supposed to have special constants
	 * @param causing
	 * The exception causing this exception (used in the case of exceptions produced as a direct result of parsing)
	 * @param value
	 * the value to be used within the exception.
	 * @return
	 * A ConfigurationInvalidException will be returned indicating the exception generated.
	 */
	private ConfigurationInvalidException generateConfigurationInvalidException(int exceptionType, String key, Integer keyType, String validSpecials, Throwable causing, String value)
			throws ConfigurationInvalidException {

		String s;
		ConfigurationInvalidException cie;
		String kt;

		// Builds the text s, which is always logged, and the exception itself. For special-value
		// and uncoercible failures the exception carries a shorter message while the detailed s
		// goes only to the log. The three file cases never call setKeytype, so toString shows the
		// key type as "(not specified)".
		switch (exceptionType) {
			case ConfigurationInvalidException.EXCEPTION_TYPE_KEY_MISSING:
				s = "Mandatory key " + key + " was not found in the configuration.";
				cie = new ConfigurationInvalidException(s);
				cie.setKey(key);
				cie.setKeytype(keyType);
				cie.setExceptionType(ConfigurationInvalidException.EXCEPTION_TYPE_KEY_MISSING);
				break;
			case ConfigurationInvalidException.EXCEPTION_TYPE_KEY_SPECIAL_VALIDATION:
				s = "Key " + key + " contained an invalid special constant value (" + value + ").  Valid special constant values of this configuration value are: " + validSpecials;
				cie = new ConfigurationInvalidException(key + " must be one of the following (" + validSpecials + ")");
				cie.setKey(key);
				cie.setKeytype(keyType);
				cie.setExceptionType(ConfigurationInvalidException.EXCEPTION_TYPE_KEY_SPECIAL_VALIDATION);
				cie.setValue(value);
				cie.setValidSpecials(validSpecials);
				break;
			case ConfigurationInvalidException.EXCEPTION_TYPE_KEY_UNKNOWN:
				s = "Key " + key + " is unknown to this configuration.";
				cie = new ConfigurationInvalidException(s);
				cie.setKey(key);
				cie.setKeytype(keyType);
				cie.setExceptionType(ConfigurationInvalidException.EXCEPTION_TYPE_KEY_UNKNOWN);
				break;
			case ConfigurationInvalidException.EXCEPTION_TYPE_VALUE_UNCOERCIBLE:
				// The same key type description is used in both the logged text and the exception
				// message.
				kt = KeyTypes.decodeKeytypeDescription(keyType);
				String cm;
				// The cause's message is added only to the logged text; the cause is not attached
				// to the returned exception.
				if (causing == null) {
					cm = "";
				} else {
					cm = "The system additionally reported the following exception: " + causing.getMessage();
				}

				s = "The value [" + value + "] for key [" + key + "] was not convertible to its correct type, which is " + kt + "." + cm;
				cie = new ConfigurationInvalidException(key + " was not in the expected format must be " + kt);
				cie.setKey(key);
				cie.setKeytype(keyType);
				cie.setValue(value);
				cie.setExceptionType(ConfigurationInvalidException.EXCEPTION_TYPE_VALUE_UNCOERCIBLE);
				break;
			case ConfigurationInvalidException.EXCEPTION_TYPE_VALUE_MISSING:
				s = "The value for key " + key + " was either blank or not specified.";
				cie = new ConfigurationInvalidException(s);
				cie.setKey(key);
				cie.setKeytype(keyType);
				cie.setExceptionType(ConfigurationInvalidException.EXCEPTION_TYPE_VALUE_MISSING);
				break;
			case ConfigurationInvalidException.EXCEPTION_TYPE_FILE_WRITE:
				s = "The file for " + key + " at " + value + " exists but is not writable";
				cie = new ConfigurationInvalidException(s);
				cie.setKey(key);
				cie.setValue(value);
				cie.setExceptionType(ConfigurationInvalidException.EXCEPTION_TYPE_FILE_WRITE);
				break;
			case ConfigurationInvalidException.EXCEPTION_TYPE_FILE_READ:
				s = "The file for " + key + " at " + value + " exists but is not readable";
				cie = new ConfigurationInvalidException(s);
				cie.setKey(key);
				cie.setValue(value);
				cie.setExceptionType(ConfigurationInvalidException.EXCEPTION_TYPE_FILE_READ);
				break;
			case ConfigurationInvalidException.EXCEPTION_TYPE_FILE_EXISTS:
				s = "The file for " + key + " at " + value + " could not be created";
				cie = new ConfigurationInvalidException(s);
				cie.setKey(key);
				cie.setValue(value);
				cie.setExceptionType(ConfigurationInvalidException.EXCEPTION_TYPE_FILE_EXISTS);
				break;
			// Only the message is set here; key, key type and exception type keep their field
			// defaults.
			default:
				s = "Unknown configuration exception processing key " + key;
				cie = new ConfigurationInvalidException(s);
				break;
		}
		// Logs before returning; callers throw the returned exception themselves.
		log(s);
		return cie;
	}

	/**
	 * Writes at LOG_INFO level, and only while a LogService has been set.
	 */
	private void log(String s) {
		if (logService != null) {
			logService.log(LogService.LOG_INFO, s);
		}
	}

	/**
	 * Can be called at any time, and passing null turns logging off again.
	 */
	public void setLogger(LogService logService) {
		this.logService = logService;
	}
}
