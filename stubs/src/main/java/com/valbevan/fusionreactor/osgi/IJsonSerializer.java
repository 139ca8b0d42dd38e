package com.valbevan.fusionreactor.osgi;

/**
 * Stand-in for the agent's JSON serializer service API (not served): only the members the bundle calls.
 */
public interface IJsonSerializer {

	enum Type {
		Smile
	}

	byte[] serializeWith(Object value, Type type) throws SerializationException;

	String serialize(Object value) throws SerializationException;
}
