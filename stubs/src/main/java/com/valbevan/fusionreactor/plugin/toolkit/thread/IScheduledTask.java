package com.valbevan.fusionreactor.plugin.toolkit.thread;

/**
 * Stand-in for the agent's scheduled task handle (not served).
 */
public interface IScheduledTask {

	void cancel();
}
