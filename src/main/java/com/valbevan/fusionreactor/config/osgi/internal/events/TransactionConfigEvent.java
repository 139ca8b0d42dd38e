/*
 * Immediate OSGi Declarative Services component, ignoring Configuration Admin, that offers the
 * IConfigurationEvent service with three transaction tracking keys and the topic
 * "transactionConfigEvent".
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
public class TransactionConfigEvent implements IConfigurationEvent {

	@Override
	public List<String> buildWatcherKeys() {
		// A fresh list per call keeps callers from sharing or changing each other's key list.
		List<String> keys = new ArrayList<String>();
		keys.add( "transaction.tracking.cpu.time" );
		keys.add( "transaction.tracking.cpu.byte" );
		keys.add( "transaction.tracking.memory" );
		return keys;
	}

	@Override
	public String getEventTopic() {
		return "transactionConfigEvent";
	}
}
