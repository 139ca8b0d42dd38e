package com.valbevan.fusionreactor.capi.log;

import java.util.logging.Level;

/**
 * Stand-in for the agent's logger service API (not served): only the member the bundle calls.
 */
public interface IFusionLoggerService {

	void log(String log, Level level, String message, Throwable throwable);
}
