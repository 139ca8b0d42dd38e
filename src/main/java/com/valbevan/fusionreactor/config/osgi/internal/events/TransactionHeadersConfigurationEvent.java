/*
 * Registers an IConfigurationEvent service that ties the request and response header-name property
 * keys to the transaction headers topic.
 */
package com.valbevan.fusionreactor.config.osgi.internal.events;

import com.valbevan.fusionreactor.config.events.IConfigurationEvent;
import com.valbevan.fusionreactor.config.events.IConfigurationEventTopics;

import java.util.ArrayList;
import java.util.List;

import org.apache.felix.scr.annotations.Component;
import org.apache.felix.scr.annotations.ConfigurationPolicy;
import org.apache.felix.scr.annotations.Service;

@Component(immediate = true, policy = ConfigurationPolicy.IGNORE)
@Service(IConfigurationEvent.class)
public class TransactionHeadersConfigurationEvent implements IConfigurationEvent {
  @Override
  public List<String> buildWatcherKeys() {
    // Each call returns a new two-element list in insertion order, with the request key first and
    // the response key second.
    List<String> keys = new ArrayList<String>();
    keys.add("request.header.names");
    keys.add("response.header.names");
    return keys;
  }

  @Override
  public String getEventTopic() {
    return IConfigurationEventTopics.TRANSACTION_HEADERS_CONFIGURATION_EVENT;
  }
}
