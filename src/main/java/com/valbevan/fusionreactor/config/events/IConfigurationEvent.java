package com.valbevan.fusionreactor.config.events;

import java.util.List;

/**
 * A configuration event component: a change to one of its watched keys posts its topic.
 */
public interface IConfigurationEvent {

	List<String> buildWatcherKeys();

	String getEventTopic();
}
