/*
 * Builds and serves the default configuration values ("conventions") for one monitored instance.
 * The constructor fixes a run timestamp, loads or creates a persisted secret, and resolves a
 * hostname. The hostname comes from a system property, Sigar, an outbound socket or the local host
 * name, and is then reconciled with the name stored in the Configuration Admin record. An
 * MD5-based id is derived from that hostname plus the instance root, and then a synchronized map
 * is filled. Map values are either fixed objects or Method objects naming a no-argument method of
 * this class; getConvention invokes the latter on every lookup, so those values follow system
 * properties and the current IConfiguration at call time. getAsProperties and the key-set methods
 * merge these defaults with caller-supplied properties, with the caller's values winning.
 */
package com.valbevan.fusionreactor.config.convention;

import com.valbevan.fusionreactor.capi.http.HttpException;
import com.valbevan.fusionreactor.capi.http.IHttpFetcherService;
import com.valbevan.fusionreactor.capi.http.IHttpRequest;
import com.valbevan.fusionreactor.capi.http.IHttpRequestBuilder;
import com.valbevan.fusionreactor.capi.http.IHttpResponse;
import com.valbevan.fusionreactor.config.osgi.IConfiguration;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import org.hyperic.sigar.NetInfo;
import org.hyperic.sigar.Sigar;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.Version;
import org.osgi.service.cm.Configuration;
import org.osgi.service.log.LogService;

/**
 * All fields are set in the constructor; afterwards only timestamp (through setTimeStamp), the
 * lazily fetched logger and the conventions map (possibly from the host-name thread started by
 * resolveInstanceHostName) change.
 */
public class ConventionStore implements IConventionStore {

    private static final String REACTOR_LOG = "reactor.log";
    private static final String REQUEST_LOG = "request.log";
    private static final String RESOURCE_LOG = "resource.log";
    private static final String JDBC_LOG = "jdbc.log";
    private static final int STARTING_PORT = 8088;
    /**
     * Sentinel for "no port": the URL builders compare against it with equals and then leave out
     * the ":port" part, and it is also the default secure HTTP port value.
     */
    private static final String NO_PORT = "-1";
    /**
     * Boolean conventions are stored as the strings "true" and "false", not as Boolean objects, so
     * every value placed in the map is text or a Method.
     */
    private final String TRUE = "true";
    private final String FALSE = "false";
    private final BundleContext bundleContext;
    private final IHttpFetcherService httpFetcherService;
    /**
     * Maps each key either to a fixed value or to a Method whose result is computed on lookup;
     * synchronized because the host-name thread may write "email.hostname" after the constructor
     * has stopped waiting for it.
     */
    private Map<String, Object> conventions;
    /**
     * Caller-supplied start-up data; the keys read here are instanceRoot, recovery,
     * instance.address, instance.port, external, instanceName and registerWith.
     */
    private Map<String, Object> instanceInfo;
    private String instanceRoot;
    private String secret;
    /**
     * A 14-digit yyyyMMddHHmmss string taken at construction and appended to logdir by getLogPath,
     * giving each run its own log folder.
     */
    private String timestamp;
    private IConfiguration configuration;
    /**
     * Filled lazily by getLogger from the bundle context; stays null while no LogService is
     * registered.
     */
    private LogService logger;
    // a regex that matches the names of the network interfaces
    // that should be excluded from the search for the hostname.
    private Pattern excludedInterfaces;

