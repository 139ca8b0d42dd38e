/*
 * Declares the String keys that name configuration settings, plus the two operations a store of
 * those settings offers: looking up a value by key and recording a time stamp. A caller can pass
 * one of these constants to getConvention and cast the Object it gets back. Every field is a
 * compile-time constant, so Java copies its value into each class that reads it, and a changed
 * value reaches those classes only when they are recompiled. Most values are dotted and
 * lower-case, and the first segment, such as crashprotection, jdbc, mongo or fim, groups related
 * keys.
 */
package com.valbevan.fusionreactor.config.convention;

public interface IConventionStore {
	/**
	 * The only int constant here, and not a key like its neighbours. Because it is a compile-time
	 * constant, a class compiled against an older value keeps that older number until it is
	 * rebuilt.
	 */
	public static final int CURRENT_VERSION = 7;
	/**
	 * The trailing //$NON-NLS-1$ marker is an Eclipse annotation saying the literal is not user
	 * text to translate. It does not change the value or any lookup, and lines without it behave
	 * the same.
	 */
	public static final String ACTIVE = "active"; //$NON-NLS-1$
	/**
	 * The application.name and transaction.name keys head the application. and transaction.
	 * groups, which APPLICATION_AUTO_NAMING and TRANSACTION_AUTO_NAMING extend further down.
	 */
	public static final String APPLICATION_NAME = "application.name"; //$NON-NLS-1$
	public static final String TRANSACTION_NAME = "transaction.name"; //$NON-NLS-1$
	public static final String ARCHIVE_DOWNLOADABLE = "archive.downloadable"; //$NON-NLS-1$
	public static final String ARCHIVE_VIEWER_MAX_LINES = "archive.viewer.max_lines"; //$NON-NLS-1$
	public static final String ARCHIVER_PRUNE = "archiver.prune"; //$NON-NLS-1$
	public static final String AUTHENTICATION_OCCURRENCES = "authentication.occurrences"; //$NON-NLS-1$
	public static final String AUTHENTICATION_TIMEOUT = "authentication.timeout"; //$NON-NLS-1$
	public static final String CP_ABORT_DATA = "crashprotection.abort_data"; //$NON-NLS-1$
	public static final String CP_ABORT_STRATEGY = "crashprotection.abort_strategy"; //$NON-NLS-1$
	public static final String CP_EMAIL_ACTIVE = "crashprotection.email.active"; //$NON-NLS-1$
	public static final String CP_EMAIL_DELAY = "crashprotection.email.delay"; //$NON-NLS-1$
	public static final String CP_EXCEPTION_ACTIVE = "crashprotection.exception.active"; //$NON-NLS-1$
	public static final String CP_FREEMEM_SURVIVAL_STRAT = "crashprotection.freemem.survival_strategy"; //$NON-NLS-1$
	/**
	 * Some crashprotection keys are prefixes of others. crashprotection.freemem is the start of
	 * crashprotection.freemem.survival_strategy and crashprotection.freemem.level.min, so a
	 * startsWith test on the shorter value also matches the two longer ones.
	 */
	public static final String CP_FREEMEM = "crashprotection.freemem"; //$NON-NLS-1$
	public static final String CP_CPU_FREECPU_SURVIVAL_STRAT = "crashprotection.freeCPU.survival_strategy"; //$NON-NLS-1$
	/**
	 * Case is part of the key. crashprotection.freeCPU and crashprotection.freecpu are different
	 * Java strings, so an exact match on this key needs the capital CPU, and the same holds for
	 * the survival_strategy and level.min keys above.
	 */
	public static final String CP_CPU_FREECPU = "crashprotection.freeCPU";
	/**
	 * These three values end in level.min and carry no unit. The word SECONDS appears only in the
	 * constant names.
	 */
	public static final String CP_CPU_FREECPU_LEVEL_MIN_SECONDS = "crashprotection.freeCPU.level.min"; //$NON-NLS-1$
	public static final String CP_FREEMEM_LEVEL_MIN_SECONDS = "crashprotection.freemem.level.min"; //$NON-NLS-1$
	public static final String CP_REQUESTS_LEVEL_MIN_SECONDS = "crashprotection.requests.level.min"; //$NON-NLS-1$
	public static final String CP_LOGFILE_ACTIVE = "crashprotection.logfile.active"; //$NON-NLS-1$
	/**
	 * crashprotection.logfile is a key in its own right and also the prefix of the active, size,
	 * count and dumpsize keys around it.
	 */
	public static final String CP_LOGFILE = "crashprotection.logfile"; //$NON-NLS-1$
	public static final String CP_LOGFILE_SIZE = "crashprotection.logfile.size"; //$NON-NLS-1$
	public static final String CP_LOGFILE_COUNT = "crashprotection.logfile.count"; //$NON-NLS-1$
	public static final String CP_LOGILE_DUMPSIZE = "crashprotection.logfile.dumpsize"; //$NON-NLS-1$
	public static final String CP_PAGELIST_COUNT = "crashprotection.pagelist.count"; //$NON-NLS-1$
	public static final String CP_PAGELIST_MEANING = "crashprotection.pagelist.meaning"; //$NON-NLS-1$
	public static final String CP_QUEUE_TIMEOUT = "crashprotection.queue_timeout"; //$NON-NLS-1$
	public static final String CP_REDIRECT_WP = "crashprotection.redirect_with_params"; //$NON-NLS-1$
	public static final String CP_REQUESTS = "crashprotection.requests"; //$NON-NLS-1$
	public static final String CP_REQUESTS_SURVIVAL_STRAT = "crashprotection.requests.survival_strategy"; //$NON-NLS-1$
	/**
	 * A startsWith test on crashprotection.requests does not match
	 * crashprotection.request_timeout. After "request" one string has s and the other has an
	 * underscore, so the two families share only crashprotection.request.
	 */
	public static final String CP_REQUESTS_TIMEOUT_SURVIVAL_STRAT = "crashprotection.request_timeout.survival_strategy"; //$NON-NLS-1$
	public static final String CP_REQUESTS_TIMEOUT = "crashprotection.request_timeout";
	public static final String CP_GRACE_PERIOD = "crashprotection.grace_period";
	public static final String CP_ZOMBIES_EXEMPT = "crashprotection.zombies.exempt";
	/**
	 * The JSON logger keys nest under crashprotection.logger.json.
	 * crashprotection.logger.json.delay is both a key and the prefix of delay.shared. As with
	 * level.min, the minutes and KiB units appear only in the constant names, not in the values.
	 */
	public static final String CP_JSON_LOGGER_ACTIVE = "crashprotection.logger.json.active";
	public static final String CP_JSON_LOGGER_DELAY_MINUTES = "crashprotection.logger.json.delay";
	public static final String CP_JSON_LOGGER_DELAY_IS_SHARED = "crashprotection.logger.json.delay.shared";
	public static final String CP_JSON_LOGGER_MAX_SIZE_KIB = "crashprotection.logger.json.size.max";
		
