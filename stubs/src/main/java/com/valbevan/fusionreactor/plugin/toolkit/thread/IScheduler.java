package com.valbevan.fusionreactor.plugin.toolkit.thread;

/**
 * Stand-in for the agent's scheduler service API (not served): delays are in milliseconds.
 */
public interface IScheduler {

	IScheduledTask scheduleWithFixedDelay(Runnable task, long initialDelay, long delay);
}
