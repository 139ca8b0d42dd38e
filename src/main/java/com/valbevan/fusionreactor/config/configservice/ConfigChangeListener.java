/*
 * Uploads the agent's configuration properties to a cloud ingest endpoint, debounced so that
 * bursts of changes lead to one upload. On activation the component registers itself as an OSGi
 * event handler for three topics and starts a recurring scheduler task. Change events push the
 * shared volatile deadline sendAt forward by CONFIG_UPLOAD_DELAY. Each scheduler tick checks
 * whether that deadline has passed, and if so it serializes the filtered properties to gzipped
 * Smile and POSTs them with basic auth. A force-upload event skips both the deadline and any
 * Retry-After embargo that an earlier response set.
 */
package com.valbevan.fusionreactor.config.configservice;

import com.valbevan.fusionreactor.capi.http.HttpException;
import com.valbevan.fusionreactor.capi.http.IHttpFetcherService;
import com.valbevan.fusionreactor.capi.http.IHttpRequest;
import com.valbevan.fusionreactor.capi.http.IHttpRequestBuilder;
import com.valbevan.fusionreactor.capi.http.IHttpResponse;
import com.valbevan.fusionreactor.capi.log.IFusionLoggerService;
import com.valbevan.fusionreactor.config.osgi.IConfiguration;
import com.valbevan.fusionreactor.osgi.IJsonSerializer;
import com.valbevan.fusionreactor.osgi.SerializationException;
import com.valbevan.fusionreactor.osgi.configuration.ILicenseAccess;
import com.valbevan.fusionreactor.osgi.configuration.IUsageData;
import com.valbevan.fusionreactor.plugin.toolkit.thread.IScheduledTask;
import com.valbevan.fusionreactor.plugin.toolkit.thread.IScheduler;
import com.valbevan.fusionreactor.toolkit.FileUtils;
import com.valbevan.fusionreactor.toolkit.JSonPrettyStringWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;

import org.apache.felix.scr.annotations.Activate;
import org.apache.felix.scr.annotations.Component;
import org.apache.felix.scr.annotations.ConfigurationPolicy;
import org.apache.felix.scr.annotations.Deactivate;
import org.apache.felix.scr.annotations.Reference;
import org.apache.felix.scr.annotations.ReferenceCardinality;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;

/**
 * Listens for configuration change and sends the current configuration to the cloud.
 */
@Component(
  immediate = true,
  policy = ConfigurationPolicy.IGNORE
)
public class ConfigChangeListener implements EventHandler {

  /**
   * Base endpoint: the config-specific system property wins, then the general cloud endpoint
   * property, then the built-in default.
   */
  private static final String URL = System.getProperty("fr.cloud.config.endpoint",
      System.getProperty("fr.cloud.endpoint", "https://api.fusionreactor.io"));
  /**
   * When the system property is true, each upload also prints its payload as pretty JSON to
   * standard output.
   */
  private static final boolean DUMP_JSON = Boolean.getBoolean("fr.cloud.config.dump.json");
  private static final String RFC1123_PATTERN = "EEE, dd MMM yyyyy HH:mm:ss z";
  private static final SimpleDateFormat RFC1123 =
    new SimpleDateFormat(RFC1123_PATTERN, Locale.ENGLISH);
  /**
   * Debounce window in milliseconds, since it is added to System.currentTimeMillis(); the default
   * of 300000 is five minutes after the last change.
   */
  private static final long CONFIG_UPLOAD_DELAY = Long
    .parseLong(System.getProperty("fr.cloud.config.delay", "300000"));

  private static final String LOG_NAME = "reactor";
  /**
   * Exact property keys that are stripped from the payload; only the key "secret" is listed.
   */
  private static final Set<String> BLACKLIST;

  static {
    final Set<String> strings = new HashSet<>();
    strings.add("secret");
    BLACKLIST = Collections.unmodifiableSet(strings);
  }

