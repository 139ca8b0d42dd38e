/*
 * Upgrades a version 5 configuration to version 6 by copying the input, adjusting the JDBC
 * defaults depending on whether target.0 is present, setting the user manager entry, and stamping
 * version 6. Presence checks read the input, while all changes go to the copy.
 */
package com.valbevan.fusionreactor.config.upgrader;

import com.valbevan.fusionreactor.config.convention.Encoder;

import java.util.Properties;

public class ConfigurationVersionConverter__5_6 {

  ConfigurationUpgrader upgrader;

  public ConfigurationVersionConverter__5_6(ConfigurationUpgrader upgrader) {
    this.upgrader = upgrader;
  }

  public Properties convert(Properties inConfiguration) throws ConfigurationVersionConversionException {

    // A missing or non-numeric version throws NumberFormatException rather than the conversion
    // exception.
    if (Integer.valueOf(inConfiguration.getProperty("version")) != 5) {
      throw new ConfigurationVersionConversionException("Assertion failed: this converter can only handle version 5 to version 6; was supplied " + inConfiguration.getProperty("version"));
    }

    Properties outConfiguration = (Properties) inConfiguration.clone();

    updateJdbcDefaults(inConfiguration, outConfiguration);

    applyUserManagerTrust(outConfiguration);

    outConfiguration.setProperty("version", "6");
    return outConfiguration;
  }

  /**
   * If target.0 is present, jdbc.runtime.limit.stack_recorder defaults to empty and jdbc.logfile.active
   * defaults to true; otherwise jdbc.logfile.active is removed.
   */
  private void updateJdbcDefaults(Properties inConfiguration, Properties outConfiguration) {
    if (inConfiguration.containsKey("target.0")) {
      // Existing values are carried over, and the defaults fill in only absent keys. For example,
      // an existing jdbc.logfile.active of "false" stays "false".
      outConfiguration.put("jdbc.runtime.limit.stack_recorder", inConfiguration.getProperty("jdbc.runtime.limit.stack_recorder", ""));
      outConfiguration.put("jdbc.logfile.active", inConfiguration.getProperty("jdbc.logfile.active", "true"));
    } else {
      outConfiguration.remove("jdbc.logfile.active");
    }
  }

  /**
   * Apply the trust for the current user manager.
   */
  private void applyUserManagerTrust(Properties outConfiguration) {
    // Written unconditionally, overwriting any existing value. In the version 4 step it is added
    // only when users exist.
    outConfiguration.put("com.valbevan.fusionreactor.security.internal.UserManager", Encoder.md5("com.valbevan.fusionreactor.security.internal.UserManager"));
  }

}
