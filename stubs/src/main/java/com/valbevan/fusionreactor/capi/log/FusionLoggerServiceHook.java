package com.valbevan.fusionreactor.capi.log;

/**
 * Stand-in for the agent's logger hook (not served): debug output is on when the _FR_DEBUG system
 * property is set.
 */
public final class FusionLoggerServiceHook {

	public static final boolean FR_DEBUG = System.getProperty("_FR_DEBUG") != null;

	private FusionLoggerServiceHook() {
	}
}
