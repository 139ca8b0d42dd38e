package com.valbevan.fusionreactor.config.osgi.internal.events;

import com.valbevan.fusionreactor.config.events.IConfigurationEvent;
import com.valbevan.fusionreactor.config.events.IConfigurationEventTopics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

/**
 * Collects configuration changes and posts them: each event component whose watched keys changed gets
 * its topic posted with those changes, and every change posts the any-change topic.
 */
public class ConfigurationEventManager {

	private final List<IConfigurationEvent> events = new CopyOnWriteArrayList<IConfigurationEvent>();
	private final Map<String, Object> changes = new HashMap<String, Object>();
	private volatile EventAdmin eventAdmin;

	public void setEventAdmin(EventAdmin eventAdmin) {
		this.eventAdmin = eventAdmin;
	}

	public void addEvent(IConfigurationEvent event) {
		events.add(event);
	}

	public void removeEvent(IConfigurationEvent event) {
		events.remove(event);
	}

	/**
	 * Records a changed key and its new value until the next {@link #update()}.
	 */
	public synchronized void put(String key, String value) {
		changes.put(key, value);
	}

	/**
	 * Posts the recorded changes and clears them.
	 */
	public synchronized void update() {
		if (changes.isEmpty()) {
			return;
		}
		for (IConfigurationEvent event : events) {
			Map<String, Object> watched = new HashMap<String, Object>();
			for (String key : event.buildWatcherKeys()) {
				if (changes.containsKey(key)) {
					watched.put(key, changes.get(key));
				}
			}
			if (!watched.isEmpty()) {
				post(event.getEventTopic(), watched);
			}
		}
		post(IConfigurationEventTopics.ANY_CONFIG_EVENT, new HashMap<String, Object>(changes));
		changes.clear();
	}

	/**
	 * Posts the topic with the given properties.
	 */
	public void update(String topic, Properties properties) {
		Map<String, Object> eventProperties = new HashMap<String, Object>();
		for (Map.Entry<Object, Object> entry : properties.entrySet()) {
			eventProperties.put(String.valueOf(entry.getKey()), entry.getValue());
		}
		post(topic, eventProperties);
	}

	private void post(String topic, Map<String, Object> properties) {
		EventAdmin admin = eventAdmin;
		if (admin != null) {
			admin.postEvent(new Event(topic, properties));
		}
	}
}