  @Reference(cardinality = ReferenceCardinality.MANDATORY_UNARY)
  protected IConfiguration configuration;
  @Reference(cardinality = ReferenceCardinality.MANDATORY_UNARY)
  protected IJsonSerializer jsonSerializer;
  @Reference(cardinality = ReferenceCardinality.MANDATORY_UNARY)
  protected IHttpFetcherService httpFetcherService;
  @Reference(cardinality = ReferenceCardinality.MANDATORY_UNARY)
  protected ILicenseAccess licenseAccess;
  @Reference(cardinality = ReferenceCardinality.MANDATORY_UNARY)
  protected IFusionLoggerService logService;
  @Reference(cardinality = ReferenceCardinality.MANDATORY_UNARY)
  protected IUsageData usageData;
  @Reference(cardinality = ReferenceCardinality.MANDATORY_UNARY)
  protected IScheduler scheduler;

  private ServiceRegistration configChangeService = null;

  protected volatile long sendAt = -1;
  private IScheduledTask task;
  private long embargoTime;

  @Activate
  protected void activate(ComponentContext context) {
    // The first topic reschedules the upload, the licence topic reschedules only on an Activate
    // change, and the last topic uploads at once.
    String[] eventTopics = {
      "anyConfigurationChangeEvent",
      "com/valbevan/fusionreactor/odl",
      "com/valbevan/conventions/forceupload"
    };

    Dictionary<String, Object> props = new Hashtable<String, Object>();
    props.put(EventConstants.EVENT_TOPIC, eventTopics);

    configChangeService = context.getBundleContext()
      .registerService(EventHandler.class.getName(), this, props);

    // log the endpoint in use
    log(LOG_NAME, Level.INFO, "Config upload - URL: '" + getUrl("") + "'", null);

    // The task only checks the deadline on each tick, so an upload happens on the first tick after
    // sendAt has passed, not at sendAt itself.
    this.task = scheduler.scheduleWithFixedDelay(new UploadConfigurationTask(), 60000L, 60000L);

    // An upload is always armed at startup, so the configuration is sent once after the delay even
    // if no change event arrives.
    sendAt = System.currentTimeMillis() + CONFIG_UPLOAD_DELAY;
    log(LOG_NAME, Level.FINEST, "Config upload - Scheduled for " + sendAt, null);
  }

  @Deactivate
  protected void deactivate(ComponentContext context) {

    // The task is cancelled before the handler is unregistered; unregister throws
    // IllegalStateException if the registration is already gone, and that is logged here.
    this.task.cancel();

    try {
      if (configChangeService != null) {
        configChangeService.unregister();
      }
    } catch (IllegalStateException e) {
      log(LOG_NAME, Level.SEVERE, "deactivation of component failed", e);
    }
  }


  @Override
  public void handleEvent(Event event) {
    try {
      if (event.getTopic().equals("com/valbevan/fusionreactor/odl")) {
        Object o = event.getProperty("ChangeType");
        // String.valueOf turns a missing property into "null", so only an explicit Activate change
        // type reschedules.
        if ("Activate".equals(String.valueOf(o))) {
          sendAt = System.currentTimeMillis() + CONFIG_UPLOAD_DELAY;
          log(LOG_NAME, Level.FINEST, "Config upload - Scheduled for " + sendAt + " due to license change", null);
        }
      } else if(event.getTopic().equals("com/valbevan/conventions/forceupload")){
        // upload now
        doSend(true);
      } else {
        // Any other subscribed topic counts as a config change; each event resets the deadline, so
        // ten edits a minute apart upload once, five minutes after the last one.
        sendAt = System.currentTimeMillis() + CONFIG_UPLOAD_DELAY;
        log(LOG_NAME, Level.FINEST, "Config upload - Scheduled for " + sendAt + " due to config change", null);
      }
    } catch (Exception e) {
      log(LOG_NAME, Level.WARNING, "Config upload - Failed to handle configuration change even", e);
    }
  }

  void sendConfigToCloud() {
    final IUsageData ud = usageData;
    if(ud == null) return;

    // Only the scheduled path checks the usage-data "config" switch; the force-upload event calls
    // doSend directly and ignores it.
    if (ud.isEnabled("config")) {
      doSend(false);
    } else {
      log(LOG_NAME, Level.FINEST, "Config upload - skipping as usage data for config is disabled.", null);
    }
  }