    public ConventionStore(Map<String, Object> instanceInfo, IConfiguration configuration,
            Configuration cmConfig, BundleContext bundleContext, IHttpFetcherService httpFetcherService) {
        this.bundleContext = bundleContext;
        this.httpFetcherService = httpFetcherService;
        // timestamp of this run, used to name the log path
        DateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        // Fixed for the life of the object unless setTimeStamp replaces it; since "logpath" is
        // resolved by method, a replacement shows on the next lookup.
        this.timestamp = sdf.format(new Date());

        // check for a stored secret, create and store one if missing
        this.secret = (String) cmConfig.getProperties().get("secret");
        // The secret is read from the Configuration Admin record so it stays the same across
        // restarts; only when it is absent is a new one generated and written back. A failing
        // update is printed, and the generated secret is still used for this run.
        if (this.secret == null) {
            this.secret = Encoder.getSecret();
            Dictionary<String, String> props = new Hashtable<>();
            props.put("secret", this.secret);
            try {
                cmConfig.update(props);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // initalize excluded interfaces regex from system properties
        try {
        	// The system property overrides the default pattern; an invalid regex makes
        	// Pattern.compile throw, and the catch block then compiles the default instead.
        	String regex = System.getProperty("fr.config.exclude.interfaces", "lo|docker.*|veth.*|.*Loopback.*");
            excludedInterfaces = Pattern.compile(regex);
        } catch (Exception e) {
            excludedInterfaces = Pattern.compile("lo|docker.*|veth.*|.*Loopback.*");
            e.printStackTrace();
        }

        // instanceInfo : hashmap containing information about how the server was started
        this.instanceInfo = instanceInfo;
        // instanceRoot must be set here, before createFRUID and buildConventions, because both
        // read it (the id hash and vm.heapdumppath).
        this.instanceRoot = (String) this.instanceInfo.get("instanceRoot");
        // configuration : the current configuration values
        this.configuration = configuration;

        // Now we load all the possible conventions into a Map
        // Some are simply values, some are dynamic and are produced by
        // an underlying method and so are represented by their Method object.
        this.conventions = Collections.synchronizedMap(new HashMap<String, Object>());

        // The JVM start time, in milliseconds since the epoch, is stored as a string like every
        // other fixed convention.
        RuntimeMXBean runtimeBean = ManagementFactory.getRuntimeMXBean();
        long startTime =  runtimeBean.getStartTime();
        this.conventions.put("server.start.time", String.valueOf(startTime));
        // String.valueOf turns a missing "recovery" entry into the text "null" rather than storing
        // a null value.
        this.conventions.put("server.recoverystart", String.valueOf(instanceInfo.get("recovery")));

        // Runs after excludedInterfaces has been compiled, which isKnown needs during hostname
        // reconciliation.
        String hostname = getHostname(cmConfig);
		this.conventions.put("hostname", hostname);
		
        // The id depends on both the hostname and the instance root, so two instances on one host
        // with different roots get different ids, and a changed hostname gives a changed id.
        String fruid = createFRUID(hostname);
        this.conventions.put("fruid", fruid);

        // now we build the conventions
        this.buildConventions();
    }
    
    /**
     * A non-empty fr.hostname property wins and skips both detection and storage. Otherwise Sigar
     * is tried (unless fr.config.disable.sigar is true), then the socket-based lookup, and the
     * result is compared with the last name stored in cmConfig. If the stored name differs but
     * still resolves from a non-excluded interface address, the stored name is kept, so the id
     * built from it stays stable when detection returns a different alias. An IOException while
     * storing or enumerating interfaces yields "localhost".
     */
    private String getHostname(Configuration cmConfig) {
    	String hostname = System.getProperty("fr.hostname");
        if (hostname == null || hostname.isEmpty()) {
	        try {
                if (!Boolean.getBoolean("fr.config.disable.sigar")) {
                    // try to get the host name from Sigar
                    try {
                        Sigar sigar = new Sigar();
                        NetInfo ni = sigar.getNetInfo();
                        hostname = ni.getHostName();
                        if (System.getProperty("_FR_DEBUG") != null)
                        	System.out.println("DEBUG FusionReactor Config: Hostname obtained from Sigar: " + hostname);
                    } catch (UnsatisfiedLinkError ule) {
                        if (System.getProperty("_FR_DEBUG") != null) {
                        	System.err.println("ERROR FusionReactor Config: Could not obtain hostname from Sigar: " + ule.getMessage());
                        	ule.printStackTrace();
                        }
                    } catch (Throwable ex) {
                        System.err.println("ERROR FusionReactor Config: Could not obtain hostname from Sigar: " + ex.getMessage());
                        ex.printStackTrace();
                    }
                }

	            // Reached with a null name when Sigar is disabled or failed.
	            if (hostname == null)
	            	hostname = this.getHostnameFromODLConnection();
	            
           		String lastKnownHostname = (String) cmConfig.getProperties().get("hostname");
	            // No name stored yet: the detected one is recorded for the next start.
	            if (lastKnownHostname == null) {
	                storeHostnameInBundleConfig(cmConfig, hostname);
	            } else if (!hostname.equals(lastKnownHostname)) {
	                // The stored name wins only if some local interface address still
	                // reverse-resolves to it; otherwise the newly detected name replaces it in the
	                // record.
	                if (this.isKnown(lastKnownHostname))
	                	hostname = lastKnownHostname;
	                else
	                    storeHostnameInBundleConfig(cmConfig, hostname);
	            }
	        } catch (IOException e) {
	            e.printStackTrace();
	            // Used when the interface enumeration or the configuration update throws, so
	            // construction can go on.
	            hostname = "localhost";
	        }
        }
        return hostname;
    }

    /**
     * Runs the lookup on a separate thread and waits at most fr.config.odl.network.timeout
     * milliseconds (default 10000). The thread opens a TCP connection to the frlicenseservice host
     * and takes the name of the local address the system bound for that route. On an IOException
     * it falls back to InetAddress.getLocalHost and then to "localhost". After a timeout, whatever
     * the buffer holds at that moment is returned, which is nothing if the thread has not appended
     * yet.
     */
    private String getHostnameFromODLConnection() {
    	// A final StringBuffer acts as a mutable result holder the anonymous Runnable can write
    	// to; its methods are synchronized, so the waiting thread can read it while the worker
    	// writes.
    	final StringBuffer hostname = new StringBuffer();
    	Runnable task = new Runnable() {
			@Override
			public void run() {
		    	try {
		    		// use the frlicenseservice property to get the portal address, if empty, use the default
		    		String portal = System.getProperty("frlicenseservice", "license.service.example");
		    		// if the property contains a port number, use it together with the portal name, otherwise default to port 443.
		    		int port = 443;
		    		// For example "host:8443" gives idx 4, port 8443 and portal "host"; idx > 0
		    		// means a leading colon is not taken as a port separator, and without a colon
		    		// port stays 443.
		    		int idx = portal.indexOf(":");
		    		if(idx > 0) {
		    			port = Integer.parseInt(portal.substring(idx+1));
		    			portal = portal.substring(0, idx);
		    		}    		
		    		// use a socket to connect with the license service and get the hostname
		    		Socket socket = new Socket();
		    		SocketAddress endpoint = new InetSocketAddress(portal, port);
		    		// connect is called without its own timeout; the wait is bounded only by the
		    		// join in the calling thread.
		    		socket.connect(endpoint);
		    		// The local address of a connected socket identifies the interface that routes
		    		// to the remote host, which is the name this lookup is after.
		    		InetAddress localAddress = socket.getLocalAddress();
		    		socket.close();
					hostname.append(localAddress.getHostName());
					if (System.getProperty("_FR_DEBUG") != null)
						System.out.println("DEBUG FusionReactor Config: Hostname obtained from connection to ODL service (" + endpoint.toString() + "): " + hostname.toString());
		    	} catch (IOException e) {
		        	if (System.getProperty("_FR_DEBUG") != null)
		        		System.err.println("ERROR FusionReactor Config: Could not obtain hostname from ODL connection: " + e.getMessage());
		    		try {
		    			InetAddress localhost = InetAddress.getLocalHost();
		    			hostname.append(localhost.getHostName());
		    			if (System.getProperty("_FR_DEBUG") != null)
		    				System.out.println("DEBUG FusionReactor Config: Default hostname: " + hostname.toString());			    		
		    		} catch (UnknownHostException e1) {
		    			e1.printStackTrace();
		    			// replace clears anything already appended before writing the last
		    			// fallback.
		    			hostname.replace(0, hostname.length(), "localhost");
		    		}
		    	}
			}
    	};
    	
    	Thread t = new Thread(task);
    	t.start();
		try {
			// Long.getLong reads the timeout from a system property; join returns when the time
			// runs out even if the worker is still blocked.
			t.join(Long.getLong("fr.config.odl.network.timeout", 10000L));
		} catch (InterruptedException e1) {
			e1.printStackTrace();
			hostname.replace(0, hostname.length(), "localhost");
		}
		
		return hostname.toString();
    }

	/**
	 * Returns true when any address of a network interface whose name is not fully matched by
	 * excludedInterfaces reverse-resolves to exactly the given name (case-sensitive). With the
	 * default pattern, "lo", "docker0" and "veth12" are skipped, but "lo0" and "eth0" are checked
	 * because matches() needs the whole name to match. getHostName may do a DNS lookup for each
	 * address.
	 */
	private boolean isKnown(String hostname) throws SocketException {
		Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
	    while(e.hasMoreElements()) {
	        NetworkInterface nwif = e.nextElement();
	        if (this.excludedInterfaces.matcher(nwif.getName()).matches())
	        	continue;
	        Enumeration<InetAddress> e2 = nwif.getInetAddresses();
	        while(e2.hasMoreElements()){
	            InetAddress iaddr = e2.nextElement();
	            if (hostname.compareTo(iaddr.getHostName()) == 0) 
	                return true;
	        }
	    }
	    return false;
	}

	/**
	 * Adds the name to the existing property dictionary rather than building a new one, so the
	 * other keys already in the record are written back along with it.
	 */
	private void storeHostnameInBundleConfig(Configuration cmConfig,
			String hostname) throws IOException {
		@SuppressWarnings("unchecked")
		Dictionary<String, Object> dict = cmConfig.getProperties();
		dict.put("hostname", hostname);
		cmConfig.update(dict);
	}

	/**
	 * Hashes hostname followed by the instance root, using the platform default charset, with MD5.
	 * BigInteger with signum 1 keeps the value positive, and %032X pads it back to 32 hex digits
	 * when leading zero bytes would be lost; the result is then lowercased. If MD5 is unavailable,
	 * a random UUID (36 characters with hyphens) is used instead, and that id differs on every
	 * run.
	 */
	public String createFRUID(String hostName) {
        String fruid;

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] md5sum = md.digest((hostName + getInstanceRoot()).getBytes());
            fruid = String.format("%032X", new BigInteger(1, md5sum));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            fruid = UUID.randomUUID().toString();
        }
        return fruid.toLowerCase();
    }