	public static final String GUARD_AUTOGC_ENABLED = "guard.autogc.enabled"; //$NON-NLS-1$
	public static final String GUARD_AUTOGC_INTERVAL = "guard.autogc.interval"; //$NON-NLS-1$
	public static final String GUARD_KILL_OWNABLE_SYNCS = "guard.ownables.kill"; //$NON-NLS-1$
	/**
	 * guard.threadtrace is a dotted key like the rest of the guard group.
	 */
	public static final String GUARD_THREADTRACE = "guard.threadtrace"; //$NON-NLS-1$
	/**
	 * ALL, TXNS and NONE are the only all-upper-case values in this interface and contain no dots,
	 * so they do not have the key shape of guard.threadtrace.
	 */
	public static final String GUARD_THREADTRACE_ALL = "ALL"; //$NON-NLS-1$
	public static final String GUARD_THREADTRACE_TXNS = "TXNS"; //$NON-NLS-1$
	public static final String GUARD_THREADTRACE_NONE = "NONE"; //$NON-NLS-1$
	public static final String GUARD_QP_SKIP_UNTRACKED = "guard.qp.untracked"; //$NON-NLS-1$
	
	/**
	 * Email settings sit under two separate prefixes: crashprotection.email.* here and the plain
	 * email.* keys just below. crashprotection.email.server is also the prefix of its .password
	 * and .user keys.
	 */
	public static final String CP_EMAIL_TO = "crashprotection.email.address.to"; //$NON-NLS-1$
	public static final String CP_EMAIL_FROM = "crashprotection.email.address.from"; //$NON-NLS-1$
	public static final String CP_EMAIL_SERVER = "crashprotection.email.server"; //$NON-NLS-1$
	public static final String CP_EMAIL_SERVER_PASSWORD = "crashprotection.email.server.password"; //$NON-NLS-1$
	public static final String CP_EMAIL_SERVER_USERNAME = "crashprotection.email.server.user"; //$NON-NLS-1$
	public static final String CUSTOM_METRO_TRANSACTION_SIZE = "custom.metro.transaction.size"; //$NON-NLS-1$
	public static final String LIST_DIRECTORIES = "list.directories"; //$NON-NLS-1$
	/**
	 * email.hostname is a different key from the bare hostname key further down. Only this one is
	 * under email.
	 */
	public static final String EMAIL_HOSTNAME = "email.hostname";
	public static final String EMAIL_ENABLE_TLS = "email.enable.tls";
	public static final String EMAIL_ENABLE_SSL = "email.enable.ssl";
	public static final String EMAIL_DESTINATION_TYPE = "email.destination.type";
	/**
	 * The value is email.instance.url, so this key belongs to the email. group even though the
	 * constant name starts with INSTANCE.
	 */
	public static final String INSTANCE_URL_MAIL = "email.instance.url";

	public static final String FRAM_ENABLED = "fram.enable"; //$NON-NLS-1$
	public static final String FRAM_SENDMODE = "fram.sendmode"; //$NON-NLS-1$ 
	public static final String FRAM_TARGET = "fram.target"; //$NON-NLS-1$
	public static final String FRAPI_LOGFILE_SIZE = "frapi.logfile.size"; //$NON-NLS-1$
	public static final String FRAPI_LOGFILE_COUNT = "frapi.logfile.count"; //$NON-NLS-1$
	
