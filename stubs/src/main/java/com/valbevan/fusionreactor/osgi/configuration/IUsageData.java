package com.valbevan.fusionreactor.osgi.configuration;

/**
 * Stand-in for the agent's usage data service API (not served): only the member the bundle calls.
 */
public interface IUsageData {

	boolean isEnabled(String kind);
}
