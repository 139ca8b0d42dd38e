/*
 * Upgrades a version 6 configuration to version 7 by copying the input, adding a default
 * fram.sendmode when a target exists without one, setting the user manager entry, and stamping
 * version 7.
 */
package com.valbevan.fusionreactor.config.upgrader;

import com.valbevan.fusionreactor.config.convention.Encoder;

import java.util.Properties;

public class ConfigurationVersionConverter__6_7 {

  ConfigurationUpgrader upgrader;

  public ConfigurationVersionConverter__6_7(ConfigurationUpgrader upgrader) {
    this.upgrader = upgrader;
  }

  public Properties convert(Properties inConfiguration) throws ConfigurationVersionConversionException {

    // A missing or non-numeric version throws NumberFormatException rather than the conversion
    // exception.
    if (Integer.valueOf(inConfiguration.getProperty("version")) != 6) {
      throw new ConfigurationVersionConversionException("Assertion failed: this converter can only handle version 6 to version 7; was supplied " + inConfiguration.getProperty("version"));
    }

    Properties outConfiguration = (Properties) inConfiguration.clone();

    updateFramSendMode(inConfiguration, outConfiguration);

    applyUserManagerTrust(outConfiguration);

    outConfiguration.setProperty("version", "7");
    return outConfiguration;
  }

  /**
   * If a send mode is not present on a configuration with a fram target, set it to "1".
   */
  private void updateFramSendMode(Properties inConfiguration, Properties outConfiguration) {
    // Any existing fram.sendmode, even an empty one, is kept, because only key presence is tested.
    if (inConfiguration.containsKey("target.0") && !inConfiguration.containsKey("fram.sendmode")) {
      outConfiguration.put("fram.sendmode", "1");
    }
  }

  /**
   * Apply the trust for the current user manager.
   */
  private void applyUserManagerTrust(Properties outConfiguration) {
    // Written unconditionally and replaces any value carried over by the clone.
    outConfiguration.put("com.valbevan.fusionreactor.security.internal.UserManager", Encoder.md5("com.valbevan.fusionreactor.security.internal.UserManager"));
  }

}