	public static final String ENTERPRISE_MONITOR = "enterprise.monitor"; //$NON-NLS-1$
	public static final String ED_AUTO_REGISTER_SECURITY = "ed.secure_auto_register"; //$NON-NLS-1$
	/**
	 * fac.archive.retention is the shared stem of the strategy, value and purge keys.
	 * fac.archive.retention.purge is itself the prefix of .purge.marking.
	 */
	public static final String FAC_ARCHIVE_RET_STRAT = "fac.archive.retention.strategy"; //$NON-NLS-1$
	public static final String FAC_ARCHIVE_RET_VALUE = "fac.archive.retention.value"; //$NON-NLS-1$
	public static final String FAC_ARCHIVE_RET_PURGE = "fac.archive.retention.purge"; //$NON-NLS-1$
	public static final String FAC_ARCHIVE_RET_PURGE_MARKING = "fac.archive.retention.purge.marking"; //$NON-NLS-1$
	public static final String FAC_PROCESSOR_ENABLE = "fac.processor.enable"; //$NON-NLS-1$
	public static final String FAC_PROCESSOR_WORKERS = "fac.processor.workers"; //$NON-NLS-1$
	public static final String FAC_PROCESSOR_LINKMODE = "fac.processor.linkmode";
	public static final String FAC_SCHEDULER_MAIL_ENABLE = "fac.scheduler.mailjob.enable"; //$NON-NLS-1$
	public static final String FAC_SCHEDULER_MAIL_TIME = "fac.scheduler.mailjob.time"; //$NON-NLS-1$
	public static final String FAC_SCHEDULER_MAIL_THRESHOLDK = "fac.scheduler.mailjob.thresholdk"; //$NON-NLS-1$
	public static final String FRUID = "fruid"; //$NON-NLS-1$
	public static final String GRUID = "gruid"; //$NON-NLS-1$
	/**
	 * The value is license.key. Lookups go by this value, and it shares no words with the constant
	 * name.
	 */
	public static final String FRLICENSE = "license.key"; //$NON-NLS-1$
	public static final String CLOUD_GROUP = "cloud.group"; //$NON-NLS-1$
	public static final String GRAPH_AUTO_SCALING = "graph.auto.scaling"; //$NON-NLS-1$
	public static final String GRAPH_DISPLAY_AVERAGE = "graph.display.average"; //$NON-NLS-1$
	public static final String GZIP_REQUEST_ACTIVE = "gzip.request.active"; //$NON-NLS-1$
	public static final String GZIP_RESPONSE_ACTIVE = "gzip.response.active"; //$NON-NLS-1$
	public static final String GZIP_RESPONSE_TYPE_MEANING = "gzip.response.typelist.meaning"; //$NON-NLS-1$
	public static final String GZIP_RESPONSE_TYPE_COUNT = "gzip.response.typelist.count"; //$NON-NLS-1$
	public static final String GZIP_CONTENT_LENGTH_WORKAROUND = "gzip.content_length_workaround.active"; //$NON-NLS-1$
	/**
	 * gzip.response.urllist.count and gzip.response.typelist.count differ in their third segment,
	 * so each count belongs to its own list group.
	 */
	public static final String GZIP_RESPONSE_URLLIST_COUNT = "gzip.response.urllist.count"; //$NON-NLS-1$
	public static final String J2EE_ACTIVE = "j2ee.active"; //$NON-NLS-1$
	public static final String J2EE_COMMAND_SUFFIX = "j2ee.command_suffix"; //$NON-NLS-1$
	public static final String J2EE_PATH = "j2ee.path"; //$NON-NLS-1$
	/**
	 * jdbc.logfile is a key and the prefix of the five keys after it. jdbc.logfile.query.active
	 * sits one level deeper than the others.
	 */
	public static final String JDBC_LOGFILE = "jdbc.logfile"; //$NON-NLS-1$
	public static final String JDBC_LOGFILE_ACTIVE = "jdbc.logfile.active"; //$NON-NLS-1$
	public static final String JDBC_LOGFILE_COUNT = "jdbc.logfile.count"; //$NON-NLS-1$
	public static final String JDBC_LOGFILE_DUMPSIZE = "jdbc.logfile.dumpsize"; //$NON-NLS-1$
	public static final String JDBC_LOGFILE_SIZE = "jdbc.logfile.size"; //$NON-NLS-1$
	public static final String JDBC_LOGFILE_QUERY_ACTIVE = "jdbc.logfile.query.active"; //$NON-NLS-1$
	/**
	 * jdbc.runtime.limit is both a key and the prefix of .log and .stack_recorder.
	 */
	public static final String JDBC_RUNTIME_LIMIT = "jdbc.runtime.limit"; //$NON-NLS-1$
	public static final String JDBC_RUNTIME_LIMIT_LOG = "jdbc.runtime.limit.log"; //$NON-NLS-1$
	public static final String JDBC_RUNTIME_LIMIT_STACK_RECORDER = "jdbc.runtime.limit.stack_recorder"; 
	/**
	 * The ps segment keeps the two pairs apart. jdbc.sql.text.limit and jdbc.sql.ps.text.limit
	 * share only jdbc.sql., so neither limit/enabled pair is a prefix of the other.
	 */
	public static final String JDBC_SQL_TEXT_LIMIT = "jdbc.sql.text.limit"; 
	public static final String JDBC_SQL_LIMIT_ENABLED = "jdbc.sql.limit.enabled";
	public static final String JDBC_SQL_PS_TEXT_LIMIT = "jdbc.sql.ps.text.limit"; 
	public static final String JDBC_SQL_PS_LIMIT_ENABLED = "jdbc.sql.ps.limit.enabled";
	public static final String JDBC_STACKRECORDER_ACTIVE = "jdbc.stack_recorder.active"; //$NON-NLS-1$
	public static final String JDBC_STACKRECORDER_PATTERNLIST = "jdbc.stack_recorder.patternlist"; //$NON-NLS-1$
	public static final String JDBC_STORE_LEVEL = "jdbc.store.level"; //$NON-NLS-1$
	public static final String JDBC_STORE_QUANTITY = "jdbc.store.quantity"; //$NON-NLS-1$
	public static final String JDBC_SLOW_THRESHOLD = "jdbc.slow.threshold"; //$NON-NLS-1$
	/**
	 * Mongo keys appear in three places in this interface. All of them start with mongo., so a
	 * prefix test collects them wherever they are declared.
	 */
	public static final String MONGO_RUNTIME_LIMIT_STACK_RECORDER = "mongo.runtime.limit.stack_recorder"; 
	public static final String MONGO_STACKRECORDER_ACTIVE = "mongo.stack_recorder.active"; //$NON-NLS-1$
	
	public static final String MONGO_TEXT_LIMIT_ENABLED = "mongo.text.limit.enabled";
	public static final String MONGO_TEXT_LIMIT_SIZE = "mongo.text.limit.size";
	
	/**
	 * These values start with fr-guard., not jdbc., so a jdbc. prefix test misses them despite the
	 * JDBC_ names. They share fr-guard. with fr-guard.requestqueue.delay further down.
	 */
	public static final String JDBC_GUARD_STMT_ENABLE = "fr-guard.jdbc.enable"; //$NON-NLS-1$
	public static final String JDBC_GUARD_STMT_LENGTH = "fr-guard.jdbc.length"; //$NON-NLS-1$
	public static final String JDBC_DELAY_TXN_CLOSE = "jdbc.txn.delay";
	public static final String JDBC_OBFUSCATE_ENABLE = "jdbc.txn.obfuscate";
	public static final String JDBC_HISTORY_SIZE = "jdbc.history.size";

	/**
	 * jdbc.explain.enable and jdbc.explain.threshold use the same suffixes as mongo.explain.enable
	 * and mongo.explain.threshold, under a different first segment.
	 */
	public static final String JDBC_EXPLAIN_ENABLE = "jdbc.explain.enable";
	public static final String JDBC_EXPLAIN_THRESHOLD = "jdbc.explain.threshold";
	
	public static final String LOCKED = "locked"; //$NON-NLS-1$
	/**
	 * logfile is a key and the prefix of logfile.count, .dumpsize and .size. It is not a prefix of
	 * logpath or logdir, which differ from it at the fourth character (p or d against f).
	 */
	public static final String LOGFILE = "logfile"; //$NON-NLS-1$
	public static final String LOGFILE_COUNT = "logfile.count"; //$NON-NLS-1$
	public static final String LOGFILE_DUMPSIZE = "logfile.dumpsize"; //$NON-NLS-1$
	public static final String LOGFILE_SIZE = "logfile.size"; //$NON-NLS-1$
	public static final String LOGGING_LEVEL = "logging.level"; //$NON-NLS-1$
	
