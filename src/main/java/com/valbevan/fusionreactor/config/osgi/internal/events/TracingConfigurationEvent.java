/*
 * Registers an OSGi declarative service under IConfigurationEvent that ties two tracing property
 * keys to the tracing configuration topic.
 */
package com.valbevan.fusionreactor.config.osgi.internal.events;

import com.valbevan.fusionreactor.config.events.IConfigurationEvent;
import com.valbevan.fusionreactor.config.events.IConfigurationEventTopics;

import java.util.ArrayList;
import java.util.List;

import org.apache.felix.scr.annotations.Component;
import org.apache.felix.scr.annotations.ConfigurationPolicy;
import org.apache.felix.scr.annotations.Service;

/**
 * With immediate set, the component is activated as soon as it is satisfied rather than on first
 * lookup, and the IGNORE policy means no Configuration Admin data is passed to it.
 */
@Component(immediate = true, policy = ConfigurationPolicy.IGNORE)
@Service(IConfigurationEvent.class)
public class TracingConfigurationEvent implements IConfigurationEvent {
    @Override
    public List<String> buildWatcherKeys() {
        // Each call builds a new list, so a caller that changes the returned list does not affect
        // later calls.
        List<String> keys = new ArrayList<String>();
        keys.add("observability.trace.sampling.ratio");
        keys.add("observability.trace.propagation.messaging.type");
        return keys;
    }

    @Override
    public String getEventTopic() {
        return IConfigurationEventTopics.TRACING_CONFIGURATION_EVENT;
    }
}
