/*
 * Builds, once at class load, a static registry that maps each known configuration key name to the
 * kind of value it accepts, plus a table of readable text for each kind. A key's entry is either a
 * boxed integer type code from the constants below or a ConstantKeytypeSpecialsList built from a
 * comma-separated set of allowed words. Callers read the registry through getAllKeys and turn an
 * integer code into text through decodeKeytypeDescription. Both maps are filled in a single static
 * block that runs after every field is assigned, and no other code in the class writes to them.
 */
package com.valbevan.fusionreactor.config.Validation;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static state and static methods, so all data is ready as soon as the class is
 * initialized, before any caller can reach getAllKeys or decodeKeytypeDescription.
 */
public class KeyTypes {
    /**
     * Key name to accepted value type. Values are typed Object because two kinds are stored: an
     * Integer type code, or a ConstantKeytypeSpecialsList for keys limited to fixed words. Anyone
     * reading a value has to test which kind it is before casting. Being a HashMap, it gives no
     * particular order when iterated, and a repeated put for the same key keeps only the last
     * value.
     */
    private static Map<String, Object> allKeys = new HashMap<String, Object>();

    /**
     * Returns the live static map itself, not a copy, so any put or remove made by a caller
     * changes the registry seen by every other caller for the rest of the run.
     */
    public static Map<String, Object> getAllKeys() {
        return allKeys;
    }

    /**
     * Type code to the sentence shown for it. It gets one entry per code declared below, including
     * -1, and is read only through decodeKeytypeDescription.
     */
    private static Map<Integer, String> keytypeExplanations = new HashMap<Integer, String>();
    /**
     * Plain int codes, which are compile-time constants and so can serve as case labels in a
     * switch. Codes 0 to 21 run without gaps; a new type added at 22 would also need an Integer
     * twin, an entry in keytypeExplanations, and keys that use it.
     */
    public static final int KEYTYPE_I_BOOLEAN = 0;
    public static final int KEYTYPE_I_STRING = 1;
    public static final int KEYTYPE_I_IP_DOTTED_QUAD = 2;
    public static final int KEYTYPE_I_INTEGER = 3;
    public static final int KEYTYPE_I_FOLDERSPEC_EXTANT = 4;
    public static final int KEYTYPE_I_CONSTANTS = 5;
    public static final int KEYTYPE_I_FILESPEC = 6;
    public static final int KEYTYPE_I_URL = 7;
    public static final int KEYTYPE_I_LIST_OF_INTEGERS = 8;
    public static final int KEYTYPE_I_FLOAT = 9;
    public static final int KEYTYPE_I_EMAIL = 10;
    public static final int KEYTYPE_I_PERCENTAGE = 11;
    public static final int KEYTYPE_I_INTEGER_1P = 12;
    public static final int KEYTYPE_I_INTEGER_99P = 13;
    public static final int KEYTYPE_I_WEBPATH = 14;
    public static final int KEYTYPE_I_INTEGER_0P = 15;
    /**
     * The unknown code sits at -1, outside the 0 to 21 run, so it cannot clash with a real type
     * when new codes are appended at the end.
     */
    public static final int KEYTYPE_I_UNKNOWN = -1;
    public static final int KEYTYPE_I_DES = 16;
    public static final int KEYTYPE_I_PATTERN_LIST = 17;
    public static final int KEYTYPE_I_REMOTING = 18;
    public static final int KEYTYPE_I_POLL = 19;
    public static final int KEYTYPE_I_LIST_OF_PACKAGES = 20;
    public static final int KEYTYPE_I_LIST_OF_INTEGERS_OR_RANGES = 21;