	/**
	 * The three capture keys share logging. with logging.level but nest one level deeper, under
	 * logging.capture.
	 */
	public static final String LOGGING_CAPTURE_TOMCAT = "logging.capture.tomcat";
	public static final String LOGGING_CAPTURE_STD_STREAMS = "logging.capture.std.streams";
	public static final String LOGGING_CAPTURE_EXCEPTIONS = "logging.capture.exceptions";


	public static final String MBEAN_CPU = "mbean.cpu"; //$NON-NLS-1$
	public static final String MBEAN_MEMORY = "mbean.memory"; //$NON-NLS-1$
	
	public static final String MEMORYWATCHER_DELAY = "memorywatcher.delay"; //$NON-NLS-1$
	/**
	 * metric. and metrics. are distinct groups. A startsWith test on metric. does not match
	 * metrics.active, because after "metric" that string has s where the test expects a dot.
	 */
	public static final String METRIC_JDBC_SCALING = "metric.jdbc.scaling"; //$NON-NLS-1$
	/**
	 * Status thresholds come in ok2w and w2c pairs that share one stem, such as
	 * metric.jdbc.statusthreshold.ok2w and metric.jdbc.statusthreshold.w2c.
	 */
	public static final String METRIC_JDBC_STATUS_THRESHOLD_OK2W = "metric.jdbc.statusthreshold.ok2w"; //$NON-NLS-1$
	public static final String METRIC_JDBC_STATUS_THRESHOLD_W2C = "metric.jdbc.statusthreshold.w2c"; //$NON-NLS-1$
	public static final String METRIC_MEMPROBE_FREEMEM_STATUS_OK2W = "metric.memoryprobe.freemem.statusthreshold.ok2w"; //$NON-NLS-1$
	public static final String METRIC_MEMPROBE_FREEMEM_STATUS_W2C = "metric.memoryprobe.freemem.statusthreshold.w2c"; //$NON-NLS-1$
	public static final String METRIC_CRASHPROTECTION_STATUS_OK2W = "metric.crashprotection.statusthreshold.ok2w"; //$NON-NLS-1$
	public static final String METRIC_CRASHPROTECTION_STATUS_W2C = "metric.crashprotection.statusthreshold.w2c"; //$NON-NLS-1$
	public static final String METRIC_RECENT_REQ_MEAN_RUNTIME_SCALING = "metric.recent_request_mean_runtime_millis.scaling"; //$NON-NLS-1$
	public static final String METRIC_RECENT_REQ_MEAN_RUNTIME_MILLIS_STATUS_THRESH_OK2W = "metric.recent_request_mean_runtime_millis.statusthreshold.ok2w"; //$NON-NLS-1$
	public static final String METRIC_RECENT_REQ_MEAN_RUNTIME_MILLIS_STATUS_THRESH_W2C = "metric.recent_request_mean_runtime_millis.statusthreshold.w2c"; //$NON-NLS-1$
	public static final String METRIC_RECENT_SLOWPAGES_STATUS_OK2W = "metric.recent_slow_pages.statusthreshold.ok2w"; //$NON-NLS-1$
	public static final String METRIC_RECENT_SLOWPAGES_STATUS_W2C = "metric.recent_slow_pages.statusthreshold.w2c"; //$NON-NLS-1$
	public static final String METRIC_RUNNING_REQS_SCALING = "metric.running_requests.scaling"; //$NON-NLS-1$
	public static final String METRICS_ACTIVE = "metrics.active"; //$NON-NLS-1$
	public static final String METRICS_LONGEST_JDBC_QUEUE_SIZE = "metrics.longest_jdbc_queue_size"; //$NON-NLS-1$
	public static final String METRICS_LONGEST_QUEUE_SIZE = "metrics.longest_queue_size"; //$NON-NLS-1$
	public static final String METRICS_SLOW_THRESHOLD = "metrics.slow_threshold"; //$NON-NLS-1$
	public static final String MONITORING_NOTI_ACTIVE = "monitoring.noti.active"; //$NON-NLS-1$
	public static final String MONITORING_ACTIVE = "monitoring.active"; //$NON-NLS-1$
	

		
	
	/**
	 * These two values use monitor. rather than monitoring. and run their words together, so a
	 * monitoring. prefix test does not match them.
	 */
	public static final String MONITORING_MEM_USAGE_ACTIVE = "monitor.memoryusageactive"; 
	public static final String MONITORING_THREAD_USAGE_ACTIVE = "monitor.threadusageactive"; 
	
	
	/**
	 * monitoring.poll_failure_threshold and the single-segment poll key further down are unrelated
	 * strings. poll is not a prefix of monitoring.poll_failure_threshold.
	 */
	public static final String MONITORING_POLL_FAILURE_THRESHOLD = "monitoring.poll_failure_threshold"; //$NON-NLS-1$
	public static final String MONGO_ENABLED = "mongo.enabled"; //$NON-NLS-1$
	public static final String MONGO_ADDRESS = "mongo.address"; //$NON-NLS-1$
	public static final String MONGO_PORT = "mongo.port"; //$NON-NLS-1$
	public static final String MONGO_DATABASE = "mongo.database"; //$NON-NLS-1$
	public static final String MONGO_USER = "mongo.user"; //$NON-NLS-1$
	public static final String MONGO_PASSWORD = "mongo.password"; //$NON-NLS-1$
	public static final String MONGO_RETENTION = "mongo.retention"; //$NON-NLS-1$
	public static final String MONGO_CONN_THRESHOLD = "mongo.conn.threshold"; //$NON-NLS-1$
	public static final String MONGO_OBFUSCATION = "mongo.obfuscation"; //$NON-NLS-1$
	public static final String MONGO_RESULTS_CAPTURE = "mongo.result.capture.active"; //$NON-NLS-1$
	public static final String MONGO_ADVANCED_TRANSACTIONS = "mongo.advanced.transactions.enabled"; //$NON-NLS-1$
	public static final String MONGO_EXPLAIN_ENABLED = "mongo.explain.enable";
	public static final String MONGO_EXPLAIN_THRESHOLD = "mongo.explain.threshold";
	/**
	 * The value ends in verbosity, not level. Only the value takes part in a lookup.
	 */
	public static final String MONGO_QUERYPALN_LEVEL = "mongo.queryplan.verbosity";
	
