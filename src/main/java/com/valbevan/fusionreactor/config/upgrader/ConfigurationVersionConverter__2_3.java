/*
 * Upgrades a Properties configuration from version 2 to 3 by turning the single password into
 * three user entries and then stamping version 3. Like the 1-to-2 converter, it checks the version
 * first, works on a clone and logs with its own "[2->3]" prefix.
 */
package com.valbevan.fusionreactor.config.upgrader;

import java.util.Properties;

public class ConfigurationVersionConverter__2_3 {

	ConfigurationUpgrader upgrader;

	public ConfigurationVersionConverter__2_3( ConfigurationUpgrader upgrader ) {
		this.upgrader = upgrader;
	}

	public Properties convert( Properties inConfiguration ) throws ConfigurationVersionConversionException {
		if ( Integer.valueOf( inConfiguration.getProperty( "version" ) ).intValue() != 2 ) {
			throw new ConfigurationVersionConversionException(
				"Assertion failed: this converter can only handle version 2 " + "to version 3; was supplied " + inConfiguration
					.getProperty(
						"version" ) );
		}

		Properties outConfiguration = (Properties) inConfiguration.clone();

		upgradeSecurityManager( inConfiguration, outConfiguration );

		updateConfigurationVersion( outConfiguration );

		return outConfiguration;
	}

	private void upgradeSecurityManager( Properties inConfiguration, Properties outConfiguration ) {
		log( "Upgrading security manager... " );

		// Each entry is "name,role,password", and all three share the old password; a missing
		// password ends each entry with the text null.
		String password = inConfiguration.getProperty( "password" );
		outConfiguration.setProperty( "user.0", "Administrator,administrator," + password );
		outConfiguration.setProperty( "user.1", "Manager,instanceadministrator," + password );
		outConfiguration.setProperty( "user.2", "Observer,observer," + password );
		// The plain password key is dropped, so the password now lives only in the user entries.
		outConfiguration.remove( "password" );

		log( "... done" );
	}

	private void updateConfigurationVersion( Properties outConfiguration ) {
		log( "Upgrading configuration version..." );
		outConfiguration.setProperty( "version", String.valueOf( 3 ) );
		log( "... done" );
	}

	private void log( String string ) {
		upgrader.log( "[2->3] " + string );
	}
}
