/*
 * Upgrades a version 4 configuration, held as Properties, to version 5. convert checks the version
 * and copies the input. It merges keys from fram.conf in the given directory into the copy and
 * deletes that file. It then runs the step methods in a fixed order and stamps version 5. Each
 * step except updateFramTarget reads old values from the untouched input and writes to the copy,
 * so keys that came only from fram.conf are not seen by those steps.
 */
package com.valbevan.fusionreactor.config.upgrader;

import com.valbevan.fusionreactor.config.Validation.ConfigurationInvalidException;
import com.valbevan.fusionreactor.config.convention.ConfigurationHandler;
import com.valbevan.fusionreactor.config.convention.Encoder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ConfigurationVersionConverter__4_5 {

  ConfigurationUpgrader upgrader;

  public ConfigurationVersionConverter__4_5(ConfigurationUpgrader upgrader) {
    this.upgrader = upgrader;
  }

  public Properties convert(Properties inConfiguration, File confDir) throws ConfigurationVersionConversionException {

    // A missing or non-numeric version makes Integer.valueOf throw NumberFormatException instead
    // of the conversion exception.
    if (Integer.valueOf(inConfiguration.getProperty("version")) != 4) {
      throw new ConfigurationVersionConversionException("Assertion failed: this converter can only handle version 4 to version 5; was supplied " + inConfiguration.getProperty("version"));
    }

    // Edits go to this copy, so later steps can still read the version 4 values from
    // inConfiguration.
    Properties outConfiguration = (Properties) inConfiguration.clone();

    //FRAM.conf
    File framConf = new File(confDir.getAbsolutePath(), "fram.conf");
    if (framConf.exists() && framConf.canRead()) {
      Properties framProps = new Properties();
      try {
        framProps = ConfigurationHandler.load(framConf);
        // The file is deleted only after a successful load, so its keys are not merged again on a
        // later run.
        framConf.delete();
      } catch (ConfigurationInvalidException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
      // Keys from fram.conf override keys of the same name. If loading fails, nothing is merged,
      // and the file is kept.
      outConfiguration.putAll(framProps);
    }
    // Reads outConfiguration, so a fram.target loaded from fram.conf is also trimmed.
    updateFramTarget(inConfiguration, outConfiguration);
    upgradeLogPath(inConfiguration, outConfiguration);
    upgradeRemotingServerKeys(inConfiguration, outConfiguration);
    upgradeJdbcStackFilters(inConfiguration, outConfiguration);
    upgradeCrashProtection(inConfiguration, outConfiguration);
    // Runs after the remoting and JDBC steps, which read their count keys from inConfiguration, so
    // removing the counts here does not affect them.
    removeOldKeys(outConfiguration);
    upgradeUsers(inConfiguration, outConfiguration);

    outConfiguration.setProperty("version", "5");
    return outConfiguration;
  }

  /**
   * Takes the fram.target key and cleans it of the frest.cfm addition.
   */
  private void updateFramTarget(Properties inConfiguration, Properties outConfiguration) {
    String framTarget = outConfiguration.getProperty("fram.target");
    if (framTarget == null) return; // no upgrade required
    if (framTarget.endsWith("frest.cfm")) {
      framTarget = framTarget.substring(0, framTarget.length() - "frest.cfm".length());
    }
    outConfiguration.put("fram.target", framTarget);
  }

  /**
   * Renames the old strategy values for three keys: ABORT becomes ABORT_NOTIFY and QUEUE becomes
   * QUEUE_NOTIFY. Any other value stays as the clone copied it.
   */
  private void upgradeCrashProtection(Properties inConfiguration, Properties outConfiguration) {
    String requestStrat = inConfiguration.getProperty("crashprotection.requests.survival_strategy");
    if (requestStrat != null) {
      if (requestStrat.equals("ABORT")) {
        outConfiguration.setProperty("crashprotection.requests.survival_strategy", "ABORT_NOTIFY");
      } else if (requestStrat.equals("QUEUE")) {
        outConfiguration.setProperty("crashprotection.requests.survival_strategy", "QUEUE_NOTIFY");
      }
    }
    String timeoutStrat = inConfiguration.getProperty("crashprotection.request_timeout.survival_strategy");
    if (timeoutStrat != null) {
      if (timeoutStrat.equals("ABORT")) {
        outConfiguration.setProperty("crashprotection.request_timeout.survival_strategy", "ABORT_NOTIFY");
      } else if (timeoutStrat.equals("QUEUE")) {
        outConfiguration.setProperty("crashprotection.request_timeout.survival_strategy", "QUEUE_NOTIFY");
      }
    }
    String memoryStrat = inConfiguration.getProperty("crashprotection.freemem.survival_strategy");
    if (memoryStrat != null) {
      if (memoryStrat.equals("ABORT")) {
        outConfiguration.setProperty("crashprotection.freemem.survival_strategy", "ABORT_NOTIFY");
      } else if (memoryStrat.equals("QUEUE")) {
        outConfiguration.setProperty("crashprotection.freemem.survival_strategy", "QUEUE_NOTIFY");
      }
    }
  }

  private void upgradeUsers(Properties inConfiguration, Properties outConfiguration) {
    String key = "com.valbevan.fusionreactor.security.internal.UserManager";
    // The user manager entry, set to the value Encoder.md5 returns for the key name itself, is
    // added only when at least one of the three user keys exists.
    if (inConfiguration.containsKey("user.0") || inConfiguration.containsKey("user.1") || inConfiguration.containsKey("user.2")) {
      outConfiguration.put(key, Encoder.md5(key));
    }
    String user = inConfiguration.getProperty("user.0");
    // Each of user.0 to user.2 is always written, so an absent user still gets an entry holding
    // __DELETE__.
    outConfiguration.put("user.0", cutOfHome(user));

    user = inConfiguration.getProperty("user.1");
    outConfiguration.put("user.1", cutOfHome(user));

    user = inConfiguration.getProperty("user.2");
    outConfiguration.put("user.2", cutOfHome(user));
  }

  private String cutOfHome(String user) {
    if (user == null) return "__DELETE__";
    String[] split = user.split(",");
    // An entry with exactly three comma-separated fields is kept. A longer one keeps its first
    // three, so "a,b,c,d" becomes "a,b,c".
    if (split.length == 3) { // already cut
      return user;
    }
    return split[0] + "," + split[1] + "," + split[2];
  }

  private void removeOldKeys(Properties outConfig) {
    List<String> toRemove = new ArrayList<>();
    toRemove.add("request.logfile");
    toRemove.add("logfile");
    toRemove.add("resource.logfile");
    toRemove.add("jdbc.logfile");
    toRemove.add("install_location");
    toRemove.add("text");
    toRemove.add("html_path");
    toRemove.add("secret");
    toRemove.add("fr.version");
    toRemove.add("jdbc.stack_recorder.target.count");
    toRemove.add("remoting.server.count");
    toRemove.add("force_java5_stacktrace");
    toRemove.add("request.log");
    toRemove.add("fac.scheduler.crashrotate");
    // Prefixed keys are collected first and removed in the second loop, rather than removed from
    // the key set while it is being iterated.
    for (Object obj : outConfig.keySet()) {
      String key = (String) obj;
      if (key.startsWith("install.")) toRemove.add(key);
    }
    for (String key : toRemove) {
      if (outConfig.containsKey(key)) outConfig.remove(key);
    }
  }

  private void upgradeJdbcStackFilters(Properties inConfig, Properties outConfig) {
    String prefix = "jdbc.stack_recorder.target.";
    String newKey = "";
    // With count 2 and patterns "a" and "b", newKey goes from "" to ",a", is stripped to "a", then
    // becomes "a,b". An absent pattern appears as the text "null".
    for (int i = 0; i < Integer.valueOf(inConfig.getProperty(prefix + "count", "0")); i++) {
      String filter = inConfig.getProperty(prefix + i + ".pattern");
      newKey += "," + filter;
      if (newKey.startsWith(",")) newKey = newKey.substring(1);
      outConfig.remove(prefix + i + ".pattern");
    }
    // Removes every remaining key under the prefix, including the count, based on the keys present
    // in the input.
    for (Object obj : inConfig.keySet()) {
      String key = (String) obj;
      if (key.startsWith(prefix)) outConfig.remove(key);
    }
    // Always set. If there is no count, the loop does not run and the pattern list is empty.
    outConfig.setProperty("jdbc.stack_recorder.patternlist", newKey);
  }

  private void upgradeRemotingServerKeys(Properties inConfig, Properties outConfig) {
    String prefix = "remoting.server.";
    // Each numbered server's five or six sub-keys collapse into one key, remoting.server.N,
    // holding a comma-joined entry. The count key itself is removed later by removeOldKeys.
    for (int i = 0; i < Integer.valueOf(inConfig.getProperty("remoting.server.count", "0")); i++) {
      String id = inConfig.getProperty(prefix + i + ".id");
      String name = inConfig.getProperty(prefix + i + ".name");
      String url = inConfig.getProperty(prefix + i + ".url");
      String password = inConfig.getProperty(prefix + i + ".password");
      String online = inConfig.getProperty(prefix + i + ".online");
      // Field order is id, name, url, online, password, then the script when there is one. An
      // absent field appears as the text "null".
      String newKey = (id + "," + name + "," + url + "," + online + "," + password);
      if (inConfig.containsKey(prefix + i + ".script")) {
        newKey += "," + inConfig.getProperty(prefix + i + ".script");
        outConfig.remove(prefix + i + ".script");
      }
      outConfig.remove(prefix + i + ".id");
      outConfig.remove(prefix + i + ".name");
      outConfig.remove(prefix + i + ".url");
      outConfig.remove(prefix + i + ".password");
      outConfig.remove(prefix + i + ".online");

      // For example, id 1, name a, url u, online true and password p give remoting.server.0 =
      // "1,a,u,true,p".
      outConfig.setProperty(prefix + i, newKey);
    }
  }

  // Log Path Upgrader
  private void upgradeLogPath(Properties inConfig, Properties outConfig) {
    if (inConfig.getProperty("logpath") != null) {
      File originalLogPath = new File(inConfig.getProperty("logpath"));
      // "/var/log/fr/123" yields logdir "/var/log/fr", and "/var/log/fr" is kept as it is.
      // Relative paths are resolved against the working directory by getAbsolutePath.
      if (originalLogPath.getName().matches("[0-9]*")) { //If the final directory is an ID, use the parent
        outConfig.setProperty("logdir", originalLogPath.getParentFile().getAbsolutePath());
      } else { //Otherwise, use the path we've got
        outConfig.setProperty("logdir", originalLogPath.getAbsolutePath());
      }
      outConfig.remove("logpath");
    }
  }

}