    // builds all the known conventions
    // value types mean the convention is always that value
    // Method type means property is dynamic and uses that method to get its value
    private void buildConventions() {
       // Later puts replace earlier ones: user.0 to user.2 are first set here and then overwritten
       // in the second reflection block. If a getDeclaredMethod call there throws before those
       // puts, the first values remain.
       conventions.put("active", TRUE);
       conventions.put("archive.downloadable", TRUE);
       conventions.put("archive.viewer.max_lines", "20000");
       conventions.put("archiver.prune", TRUE);
       conventions.put("authentication.occurrences", "3");
       conventions.put("authentication.timeout", "5000");
       conventions.put("crashprotection.abort_data", "Request aborted by the server due to heavy system load.");
       conventions.put("crashprotection.abort_strategy", "MESSAGE");
       conventions.put("crashprotection.email.active", TRUE);
       conventions.put("crashprotection.email.delay", "1");
       conventions.put("crashprotection.exception.active", TRUE);
       conventions.put("crashprotection.freemem", "0");
       conventions.put("crashprotection.freemem.survival_strategy", "NOTIFY");
       conventions.put("crashprotection.freemem.level.min", "30");
       conventions.put("crashprotection.freeCPU.level.min", "30");
       conventions.put("crashprotection.requests.level.min", "0");
       conventions.put("crashprotection.logfile.active", TRUE);
       conventions.put("crashprotection.logfile", "crashprotection.log");
       conventions.put("crashprotection.logfile.size", "10240");
       conventions.put("crashprotection.logfile.count", "5");
       conventions.put("crashprotection.logfile.dumpsize", "128");
       conventions.put("crashprotection.pagelist.count", "0");
       conventions.put("crashprotection.pagelist.meaning", "EXCLUDE");
       conventions.put("crashprotection.queue_timeout", "60");
       conventions.put("crashprotection.redirect_with_params", TRUE);
       conventions.put("crashprotection.requests", "0");
       conventions.put("crashprotection.requests.survival_strategy", "NOTIFY");
       conventions.put("crashprotection.request_timeout", "0");
       conventions.put("crashprotection.request_timeout.survival_strategy", "NOTIFY");
       conventions.put("crashprotection.grace_period", "5");
       conventions.put("crashprotection.zombies.exempt", FALSE);
       conventions.put("custom.metro.transaction.size","100");
       conventions.put("crashprotection.logger.json.delay", "1");
       conventions.put("crashprotection.logger.json.delay.shared", TRUE);
       conventions.put("crashprotection.logger.json.size.max", "512");
       conventions.put("list.directories", FALSE);
       conventions.put("guard.autogc.enabled", TRUE);
       conventions.put("guard.autogc.interval", "10");
       conventions.put("guard.ownables.kill", FALSE);
       conventions.put("guard.threadtrace", "ALL");
       conventions.put("email.hostname", "localhost");
       // email.hostname is put as "localhost" first so that a failed or slow lookup leaves that
       // value; the lookup thread replaces it when it succeeds.
       resolveInstanceHostName();
       conventions.put("email.enable.ssl", FALSE);
       conventions.put("email.enable.tls", FALSE);
       conventions.put("ed.secure_auto_register", TRUE);
       conventions.put("fac.archive.retention.strategy", "AGE");
       conventions.put("fac.archive.retention.value", "31");
       conventions.put("fac.archive.retention.purge", TRUE);
       conventions.put("fac.archive.retention.purge.marking", "POSTFAC");
       conventions.put("fac.processor.enable", FALSE);
       conventions.put("fac.processor.workers", "4");
       conventions.put("fac.processor.linkmode", "partial");
       conventions.put("fac.scheduler.mailjob.enable", FALSE);
       conventions.put("fac.scheduler.mailjob.time", "01:00");
       conventions.put("fac.scheduler.mailjob.thresholdk", "100");
       conventions.put("fram.target", "http://restuser:@127.0.0.1:8087/fusionreactor");
       conventions.put("fram.sendmode", "3");
       conventions.put("frapi.logfile.size", "10240");
       conventions.put("frapi.logfile.count", "5");
       conventions.put("graph.auto.scaling", FALSE);
       conventions.put("graph.display.average", FALSE);
       conventions.put("gzip.request.active", FALSE);
       conventions.put("gzip.response.active", FALSE);
       conventions.put("gzip.response.typelist.meaning", "EXCLUDE");
       conventions.put("gzip.response.typelist.count", "0");
       conventions.put("gzip.response.urllist.count", "0");
       conventions.put("gzip.content_length_workaround.active", FALSE);
       conventions.put("j2ee.command_suffix", "StartsWith");
       conventions.put("j2ee.path", "/fusionreactor/");
       conventions.put("jdbc.logfile", JDBC_LOG);
       conventions.put("jdbc.logfile.active", FALSE);
       conventions.put("jdbc.logfile.count", "5");
       conventions.put("jdbc.logfile.dumpsize", "128");
       conventions.put("jdbc.logfile.size", "10240");
       conventions.put("jdbc.logfile.query.active", TRUE);
       conventions.put("jdbc.runtime.limit", "-1");
       conventions.put("jdbc.runtime.limit.log", "-1");
       conventions.put("jdbc.runtime.limit.stack_recorder", "100");
       conventions.put("jdbc.sql.text.limit", "1000");
       conventions.put("jdbc.sql.limit.enabled", TRUE);
       conventions.put("jdbc.stack_recorder.active", TRUE);
       conventions.put("jdbc.stack_recorder.patternlist", ".cfm,.jsp,.cfc");
       conventions.put("jdbc.store.level", "3");
       conventions.put("jdbc.store.quantity", "30");
       conventions.put("jdbc.slow.threshold", "3");
       conventions.put("jdbc.history.size", "100");
       conventions.put("jdbc.sql.ps.text.limit", "10");
       conventions.put("jdbc.sql.ps.limit.enabled", FALSE);
       conventions.put("mongo.runtime.limit.stack_recorder", "100");
       conventions.put("mongo.stack_recorder.active", TRUE);
       conventions.put("mongo.text.limit.enabled", TRUE);
       conventions.put("mongo.text.limit.size", "1024");
       conventions.put("mongo.result.capture.active", FALSE);
       conventions.put("mongo.advanced.transactions.enabled", TRUE);
       conventions.put("mongo.explain.enable", TRUE);
       conventions.put("mongo.explain.threshold", "3000");
       conventions.put("mongo.queryplan.verbosity", "allPlansExecution");
       conventions.put("fr-guard.jdbc.enable", TRUE);
       conventions.put("fr-guard.jdbc.length", "2000");

       // ColdFusion specific tweak
       conventions.put("jdbc.txn.delay", isColdFusion());
       conventions.put("jdbc.txn.obfuscate", FALSE);
       conventions.put("jdbc.explain.enable", FALSE);
       conventions.put("jdbc.explain.threshold", "3");
       conventions.put("locked", FALSE);
       conventions.put("logfile", REACTOR_LOG);
       conventions.put("logfile.count", "5");
       conventions.put("logfile.dumpsize", "128");
       conventions.put("logfile.size", "10240");
       conventions.put("loggers.new", TRUE);
	   conventions.put("logging.capture.tomcat",TRUE);
       conventions.put("logging.level", "INFO");
       conventions.put("mbean.cpu", FALSE);
       conventions.put("mbean.memory", "true");
       conventions.put("memorywatcher.delay", "5000");
       conventions.put("metric.jdbc.scaling", "8000");
       conventions.put("metric.jdbc.statusthreshold.ok2w", "2000");
       conventions.put("metric.jdbc.statusthreshold.w2c", "4000");
       conventions.put("metric.memoryprobe.freemem.statusthreshold.ok2w", "70");
       conventions.put("metric.memoryprobe.freemem.statusthreshold.w2c", "90");
       conventions.put("metric.recent_request_mean_runtime_millis.scaling", "10000");
       conventions.put("metric.recent_request_mean_runtime_millis.statusthreshold.ok2w", "4000");
       conventions.put("metric.recent_request_mean_runtime_millis.statusthreshold.w2c", "8000");
       conventions.put("metric.crashprotection.statusthreshold.ok2w", "1");
       conventions.put("metric.crashprotection.statusthreshold.w2c", "2");
       conventions.put("metric.recent_slow_pages.statusthreshold.ok2w", "5");
       conventions.put("metric.recent_slow_pages.statusthreshold.w2c", "10");
       conventions.put("metric.running_requests.scaling", "8");
       conventions.put("metrics.active", TRUE);
       conventions.put("metrics.longest_jdbc_queue_size", "100");
       conventions.put("metrics.longest_queue_size", "100");
       conventions.put("metrics.slow_threshold", "8");
       conventions.put("monitoring.active", "ALL");
       conventions.put("monitoring.poll_failure_threshold", "3");
       conventions.put("monitor.memoryusageactive", TRUE);
       conventions.put("monitor.threadusageactive", TRUE);
       conventions.put("monitoring.noti.active", TRUE);
       conventions.put("mongo.enabled", FALSE);
       conventions.put("mongo.address", "127.0.0.1");
       conventions.put("mongo.port", "27017");
       conventions.put("mongo.database", "FRLOCAL");
       conventions.put("mongo.retention", "7");
       conventions.put("mongo.conn.threshold", "30");
       
       conventions.put("poll", "60");
       conventions.put("probe.history", "8640");
       conventions.put("probe.initial_delay", "5000");
       conventions.put("probe.interval", "1000");
       conventions.put("reactor.logfile.active", TRUE);
       conventions.put("reactor.watchlist.count", "0");
       conventions.put("reactor.watchlist.meaning", "EXCLUDE");
       conventions.put("remoting.group.count", "0");
       conventions.put("remoting.server.poll_interval", "5");
       conventions.put("remoting.server.poll_timeout", "25");
       conventions.put("request.history", "100");
       conventions.put("request.logfile.active", TRUE);
       conventions.put("request.logfile", REQUEST_LOG);
       conventions.put("request.logfile.count", "5");
       conventions.put("request.logfile.useragent", FALSE);
       conventions.put("request.logfile.useragent.mail", TRUE);
       conventions.put("request.logfile.dumpsize", "128");
       conventions.put("request.logfile.size", "10240");
       conventions.put("request.show_full_url", TRUE);
       conventions.put("request.persist_headers", TRUE);
       conventions.put("request.slow_history_size", "100");
       conventions.put("request.layer7_header", "Disabled");
       conventions.put("request.header.names", "");
       conventions.put("response.header.names", "");
       conventions.put("resource.logfile", RESOURCE_LOG);
       conventions.put("resource.logfile.active", "true");
       conventions.put("resource.logfile.count", "5");
       conventions.put("resource.logfile.dumpsize", "128");
       conventions.put("resource.logfile.size", "10240");
       conventions.put("rest.enabled", "localnoauth");
       conventions.put("rest.username", "restuser");
       conventions.put("rest.password", "");
       conventions.put("registry.scan", TRUE);
       conventions.put("serializer.active", "OFF");
       conventions.put("serializer.type", "ALL");
       conventions.put("stream_metrics.active", TRUE);
       conventions.put("stringfilter.active", FALSE);
       conventions.put("stringfilter.count", "0");
       conventions.put("stringfilter.pagelist.count", "0");
       conventions.put("stringfilter.pagelist.meaning", "EXCLUDE");
       conventions.put("thread.state.sampler.enabled", TRUE);
       conventions.put("thread.state.logging", TRUE);
       conventions.put("gc.logging", TRUE);
       conventions.put("transaction.sub.limit", "100");
       conventions.put("transaction.sub.flavor.limit", "30");
       conventions.put("transaction.jdbc.sub.flavor.limit", "30");
       conventions.put("transit.sub_storage_method", "SLOWEST");
       conventions.put("transit.jdbc.sub_storage_method", "SLOWEST");
       conventions.put("transaction.history.limit", "100");
       conventions.put("transaction.history.slow.limit", "30");
       conventions.put("transaction.history.slow.threshold", "8");
       conventions.put("user.0", "Administrator,administrator,D41D8CD98F00B204E9800998ECF8427E");
       conventions.put("user.1", "Manager,instanceadministrator,D41D8CD98F00B204E9800998ECF8427E");
       conventions.put("user.2", "Observer,observer,D41D8CD98F00B204E9800998ECF8427E");
       conventions.put("uem_active", TRUE);
       conventions.put("uem.end_point", ".cfm");
       conventions.put("version", "7");
       conventions.put("vm.heapdumponoutofmemoryerror", FALSE);
       // Uses instanceRoot, which the constructor sets before calling this method.
       conventions.put("vm.heapdumppath", this.instanceRoot);
       conventions.put("fr-guard.requestqueue.delay", "200");
       conventions.put("threads.deadlock.highlighting", TRUE);
       conventions.put("instance.manager.api.enabled", TRUE);
       conventions.put("org.osgi.service.http.port.secure", NO_PORT);
       conventions.put("org.apache.felix.http.host", instanceInfo.get("instance.address") == null ? "0.0.0.0" : instanceInfo.get("instance.address"));
       // This stores null when instance.port is absent; getConvention then returns null and
       // getAsProperties leaves the key out with a debug message.
       conventions.put("org.osgi.service.http.port", instanceInfo.get("instance.port"));
       conventions.put("org.apache.felix.http.enable", TRUE);
       conventions.put("org.apache.felix.https.enable", FALSE);
       conventions.put("org.apache.felix.https.keystore", "");
       conventions.put("org.apache.felix.https.keystore.password", "");
       conventions.put("org.apache.felix.https.keystore.key.password", "");
       conventions.put("org.apache.felix.https.truststore", "");
       conventions.put("org.apache.felix.https.truststore.password", "");
       conventions.put("org.apache.felix.https.sni.certrequired", FALSE);
       conventions.put("org.apache.felix.https.sni.hostcheck", TRUE);
       conventions.put("org.apache.felix.https.sts.maxage", "-1");
       conventions.put("org.apache.felix.https.sts.includesubdomains", FALSE);
       conventions.put("session.tracking.active", TRUE);
       conventions.put("session.tracking.perapp", TRUE);
       conventions.put("session.tracking.apps", "[]");
       conventions.put("guard.qp.untracked", TRUE);
       conventions.put("mongo.obfuscation", FALSE);
       conventions.put("request.statuscode.exclusions", "");
       conventions.put("request.statuscode.inclusions", "500-599");
       conventions.put("transaction.exception.exclusions", "coldfusion.runtime.AbortException");
       conventions.put("transaction.unwrap.exceptions", "org.apache.jasper.JasperException,java.lang.reflect.InvocationTargetException");
       conventions.put("transaction.lucee.error.trace.enabled",FALSE);
       conventions.put("fr.hc.max.app.limit", "1000");
       conventions.put("fr.hc.max.ex.limit", "250");
       conventions.put("fr.hc.max.fw.limit", "250");
       conventions.put("fr.hc.max.ds.limit", "500");
       conventions.put("request.customtransaction.option","Disabled");
       conventions.put("request.customtransaction.name","");
       conventions.put("request.customtransaction.ses.url","");
       conventions.put("request.customtransaction.ses.offset","1");
       conventions.put("request.xframeopts.hosted", "Disabled");
       conventions.put("request.xframeopts.frui", "Disabled");
       conventions.put("request.jsondata.enabled", TRUE);
       conventions.put("request.jsondata.limit", "1024");
       conventions.put("request.jsondata.smileenabled", TRUE);
       conventions.put("request.jsondata.smilelimit", "2048");
       conventions.put("transaction.tracking.cpu.byte", "top");
       conventions.put("transaction.tracking.cpu.time", "top");
       conventions.put("transaction.tracking.memory", "top");

       conventions.put("request.cloud.cardobfuscation", FALSE);

       conventions.put("fim.provider", "role");
       conventions.put("fim.ldap.usernamelabel", "Username");
       conventions.put("fim.ldap.passwordlabel", "Password");
       conventions.put("fim.ldap.port", "389");
       conventions.put("fim.ldap.ssl", FALSE);
       conventions.put("fim.ldap.port.fallback", "389");
       conventions.put("fim.ldap.ssl.fallback", FALSE);

       // Set up methods
       try {
           // Each reflective group has its own try block, so a name missing from one group stops
           // only the remaining puts of that group.
           conventions.put("request.obfuscate.parameters", getClass().getDeclaredMethod("getObfuscationEnable"));
           conventions.put("request.obfuscate.ip", getClass().getDeclaredMethod("getObfuscationIPEnable"));
           conventions.put("request.obfuscate.variable", getClass().getDeclaredMethod("getObfuscationParam"));
           conventions.put("request.obfuscate.file", getClass().getDeclaredMethod("getObfuscationFile"));
           conventions.put("crashprotection.logger.json.active", getClass().getDeclaredMethod("getCrashProtectionCloudLogEnabledState"));
       } catch (NoSuchMethodException nsme) {
           nsme.printStackTrace();
       }

       // Set up methods
       try {
           Object external = instanceInfo.get("external");
           // Enable 'j2ee.active' if we are detected to be an external instance, or no detection has occurred
           this.conventions.put("j2ee.active", (external == null || "true".equals(external)) ? TRUE : FALSE);
           this.conventions.put("name", this.getClass().getDeclaredMethod("getName"));
           this.conventions.put("html_path", this.getClass().getDeclaredMethod("getHTMLPath"));
           this.conventions.put("serializer.path", this.getClass().getDeclaredMethod("getSerializerDir"));
           this.conventions.put("fac.archive.root", this.getClass().getDeclaredMethod("getArchivePath"));
           this.conventions.put("logpath", this.getClass().getDeclaredMethod("getLogPath"));
           this.conventions.put("logdir", this.getClass().getDeclaredMethod("getLogDirectory"));
           this.conventions.put("instance_location", this.getClass().getDeclaredMethod("getInstanceRoot"));
           this.conventions.put("fram.enable", this.getClass().getDeclaredMethod("getFramEnabled"));
           this.conventions.put("enterprise.monitor", this.getClass().getDeclaredMethod("getEnterpriseMonitor"));
           this.conventions.put("secret", this.getClass().getDeclaredMethod("getSecret"));
           this.conventions.put("instance.enterprise.url", this.getClass().getDeclaredMethod("getInstanceEnterpriseUrl"));
           this.conventions.put("email.instance.url", this.getClass().getDeclaredMethod("getInstanceUrlForEmail"));

           // static user conventions
           String homeURL = getHomeURL();
           // Fields are role, account name and password hash, plus a fourth ",?p=" field when
           // frhomepage is set.
           this.conventions.put("user.0", "Administrator,administrator," + this.getAdminPasswordHash() + homeURL);
           this.conventions.put("user.1", "Manager,instanceadministrator," + this.getManagerPasswordHash() + homeURL);
           this.conventions.put("user.2", "Observer,observer," + this.getObserverPasswordHash() + homeURL);

           this.conventions.put("client.origin", "java");

           this.conventions.put("fr.gcs.client.endpoint", this.getClass().getDeclaredMethod("getGCSEndpoint"));
           this.conventions.put("fr.gcs.client.obfuscate.data", this.getClass().getDeclaredMethod("getGCSObfuscate"));
           this.conventions.put("fr.gcs.client.decompile", this.getClass().getDeclaredMethod("getGCSDecompile"));
           this.conventions.put("fr.gcs.client.enabled", this.getClass().getDeclaredMethod("getGCSEnabled"));
           this.conventions.put("fr.gcs.datapack.maxsubs", this.getClass().getDeclaredMethod("getGCSMaxSubsPerPack"));
           this.conventions.put("logging.capture.std.streams", this.getClass().getDeclaredMethod("getLoggingCaptureStdStreams"));
           this.conventions.put("logging.capture.exceptions", this.getClass().getDeclaredMethod("getLoggingCaptureExceptions"));
           this.conventions.put("ed.ds.enable", this.getClass().getDeclaredMethod("getEDDSEnabled"));
           this.conventions.put("ed.ds.listen", this.getClass().getDeclaredMethod("getEDDSListen"));
           this.conventions.put("ed.ds.target", this.getClass().getDeclaredMethod("getEDDSTarget"));
           this.conventions.put("ed.ds.groups", this.getClass().getDeclaredMethod("getEDDSGroups"));
       } catch (NoSuchMethodException nsme) {
           nsme.printStackTrace();
       }

       try {
           this.conventions.put("cloud.group", this.getClass().getDeclaredMethod("getCloudGroup"));
       } catch (NoSuchMethodException nsme) {
           nsme.printStackTrace();
       }

       try {
           this.conventions.put("fr.http.proxyHost", this.getClass().getDeclaredMethod("getProxyHost"));
           this.conventions.put("fr.http.proxyPort", this.getClass().getDeclaredMethod("getProxyPort"));
           this.conventions.put("fr.http.proxy.enabled", this.getClass().getDeclaredMethod("getProxyEnabled"));

           // should we use the proxy for ED
           this.conventions.put("fr.http.proxy.enabled.ed", this.getClass().getDeclaredMethod("getProxyEnabledED"));
           // should we use the proxy for FA
           this.conventions.put("fr.http.proxy.enabled.fa", this.getClass().getDeclaredMethod("getProxyEnabledFA"));

           this.conventions.put("fr.http.proxyUser", this.getClass().getDeclaredMethod("getProxyUsername"));
           this.conventions.put("fr.http.proxyPassword", this.getClass().getDeclaredMethod("getProxyPassword"));
           this.conventions.put("fr.http.proxyAuthType", this.getClass().getDeclaredMethod("getProxyAuthType"));
       } catch (NoSuchMethodException nsme) {
           nsme.printStackTrace();
       }

       try {
           this.conventions.put("application.name", this.getClass().getDeclaredMethod("getApplicationName"));
           this.conventions.put("application.auto_naming", this.getClass().getDeclaredMethod("getAutoApplicationNaming"));
           this.conventions.put("transaction.name", this.getClass().getDeclaredMethod("getTransactionName"));
           this.conventions.put("transaction.auto_naming", this.getClass().getDeclaredMethod("getAutoTransactionNaming"));
       } catch (NoSuchMethodException nsme) {
           nsme.printStackTrace();
       }

       // observability
       try {
           this.conventions.put("observability.trace.sampling.ratio", this.getClass().getDeclaredMethod("getTracingSamplingRatio"));
           this.conventions.put("observability.trace.propagation.messaging.type", this.getClass().getDeclaredMethod("getTracingMessagingPropagationType"));
       } catch (NoSuchMethodException nsme) {
           nsme.printStackTrace();
       }
    }

