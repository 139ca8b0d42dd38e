/*
 * Immediate OSGi Declarative Services component, ignoring Configuration Admin, that pairs the two
 * vm.* keys with the topic "vmOptionsChangeEvent". The bare @Service registers it under its
 * implemented interface.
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
public class VMOptionsEvent implements IConfigurationEvent {

	@Override
	public List<String> buildWatcherKeys() {
		List<String> keys = new ArrayList<>();
		keys.add( "vm.heapdumponoutofmemoryerror" );
		keys.add( "vm.heapdumppath" );
		return keys;
	}

	@Override
	public String getEventTopic() {
		return "vmOptionsChangeEvent";
	}
}
