package com.valbevan.fusionreactor.config.upgrader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * Turns version 3 into version 4: logs move to one folder stored under logpath, and logfile keys
 * keep only file names.
 */
public class ConfigurationVersionConverter__3_4 {

	ConfigurationUpgrader upgrader;
	SimpleDateFormat sdf;

	public ConfigurationVersionConverter__3_4( ConfigurationUpgrader upgrader ) {
		this.upgrader = upgrader;
		// Folder names from this pattern use the default locale's month names.
		this.sdf = new SimpleDateFormat( "HH:mm:ss dd-MMM-yyyy" );
	}

	public Properties convert( Properties inConfiguration ) throws ConfigurationVersionConversionException {
		if ( Integer.valueOf( inConfiguration.getProperty( "version" ) ).intValue() != 3 ) {
			throw new ConfigurationVersionConversionException(
				"Assertion failed: this converter can only handle version 3 " + "to version 4; was supplied " + inConfiguration
					.getProperty(
						"version" ) );
		}

		Properties outConfiguration = (Properties) inConfiguration.clone();
		outConfiguration.setProperty( "version", String.valueOf( 4 ) );
		// Both flags are false, so no timestamped folder is made during this upgrade.
		upgradeLogs( inConfiguration, outConfiguration, false, false );
		outConfiguration.setProperty( "version", "4" );

		return outConfiguration;
	}

	private void removeIndividualLogRotationKeys( Properties inConfiguration, Properties outConfiguration ) {
		String[] prefixes = new String[] { "resource", "jdbc", "request", "crashprotection", "logfile" };
		for ( int i = 0; i < prefixes.length; i++ ) {
			String ckey = prefixes[i].equals( "logfile" ) ? "logfile.count" : prefixes[i] + ".logfile.count";
			String skey = prefixes[i].equals( "logfile" ) ? "logfile.size" : prefixes[i] + ".logfile.size";
			outConfiguration.remove( ckey );
			outConfiguration.remove( skey );
		}
	}

	public void upgradeLogs( Properties in, Properties out, boolean initialUpdate, boolean newUseNewLoggers ) {
		// strip old logfile paths in preparation for new path system
		upgradeLine( "resource.logfile", in, out );
		upgradeLine( "jdbc.logfile", in, out );
		upgradeLine( "request.logfile", in, out );
		upgradeLine( "crashprotection.logfile", in, out );
		upgradeLine( "logfile", in, out );

		// get the base log in path
		File oldFolder = null;
		if ( out.getProperty( "logfile" ) != null ) {
			oldFolder = new File( out.getProperty( "logfile" ) ).getParentFile();
		}
		// Falls back to an existing logpath, else to the folder of the input's main logfile.
		if ( oldFolder == null ) {
			if ( out.getProperty( "logpath" ) == null ) {
				oldFolder = new File( in.getProperty( "logfile" ) ).getAbsoluteFile().getParentFile();
			} else {
				oldFolder = new File( out.getProperty( "logpath" ) );
			}
		}

		File logpath;
		// if the old path is now just a number, then go up a level, as it was the old inner rotation folder
		if ( oldFolder.getName().matches( "[0-9]*" ) ) {
			// if the updated logger flag is not set, we should use the last run
			if ( newUseNewLoggers ) {
				logpath = new File( oldFolder.getParentFile(), sdf.format( new Date() ) );
			} else {
				logpath = oldFolder.getParentFile();
			}
		} else {
			logpath = oldFolder;
		}

		// if new log rotation then append to the log-path
		if ( newUseNewLoggers ) {
			logpath = new File( logpath, sdf.format( new Date() ) );
		}

		// The folder is created on disk during conversion, not at first use.
		logpath.mkdirs();
		out.setProperty( "logpath", logpath.getPath() );
		// The main log name is fixed from now on; its folder lives only in logpath.
		out.setProperty( "logfile", "reactor.log" );
	}

	/**
	 * Determine if the path ends like the elements array
	 *
	 * @param toCheck The path to check
	 * @param elements The array of elements to compare, case insensitive
	 * @return true if the elements array is a subpath of toCheck, counting from the end
	 */
	public static final boolean checkPathEndsWith( File toCheck, String[] elements ) {
		// Elements run from the last path part backwards: for a/logs/3, {"3", "logs"} matches and
		// {"logs", "3"} does not. An empty array always matches.
		File current = toCheck;
		for ( int i = 0; i < elements.length; i++ ) {
			if ( current == null ) return false;

			if ( !( current.getName().equalsIgnoreCase( elements[i] ) ) ) {
				return false;
			}
			current = current.getParentFile();
		}
		return true;
	}

	public void setupScheduler( Properties inConfiguration, Properties outConfiguration ) {
		outConfiguration.setProperty( "fac.archive.retention.strategy", "AGE" );
		// the largest size of any log file
		String[] prefixes = new String[] { "resource", "jdbc", "request", "crashprotection", "logfile" };
		// The retention value is the largest count times size over the five logs, divided by 1024;
		// e.g. 10 files of 2048 give 20480 / 1024 = 20. All ten keys must be present and numeric.
		int largest = 0;
		for ( int i = 0; i < prefixes.length; i++ ) {
			String ckey = prefixes[i].equals( "logfile" ) ? "logfile.count" : prefixes[i] + ".logfile.count";
			String skey = prefixes[i].equals( "logfile" ) ? "logfile.size" : prefixes[i] + ".logfile.size";
			int count = Integer.valueOf( inConfiguration.getProperty( ckey ) );
			int size = Integer.valueOf( inConfiguration.getProperty( skey ) );
			int currentSizeK = count * size;
			if ( count * size > largest ) largest = currentSizeK;
		}
		int archiveSize;
		if ( largest == 0 ) {
			// no log size configured: use the default retention
			archiveSize = 31;
		} else {
			archiveSize = largest / 1024;
		}
		outConfiguration.setProperty( "fac.archive.retention.value", String.valueOf( archiveSize ) );
	}

	private static void upgradeLine( String key, Properties in, Properties out ) {
		// A missing key throws NullPointerException from File; otherwise only the last path part
		// is kept, e.g. logs/jdbc.log becomes jdbc.log.
		String f = in.getProperty( key );
		File file = new File( f );
		out.setProperty( key, file.getName() );
	}
}