  void doSend(boolean force) {
    if(!force) {
      // For example, with sendAt at 1000 and the clock at 1000 this returns; the upload proceeds
      // from 1001 on. A value of -1 means nothing is pending.
      if (sendAt == -1 || System.currentTimeMillis() <= sendAt) return;
    }

    log(LOG_NAME, Level.FINEST, "Config upload - preparing to send, more updates will not occur till a license or config change occurs.",
        null);
    // The pending flag is cleared before the embargo and service checks, so an upload skipped here
    // is not retried until another event sets sendAt again.
    sendAt = -1;
    // skip while a Retry-After embargo is still in effect
    if (!force && embargoTime > 0 && embargoTime > System.currentTimeMillis()) return;

    final ILicenseAccess ila = licenseAccess;
    if(ila == null) return;

    final IHttpFetcherService http = httpFetcherService;
    if(http == null) return;

    final IConfiguration config = configuration;
    if(config == null) return;

    String fruid = config.getStringValue("fruid", "Unknown");
    // With manual activation nothing is sent, even though sendAt has already been cleared.
    if (!ila.isManualActivation()) {

      String licenseKey = ila.getLicenseKey();
      if(licenseKey == null){
        log(LOG_NAME, Level.WARNING, "Config upload - Unable to send data, unable to retrieve license key.", null);
        return;
      }

      // The null-or-empty check catches blank values; a missing key returns the "Unknown" default
      // and is still sent.
      if (fruid == null || fruid.isEmpty()) {
        log(LOG_NAME, Level.WARNING, "Config upload - Unable to send data, unable to retrieve fruid.", null);
        return;
      }

      // prepare the data
      try {
        final Map<String, String> toSend = getJsonMap();

        // The payload is the flat string map, encoded as Smile and then gzip-compressed; the
        // headers below declare both encodings.
        final byte[] smile = jsonSerializer.serializeWith(toSend, IJsonSerializer.Type.Smile);

        byte[] compressed = FileUtils.gzipCompress(smile);

        // if a dump of the json is requested, serialize to json and print it
        if (DUMP_JSON) {
          String jsonText = jsonSerializer.serialize(toSend);
          StringWriter writer = new JSonPrettyStringWriter();
          writer.append(jsonText);
          System.out.println(writer.toString());
        }

        // setup request
        IHttpRequestBuilder builder = http.builder(getUrl(getName()));
        // The fruid and licence key act as the basic-auth user name and password.
        builder.withEntity(compressed)
          .enableAuth(IHttpRequestBuilder.Auth.BASIC, fruid, licenseKey)
          .withCompression()
          .withEncoding("gzip")
          .withContentType("application/smile")
          .withMethod(IHttpRequestBuilder.Method.POST);

        if (proxyEnabled()) {
          builder.enableProxy();
        }

        IHttpRequest req = builder.build();

        // send request
        IHttpResponse response = http.execute(req);
        // check status
        if (response.statusCode() == 200) {
          log(LOG_NAME, Level.FINE, "Config upload - Configuration successfully uploaded", null);
        } else {
          log(LOG_NAME, Level.WARNING,
              "Config upload - Failed to uploaded configuration, " +
              "expected 200 but received: " + response.statusCode(), null);
        }
        // Retry-After is read whether or not the status was 200. Only the first value is used: a
        // number is taken as seconds, so "120" gives an embargo of now plus 120000 ms.
        final List<String> retryAfters = response.header("Retry-After");
        if(retryAfters != null && retryAfters.size() > 0) {
          final String retryAfter = retryAfters.get(0);
          try {
            final long retryAfterTime = Long.parseLong(retryAfter);
            embargoTime = System.currentTimeMillis() + (retryAfterTime * 1000);
          } catch (NumberFormatException e) {
            try {
              // A non-numeric value is parsed as an HTTP date using the class-wide formatter; a
              // value that fails both parses clears the embargo.
              final Date d = RFC1123.parse(retryAfter);
              embargoTime = d.getTime();
            } catch (ParseException pe) {
              embargoTime = -1;
            }
          }
        } else {
          // A response without the header lifts any earlier embargo.
          embargoTime = -1;
        }
        // close response
        response.close();
      } catch (MalformedURLException e) {
        log(LOG_NAME, Level.WARNING, "Config upload - Endpoint URL malformed.", e);
      } catch (SerializationException e) {
        log(LOG_NAME, Level.WARNING, "Config upload - Error serializing configuration data", e);
      } catch (HttpException e) {
        log(LOG_NAME, Level.SEVERE, "Config upload - Error uploading configuration", e);
      } catch (IOException e) {
        log(LOG_NAME, Level.WARNING, "Config upload - Error closing IHttpResponse.", e);
      }
    }
  }

