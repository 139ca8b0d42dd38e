/*
 * Upgrades a configuration held in Properties from version 1 to version 2. convert checks the
 * version and clones the input. It then runs the free-memory, logfile and crash-protection steps,
 * each reading the untouched input and writing into the clone, and stamps version 2 last. Every
 * step logs through the shared ConfigurationUpgrader with a "[1->2]" prefix.
 */
package com.valbevan.fusionreactor.config.upgrader;

import com.valbevan.fusionreactor.config.convention.ConfigurationDefaults;

import java.io.File;
import java.util.Properties;

public class ConfigurationVersionConverter__1_2 {

	ConfigurationUpgrader upgrader;

	public ConfigurationVersionConverter__1_2( ConfigurationUpgrader upgrader ) {
		this.upgrader = upgrader;
	}

	public Properties convert( Properties inConfiguration ) throws ConfigurationVersionConversionException {
		// A missing "version" key fails here with a NumberFormatException from Integer.valueOf
		// rather than this exception. Any value other than 1, such as 2, is rejected.
		if ( Integer.valueOf( inConfiguration.getProperty( "version" ) ).intValue() != 1 ) {
			throw new ConfigurationVersionConversionException(
				"Assertion failed: this converter can only handle version 1 " + "to version 2; was supplied " + inConfiguration
					.getProperty(
						"version" ) );
		}

		// The clone becomes the output, and the input stays as read, so each step sees the
		// version-1 values no matter what earlier steps wrote.
		Properties outConfiguration = (Properties) inConfiguration.clone();

		// The three steps write disjoint keys, so their order only changes the sequence of log
		// lines.
		upgradeFreeMemoryScalarToPercentage( inConfiguration, outConfiguration );
		upgradeLogfiles( inConfiguration, outConfiguration );
		upgradeCrashProtections( inConfiguration, outConfiguration );

		// The version is stamped only after every step has run; an exception in any step returns
		// no result at all.
		updateConfigurationVersion( outConfiguration );

		return outConfiguration;
	}

	// *************************** crash protection exception upgrading

	private void upgradeCrashProtections( Properties inConfiguration, Properties outConfiguration ) {
		int count;
		// A missing count reads as "0", so configurations without exceptions skip the whole block
		// and keep their keys; a count of 2 migrates entries 0 and 1.
		if ( ( count = Integer.valueOf( inConfiguration.getProperty( "crashprotection.exception.count", "0" ) ) ) > 0 ) {
			log( "Upgrading crashprotection exceptions." );
			outConfiguration.setProperty( "crashprotection.pagelist.count", String.valueOf( count ) );
			outConfiguration.setProperty( "crashprotection.pagelist.meaning", "EXCLUDE" );
			for ( int i = 0; i < count; ++i ) {
				String string = inConfiguration.getProperty( "crashprotection.exception." + i + ".string" );
				String scope = inConfiguration.getProperty( "crashprotection.exception." + i + ".scope" );
				boolean isRegex = Boolean.valueOf(
					inConfiguration.getProperty( "crashprotection.exception." + i + ".regex", "false" ) ).booleanValue();
				// "timeout" in any letter case gives TIMEOUT, and every other value falls back to
				// ALL; for example "Timeout" becomes TIMEOUT and "page" becomes ALL.
				String scp = "ALL";
				if ( scope.equalsIgnoreCase( "timeout" ) ) {
					scp = "TIMEOUT";
				} else if ( scope.equalsIgnoreCase( "all" ) ) {
					scp = "ALL";
				}
				boolean prependHostname = Boolean.valueOf(
					inConfiguration.getProperty( "crashprotection.exception." + i + ".prepend_hostname",
						String.valueOf( false ) ) ).booleanValue();
				boolean appendParameters = Boolean.valueOf(
					inConfiguration.getProperty( "crashprotection.exception." + i + ".append_parameters",
						String.valueOf( false ) ) ).booleanValue();

				// Old per-index keys are removed only from the output, while their values were
				// read from the input, so removing them loses nothing already read.
				outConfiguration.remove( "crashprotection.exception." + i + ".string" );
				outConfiguration.remove( "crashprotection.exception." + i + ".scope" );
				outConfiguration.remove( "crashprotection.exception." + i + ".regex" );
				outConfiguration.remove( "crashprotection.exception." + i + ".prepend_hostname" );
				outConfiguration.remove( "crashprotection.exception." + i + ".append_parameters" );

				outConfiguration.setProperty( "crashprotection.pagelist." + i + ".regex", String.valueOf( isRegex ) );
				outConfiguration.setProperty( "crashprotection.pagelist." + i + ".string", string );
				outConfiguration.setProperty( "crashprotection.pagelist." + i + ".prepend_hostname",
					String.valueOf( prependHostname ) );
				outConfiguration.setProperty( "crashprotection.pagelist." + i + ".append_parameters",
					String.valueOf( appendParameters ) );
				outConfiguration.setProperty( "crashprotection.pagelist." + i + ".scope", scp );
				outConfiguration.setProperty( "crashprotection.pagelist." + i + ".track_stats", "true" );
			}
			outConfiguration.remove( "crashprotection.exception.count" );

			// remove unused key
			outConfiguration.remove( "crashprotection.exception.active" );
		}
	}

