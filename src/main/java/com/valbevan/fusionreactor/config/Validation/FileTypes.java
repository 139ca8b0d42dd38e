/*
 * Pairs a configuration key whose value is a path with the read or write access code that
 * validateFile checks.
 */
package com.valbevan.fusionreactor.config.Validation;

public class FileTypes {

	private String directory;
	private int access;

	public FileTypes(String file, int access) {
		this.directory = file;
		this.access = access;
	}

	public String getRequiredDirectory() {
		return this.directory;
	}

	public int getRequiredAccess() {
		return this.access;
	}

}
