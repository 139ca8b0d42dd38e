package com.valbevan.fusionreactor.osgi;

/**
 * Stand-in for the agent's serialization failure (not served).
 */
public class SerializationException extends Exception {

	public SerializationException(Throwable cause) {
		super(cause);
	}
}
