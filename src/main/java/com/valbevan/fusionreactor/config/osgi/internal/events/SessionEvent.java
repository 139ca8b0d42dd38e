/*
 * Registers an OSGi Declarative Services component, activated as soon as it is satisfied and
 * ignoring any Configuration Admin configuration, that pairs three session tracking property keys
 * with the event topic "sessionTrackingChangeEvent".
 */
package com.valbevan.fusionreactor.config.osgi.internal.events;

import com.valbevan.fusionreactor.config.events.IConfigurationEvent;

import java.util.ArrayList;
import java.util.List;

import org.apache.felix.scr.annotations.Component;
import org.apache.felix.scr.annotations.ConfigurationPolicy;
import org.apache.felix.scr.annotations.Service;

@Component( immediate = true, policy = ConfigurationPolicy.IGNORE )
@Service( { IConfigurationEvent.class } )
public class SessionEvent implements IConfigurationEvent {

	@Override
	public List<String> buildWatcherKeys() {
		// A new list is built on each call, so a caller may change it without affecting later
		// calls.
		List<String> keys = new ArrayList<String>();
		keys.add( "session.tracking.active" );
		keys.add( "session.tracking.perapp" );
		keys.add( "session.tracking.apps" );
		return keys;
	}

	@Override
	public String getEventTopic() {
		return "sessionTrackingChangeEvent";
	}

}