    /**
     * Detects whether we are running in ColdFusion, unless fr.skipCFFixup is set.
     *
     * @return {@code "true"} if ColdFusion was detected, otherwise {@code "false"}.
     */
    private String isColdFusion() {
        // Detection needs coldfusion.libPath to be set and fr.skipCFFixup to be unset; any
        // Throwable, such as a security manager refusing property access, is treated as not
        // detected.
        try {
            if(System.getProperty("fr.skipCFFixup") == null) {
                if(System.getProperty("coldfusion.libPath") != null) {
                    return TRUE;
                }
            }
            return FALSE;
        } catch(Throwable t) {
            // just in case
            return FALSE;
        }
    }
    /**
     * Compares ignoring case, whereas getEnterpriseMonitor and getFramEnabled compare with equals.
     */
    private boolean isFram() {
        return getName().equalsIgnoreCase("FRAM");
    }

    /**
     * Looks for the bundle with the given symbolic name in the framework and returns its version
     * text; "N/A" comes back when there is no bundle context or no such bundle.
     */
    private String getFullVersion() {

        if (this.bundleContext == null) {
            return "N/A";
        }
        Bundle[] bundles = this.bundleContext.getBundles();
        Bundle core = null;
        for (Bundle bundle : bundles) {
            if (bundle.getSymbolicName().equals("fusionreactor-legacy")) {
                core = bundle;
                break;
            }
        }
        if (core == null) {
            return "N/A";
        }
        Version version = core.getVersion();
        return version.toString();
    }

