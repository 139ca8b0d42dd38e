package com.valbevan.fusionreactor.config.Validation;

/**
 * Carries a numeric reason plus an optional key, keytype, value and allowed specials. The
 * constructors set only the message and cause; everything else is filled in through setters.
 */
public class ConfigurationInvalidException extends Exception {

	/**
	 * An Exception indicating a mandatory configuration key was not specified
	 */
	public static final int EXCEPTION_TYPE_KEY_MISSING = 0;

	/**
	 * An Exception indicating the given key has value that is not a member of its permitted list of special values
	 */
	public static final int EXCEPTION_TYPE_KEY_SPECIAL_VALIDATION = 1;

	/**
	 * An Exception indicating the key is not in the list of known configuration keys
	 */
	public static final int EXCEPTION_TYPE_KEY_UNKNOWN = 2;

	/**
	 * An Exception indicating a value was not convertible to its intended type
	 */
	public static final int EXCEPTION_TYPE_VALUE_UNCOERCIBLE = 3;

	/**
	 * An Exception indicating that a value was null or empty when it needed to be specified
	 */
	public static final int EXCEPTION_TYPE_VALUE_MISSING = 4;

	/**
	 * An Exception indicating that a file for the given key exists but cannot be written to
	 */
	public static final int EXCEPTION_TYPE_FILE_WRITE = 5;

	/**
	 * An Exception indicating that a file for the given key exists but cannot be read
	 */
	public static final int EXCEPTION_TYPE_FILE_READ = 6;

	/**
	 * An Exception indicating that a file for the given key did not exist and could not be created
	 */
	public static final int EXCEPTION_TYPE_FILE_EXISTS = 7;

	/**
	 * Defaults to 0, so an instance whose type was never set decodes as
	 * EXCEPTION_TYPE_KEY_MISSING.
	 */
	int exceptionType;
	String key = null;
	String value = null;
	String validSpecials = null;
	/**
	 * -1 means no keytype was given. The file-related exceptions never set it, and toString then
	 * shows "(not specified)".
	 */
	int keytype = -1;

	public ConfigurationInvalidException() {
	}

	public ConfigurationInvalidException(String message, Throwable cause) {
		super(message, cause);
	}

	public ConfigurationInvalidException(String message) {
		super(message);
	}

	public ConfigurationInvalidException(Throwable cause) {
		super(cause);
	}

	/**
	 * Returns the key that caused this Configuration Exception
	 *
	 * @return String representation of the key causing this exception
	 */
	public String getKey() {
		return key;
	}

	/**
	 * Sets the key that caused this Configuration Exception
	 * 
	 * @param key
	 *            String representation of the key causing this exception
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Sets the keytype interpreted by the exception.
	 *
	 * @param keytype
	 *            keytype value
	 */
	public void setKeytype(int keytype) {
		this.keytype = keytype;
	}

	/**
	 * Returns the numeric indicator of exception type. For information on the types of of the Exception see the EXCEPTION_TYPE_ static values of this class
	 *
	 * @return an integer representing this configuration Exception
	 */
	public int getExceptionType() {
		return exceptionType;
	}

	/**
	 * Sets the numeric indicator of exception type. For information on the types of of the Exception see the EXCEPTION_TYPE_ static values of this class
	 */
	public void setExceptionType(int reasonCode) {

		this.exceptionType = reasonCode;

	}

	/**
	 * Returns the delimited List of special values that would have validated the key
	 *
	 * @return String containing comma delimited list
	 */
	public String getValidSpecials() {

		return validSpecials;
	}

	/**
	 * Sets the delimited List of special values that would have validated the key
	 * 
	 * @param validSpecials
	 *            String containing comma delimited list
	 */
	public void setValidSpecials(String validSpecials) {

		this.validSpecials = validSpecials;
	}

	/**
	 * Returns the value that failed the validation that this exception indicates
	 *
	 * @return the value that failed the validation that this exception indicates
	 */
	public String getValue() {

		return value;
	}

	/**
	 * Sets the value that failed the validation that this exception indicates
	 * 
	 * @param value
	 *            the value that failed the validation that this exception indicates
	 */
	public void setValue(String value) {

		this.value = value;
	}

	/**
	 * This method returns a string representation of the code indicating the type of Exception that has been thrown
	 * 
	 * @return A string containing the name of the exception type
	 */
	private String decodeExceptionType() {
		// Unrecognised codes still produce text, e.g. 9 gives "Exception 9 is unknown!", so
		// toString works for any code.
		switch (exceptionType) {

			case EXCEPTION_TYPE_KEY_MISSING:
				return "EXCEPTION_TYPE_KEY_MISSING";
			case EXCEPTION_TYPE_KEY_SPECIAL_VALIDATION:
				return "EXCEPTION_TYPE_KEY_SPECIAL_VALIDATION";
			case EXCEPTION_TYPE_KEY_UNKNOWN:
				return "EXCEPTION_TYPE_KEY_UNKNOWN";
			case EXCEPTION_TYPE_VALUE_UNCOERCIBLE:
				return "EXCEPTION_TYPE_VALUE_UNCOERCIBLE";
			case EXCEPTION_TYPE_VALUE_MISSING:
				return "EXCEPTION_TYPE_VALUE_MISSING";
			case EXCEPTION_TYPE_FILE_WRITE:
				return "EXCEPTION_TYPE_FILE_WRITE";
			case EXCEPTION_TYPE_FILE_READ:
				return "EXCEPTION_TYPE_FILE_READ";
			case EXCEPTION_TYPE_FILE_EXISTS:
				return "EXCEPTION_TYPE_FILE_EXISTS";
			default:
				return "Exception " + exceptionType + " is unknown!";
		}

	}

	/**
	 * This method returns a string representation of the keyType interpreted by the exception.
	 *
	 * @return a String of an internalkeytype
	 */
	private String decodeKeytype() {
		// Only a keytype other than -1 is handed to KeyTypes for a description.
		return keytype != -1 ? KeyTypes.decodeKeytypeDescription(keytype) : "(not specified)";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {

		// Fields print in the order named in the bracketed header, and unset fields print as
		// "null". The value is wrapped in braces so that empty or space-padded values stay
		// visible.
		return "ConfigurationInvalidException [reason, key, keytype, value, specials, message] - " + decodeExceptionType() + ", " + getKey() + ", " + decodeKeytype() + ", {"
				+ getValue() + "}, " + getValidSpecials() + ", " + getMessage();

	}

}
