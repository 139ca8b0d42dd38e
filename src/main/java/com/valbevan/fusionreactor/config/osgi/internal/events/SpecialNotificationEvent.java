/*
 * Immediate OSGi Declarative Services component, ignoring Configuration Admin, that pairs two
 * property keys with the topic "SpecialNotificationChangeEvent". The bare @Service registers it
 * under its implemented interfaces, here only IConfigurationEvent.
 */
package com.valbevan.fusionreactor.config.osgi.internal.events;

import com.valbevan.fusionreactor.config.events.IConfigurationEvent;

import java.util.ArrayList;
import java.util.List;

import org.apache.felix.scr.annotations.Component;
import org.apache.felix.scr.annotations.ConfigurationPolicy;
import org.apache.felix.scr.annotations.Service;

@Component( immediate = true, policy = ConfigurationPolicy.IGNORE )
@Service
public class SpecialNotificationEvent implements IConfigurationEvent {

	@Override
	public List<String> buildWatcherKeys() {
		List<String> keys = new ArrayList<>();
		keys.add( "mbean.cpu" );
		keys.add( "serializer.active" );
		return keys;
	}

	@Override
	public String getEventTopic() {
		return "SpecialNotificationChangeEvent";
	}

}
