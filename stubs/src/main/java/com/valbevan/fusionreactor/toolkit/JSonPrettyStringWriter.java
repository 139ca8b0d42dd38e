package com.valbevan.fusionreactor.toolkit;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.StringWriter;

/**
 * Stand-in for the agent's JSON pretty printer (not served): a StringWriter whose text is the JSON
 * written to it, pretty-printed.
 */
public class JSonPrettyStringWriter extends StringWriter {

	@Override
	public String toString() {
		ObjectMapper mapper = new ObjectMapper();
		try {
			return mapper.writerWithDefaultPrettyPrinter().writeValueAsString(mapper.readTree(super.toString()));
		} catch (IOException e) {
			return super.toString();
		}
	}
}