	public static final String PROBE_HISTORY = "probe.history"; //$NON-NLS-1$
	public static final String PROBE_INITIAL_DELAY = "probe.initial_delay"; //$NON-NLS-1$
	public static final String PROBE_INTERVAL = "probe.interval"; //$NON-NLS-1$
	public static final String POLL = "poll"; //$NON-NLS-1$
	public static final String REACTOR_LOGFILE_ACTIVE = "reactor.logfile.active"; //$NON-NLS-1$
	public static final String REACTOR_WATCHLIST_COUNT = "reactor.watchlist.count"; //$NON-NLS-1$
	public static final String REACTOR_WATCHLIST_MEANING = "reactor.watchlist.meaning"; //$NON-NLS-1$
	public static final String REMOTING_GROUP_COUNT = "remoting.group.count"; //$NON-NLS-1$
	/**
	 * The two remoting.server keys share that stem. remoting.group.count sits under remoting.
	 * alone.
	 */
	public static final String REMOTING_SERVER_POLL_INTERVAL = "remoting.server.poll_interval"; //$NON-NLS-1$
	public static final String REMOTING_SERVER_POLL_TIMEOUT = "remoting.server.poll_timeout"; //$NON-NLS-1$
	public static final String REQUEST_HISTORY = "request.history"; //$NON-NLS-1$
	public static final String REQUEST_LOGFILE = "request.logfile"; //$NON-NLS-1$
	public static final String REQUEST_LOGFILE_ACTIVE = "request.logfile.active"; //$NON-NLS-1$
	public static final String REQUEST_LOGFILE_COUNT = "request.logfile.count"; //$NON-NLS-1$
	/**
	 * request.logfile.useragent is a key and the prefix of request.logfile.useragent.mail. Both
	 * sit under request.logfile, which is itself a key.
	 */
	public static final String REQUEST_LOGFILE_USERAGENT = "request.logfile.useragent"; //$NON-NLS-1$
	public static final String REQUEST_LOGFILE_USERAGENT_MAIL = "request.logfile.useragent.mail"; //$NON-NLS-1$
	public static final String REQUEST_LOGFILE_DUMPSIZE = "request.logfile.dumpsize"; //$NON-NLS-1$
	public static final String REQUEST_LOGFILE_SIZE = "request.logfile.size"; //$NON-NLS-1$
	public static final String REQUEST_PERSIST_HEADERS = "request.persist_headers"; //$NON-NLS-1$
	public static final String REQUEST_SLOW_HISTORY_SIZE = "request.slow_history_size"; //$NON-NLS-1$
	/**
	 * The value is request.layer7_header. Only the value takes part in a lookup, not the constant
	 * name.
	 */
	public static final String REQUEST_PROXY_HEADER = "request.layer7_header";  //$NON-NLS-1$
	public static final String REQUEST_SHOW_FULL_URL = "request.show_full_url";  //$NON-NLS-1$
	/**
	 * The resource.logfile group uses the same suffixes as the request and jdbc logfile groups:
	 * active, count, dumpsize and size under a key that is also their prefix.
	 */
	public static final String RESOURCE_LOGFILE = "resource.logfile"; //$NON-NLS-1$
	public static final String RESOURCE_LOGFILE_ACTIVE = "resource.logfile.active"; //$NON-NLS-1$
	public static final String RESOURCE_LOGFILE_COUNT = "resource.logfile.count"; //$NON-NLS-1$
	public static final String RESOURCE_LOGFILE_DUMPSIZE = "resource.logfile.dumpsize"; //$NON-NLS-1$
	public static final String RESOURCE_LOGFILE_SIZE = "resource.logfile.size"; //$NON-NLS-1$
	/**
	 * rest.add_to_enterprise and rest.enterprise.url further down also start with rest., so a
	 * rest. prefix test collects five keys.
	 */
	public static final String REST_ENABLED = "rest.enabled"; //$NON-NLS-1$
	public static final String REST_USERNAME = "rest.username"; //$NON-NLS-1$
	public static final String REST_PASSWORD = "rest.password"; //$NON-NLS-1$
	public static final String REGISTRY_SCAN = "registry.scan"; //$NON-NLS-1$
	public static final String SERIALIZER_ACTIVE = "serializer.active"; //$NON-NLS-1$
	public static final String SERIALIZER_TYPE = "serializer.type"; //$NON-NLS-1$
	public static final String STREAM_METRICS_ACTIVE = "stream_metrics.active"; //$NON-NLS-1$
	public static final String STRINGFILTER_ACTIVE = "stringfilter.active"; //$NON-NLS-1$
	/**
	 * stringfilter.count and stringfilter.pagelist.count end the same way but differ in depth. The
	 * first is not a prefix of the second.
	 */
	public static final String STRINGFILTER_COUNT = "stringfilter.count"; //$NON-NLS-1$
	public static final String STRINGFILTER_PAGELIST_COUNT = "stringfilter.pagelist.count"; //$NON-NLS-1$
	public static final String STRINGFILTER_PAGELIST_MEANING = "stringfilter.pagelist.meaning"; //$NON-NLS-1$
	public static final String THREAD_STATE_SAMPLER_ENABLED = "thread.state.sampler.enabled"; //$NON-NLS-1$
	public static final String THREAD_STATE_LOGGING = "thread.state.logging"; //$NON-NLS-1$
	public static final String GC_LOGGING = "gc.logging"; //$NON-NLS-1$
	