  /**
   * For example, with the default base and the name "prod", the result is the base followed by
   * "/config/v1/ingest/prod"; activate passes "" to log the bare ingest path.
   */
  protected String getUrl(String name) {
    return URL + "/config/v1/ingest/" + name;
  }

  private Map<String, String> getJsonMap() {
    // Every key and value is stringified, and blacklisted keys are dropped by exact match, so a
    // key such as "secretKey" is still sent.
    Properties conventionsAsProps = configuration.getAsProperties();
    final Map<String, String> toSend = new HashMap<>();
    for (Map.Entry<Object, Object> entry : conventionsAsProps.entrySet()) {
      if (!BLACKLIST.contains(String.valueOf(entry.getKey()))) {
        toSend.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
      }
    }
    return toSend;
  }

  /**
   * Silently drops the message while no logger service is bound, so logging is safe during bind
   * and unbind transitions.
   */
  public void log(String log, Level level, String message, Throwable throwable) {
    final IFusionLoggerService ls = logService;
    if(ls != null)
      ls.log(log, level, message, throwable);
  }

  private boolean proxyEnabled() {
    final IConfiguration config = configuration;
    if(config != null) {
      return config.getBooleanValue("fr.http.proxy.enabled", false);
    }
    return false;
  }

  public String getName() {
    final IConfiguration config = configuration;
    if(config != null) {
      // This name becomes the last segment of the upload URL.
      return config.getStringValue("name");
    } else {
      return "Unknown";
    }
  }

  protected void bindConfiguration(IConfiguration configuration) {
    this.configuration = configuration;
  }

  protected void unbindConfiguration(IConfiguration configuration) {
    // Each unbind clears its field only when the departing instance is the one held, so a
    // replacement bound before the old one leaves is not wiped out.
    if(this.configuration == configuration)
      this.configuration = null;
  }

  protected void bindJsonSerializer(IJsonSerializer jsonSerializer) {
    this.jsonSerializer = jsonSerializer;
  }

  protected void unbindJsonSerializer(IJsonSerializer serializer) {
    if(jsonSerializer == serializer)
      jsonSerializer = null;
  }

  protected void bindHttpFetcherService(IHttpFetcherService httpFetcherService) {
    this.httpFetcherService = httpFetcherService;
  }

  protected void unbindHttpFetcherService(IHttpFetcherService service) {
    if(httpFetcherService == service)
      httpFetcherService = null;
  }

  protected void bindLicenseAccess(ILicenseAccess licenseAccess) {
    this.licenseAccess = licenseAccess;
  }

  protected void unbindLicenseAccess(ILicenseAccess access) {
    if(licenseAccess == access)
      licenseAccess = null;
  }

  protected void bindLogService(IFusionLoggerService logService) {
    this.logService = logService;
  }

  protected void unbindLogService(IFusionLoggerService service) {
    if(logService == service)
      logService = null;
  }

  protected void bindUsageData(IUsageData usageData) {
    this.usageData = usageData;
  }

  protected void unbindUsageData(IUsageData data) {
    if(usageData == data)
      usageData = null;
  }

  protected void bindScheduler(IScheduler scheduler) {
    this.scheduler = scheduler;
  }

  protected void unbindScheduler(IScheduler scheduler) {
    if(this.scheduler == scheduler)
      this.scheduler = null;
  }

  /**
   * Runs on the scheduler and calls sendConfigToCloud, which rechecks the deadline on every tick.
   */
  class UploadConfigurationTask implements Runnable {

    @Override
    public void run() {
      try {
        sendConfigToCloud();
      } catch (Throwable t) {
        log(LOG_NAME, Level.SEVERE, "Config upload - Error uploading configuration", t);
      }
    }
  }
}
