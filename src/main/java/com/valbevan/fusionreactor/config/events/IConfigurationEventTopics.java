/*
 * Defines the topic strings that name configuration change events; a class implementing
 * IConfigurationEvent returns one of them from getEventTopic, as the tracing and
 * transaction-header event classes do with the last two constants.
 */
package com.valbevan.fusionreactor.config.events;

/**
 * Constants interface for configuration eventing topics. This provides constant variables for object to hook into
 * configuration file events, and keys to reference them by.
 */

public interface IConfigurationEventTopics
{

    /**
     * Topics are plain string values, so if two constants held the same string their topics would
     * compare equal.
     */
    public static final String LOG_EVENT = "logChangeEvent";
    public static final String FAC_EVENT = "facChangeEvent";
    public static final String CP_EVENT = "crashProtectionChangeEvent";
    public static final String ANY_CONFIG_EVENT = "anyConfigurationChangeEvent";
    public static final String SCHEDULER_EVENT = "SchedulerEvent";
    public static final String JDBC_EVENT = "FusionReactorJdbcConfiguration";
    public static final String SPECIAL_NOTIFICATION_EVENT = "SpecialNotificationChangeEvent";
    public static final String VM_OPTIONS_EVENT = "vmOptionsChangeEvent";
    public static final String REMOTING_CHANGE_EVENT = "RemotingServersChangeEvent";
    public static final String SESSION_TRACKING_CHANGE_EVENT = "sessionTrackingChangeEvent";
    public static final String INSTANCE_NAME_CHANGE_EVENT = "instanceNameChangeEvent";
    public static final String TOC_REFRESH_EVENT = "tocRefreshEvent";
    public static final String OBFUSCATION_EVENT = "obfuscationEvent";
    public static final String PROXY_EVENT = "proxyEvent";
    /**
     * These three have no modifiers but are still public static final, as every interface field
     * is, so they are read the same way as the constants above.
     */
    String TRANSACTION_CONFIGURATION_EVENT = "transactionConfigEvent";
    String TRANSACTION_HEADERS_CONFIGURATION_EVENT = "transactionHeadersConfigEvent";
    String TRACING_CONFIGURATION_EVENT = "tracingConfigEvent";
}