	/**
	 * This key and the two storage-strategy keys below use transit. while their neighbours use
	 * transaction., so a transaction. prefix test does not match these three.
	 */
	public static final String TRANSACTION_DESCRIPTION_CHAR_LIMIT = "transit.description_char_limit"; //$NON-NLS-1$
	public static final String TRANSACTION_SUB_LIMIT = "transaction.sub.limit"; //$NON-NLS-1$
	public static final String TRANSACTION_SUB_FLAVOR_LIMIT = "transaction.sub.flavor.limit"; //$NON-NLS-1$
	/**
	 * transaction.jdbc.sub.flavor.limit and transaction.sub.flavor.limit share only transaction.,
	 * and neither is a prefix of the other.
	 */
	public static final String JDBC_TRANSACTION_SUB_FLAVOR_LIMIT = "transaction.jdbc.sub.flavor.limit"; //$NON-NLS-1$
	public static final String TRANSACTION_SUB_STORAGE_STRATEGY = "transit.sub_storage_method"; //$NON-NLS-1$
	public static final String JDBC_TRANSACTION_SUB_STORAGE_STRATEGY = "transit.jdbc.sub_storage_method"; //$NON-NLS-1$
	public static final String TRANSACTION_HISTORY_LIMIT = "transaction.history.limit"; //$NON-NLS-1$
	/**
	 * transaction.history.slow is the shared stem of the slow limit and slow threshold keys.
	 * transaction.history.limit sits one level higher.
	 */
	public static final String TRANSACTION_HISTORY_SLOW_LIMIT = "transaction.history.slow.limit"; //$NON-NLS-1$
	public static final String TRANSACTION_HISTORY_SLOW_THRESHOLD = "transaction.history.slow.threshold"; //$NON-NLS-1$
	public static final String APPLICATION_AUTO_NAMING = "application.auto_naming"; //$NON-NLS-1$
	public static final String TRANSACTION_AUTO_NAMING = "transaction.auto_naming"; //$NON-NLS-1$
	/**
	 * The digits after user. are part of each key string. The three user keys are declared between
	 * the uem keys.
	 */
	public static final String USER_ADMIN = "user.0"; //$NON-NLS-1$
	public static final String USER_MANAGER = "user.1"; //$NON-NLS-1$
	public static final String UEM_ENDPOINT = "uem.end_point"; //$NON-NLS-1$
	/**
	 * The words are joined by an underscore, so uem_active does not start with uem. as
	 * uem.end_point does.
	 */
	public static final String UEM_ACTIVE = "uem_active"; //$NON-NLS-1$
	public static final String USER_OBSERVER = "user.2"; //$NON-NLS-1$
	public static final String VERSION = "version"; //$NON-NLS-1$
	/**
	 * The value is the bare word name, with no instance. segment in front.
	 */
	public static final String INSTANCE_NAME = "name"; //$NON-NLS-1$
	public static final String INSTANCE_SERVER_TYPE = "server.type"; //$NON-NLS-1$
	/**
	 * html_path, logpath, logdir and instance_location join their words with underscores or run
	 * them together instead of using dots. None of them shares a prefix with logfile.
	 */
	public static final String HTML_PATH = "html_path"; //$NON-NLS-1$
	public static final String SERIALIZER_PATH = "serializer.path"; //$NON-NLS-1$
	public static final String FAC_ARCHIVE_ROOT = "fac.archive.root"; //$NON-NLS-1$
	public static final String LOGPATH = "logpath"; //$NON-NLS-1$
	public static final String LOGDIR = "logdir"; //$NON-NLS-1$
	public static final String INSTANCE_LOCATION = "instance_location"; //$NON-NLS-1$
	
	public static final String REST_ADD_TO_ENTERPRISE = "rest.add_to_enterprise";
	public static final String REST_ENTERPRISE_URL = "rest.enterprise.url";
	public static final String SECRET = "secret"; //$NON-NLS-1$
	
	/**
	 * hostname is a single segment and differs from email.hostname above.
	 */
	public static final String HOSTNAME = "hostname"; //$NON-NLS-1$
	
	public static final String INSTANCE_ENTERPRISE_URL = "instance.enterprise.url"; //$NON-NLS-1$
	
	/**
	 * ed.ds.* and ed.secure_auto_register all start with ed., so an ed. prefix test returns all
	 * five keys.
	 */
	public static final String ED_DS_ENABLED = "ed.ds.enable"; //$NON-NLS-1$
	public static final String ED_DS_LISTEN = "ed.ds.listen"; //$NON-NLS-1$
	public static final String ED_DS_TARGET = "ed.ds.target"; //$NON-NLS-1$
	public static final String ED_DS_GROUPS = "ed.ds.groups"; //$NON-NLS-1$
	
	public static final String LOGGERS_NEW = "loggers.new";
	public static final String SERVER_START_TIME = "server.start.time";
	/**
	 * The value is server.recoverystart. It shares server. with server.start.time and server.type.
	 */
	public static final String RECOVERY = "server.recoverystart";

	public static final String VM_HEAP_ON_OUT_OF_MEMORY = "vm.heapdumponoutofmemoryerror"; //$NON-NLS-1$
	public static final String VM_HEAP_PATH = "vm.heapdumppath"; //$NON-NLS-1$
	
	/**
	 * This value starts with fr-, so a guard. prefix test does not match it. It groups instead
	 * with the fr-guard.jdbc keys.
	 */
	public static final String FR_GUARD_COMPONENT__REQUEST_QUEUE_DELAY = "fr-guard.requestqueue.delay";
	public static final String THREADS_DEADLOCK_HIGHTLIGHTING = "threads.deadlock.highlighting"; //$NON-NLS-1$
	
	/**
	 * fr.gcs.client.* and fr.gcs.datapack.maxsubs share fr.gcs.; the fr. prefix also begins the
	 * fr.http.* proxy keys and the fr.hc.* keys further down.
	 */
	public static final String GCS_ENDPOINT = "fr.gcs.client.endpoint"; //$NON-NLS-1$
	public static final String GCS_ENABLE = "fr.gcs.client.enabled"; //$NON-NLS-1$
	public static final String GCS_OBFUSCATE_DATA = "fr.gcs.client.obfuscate.data"; //$NON-NLS-1$
	public static final String GCS_DECOMPILE = "fr.gcs.client.decompile"; //$NON-NLS-1$
	public static final String GCS_MAX_DATAPACK_SUBS = "fr.gcs.datapack.maxsubs"; //$NON-NLS-1$

	// FRIM
	public static final String INSTANCE_MANAGER_API_ENABLE = "instance.manager.api.enabled"; //$NON-NLS-1$
	public static final String API_KEY = "api_key"; //$NON-NLS-1$