	// *************************** free mem -> percentage

	private void upgradeFreeMemoryScalarToPercentage( Properties inConfiguration, Properties outConfiguration ) {
		log( "Upgrading crashprotection.freemem to percentage..." );

		String cpFreememKey = "crashprotection.freemem";
		// The -1 default doubles as the absent marker, so a stored value of -1 is also left
		// untouched.
		long freemem = Integer.valueOf( inConfiguration.getProperty( cpFreememKey, "-1" ) ).intValue();
		if ( freemem == -1 ) {
			log( "   No action (key not present)" );
		} else {
			// The percentage depends on the maximum heap of the JVM that runs the upgrade, not of
			// any later run.
			long max = Runtime.getRuntime().maxMemory();

			// freemem is treated as megabytes. It is scaled to bytes in long arithmetic, divided
			// by max and truncated. For example, 64 with a 512 MiB max gives 67108864 / 536870912
			// * 100 = 12.5, stored as 12.
			short pc = (short) ( (float) ( ( freemem * 1024 ) * 1024 ) / max * 100 );
			outConfiguration.remove( cpFreememKey );
			outConfiguration.setProperty( cpFreememKey, String.valueOf( pc ) );

			log( "   real value " + freemem + " became " + pc + "%" );
		}

		log( "... done" );
	}

	// *************************** setup for logfiles

	private void upgradeLogfiles( Properties inConfiguration, Properties outConfiguration )
	throws ConfigurationVersionConversionException {
		// All four keys must be present. A missing logfile throws NullPointerException from File,
		// and a missing number key throws NumberFormatException. The parent folder is only logged.
		String pathPrototype = new File( inConfiguration.getProperty( "logfile" ) ).getParent();
		int dumpsize = Integer.valueOf( inConfiguration.getProperty( "logfile.dumpsize" ) ).intValue();
		int count = Integer.valueOf( inConfiguration.getProperty( "logfile.count" ) ).intValue();
		int size = Integer.valueOf( inConfiguration.getProperty( "logfile.size" ) ).intValue();

		log( "Generating logfile defaults from prototype (Dumpsize: " + dumpsize + ", Size: " + size + ", Count: " + count + ", Logpath: " + pathPrototype + ")..." );

		// The four log types share the old rotation numbers; crashprotection gets no file name of
		// its own, and jdbc starts inactive.
		addSingleLogfileConfiguration( inConfiguration, outConfiguration, dumpsize, count, size, "crashprotection", true, null );
		addSingleLogfileConfiguration( inConfiguration, outConfiguration, dumpsize, count, size, "request", true, "request.log" );
		addSingleLogfileConfiguration( inConfiguration, outConfiguration, dumpsize, count, size, "jdbc", false, "jdbc.log" );
		addSingleLogfileConfiguration( inConfiguration, outConfiguration, dumpsize, count, size, "resource", true, "resource.log" );

		log( "... done" );
	}

	/**
	 * Writes four keys under the prefix, such as request.logfile.size. It also writes a
	 * prefix.logfile path, but only when a file name is given, built by
	 * ConfigurationDefaults.generateLogfile from that name and the old logfile value.
	 */
	private void addSingleLogfileConfiguration(
		Properties inConfiguration,
		Properties outConfiguration,
		int dumpsize,
		int count,
		int size,
		String prefix,
		boolean active,
		String logfile ) {
		log( "   Generating for prefix: " + prefix );

		outConfiguration.setProperty( prefix + ".logfile.dumpsize", String.valueOf( dumpsize ) );
		outConfiguration.setProperty( prefix + ".logfile.count", String.valueOf( count ) );
		outConfiguration.setProperty( prefix + ".logfile.size", String.valueOf( size ) );
		outConfiguration.setProperty( prefix + ".logfile.active", String.valueOf( active ) );
		if ( logfile != null ) {
			String fullLogfile = ConfigurationDefaults.generateLogfile( logfile, inConfiguration.getProperty( "logfile" ) );
			outConfiguration.setProperty( prefix + ".logfile", fullLogfile );
		}
	}

	// *************************** current version upgrading

	private void updateConfigurationVersion( Properties outConfiguration ) {
		log( "Upgrading configuration version..." );
		outConfiguration.setProperty( "version", String.valueOf( 2 ) );
		log( "... done" );
	}

	/**
	 * Tags every line with the conversion step, so the upgrader's log shows which converter wrote
	 * it.
	 */
	private void log( String string ) {
		upgrader.log( "[1->2] " + string );
	}
}