    /**
     * Boxed forms of the int codes, used as keys in keytypeExplanations and as values in allKeys.
     * The maps compare with equals, so a freshly boxed int with the same value finds the same
     * entry as these instances.
     */
    private static final Integer KEYTYPE_BOOLEAN = Integer.valueOf(KEYTYPE_I_BOOLEAN);
    private static final Integer KEYTYPE_STRING = Integer.valueOf(KEYTYPE_I_STRING);
    private static final Integer KEYTYPE_IP_DOTTED_QUAD = Integer.valueOf(KEYTYPE_I_IP_DOTTED_QUAD);
    private static final Integer KEYTYPE_INTEGER = Integer.valueOf(KEYTYPE_I_INTEGER);
    private static final Integer KEYTYPE_FOLDERSPEC_EXTANT = Integer.valueOf(KEYTYPE_I_FOLDERSPEC_EXTANT);
    private static final Integer KEYTYPE_CONSTANTS = Integer.valueOf(KEYTYPE_I_CONSTANTS);
    private static final Integer KEYTYPE_FILESPEC = Integer.valueOf(KEYTYPE_I_FILESPEC);
    private static final Integer KEYTYPE_URL = Integer.valueOf(KEYTYPE_I_URL);
    private static final Integer KEYTYPE_LIST_OF_INTEGERS = Integer.valueOf(KEYTYPE_I_LIST_OF_INTEGERS);
    private static final Integer KEYTYPE_FLOAT = Integer.valueOf(KEYTYPE_I_FLOAT);
    private static final Integer KEYTYPE_EMAIL = Integer.valueOf(KEYTYPE_I_EMAIL);
    private static final Integer KEYTYPE_PERCENTAGE = Integer.valueOf(KEYTYPE_I_PERCENTAGE);
    private static final Integer KEYTYPE_INTEGER_1P = Integer.valueOf(KEYTYPE_I_INTEGER_1P);
    private static final Integer KEYTYPE_INTEGER_99P = Integer.valueOf(KEYTYPE_I_INTEGER_99P);
    private static final Integer KEYTYPE_WEBPATH = Integer.valueOf(KEYTYPE_I_WEBPATH);
    private static final Integer KEYTYPE_INTEGER_0P = Integer.valueOf(KEYTYPE_I_INTEGER_0P);
    private static final Integer KEYTYPE_UNKNOWN = Integer.valueOf(KEYTYPE_I_UNKNOWN);
    private static final Integer KEYTYPE_DES = Integer.valueOf(KEYTYPE_I_DES);
    /**
     * These five boxed codes are public while the ones above are private, so outside code can
     * compare a registry value against them directly; for the private ones it has to box the
     * matching public int code.
     */
    public static final Integer KEYTYPE_PATTERN_LIST = Integer.valueOf(KEYTYPE_I_PATTERN_LIST);
    public static final Integer KEYTYPE_REMOTING = Integer.valueOf(KEYTYPE_I_REMOTING);
    public static final Integer KEYTYPE_POLL = Integer.valueOf(KEYTYPE_I_POLL);
    public static final Integer KEYTYPE_LIST_OF_PACKAGES = Integer.valueOf(KEYTYPE_I_LIST_OF_PACKAGES);
    public static final Integer KEYTYPE_LIST_OF_INTEGERS_OR_RANGES = Integer.valueOf(KEYTYPE_I_LIST_OF_INTEGERS_OR_RANGES);