	// SSL --------------------------------------------------------------------------------------------------
	public static final String FELIX_HOST 						 = "org.apache.felix.http.host";
	/**
	 * These values are the property names of the OSGi HTTP service (the two port keys) and the
	 * Apache Felix HTTP bundle (org.apache.felix.*), so they are full reverse-domain names.
	 * org.osgi.service.http.port is a prefix of org.osgi.service.http.port.secure.
	 */
	public static final String HTTP_PORT			 		 	 = "org.osgi.service.http.port";
	public static final String HTTPS_PORT			 		 	 = "org.osgi.service.http.port.secure";
	/**
	 * org.apache.felix.https.keystore is a prefix of both .password and .key.password, and
	 * org.apache.felix.https.truststore is a prefix of its own .password key.
	 */
	public static final String FELIX_KEYSTORE 			 	 = "org.apache.felix.https.keystore";
	public static final String FELIX_KEYSTORE_PASSWORD	 	 = "org.apache.felix.https.keystore.password";
	public static final String FELIX_KEYSTORE_KEY_PASSWORD 	 = "org.apache.felix.https.keystore.key.password";
	public static final String FELIX_HTTPS_ENABLE		 	 = "org.apache.felix.https.enable";
	public static final String FELIX_HTTP_ENABLE		 	 = "org.apache.felix.http.enable";
	public static final String FELIX_TRUSTSTORE			 	 = "org.apache.felix.https.truststore";
	public static final String FELIX_TRUSTSTORE_PASSWORD 	 = "org.apache.felix.https.truststore.password";
	public static final String FELIX_SNI_CERT_REQUIRED	 	 = "org.apache.felix.https.sni.certrequired";
	public static final String FELIX_SNI_HOST_CHECK		 	 = "org.apache.felix.https.sni.hostcheck";
	/**
	 * The two sts keys share org.apache.felix.https.sts., and the two sni keys share
	 * org.apache.felix.https.sni.
	 */
	public static final String FELIX_STS_MAX_AGE		 	 = "org.apache.felix.https.sts.maxage";
	public static final String FELIX_STS_INCLUDE_SUB_DOMAINS = "org.apache.felix.https.sts.includesubdomains";
	
	/**
	 * The three session.tracking keys share that stem. perapp and apps are separate segments.
	 */
	public static final String SESSION_TRACKING_ACTIVE = "session.tracking.active"; //$NON-NLS-1$
	public static final String SESSION_TRACKING_PERAPPLICATION = "session.tracking.perapp"; //$NON-NLS-1$
	public static final String SESSION_TRACKING_APPLICATION = "session.tracking.apps"; //$NON-NLS-1$
	
	public static final String CLIENT_ORIGIN = "client.origin"; //$NON-NLS-1$
	/**
	 * The inclusions and exclusions values differ only in their last segment under
	 * request.statuscode.
	 */
	public static final String STATUS_CODE_EXCLUSIONS = "request.statuscode.exclusions"; //$NON-NLS-1$
	public static final String STATUS_CODE_INCLUSIONS = "request.statuscode.inclusions"; //$NON-NLS-1$
	/**
	 * transaction.exception.exclusions, transaction.unwrap.exceptions and the lucee key share only
	 * transaction. with each other.
	 */
	public static final String EXCEPTION_EXCLUSIONS = "transaction.exception.exclusions"; //$NON-NLS-1$
	public static final String UNWRAP_EXCEPTIONS = "transaction.unwrap.exceptions"; //$NON-NLS-1$
	public static final String LUCEE_ERROR_TRACE_ENABLED = "transaction.lucee.error.trace.enabled"; //$NON-NLS-1$
	
	//FIP
	public static final String PROXY_HOST = "fr.http.proxyHost"; //$NON-NLS-1$
	/**
	 * fr.http.proxy is a prefix of both fr.http.proxyHost and fr.http.proxy.enabled, because the
	 * camelCase keys add letters straight after proxy. A startsWith test on fr.http.proxy
	 * therefore matches every key in this group.
	 */
	public static final String PROXY_PORT = "fr.http.proxyPort"; //$NON-NLS-1$
	public static final String PROXY_USERNAME = "fr.http.proxyUser"; //$NON-NLS-1$
	public static final String PROXY_PASSWORD = "fr.http.proxyPassword"; //$NON-NLS-1$
	public static final String PROXY_AUTH_TYPE = "fr.http.proxyAuthType"; //$NON-NLS-1$
	public static final String PROXY_WORKSTATION = "fr.http.proxyWorkstation"; //$NON-NLS-1$
	public static final String PROXY_DOMAIN = "fr.http.proxyDomain"; //$NON-NLS-1$
	public static final String PROXY_ENABLED = "fr.http.proxy.enabled"; //$NON-NLS-1$
	
	/**
	 * fr.http.proxy.enabled is a key and also the prefix of these .fa and .ed keys.
	 */
	public static final String PROXY_FA_ENABLED = "fr.http.proxy.enabled.fa"; //$NON-NLS-1$
	public static final String PROXY_ED_ENABLED = "fr.http.proxy.enabled.ed"; //$NON-NLS-1$
	
	
	/**
	 * The four hit-count keys differ only in the segment after fr.hc.max: app, ds, ex or fw. Each
	 * ends in .limit.
	 */
	public static final String HIT_COUNT_MAX_APP_SIZE = "fr.hc.max.app.limit"; //$NON-NLS-1$
	public static final String HIT_COUNT_MAX_DS_SIZE = "fr.hc.max.ds.limit"; //$NON-NLS-1$
	public static final String HIT_COUNT_MAX_EX_SIZE = "fr.hc.max.ex.limit"; //$NON-NLS-1$
	public static final String HIT_COUNT_MAX_FW_SIZE = "fr.hc.max.fw.limit"; //$NON-NLS-1$

	/**
	 * The two xframeopts keys differ only in their last segment, hosted or frui.
	 */
	public static final String X_FRAME_FOR_HOSTED_CONTENT = "request.xframeopts.hosted"; //$NON-NLS-1$
	public static final String X_FRAME_FOR_FUSION_REACTOR = "request.xframeopts.frui"; //$NON-NLS-1$

	public static final String JSON_DATA_ENABLED = "request.jsondata.enabled"; //$NON-NLS-1$
	public static final String JSON_DATA_LIMIT = "request.jsondata.limit"; //$NON-NLS-1$

	
	/**
	 * The smile keys run their words together, so request.jsondata.enabled is not a prefix of
	 * request.jsondata.smileenabled, and request.jsondata.limit is not a prefix of
	 * request.jsondata.smilelimit.
	 */
	public static final String JSON_DATA_SMILE_ENABLED = "request.jsondata.smileenabled"; //$NON-NLS-1$
	public static final String JSON_DATA_SMILE_LIMIT = "request.jsondata.smilelimit"; //$NON-NLS-1$

