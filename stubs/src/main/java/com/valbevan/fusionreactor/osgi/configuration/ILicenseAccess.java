package com.valbevan.fusionreactor.osgi.configuration;

/**
 * Stand-in for the agent's licence access service API (not served): only the members the bundle calls.
 */
public interface ILicenseAccess {

	boolean isManualActivation();

	String getLicenseKey();
}