    /**
     * Runs once when the class is initialized. It has to stay below the field declarations: static
     * initializers run in textual order, so the maps and the boxed constants above are already
     * assigned when these puts execute.
     */
    static
    {
        // Each put keys the text by the boxed code; registering the same code twice would silently
        // replace the earlier sentence.
        keytypeExplanations.put(KEYTYPE_BOOLEAN, "a string boolean value - true or false");
        // No key below is given the KEYTYPE_CONSTANTS code itself; each key limited to fixed words
        // carries its own word list in a ConstantKeytypeSpecialsList instead.
        keytypeExplanations.put(KEYTYPE_CONSTANTS,
            "one or more special constant values (refer to Reactor - Configuration Keys Reference manual)");
        keytypeExplanations.put(KEYTYPE_FOLDERSPEC_EXTANT, "a folder specification pointing "
            + "to a writable folder existing in the file system");
        keytypeExplanations.put(KEYTYPE_INTEGER, "an integer value");
        keytypeExplanations.put(KEYTYPE_IP_DOTTED_QUAD, "an IP numeric address in dotted quad notation"
            + " (i.e. www.xxx.yyy.zzz)");
        keytypeExplanations.put(KEYTYPE_STRING, "a string value");
        keytypeExplanations.put(KEYTYPE_FILESPEC, "a (possibly currently non-existent) file "
            + "specification which can be written to by Reactor");
        keytypeExplanations.put(KEYTYPE_URL, "a Uniform Resource Locator as defined by RFC1738");
        keytypeExplanations.put(KEYTYPE_LIST_OF_INTEGERS, "a comma separated list of integers");
        keytypeExplanations.put(KEYTYPE_FLOAT, "a floating-point number");
        // The unknown code has text too, which is what decodeKeytypeDescription returns for a null
        // argument.
        keytypeExplanations.put(KEYTYPE_UNKNOWN, "unknown type");
        keytypeExplanations.put(KEYTYPE_DES, "a string value, stored DES encrypted");
        keytypeExplanations.put(KEYTYPE_EMAIL, "an email address or comma-separated list thereof");
        keytypeExplanations.put(KEYTYPE_PERCENTAGE, "a percentage value of the range 0 - 100");
        keytypeExplanations.put(KEYTYPE_INTEGER_1P, "a positive non-zero integer");
        keytypeExplanations.put(KEYTYPE_INTEGER_99P, "an integer whose value is 100 or greater");
        keytypeExplanations.put(KEYTYPE_WEBPATH, "a string which begins and ends with /");
        keytypeExplanations.put(KEYTYPE_INTEGER_0P, "an integer with value zero or greater");
        keytypeExplanations.put(KEYTYPE_PATTERN_LIST, "a comma separated list of JDBC stack trace filters");
        keytypeExplanations.put(KEYTYPE_REMOTING,
            "a comma separated list of values used to create a remoting server for the ED");
        keytypeExplanations.put(KEYTYPE_POLL,
            "either an Integer value representing number of minutes between log rotations "
                + "or an HH:mm format representing the time of day to do log rotations");
        keytypeExplanations.put(KEYTYPE_LIST_OF_PACKAGES, "a comma separated list of packages");
        keytypeExplanations.put(KEYTYPE_LIST_OF_INTEGERS_OR_RANGES,
                "a command separated list of integers, or ranges of integers");

        // Add all known keys and their keytypes to allKeys
        allKeys.put("active", KEYTYPE_BOOLEAN);
        // Keys are plain dotted names matched exactly by HashMap lookup, which is case-sensitive,
        // so "Active" would not find the "active" entry.
        allKeys.put("archive.downloadable", KEYTYPE_BOOLEAN);
        allKeys.put("archive.viewer.max_lines", KEYTYPE_INTEGER_1P);

        allKeys.put("archiver.prune", KEYTYPE_BOOLEAN);

        // Plain KEYTYPE_INTEGER carries no sign limit in its text, unlike the 0P, 1P and 99P kinds
        // used for most counts, sizes and delays below.
        allKeys.put("authentication.occurrences", KEYTYPE_INTEGER);
        allKeys.put("authentication.timeout", KEYTYPE_INTEGER);

        allKeys.put("custom.metro.transaction.size", KEYTYPE_INTEGER_1P);
        allKeys.put("ed.secure_auto_register", KEYTYPE_BOOLEAN);

        allKeys.put("email.enable.ssl", KEYTYPE_BOOLEAN);
        allKeys.put("email.enable.tls", KEYTYPE_BOOLEAN);
        allKeys.put("enterprise.monitor", KEYTYPE_BOOLEAN);
        // Keys limited to fixed words store a new ConstantKeytypeSpecialsList instead of a code.
        // Each put builds its own instance, so keys with the same word list, such as the several
        // INCLUDE,EXCLUDE meaning keys, hold separate objects.
        allKeys.put("fac.archive.retention.purge.marking", new ConstantKeytypeSpecialsList("ALWAYS,POSTFAC"));

        allKeys.put("fac.scheduler.mailjob.enable", KEYTYPE_BOOLEAN);
        allKeys.put("fac.archive.retention.strategy", new ConstantKeytypeSpecialsList("AGE,SIZE"));
        allKeys.put("fac.archive.retention.value", KEYTYPE_INTEGER_1P);
        allKeys.put("fac.archive.retention.purge", KEYTYPE_BOOLEAN);
        allKeys.put("fac.processor.enable", KEYTYPE_BOOLEAN);
        allKeys.put("fac.processor.workers", KEYTYPE_INTEGER_1P);
        allKeys.put("fac.processor.linkmode", new ConstantKeytypeSpecialsList("full,partial,hidden"));
        allKeys.put("fac.processor.mode", new ConstantKeytypeSpecialsList("standalone"));

        // Count keys and their {x} entries are registered independently; nothing in this registry
        // ties a count value to how many indexed entries exist.
        allKeys.put("fac.processor.rest.count", KEYTYPE_INTEGER);
        // "{x}" is stored as literal characters. A plain get with a concrete key such as
        // "fac.processor.rest.2.url" will not find this entry, so indexed keys have to be mapped
        // to this form before lookup.
        allKeys.put("fac.processor.rest.{x}.url", KEYTYPE_STRING);
        // The indexed password is a plain string type, while the single rest.password key further
        // down uses the DES type.
        allKeys.put("fac.processor.rest.{x}.password", KEYTYPE_STRING);
        allKeys.put("fac.scheduler.mailjob.thresholdk", KEYTYPE_INTEGER_1P);
        allKeys.put("fr-guard.requestqueue.delay", KEYTYPE_INTEGER_1P);
        allKeys.put("frapi.logfile.count", KEYTYPE_INTEGER_1P);
        allKeys.put("frapi.logfile.size", KEYTYPE_INTEGER_1P);
        // The allowed words here are digits, but the key still uses a word list rather than an
        // integer type, so its accepted values are exactly these four strings.
        allKeys.put("fram.sendmode", new ConstantKeytypeSpecialsList("0,1,2,3"));
        allKeys.put("gc.logging", KEYTYPE_BOOLEAN);
        allKeys.put("graph.auto.scaling", KEYTYPE_BOOLEAN);
        allKeys.put("graph.display.average", KEYTYPE_BOOLEAN);
        allKeys.put("gzip.request.active", KEYTYPE_BOOLEAN);
        allKeys.put("gzip.response.active", KEYTYPE_BOOLEAN);
        allKeys.put("gzip.response.typelist.meaning", new ConstantKeytypeSpecialsList("INCLUDE,EXCLUDE"));
        allKeys.put("gzip.response.typelist.count", KEYTYPE_INTEGER_0P);
        // An indexed list entry is a group of keys sharing one {x}; here a regex flag and a match
        // string, and the URL list below adds append_parameters and prepend_hostname flags to the
        // same shape, as do the watch, page and exception lists.
        allKeys.put("gzip.response.typelist.type.{x}.regex", KEYTYPE_BOOLEAN);
        allKeys.put("gzip.response.typelist.type.{x}.string", KEYTYPE_STRING);

        allKeys.put("gzip.response.urllist.count", KEYTYPE_INTEGER_0P);
        allKeys.put("gzip.response.urllist.url.{x}.regex", KEYTYPE_BOOLEAN);
        allKeys.put("gzip.response.urllist.url.{x}.string", KEYTYPE_STRING);
        allKeys.put("gzip.response.urllist.url.{x}.append_parameters", KEYTYPE_BOOLEAN);
        allKeys.put("gzip.response.urllist.url.{x}.prepend_hostname", KEYTYPE_BOOLEAN);

        allKeys.put("gzip.content_length_workaround.active", KEYTYPE_BOOLEAN);
        allKeys.put("j2ee.active", KEYTYPE_BOOLEAN);
        // The web path kind's text asks for a string that begins and ends with a slash, so a value
        // such as /fr/ matches that description.
        allKeys.put("j2ee.path", KEYTYPE_WEBPATH);
        allKeys.put("j2ee.command_suffix", KEYTYPE_STRING);
        allKeys.put("jdbc.history.size", KEYTYPE_INTEGER_0P);
        allKeys.put("jdbc.stack_recorder.active", KEYTYPE_BOOLEAN);
        allKeys.put("jdbc.logfile.count", KEYTYPE_INTEGER_0P);
        allKeys.put("jdbc.logfile.dumpsize", KEYTYPE_INTEGER_0P);
        allKeys.put("jdbc.logfile.size", KEYTYPE_INTEGER_0P);
        allKeys.put("jdbc.sql.text.limit", KEYTYPE_INTEGER_0P);
        allKeys.put("jdbc.sql.limit.enabled", KEYTYPE_BOOLEAN);
        allKeys.put("jdbc.slow.threshold", KEYTYPE_INTEGER_0P);
        allKeys.put("jdbc.logfile.active", KEYTYPE_BOOLEAN);
        allKeys.put("jdbc.logfile.query.active", KEYTYPE_BOOLEAN);
        // Second put of this key with the same boolean code; the HashMap keeps one entry and the
        // value is unchanged, so removing either line alone still leaves the key registered.
        allKeys.put("jdbc.stack_recorder.active", KEYTYPE_BOOLEAN);
        allKeys.put("jdbc.store.level", KEYTYPE_INTEGER_0P);
        allKeys.put("jdbc.store.quantity", KEYTYPE_INTEGER_0P);
        allKeys.put("jdbc.runtime.limit", KEYTYPE_INTEGER_1P);
        allKeys.put("jdbc.runtime.limit.log", KEYTYPE_INTEGER_1P);
        allKeys.put("jdbc.runtime.limit.stack_recorder", KEYTYPE_INTEGER_0P);
        allKeys.put("jdbc.explain.enable", KEYTYPE_BOOLEAN);
        allKeys.put("jdbc.explain.threshold", KEYTYPE_INTEGER_0P);
        allKeys.put("jdbc.sql.ps.text.limit", KEYTYPE_INTEGER_0P);
        allKeys.put("jdbc.sql.ps.limit.enabled", KEYTYPE_BOOLEAN);
        allKeys.put("locked", KEYTYPE_BOOLEAN);
        allKeys.put("logfile.dumpsize", KEYTYPE_INTEGER_0P);
        allKeys.put("logfile.count", KEYTYPE_INTEGER_0P);
        allKeys.put("logfile.size", KEYTYPE_INTEGER_0P);
        allKeys.put("logging.level", new ConstantKeytypeSpecialsList("DEBUG,INFO,OFF"));
        allKeys.put("loggers.new", KEYTYPE_BOOLEAN);
        allKeys.put("logging.capture.tomcat", KEYTYPE_BOOLEAN);
        allKeys.put("logging.capture.std.streams", KEYTYPE_BOOLEAN);
        allKeys.put("logging.capture.exceptions", KEYTYPE_BOOLEAN);
        allKeys.put("memorywatcher.delay", KEYTYPE_INTEGER_1P);
        // Both thresholds of this pair use the percentage kind, whose text gives the range 0 to
        // 100, while the JDBC pair below uses non-negative integers instead.
        allKeys.put("metric.memoryprobe.freemem.statusthreshold.ok2w", KEYTYPE_PERCENTAGE);
        allKeys.put("metric.memoryprobe.freemem.statusthreshold.w2c", KEYTYPE_PERCENTAGE);
        allKeys.put("metric.running_requests.scaling", KEYTYPE_INTEGER_0P);
        // The float kind suits scaling factors such as 0.5, unlike the running requests scaling
        // key just above, which takes a non-negative integer.
        allKeys.put("metric.recent_request_mean_runtime_millis.scaling", KEYTYPE_FLOAT);
        allKeys.put("metric.jdbc.statusthreshold.ok2w", KEYTYPE_INTEGER_0P);
        allKeys.put("metric.jdbc.statusthreshold.w2c", KEYTYPE_INTEGER_0P);
        allKeys.put("metric.jdbc.scaling", KEYTYPE_FLOAT);
        allKeys.put("metric.recent_slow_pages.statusthreshold.ok2w", KEYTYPE_INTEGER_0P);
        allKeys.put("metric.recent_slow_pages.statusthreshold.w2c", KEYTYPE_INTEGER_0P);
        // A list kind: its text describes comma-separated integers, so one key holds several
        // values, for example 5,10,30.
        allKeys.put("metric.crashprotection.periods", KEYTYPE_LIST_OF_INTEGERS);
        allKeys.put("metric.crashprotection.statusthreshold.ok2w", KEYTYPE_INTEGER_0P);
        allKeys.put("metric.crashprotection.statusthreshold.w2c", KEYTYPE_INTEGER_0P);
        allKeys.put("metric.crashprotection.statusperiod", KEYTYPE_INTEGER);
        allKeys.put("metric.recent_request_mean_runtime_millis.statusthreshold.ok2w", KEYTYPE_INTEGER_0P);
        allKeys.put("metric.recent_request_mean_runtime_millis.statusthreshold.w2c", KEYTYPE_INTEGER_0P);
        allKeys.put("metrics.active", KEYTYPE_BOOLEAN);
        allKeys.put("metrics.longest_queue_size", KEYTYPE_INTEGER_0P);
        allKeys.put("metrics.longest_jdbc_queue_size", KEYTYPE_INTEGER_0P);
        allKeys.put("metrics.slow_threshold", KEYTYPE_INTEGER_0P);
        allKeys.put("mbean.cpu", KEYTYPE_BOOLEAN);
        allKeys.put("mbean.memory", KEYTYPE_BOOLEAN);
        allKeys.put("monitoring.active", new ConstantKeytypeSpecialsList("OFF,DOWN_ONLY,ALL"));
        allKeys.put("monitoring.poll_failure_threshold", KEYTYPE_INTEGER_0P);
        allKeys.put("monitor.memoryusageactive", KEYTYPE_BOOLEAN);
        allKeys.put("monitor.threadusageactive", KEYTYPE_BOOLEAN);
        allKeys.put("monitoring.noti.active", KEYTYPE_BOOLEAN);
        allKeys.put("probe.initial_delay", KEYTYPE_INTEGER_0P);
        // The 99P code's text asks for 100 or greater, so 100 meets it and 99 does not.
        allKeys.put("probe.interval", KEYTYPE_INTEGER_99P);
        allKeys.put("probe.history", KEYTYPE_INTEGER_0P);
        allKeys.put("reactor.logfile.active", KEYTYPE_BOOLEAN);
        allKeys.put("reactor.watchlist.count", KEYTYPE_INTEGER_0P);
        allKeys.put("reactor.watchlist.meaning", new ConstantKeytypeSpecialsList("INCLUDE,EXCLUDE"));
        allKeys.put("reactor.watchlist.{x}.regex", KEYTYPE_BOOLEAN);
        allKeys.put("reactor.watchlist.{x}.string", KEYTYPE_STRING);
        allKeys.put("reactor.watchlist.{x}.append_parameters", KEYTYPE_BOOLEAN);
        allKeys.put("reactor.watchlist.{x}.prepend_hostname", KEYTYPE_BOOLEAN);
        allKeys.put("registry.scan", KEYTYPE_BOOLEAN);
        allKeys.put("remoting.server.poll_interval", KEYTYPE_INTEGER_1P);
        allKeys.put("remoting.server.poll_timeout", KEYTYPE_INTEGER_0P);
        allKeys.put("remoting.group.{x}.name", KEYTYPE_STRING);
        // Inside an indexed group the type is set per field, so a group's servers field is a list
        // of integers while its id is a single non-negative integer.
        allKeys.put("remoting.group.{x}.servers", KEYTYPE_LIST_OF_INTEGERS);
        allKeys.put("remoting.group.{x}.id", KEYTYPE_INTEGER_0P);
        allKeys.put("remoting.group.count", KEYTYPE_INTEGER_0P);
        allKeys.put("resource.logfile.dumpsize", KEYTYPE_INTEGER_0P);
        allKeys.put("resource.logfile.count", KEYTYPE_INTEGER_0P);
        allKeys.put("resource.logfile.size", KEYTYPE_INTEGER_0P);
        allKeys.put("resource.logfile.active", KEYTYPE_BOOLEAN);
        // This is the only key given the DES type.
        allKeys.put("rest.password", KEYTYPE_DES);
        allKeys.put("rest.enabled", new ConstantKeytypeSpecialsList("disabled,localnoauth,localauth,auth"));
        allKeys.put("rest.username", KEYTYPE_STRING);
        allKeys.put("request.logfile.dumpsize", KEYTYPE_INTEGER_0P);
        allKeys.put("request.logfile.size", KEYTYPE_INTEGER_0P);
        allKeys.put("request.logfile.count", KEYTYPE_INTEGER_0P);
        allKeys.put("request.logfile.active", KEYTYPE_BOOLEAN);
        allKeys.put("request.logfile.useragent", KEYTYPE_BOOLEAN);
        allKeys.put("request.logfile.useragent.mail", KEYTYPE_BOOLEAN);
        allKeys.put("request.history", KEYTYPE_INTEGER_0P);
        allKeys.put("request.slow_history_size", KEYTYPE_INTEGER_0P);
        allKeys.put("request.show_full_url", KEYTYPE_BOOLEAN);
        allKeys.put("request.persist_headers", KEYTYPE_BOOLEAN);
        allKeys.put("serializer.active", new ConstantKeytypeSpecialsList("OFF,REQUEST,RESPONSE,ALL"));
        allKeys.put("serializer.type", new ConstantKeytypeSpecialsList("HEADERS,BODY,ALL"));
        allKeys.put("stream_metrics.active", KEYTYPE_BOOLEAN);
        allKeys.put("thread.state.logging", KEYTYPE_BOOLEAN);
        allKeys.put("thread.state.sampler.enabled", KEYTYPE_BOOLEAN);
        allKeys.put("vm.heapdumponoutofmemoryerror", KEYTYPE_BOOLEAN);
        allKeys.put("crashprotection.freemem.level.min", KEYTYPE_INTEGER_0P);
        allKeys.put("crashprotection.requests.level.min", KEYTYPE_INTEGER_0P);
        allKeys.put("crashprotection.exception.active", KEYTYPE_BOOLEAN);
        allKeys.put("crashprotection.exception.count", KEYTYPE_INTEGER_0P);
        allKeys.put("crashprotection.exception.{x}.regex", KEYTYPE_BOOLEAN);
        allKeys.put("crashprotection.exception.{x}.prepend_hostname", KEYTYPE_BOOLEAN);
        allKeys.put("crashprotection.exception.{x}.append_parameters", KEYTYPE_BOOLEAN);
        allKeys.put("crashprotection.exception.{x}.string", KEYTYPE_STRING);
        // Word lists can sit on indexed keys too; this one is stored under the literal {x} name
        // like the other fields of its group.
        allKeys.put("crashprotection.exception.{x}.scope", new ConstantKeytypeSpecialsList("TIMEOUT,ALL"));
        allKeys.put("crashprotection.exception.honour_timeout", KEYTYPE_BOOLEAN);
        allKeys.put("crashprotection.honour_timeout", KEYTYPE_BOOLEAN);
        allKeys.put("crashprotection.grace_period", KEYTYPE_INTEGER);
        allKeys.put("crashprotection.freemem", KEYTYPE_PERCENTAGE);
        allKeys.put("crashprotection.requests", KEYTYPE_INTEGER_0P);
        allKeys.put("crashprotection.request_timeout", KEYTYPE_INTEGER_0P);
        // The three survival strategy keys get separate lists: the free-memory and requests keys
        // allow the QUEUE forms, while the request timeout key allows only ABORT, ABORT_NOTIFY and
        // NOTIFY.
        allKeys.put("crashprotection.freemem.survival_strategy",
            new ConstantKeytypeSpecialsList("ABORT,ABORT_NOTIFY,QUEUE,QUEUE_NOTIFY,NOTIFY"));
        allKeys.put("crashprotection.requests.survival_strategy",
            new ConstantKeytypeSpecialsList("ABORT,ABORT_NOTIFY,QUEUE,QUEUE_NOTIFY,NOTIFY"));
        allKeys.put("crashprotection.request_timeout.survival_strategy",
            new ConstantKeytypeSpecialsList("ABORT,ABORT_NOTIFY,NOTIFY"));
        allKeys.put("crashprotection.abort_strategy", new ConstantKeytypeSpecialsList("REDIRECT,MESSAGE"));
        allKeys.put("crashprotection.abort_data", KEYTYPE_STRING);
        allKeys.put("crashprotection.queue_timeout", KEYTYPE_INTEGER_1P);
        allKeys.put("crashprotection.email.active", KEYTYPE_BOOLEAN);
        allKeys.put("crashprotection.email.server", KEYTYPE_STRING);
        allKeys.put("crashprotection.email.address.from", KEYTYPE_EMAIL);
        allKeys.put("crashprotection.email.address.to", KEYTYPE_EMAIL);
        allKeys.put("crashprotection.email.delay", KEYTYPE_INTEGER_1P);
        allKeys.put("crashprotection.pagelist.meaning", new ConstantKeytypeSpecialsList("INCLUDE,EXCLUDE"));
        allKeys.put("crashprotection.pagelist.count", KEYTYPE_INTEGER_0P);
        allKeys.put("crashprotection.pagelist.{x}.regex", KEYTYPE_BOOLEAN);
        allKeys.put("crashprotection.pagelist.{x}.string", KEYTYPE_STRING);
        allKeys.put("crashprotection.pagelist.{x}.append_parameters", KEYTYPE_BOOLEAN);
        allKeys.put("crashprotection.pagelist.{x}.prepend_hostname", KEYTYPE_BOOLEAN);
        allKeys.put("crashprotection.redirect_with_params", KEYTYPE_BOOLEAN);
        allKeys.put("crashprotection.logfile.count", KEYTYPE_INTEGER_0P);
        allKeys.put("crashprotection.logfile.size", KEYTYPE_INTEGER_0P);
        // This dumpsize key uses the 1P code, so zero falls outside its text, while the other
        // dumpsize keys above use 0P and allow zero.
        allKeys.put("crashprotection.logfile.dumpsize", KEYTYPE_INTEGER_1P);
        allKeys.put("crashprotection.logfile.active", KEYTYPE_BOOLEAN);
        allKeys.put("crashprotection.zombies.exempt", KEYTYPE_BOOLEAN);
        allKeys.put("crashprotection.logger.json.active", KEYTYPE_BOOLEAN);
        allKeys.put("crashprotection.logger.json.delay", KEYTYPE_INTEGER_1P);
        allKeys.put("crashprotection.logger.json.delay.shared", KEYTYPE_BOOLEAN);
        allKeys.put("crashprotection.logger.json.size.max", KEYTYPE_INTEGER_1P);
        allKeys.put("guard.autogc.enabled", KEYTYPE_BOOLEAN);
        allKeys.put("guard.autogc.interval", KEYTYPE_INTEGER_1P);
        allKeys.put("guard.ownables.kill", KEYTYPE_BOOLEAN);
        allKeys.put("stringfilter.active", KEYTYPE_BOOLEAN);
        allKeys.put("stringfilter.count", KEYTYPE_INTEGER_0P);
        allKeys.put("stringfilter.pagelist.meaning", new ConstantKeytypeSpecialsList("INCLUDE,EXCLUDE"));
        allKeys.put("stringfilter.pagelist.count", KEYTYPE_INTEGER_0P);
        allKeys.put("stringfilter.{x}.string", KEYTYPE_STRING);
        allKeys.put("stringfilter.{x}.match_strategy", new ConstantKeytypeSpecialsList("ONCE,ALL"));
        allKeys.put("stringfilter.{x}.regex", KEYTYPE_BOOLEAN);
        allKeys.put("stringfilter.pagelist.{x}.regex", KEYTYPE_BOOLEAN);
        allKeys.put("stringfilter.pagelist.{x}.string", KEYTYPE_STRING);
        allKeys.put("stringfilter.pagelist.{x}.append_parameters", KEYTYPE_BOOLEAN);
        allKeys.put("stringfilter.pagelist.{x}.prepend_hostname", KEYTYPE_BOOLEAN);
        allKeys.put("transaction.sub.limit", KEYTYPE_INTEGER_0P);
        allKeys.put("transaction.jdbc.sub.flavor.limit", KEYTYPE_INTEGER_0P);
        allKeys.put("transaction.sub.flavor.limit", KEYTYPE_INTEGER_0P);
        allKeys.put("transit.sub_storage_method", new ConstantKeytypeSpecialsList("SUMMARY,FIRST,SLOWEST,SLOWER"));
        allKeys.put("transit.jdbc.sub_storage_method", new ConstantKeytypeSpecialsList("SUMMARY,FIRST,SLOWEST,SLOWER"));
        allKeys.put("application.auto_naming", KEYTYPE_BOOLEAN);
        allKeys.put("transaction.auto_naming", KEYTYPE_BOOLEAN);
        // KEYTYPE_I_STRING is an int, so this put autoboxes it; the stored value equals
        // KEYTYPE_STRING and reads the same as the other string entries.
        allKeys.put("application.name", KEYTYPE_I_STRING);
        allKeys.put("transaction.name", KEYTYPE_I_STRING);
        allKeys.put("version", KEYTYPE_INTEGER);
        // Takes the ranges kind, so per its text a value may mix single integers and ranges of
        // integers in one comma-separated list.
        allKeys.put("request.statuscode.inclusions", KEYTYPE_LIST_OF_INTEGERS_OR_RANGES);
        allKeys.put("request.statuscode.exclusions", KEYTYPE_LIST_OF_INTEGERS_OR_RANGES);
        // Both exception keys take the packages kind, a comma-separated list of package names.
        allKeys.put("transaction.exception.exclusions", KEYTYPE_LIST_OF_PACKAGES);
        allKeys.put("transaction.unwrap.exceptions", KEYTYPE_LIST_OF_PACKAGES);
        allKeys.put("request.customtransaction.ses.offset", KEYTYPE_INTEGER);
        allKeys.put("request.jsondata.enabled", KEYTYPE_BOOLEAN);
        allKeys.put("request.jsondata.limit", KEYTYPE_INTEGER_0P);
        allKeys.put("request.jsondata.smileenabled", KEYTYPE_BOOLEAN);
        allKeys.put("request.jsondata.smilelimit", KEYTYPE_INTEGER_0P);
    }

    /**
     * Looks up the text for a boxed type code with a single map get. A value taken from allKeys is
     * typed Object and may be a ConstantKeytypeSpecialsList, so it has to be checked and cast to
     * Integer before being passed here; an int argument autoboxes. For example, KEYTYPE_I_FLOAT,
     * which is 9, returns the floating-point text.
     */
    public static String decodeKeytypeDescription(Integer keytype) {
        // A null code is mapped to the unknown-type text, so in this case the caller gets a
        // sentence rather than null.
        if (keytype == null)
            return keytypeExplanations.get(KEYTYPE_UNKNOWN);
        // HashMap.get returns null for a code with no entry. For example, 22 gives null rather
        // than the unknown-type text.
        return keytypeExplanations.get(keytype);
    }
}