	public static final String OBFUSCATION_ENABLE = "request.obfuscate.parameters"; //$NON-NLS-1$
	public static final String OBFUSCATION_IP_ENABLE = "request.obfuscate.ip"; //$NON-NLS-1$
	public static final String OBFUSCATION_PARAMETERS = "request.obfuscate.variable"; //$NON-NLS-1$
	public static final String OBFUSCATION_PARAMETERS_FILE = "request.obfuscate.file"; //$NON-NLS-1$

	/**
	 * request.header.names and response.header.names differ in their first segment, so a request.
	 * prefix test matches only the first.
	 */
	public static final String REQUEST_HEADER_NAMES = "request.header.names"; //$NON-NLS-1$
	public static final String RESPONSE_HEADER_NAMES = "response.header.names"; //$NON-NLS-1$

	public static final String CARD_OBFUSCATION_ENABLE = "request.cloud.cardobfuscation"; //$NON-NLS-1$


	public static final String USER_DEFINED_TRANSACTION_OPTION = "request.customtransaction.option"; //$NON-NLS-1$
	/**
	 * ses.url and ses.offset share request.customtransaction.ses. The option and name keys sit one
	 * level higher.
	 */
	public static final String USER_DEFINED_TRANSACTION_ID_SES_URL = "request.customtransaction.ses.url"; //$NON-NLS-1$
	public static final String USER_DEFINED_TRANSACTION_ID_SES_OFFSET = "request.customtransaction.ses.offset"; //$NON-NLS-1$
	public static final String USER_DEFINED_TRANSACTION_ID_NAME = "request.customtransaction.name"; //$NON-NLS-1$


	/**
	 * The byte and time keys share transaction.tracking.cpu. transaction.tracking.memory sits one
	 * level higher.
	 */
	public static final String TRANSACTION_TRACKING_CPU_THREAD_BYTE = "transaction.tracking.cpu.byte"; //$NON-NLS-1$
	
	public static final String TRANSACTION_TRACKING_CPU_THREAD_TIME = "transaction.tracking.cpu.time"; //$NON-NLS-1$
	
	public static final String TRANSACTION_TRACKING_MEMORY = "transaction.tracking.memory"; //$NON-NLS-1$
	
	
	public static final String FIM_PROVIDER = "fim.provider";
	
	/**
	 * The four fim.ldap keys from loginhelp onward join their words without dots, so none of them
	 * is a prefix of another.
	 */
	public static final String FIM_LDAP_LOGIN_HELP = "fim.ldap.loginhelp";
	public static final String FIM_LDAP_LOGIN_INSTRUCTION = "fim.ldap.logininstruction";
	public static final String FIM_LDAP_USERNAME_LABEL = "fim.ldap.usernamelabel";
	public static final String FIM_LDAP_PASSWORD_LABEL = "fim.ldap.passwordlabel";
	
	/**
	 * fim.ldap.bind is the shared stem of bind.dn and bind.password. fim.ldap.searchbase.dn is a
	 * separate branch.
	 */
	public static final String FIM_LDAP_HOST = "fim.ldap.host";
	public static final String FIM_LDAP_PORT = "fim.ldap.port";
	public static final String FIM_LDAP_SSL = "fim.ldap.ssl";
	public static final String FIM_LDAP_BIND_DN = "fim.ldap.bind.dn";
	public static final String FIM_LDAP_BIND_PASSWORD = "fim.ldap.bind.password";
	public static final String FIM_LDAP_SEARCHBASE_DN = "fim.ldap.searchbase.dn";
	
	
	/**
	 * Each fallback key is the matching primary key with .fallback appended. For example,
	 * fim.ldap.host plus .fallback gives fim.ldap.host.fallback, so each primary key is also a
	 * prefix of its fallback key.
	 */
	public static final String FIM_LDAP_HOST_FALLBACK = "fim.ldap.host.fallback";
	public static final String FIM_LDAP_PORT_FALLBACK = "fim.ldap.port.fallback";
	public static final String FIM_LDAP_SSL_FALLBACK = "fim.ldap.ssl.fallback";
	public static final String FIM_LDAP_BIND_DN_FALLBACK = "fim.ldap.bind.dn.fallback";
	public static final String FIM_LDAP_BIND_PASSWORD_FALLBACK = "fim.ldap.bind.password.fallback";
	public static final String FIM_LDAP_SEARCHBASE_DN_FALLBACK = "fim.ldap.searchbase.dn.fallback";
	
	/**
	 * fim.ldap.rolemap is a key and the prefix of the three role keys after it.
	 */
	public static final String FIM_LDAP_ROLE_MAP = "fim.ldap.rolemap";
	public static final String FIM_LDAP_ROLE_MAP_ADMINISTRATOR = "fim.ldap.rolemap.administrator";
	public static final String FIM_LDAP_ROLE_MAP_MAANGER = "fim.ldap.rolemap.manager";
	public static final String FIM_LDAP_ROLE_MAP_OBSERVER = "fim.ldap.rolemap.observer";
	
	/**
	 * This prefix has no trailing dot. Appending .sampling.ratio gives exactly the value of
	 * TRACING_SAMPLING_RATIO, and appending .propagation.messaging.type gives
	 * TRACING_MESSAGING_PROPAGATION_TYPE.
	 */
	public static final String TRACING_PREFIX = "observability.trace";
	public static final String TRACING_SAMPLING_RATIO = "observability.trace.sampling.ratio";
	public static final String TRACING_MESSAGING_PROPAGATION_TYPE = "observability.trace.propagation.messaging.type";
	
	/**
	 * Unlike TRACING_PREFIX, this prefix ends in a dot. Appending shipping.config.id gives
	 * SHIPPING_CONFIG_ID; appending .shipping.config.id would give a double dot that matches
	 * neither key.
	 */
	public static final String OTEL_PREFIX = "observability.sdk.";
	public static final String SHIPPING_CONFIG_ID = "observability.sdk.shipping.config.id";
	public static final String SHIPPING_CONFIG_JSON = "observability.sdk.shipping.config.json";

	
	/**
	 * The time stamp arrives as a String, so its format is left to the implementing class and its
	 * callers.
	 */
	public void setTimeStamp(String timeStamp);
	/**
	 * Returns Object, so a caller casts to the type it expects, and a wrong cast fails at run time
	 * with ClassCastException. The final modifier on an abstract method's parameter does not bind
	 * implementations, which choose their own modifiers.
	 */
	public Object getConvention(final String key);
}
