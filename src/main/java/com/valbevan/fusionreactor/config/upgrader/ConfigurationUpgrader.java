package com.valbevan.fusionreactor.config.upgrader;

import com.valbevan.fusionreactor.capi.log.FusionLoggerServiceHook;
import com.valbevan.fusionreactor.config.convention.IConventionStore;

import java.io.File;
import java.util.Properties;

/**
 * This class is used to manage upgrades for previous versions of the main FusionReactor configuration to the current version.
 * <p>
 * As time goes by newly introduced fields within the configuration will have their own version. We need to ensure the updated default properties fully match up with the existing
 * configuration. As such we need to add default values for that field and increment the version count.
 * <p>
 * Jump ahead some time and you now have user on all different versions of the configuration file. When someone updated an old version of fusion reactor then their configuration would
 * need to be converted no matter the version now field is added.
 * <p>
 * This class serves to manage upgrades from each version in an easier way. For example:<br>
 * The current version is of the configuration version 3.<br>
 * User A upgrades FusionReactor from <b>ver 1</b>.<br>
 * When FR loads the configuration will be updated through <b>1->2</b> then <b>2->3</b><br>
 * User B upgrades FusionReactor from <b>ver 2</b>.<br>
 * When FR loads the configuration will be updated through <b>2->3</b><br>
 *
 * <p>
 * Each version should have it's own {@link ConfigurationVersionConverter} per upgrade. For example to move from <b>ver 1</b> to <b>ver 2</b> we should create a {@link
 * ConfigurationVersionConverter__1_2 }
 */
public class ConfigurationUpgrader {

    /**
     * Finds out if the given version if the current top version for this config.
     * <p>
     * This method will throw a {@link ConfigurationVersionConversionException} if the {@code currentVersion} is newer than the current version (7).
     *
     * @param currentVersion the version of the configuration to check
     *
     * @return boolean if it is a old version - {@code true} if the version needs to be updated otherwise {@code false}.
     *
     * @throws ConfigurationVersionConversionException if the {@code currentVersion} is a newer version that will break the running FR instance.
     */
    public boolean isOldVersion(final int currentVersion) throws ConfigurationVersionConversionException {
        // CURRENT_VERSION must equal the target of the last converter in doUpgrade (6 to 7).
        // Raising one without the other breaks upgrades.
        if (currentVersion == IConventionStore.CURRENT_VERSION) {
            debug("INFO FusionReactor Configuration: Config version " + currentVersion + " is current; no action.");
            return false;
        } else if (currentVersion < IConventionStore.CURRENT_VERSION) {
            log("INFO FusionReactor Configuration: Config version " + currentVersion + " must be upgraded.");
            return true;
        } else {
            // No converter goes backwards, so a newer config is rejected rather than downgraded.
            log("ERROR FusionReactor Configuration: Config version " + currentVersion +
                                    " is newer than than the current running version");
            throw new ConfigurationVersionConversionException("Incoming Configuration Version is newer than the running Fusion Reactor instance");
        }
    }

    /**
     * Take the current {@link Properties} and update them as needed to bring them to the newer version.
     * <p>
     * The {@code configuration} provided will be {@link Properties#clone() cloned} and the added to.
     * <p>
     * To manage this conversion a series of ConfigurationVersionConverters will be called. Each one refers to a version upgrade and will be stacked on top of each other until the
     * configuration reaches the current version (7). At the end of all upgrades we will return with a {@code
     * Properties} object with the most up to date default properties.
     * <p>
     * PARAM: configuration the current properties to update.
     * <p>
     * Optional PARAM: confDir the configuration directory for the FusionReactor instance.
     *
     * @param configuration the current properties to update.
     * @param confDir       the directory for the configuration.
     *
     * @return {@link Properties} which are now at the current version (7)
     *
     * @throws ConfigurationVersionConversionException if the configuration version is unknown or has some error when upgrading the configuration.
     */
    public Properties doUpgrade(final Properties configuration, File confDir) throws ConfigurationVersionConversionException {
        // The version property must be present and numeric. A missing or non-numeric value throws
        // NumberFormatException, not ConfigurationVersionConversionException.
        int currentVersion = Integer.parseInt(configuration.getProperty("version"));

        // Converters run on a copy, so the caller's Properties object is not the one passed to
        // them.
        Properties returnConfiguration = (Properties) configuration.clone();
        // each case falls through so that older versions pass through every later converter
        switch (currentVersion) {
            // For example, version 4 enters at case 4 and runs 4 to 5, 5 to 6 and 6 to 7.
            case 1:
                returnConfiguration = new ConfigurationVersionConverter__1_2(this).convert(returnConfiguration);
            case 2:
                returnConfiguration = new ConfigurationVersionConverter__2_3(this).convert(returnConfiguration);
            case 3:
                returnConfiguration = new ConfigurationVersionConverter__3_4(this).convert(returnConfiguration);
            case 4:
                // Only this step reads confDir, so it goes unused for versions 5 and 6.
                returnConfiguration = new ConfigurationVersionConverter__4_5(this).convert(returnConfiguration, confDir);
            case 5:
                returnConfiguration = new ConfigurationVersionConverter__5_6(this).convert(returnConfiguration);
            case 6:
                returnConfiguration = new ConfigurationVersionConverter__6_7(this).convert(returnConfiguration);
            // Version 7 has no case and falls to default, so passing a current config throws
            // "Unknown version". Check isOldVersion first.
            break;
            default:
                throw new ConfigurationVersionConversionException("Unknown version " + currentVersion);
        }

        // The logged version is read from the converted properties, so it shows whatever the last
        // converter set.
        log("INFO FusionReactor Configuration has been upgraded to " + returnConfiguration.getProperty("version"));
        return returnConfiguration;
    }

    /**
     * Print message
     *
     * @param message the message to print
     */
    public void log(String message) {
        System.out.println(message);
    }

    /**
     * Print debug message
     *
     * @param message the message to print
     */
    public void debug(String message) {
        // Without FR_DEBUG the message is dropped.
        if (FusionLoggerServiceHook.FR_DEBUG) {
            System.out.println(message);
        }
    }
}