    /**
     * Returns a File for the given path; no field is changed.
     */
    private File setInstanceRoot(String fileLoc) {
        return new File(fileLoc);
    }

    /* The following methods either return the value of a convention directly,
     * or are stored as Method objects and invoked by reflection, so that
     * dynamic conventions are computed each time they are looked up.
     */

    @Override
    public Object getConvention(String key) {
        // Method values are resolved again by name on the runtime class and invoked on this
        // object. Private methods can be invoked because the call is made from within this class.
        // If reflection throws, the stack trace is printed and null is returned, as for an unknown
        // key.
        Object convention = null;

        // A key that is not in the map leaves convention null, which is returned as is.
        if (this.conventions.containsKey(key))
            convention = this.conventions.get(key);

        // dynamic conventions are stored as Method objects and invoked here
        if (convention instanceof Method) {
            try {
                String name = ((Method) convention).getName();
                // Only the stored Method's name is used; the method is looked up again with
                // getDeclaredMethod on the runtime class. For example "logpath" invokes getLogPath
                // and returns logdir plus separator plus timestamp, while "hostname" returns its
                // stored string.
                Method method = getClass().getDeclaredMethod(name);
                return method.invoke(this);
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            convention = null;
        }

        return convention;
    }

    /**
     * Returns the union of convention keys and caller keys, with duplicates merged and in no
     * particular order because it comes from a HashSet. The array is presized to the convention
     * count; toArray allocates a larger one when caller-only keys are added.
     */
    public String[] getFullKeySet(Properties nonDefaultProps) {
        Set<String> defaultKeys = new HashSet<String>();
        // convetions (default)
        defaultKeys.addAll(this.conventions.keySet());
        // all props file props
        Set<Object> nonDefaultKeys = new HashSet<Object>();
        nonDefaultKeys.addAll(nonDefaultProps.keySet());

        for (Object o : nonDefaultKeys) {
            // Properties keys are Objects, so toString is applied before comparing with the String
            // keys of the map.
            String key = o.toString();
            if (!this.conventions.containsKey(key))
                defaultKeys.add(key);
        }

        return defaultKeys.toArray(new String[this.conventions.keySet().size()]);
    }

    /* Returns a Properties instance that is a compilation of the
     * conventions passed in, and the default conventions.
     */
    public Properties getAsProperties(Properties nonDefaultProps) {
        // Caller values are copied first, so they take precedence. Conventions fill only the keys
        // still absent, and dynamic ones are evaluated at this moment. Null results are skipped
        // because Properties, a Hashtable, rejects null values. For example, a caller value
        // logging.level=DEBUG is kept, while an absent "logfile" becomes "reactor.log".
        Properties props = new Properties();
        props.putAll(nonDefaultProps);
        for (String key : this.conventions.keySet()) {
            if (!props.containsKey(key)) {
                Object convention = this.getConvention(key);
                if (convention != null) {
                    props.put(key, convention);
                } else {
                    this.debug("Convention unavailable for key: " + key);
                }
            }
        }

        return props;
    }

    /**
     * Computes the same union as getFullKeySet but returns an iterator over a new set, so removing
     * through it does not touch the store.
     */
    public Iterator getFullKeyIterator(Properties nonDefaultProps) {
        Set<String> defaultKeys = new HashSet<String>();
        defaultKeys.addAll(this.conventions.keySet());
        Set<Object> nonDefaultKeys = new HashSet<Object>();
        nonDefaultKeys.addAll(nonDefaultProps.keySet());

        for (Object o : nonDefaultKeys) {
            String key = o.toString();
            if (!this.conventions.containsKey(key))
                defaultKeys.add(key);
        }

        return defaultKeys.iterator();
    }

    /**
     * Checks only the default keys; a key known only from caller properties gives false.
     */
    public boolean containsKey(String key) {
        return this.conventions.containsKey(key);
    }

    private String getInstanceEnterpriseUrl() {

        // Accepts decimal port numbers from 0 to 65535, with optional leading zeros; "08080" and
        // "0" match, "65536" does not.
        String portPattern = "^0*(?:6553[0-5]|655[0-2][0-9]|65[0-4][0-9]{2}|6[0-4][0-9]{3}|[1-5][0-9]{4}|[1-9][0-9]{1,3}|[0-9])$";
        Pattern compile = Pattern.compile(portPattern);
        String frregisterhostname = System.getProperty("frregisterhostname");

        // Starts from email.hostname as currently configured, which may be a user value or the
        // default resolved by resolveInstanceHostName.
        String address = configuration.getStringValue("email.hostname");
        String port = NO_PORT;

        // frregisterhostname is split on ":" and each piece that matches the port pattern becomes
        // the port; any other piece becomes the address, so the last non-port piece wins.
        // "myhost:9000" gives address "myhost" and port "9000", while "9000" alone changes only
        // the port, and an all-digit hostname would also be taken as a port.
        if (frregisterhostname != null) {
            debug("frregisterhostname set: " + frregisterhostname);
            String[] split = frregisterhostname.split(":");
            for (String str : split) {
                if (compile.matcher(str).matches()) {
                    debug("frregisterhostname port match: " + str);
                    port = str;
                } else {
                    debug("frregisterhostname assuming address: " + str);
                    address = str;
                }
            }
        }

        // The literal "{AWS}" is replaced by the body fetched from the instance metadata
        // public-ipv4 address. If the URL cannot be built, the request throws or the status is not
        // 200, address keeps the text "{AWS}".
        if (address.equals("{AWS}")) {
            String url = System.getProperty("fr.aws.metadata.url", "http://169.254.169.254/latest/meta-data/public-ipv4");
            debug("frregisterhostname is set as {AWS} attempting aws fetch...");
            debug("using meta-data fetch: " + url);

            IHttpRequestBuilder builder = null;
            try {
                builder = this.httpFetcherService.builder(url);
            } catch (MalformedURLException e) {
                this.error("Cannot build url", e);
            }
            if (builder != null) {
                IHttpRequest request = builder.build();

                try {
                    IHttpResponse response = this.httpFetcherService.execute(request);
                    if (response.statusCode() != 200) {
                        this.error("Could not get AWS Hostname: " + response.statusCode());
                    } else {
                        // The response body is used unmodified as the address.
                        address = response.entityToString();
                    }
                } catch (HttpException e) {
                    this.error("Error getting AWS hostname", e);
                } catch (IOException e) {
                    this.error("Error getting AWS hostname", e);
                }
            }
        }

        String j2ee = configuration.getStringValue("j2ee.path");
        String suffix = configuration.getStringValue("j2ee.command_suffix");
        // Only a suffix starting with "." changes the path: j2ee.path "/fr/" with suffix ".cfm"
        // becomes "/fr.cfm/". The default suffix "StartsWith" leaves the path as configured.
        if (suffix.startsWith(".")) {
            if (j2ee.endsWith("/")) {
                j2ee = j2ee.substring(0, j2ee.length() - 1);
            }
            j2ee = j2ee + suffix + "/";
        }
        String completeURL = "http://" +
                address + ((NO_PORT.equals(port)) ? "" : ":" + port)
                + j2ee;

        debug("using complete URL: " + completeURL);
        return completeURL;

    }

    /**
     * Messages are silently dropped while no LogService is registered.
     */
    private void debug(String s) {
        LogService l = getLogger();
        if (l == null) {
            return;
        }
        l.log(LogService.LOG_DEBUG, s);
    }

    private void error(String s) {
        this.error(s, null);
    }

    private void error(String s, Throwable t) {
        LogService l = getLogger();
        if (l == null) {
            return;
        }
        l.log(LogService.LOG_ERROR, s, t);
    }

    /**
     * The first LogService found is cached; while none is registered, the lookup is repeated on
     * every call.
     */
    private LogService getLogger() {
        if (logger == null) {
            ServiceReference serviceReference = this.bundleContext.getServiceReference(LogService.class.getName());
            if (serviceReference != null) {
                logger = (LogService) this.bundleContext.getService(serviceReference);
            }
        }
        return logger;
    }

    private String getInstanceUrlForEmail() {
        String address = configuration.getStringValue("email.hostname");
        String port = this.getPort();
        String j2ee = configuration.getStringValue("j2ee.path");
        String completeURL = "http://" +
                address + ((NO_PORT.equals(port)) ? "" : ":" + port)
                + j2ee;
        return completeURL;
    }

    private String getName() {
        // instanceName wins when present; otherwise the last segment of instanceRoot is used. For
        // example, root "/opt/inst/tomcat1" gives "tomcat1", and a root without a separator is
        // returned whole because lastIndexOf returns -1 and the substring starts at 0.
        if (this.instanceInfo.containsKey("instanceName")) {
            return (String) this.instanceInfo.get("instanceName");
        } else {
            return this.instanceRoot.substring(this.instanceRoot.lastIndexOf(File.separatorChar) + 1);
        }
    }

    private String getInstanceRoot() {
        return this.instanceRoot;
    }

    private String getHTMLPath() {
        return this.instanceRoot + File.separatorChar + "html";
    }

    private String getArchivePath() {
        return this.instanceRoot + File.separatorChar + "archive";
    }

    private String getLogPath() {
        // Reads logdir through the configuration, so a user-set logdir is honoured; with the
        // default from getLogDirectory and root "/opt/i1", the result is "/opt/i1/log/" followed
        // by the timestamp.
        return configuration.getStringValue("logdir") + File.separatorChar + this.timestamp;
    }

    private String getLogDirectory() {
        return this.instanceRoot + File.separatorChar + "log";
    }

    private String getSerializerDir() {
        return this.instanceRoot + File.separatorChar + "serializer";
    }

    private String getSecret() {
        return this.secret;
    }

    @SuppressWarnings("unused")
	private String addToEnterprise() {
        if (this.instanceInfo.containsKey("registerWith")) {
            return TRUE;
        } else {
            return FALSE;
        }
    }

    /**
     * registerWith is expected to hold a Map of Strings with enterprise.address and
     * enterprise.port; an entry missing from that map ends up as the text "null" in the URL.
     */
    @SuppressWarnings("unused")
	private String getEnterpriseUrl() {
        String ip;
        String port;
        if (this.instanceInfo.containsKey("registerWith")) {
            @SuppressWarnings("unchecked")
            Map<String, String> entAddress = (Map<String, String>) this.instanceInfo.get("registerWith");
            ip = entAddress.get("enterprise.address");
            port = entAddress.get("enterprise.port");
        } else {
            ip = "127.0.0.1";
            port = "8087";
        }

        return "http://" + ip + ":" + port + "/fusionreactor/reactor.json";
    }

    @SuppressWarnings("unused")
	private String getWebserverAll() {
        if (this.instanceInfo.containsKey("instance.address")) {
            return TRUE;
        } else {
            return FALSE;
        }
    }

    @SuppressWarnings("unused")
	private String getPort() {
        // The stored value is cast to String, so a non-String instance.port would throw
        // ClassCastException here.
        if (this.instanceInfo.containsKey("instance.port")) {
            return (String) this.instanceInfo.get("instance.port");
        }
        return NO_PORT;
    }

    /**
     * Tries to bind a ServerSocket on each port in turn and releases it at once, so the returned
     * port is free only at the moment of the check. If 8088 is busy and 8089 is free, it returns
     * "8089" after one recursive call.
     */
    private String getNextAvailablePort(int port) {
        try {
            ServerSocket s = new ServerSocket(port);
            s.close();
        } catch (IOException e) {
            port += 1;
            return getNextAvailablePort(port);
        }
        return String.valueOf(port);
    }

    @SuppressWarnings("unused")
	private String getEnterpriseMonitor() {
        // if a FRAM instance then monitor the enterprise repository (true/false)
        if (getName().equals("FRAM"))
            return TRUE;
        return FALSE;
    }

    @SuppressWarnings("unused")
	private String getFramEnabled() {
        // if a FRAM instance then use FRAM features (true/false)
        if (getName().equals("FRAM"))
            return TRUE;
        return FALSE;
    }

    public String getTimeStamp() {
        return this.timestamp;
    }

    /**
     * Sets the time stamp for this instance.
     *
     * @param ts The new time stamp
     */
    @Override
    public void setTimeStamp(String ts) {
        // Because "logpath" is a dynamic convention, the new value appears in the log path on the
        // next lookup.
        timestamp = ts;
    }

    /* returns the Admin Convention password as a hashed string
     * by processing the known admin password value.
     * Defaults to the hash of an empty password.
     */
    public String getAdminPasswordHash() {
        // When the property is set, Encoder.generatePBKDF2Password produces the stored hash; the
        // property is read only while the user conventions are built in the constructor.
        if (System.getProperty("fradminpassword") != null) {
            return Encoder.generatePBKDF2Password(System.getProperty("fradminpassword"));
        }
        return "D41D8CD98F00B204E9800998ECF8427E";
    }

    public String getManagerPasswordHash() {
        // Same rule as the admin hash, driven by frmanagerpassword.
        if (System.getProperty("frmanagerpassword") != null) {
            return Encoder.generatePBKDF2Password(System.getProperty("frmanagerpassword"));
        }
        return "D41D8CD98F00B204E9800998ECF8427E";
    }

    public String getObserverPasswordHash() {
        // Same rule as the admin hash, driven by frobserverpassword.
        if (System.getProperty("frobserverpassword") != null) {
            return Encoder.generatePBKDF2Password(System.getProperty("frobserverpassword"));
        }
        return "D41D8CD98F00B204E9800998ECF8427E";
    }

    public String getHomeURL() {
        // With frhomepage set to "dashboard" this returns ",?p=dashboard", which becomes an extra
        // comma-separated field at the end of each user entry.
        if (System.getProperty("frhomepage") != null) {
            return ",?p=" + System.getProperty("frhomepage");
        }
        return "";
    }

    /**
     * Writes the canonical local host name, which may need a DNS lookup, into the map from a
     * separate thread, and waits up to frhostnametimeout milliseconds (default 2000). If the wait
     * ends first, the thread may still store its result later, which the synchronized map allows.
     * A non-numeric timeout makes new Long throw before join is reached, so there is no wait at
     * all while the thread keeps running.
     */
    private void resolveInstanceHostName() {

        Runnable getHostTask = new Runnable() {
            @Override
            public void run() {
                try {
                    conventions.put("email.hostname", InetAddress.getLocalHost().getCanonicalHostName());
                } catch (UnknownHostException e) {
                    // Do nothing, its just a thread
                }
            }
        };

        Thread t = new Thread(getHostTask);
        t.start();

        try {
            t.join(new Long(System.getProperty("frhostnametimeout", "2000")));
        } catch (NumberFormatException e) {
            // Do nothing
        } catch (InterruptedException e) {
            // Do nothing
        }
    }

    /**
     * Like the other property getters below, it is read again on each lookup, so changing the
     * system property after construction takes effect on the next getConvention call.
     */
    public String getApplicationName() {
        return System.getProperty("fr.application.name", "MyApplication");
    }

    public String getCloudGroup() {
        String cg = null;
        String cloudGroupProperty = System.getProperty("fr.cloud.group");
        if (cloudGroupProperty != null) {
            // Takes the first non-empty comma-separated element: ",,grpA,grpB" gives "grpA".
            // Spaces are kept as they are, and with the property unset or only commas the result
            // is null, so getAsProperties leaves the key out.
            for (String cloudGroup : cloudGroupProperty.split(",")) {
                if (!cloudGroup.isEmpty()) {
                    cg = cloudGroup;
                    break;
                }
            }
        }
        return cg;
    }

    /**
     * The proxy getters each read their own system property on lookup, with defaults of empty host
     * and credentials, port "1080", auth type "None" and all enable flags "false".
     */
    public String getProxyHost() {
        return System.getProperty("fr.http.proxyHost", "");
    }

    public String getProxyEnabled() {
        return System.getProperty("fr.http.proxy.enabled", "false");
    }

    public String getProxyEnabledED() {
        return System.getProperty("fr.http.proxy.enabled.ed", "false");
    }

    public String getProxyEnabledFA() {
        return System.getProperty("fr.http.proxy.enabled.fa", "false");
    }

    public String getProxyPort() {
        return System.getProperty("fr.http.proxyPort", "1080");
    }

    public String getProxyUsername() {
        return System.getProperty("fr.http.proxyUser", "");
    }

    public String getProxyPassword() {
        return System.getProperty("fr.http.proxyPassword", "");
    }

    public String getProxyAuthType() {
        return System.getProperty("fr.http.proxyAuthType", "None");
    }

    public String getAutoApplicationNaming() {
        return System.getProperty("fr.application.auto_naming", TRUE);
    }

    public String getTransactionName() {
        return System.getProperty("fr.transaction.name", "Ungrouped");
    }

    public String getAutoTransactionNaming() {
        return System.getProperty("fr.transaction.auto_naming", TRUE);
    }

    public String getGCSEndpoint() {

        // An explicit endpoint property is returned as given, without checks.
        String gcsProp = System.getProperty("fr.gcs.client.endpoint");
        if (gcsProp != null) {
            // we have an explicit endpoint.. use that!
            return gcsProp;
        }

        try {
            String cloudEndpoint = System.getProperty("fr.cloud.endpoint", "https://api.cloud.example");
            URL cloudURL = new URL(cloudEndpoint);
            // Only the host of the cloud endpoint is kept; its scheme, port and path are replaced
            // by wss, port 443 and the fixed path.
            return String.format("wss://%s:443/cc-go/upgrade", cloudURL.getHost());
        } catch (MalformedURLException e) {
            System.err.println("ERROR FusionReactor Config: Could not obtain cloud endpoint ws host: " + e.getMessage());
        }
        // Reached only when fr.cloud.endpoint is not a valid URL.
        return "wss://api.cloud.example:443/cc-go/upgrade";
    }

    public String getGCSEnabled() {
        return System.getProperty("fr.gcs.client.enabled", TRUE);
    }

    public String getGCSMaxSubsPerPack() {
        return System.getProperty("fr.gcs.datapack.maxsubs", "500");
    }

    public String getGCSObfuscate() {
        return System.getProperty("fr.gcs.client.obfuscate.data", TRUE);
    }

    public String getGCSDecompile() {
        return System.getProperty("fr.gcs.client.decompile", TRUE);
    }

    /**
     * Gets the System property for obfuscation.
     *
     * @return The System property.
     */
    public String getObfuscationEnable() {
        return System.getProperty("fr.request.obfuscate.parameters", FALSE);
    }

    /**
     * Gets the System property for IP obfuscation.
     *
     * @return The System property.
     */
    public String getObfuscationIPEnable() {
        return System.getProperty("fr.request.obfuscate.ip", FALSE);
    }

    /**
     * Gets the System property for obfuscation parameters.
     *
     * @return The System property.
     */
    public String getObfuscationParam() {
        return System.getProperty("fr.request.obfuscate.variable", "");
    }

    /**
     * Gets the System property for obfuscation files.
     *
     * @return The System property.
     */
    public String getObfuscationFile() {
        return System.getProperty("fr.request.obfuscate.file", "");
    }

    /**
     * Should fr capture the standard streams of the JVM.
     *
     * If not set this is on by default.
     *
     * @return The System property.
     */
    public String getLoggingCaptureStdStreams() {
        return System.getProperty("fr.logging.capture.std.streams", TRUE);
    }

    /**
     * Should the logging capture exceptions automatically
     *
     * If not set this is off by default for ColdFusion instances and on for everything else
     *
     * @return The System property.
     */
    public String getLoggingCaptureExceptions() {
        // isColdFusion is evaluated again on each lookup; the property overrides the default
        // either way, and only the default changes with detection.
        if (!isColdFusion().equals(TRUE)) {
            // not cold fusion so we default to true
            return System.getProperty("fr.observability.log.exceptions.enable", TRUE);

        } else {
            // cold fusion should default to false.
            return System.getProperty("fr.observability.log.exceptions.enable", FALSE);
        }
    }

    /**
     * The target URL(s) for the enterprise push.
     *
     * @return The system property.
     */
    public String getEDDSTarget() {
        // There is no default, so an unset property gives null and getAsProperties omits
        // "ed.ds.target"; the same holds for the groups and listen getters.
        return System.getProperty("fr.ed.ds.target");
    }

    /**
     * The Service group that the server should report to.
     *
     * @return The system property
     */
    public String getEDDSGroups() {
        return System.getProperty("fr.ed.ds.groups");
    }

    /**
     * Is the enterprise push tracker enabled
     *
     * @return The system property.
     */
    public String getEDDSEnabled() {
        // disabled by default
        return System.getProperty("fr.ed.ds.enable", FALSE);
    }

    /**
     * Is the enterprise push tracker active
     *
     * @return The system property.
     */
    public String getEDDSListen() {
        return System.getProperty("fr.ed.ds.listen");
    }

    /**
     * A constant, yet registered as a Method convention like the property-backed getters.
     */
    public String getTracingSamplingRatio() {
        // by default 5% of traces are sampled
        return "0.05";
    }

    public String getTracingMessagingPropagationType() {
        return "none";
    }

    public String getCrashProtectionCloudLogEnabledState(){

        // Capture is on unless the system property says otherwise, and it is read again on every
        // lookup.
        return System.getProperty("fr.crashprotection.logger.json.active", TRUE);

    }
}
