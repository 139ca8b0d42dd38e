/*
 * These tests drive ConfigurationUpgrader through full upgrades from hand-built settings at
 * versions 1, 3 and 4, and check which version numbers it counts as old. Each upgrade test makes a
 * fresh temporary conf folder, sets log paths under it, and passes that folder to doUpgrade along
 * with the settings. The first test also runs the 1-to-2 converter on its own, built on the same
 * upgrader, to check the intermediate paths before the full run.
 */
package com.valbevan.fusionreactor.config.upgrader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.valbevan.fusionreactor.config.convention.Encoder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

/**
 * Upgrading a version 1 settings set to version 7, and refusing a newer one.
 */
public class ConfigurationUpgraderTest {

	/**
	 * The upgraded set is expected to hold the md5 of this same string under this string as key.
	 */
	private static final String USER_MANAGER = "com.valbevan.fusionreactor.security.internal.UserManager";

	@Test
	public void versionOneBecomesSeven() throws Exception {
		File confDir = Files.createTempDirectory("conf").toFile();
		// Only a path is built here; the test never creates the logs folder.
		File logs = new File(confDir, "logs");
		Properties settings = new Properties();
		settings.setProperty("version", "1");
		settings.setProperty("logfile", new File(logs, "reactor.log").getPath());
		settings.setProperty("logfile.dumpsize", "128");
		settings.setProperty("logfile.count", "5");
		settings.setProperty("logfile.size", "10240");
		settings.setProperty("crashprotection.logfile", new File(logs, "crashprotection.log").getPath());
		// One shared password, which the upgrade is expected to copy into all three user entries
		// and then drop.
		settings.setProperty("password", "0123ABCD");
		ConfigurationUpgrader upgrader = new ConfigurationUpgrader();

		// The derived log paths are expected to sit beside reactor.log, so logs/reactor.log yields
		// logs/request.log and logs/jdbc.log.
		Properties version2 = new ConfigurationVersionConverter__1_2(upgrader).convert(settings);
		assertEquals(new File(logs, "request.log").getPath(), version2.getProperty("request.logfile"));
		assertEquals(new File(logs, "jdbc.log").getPath(), version2.getProperty("jdbc.logfile"));

		Properties upgraded = upgrader.doUpgrade(settings, confDir);
		assertEquals("7", upgraded.getProperty("version"));
		// logdir is expected as the absolute path of the folder that holds the version 1 log
		// files.
		assertEquals(logs.getAbsolutePath(), upgraded.getProperty("logdir"));
		// Each user entry is expected as name, role and password joined by commas.
		assertEquals("Administrator,administrator,0123ABCD", upgraded.getProperty("user.0"));
		assertEquals("Manager,instanceadministrator,0123ABCD", upgraded.getProperty("user.1"));
		assertEquals("Observer,observer,0123ABCD", upgraded.getProperty("user.2"));
		assertEquals(Encoder.md5(USER_MANAGER), upgraded.getProperty(USER_MANAGER));
		assertFalse(upgraded.containsKey("password"));
		// The input still says version 1 after both calls, so neither the converter nor doUpgrade
		// may change the version in the Properties passed in.
		assertEquals("1", settings.getProperty("version"));
	}

	@Test
	public void versionThreeLogsInARotationFolderOrUnderABareName() throws Exception {
		File confDir = Files.createTempDirectory("conf").toFile();
		File logs = new File(confDir, "logs");
		ConfigurationUpgrader upgrader = new ConfigurationUpgrader();
		// Every log sits in logs/3, yet logdir is expected to be logs, one level up, so a numbered
		// subfolder counts as a rotation folder.
		Properties upgraded = upgrader.doUpgrade(versionThree(new File(logs, "3")), confDir);
		assertEquals(logs.getAbsolutePath(), upgraded.getProperty("logdir"));
		// With a null folder each log path is a bare name such as logfile.log, with no parent, and
		// logdir is expected to fall back to the absolute working directory.
		upgraded = upgrader.doUpgrade(versionThree(null), confDir);
		assertEquals(new File("").getAbsolutePath(), upgraded.getProperty("logdir"));
	}

	@Test
	public void versionFourKeepsTheServerScriptAndAFramConfThatFailsToLoad() throws Exception {
		File confDir = Files.createTempDirectory("conf").toFile();
		File framConf = new File(confDir, "fram.conf");
		Files.write(framConf.toPath(), "fram.target=http://fram.example/\\u00zz\n".getBytes(StandardCharsets.ISO_8859_1));
		Properties settings = new Properties();
		settings.setProperty("version", "4");
		settings.setProperty("remoting.server.count", "1");
		settings.setProperty("remoting.server.0.id", "1");
		settings.setProperty("remoting.server.0.name", "srv");
		settings.setProperty("remoting.server.0.url", "http://localhost:8089/fusionreactor");
		settings.setProperty("remoting.server.0.online", "true");
		settings.setProperty("remoting.server.0.password", "abc123");
		settings.setProperty("remoting.server.0.script", "charts.js");

		Properties upgraded = new ConfigurationUpgrader().doUpgrade(settings, confDir);
		// The separate keys of server 0 are expected to merge into one comma-joined value in the
		// order id, name, url, online, password, script.
		assertEquals("1,srv,http://localhost:8089/fusionreactor,true,abc123,charts.js", upgraded.getProperty("remoting.server.0"));
		assertFalse(upgraded.containsKey("remoting.server.0.script"));
		// A fram.conf that cannot be loaded must still be on disk after the upgrade.
		assertTrue(framConf.exists());
	}

	@Test
	public void onlyOlderVersionsAreUpgraded() throws Exception {
		ConfigurationUpgrader upgrader = new ConfigurationUpgrader();
		assertTrue(upgrader.isOldVersion(6));
		assertFalse(upgrader.isOldVersion(7));
		// A version above the current one throws ConfigurationVersionConversionException instead
		// of returning false.
		assertThrows(ConfigurationVersionConversionException.class, () -> upgrader.isOldVersion(8));
	}

	/**
	 * Builds version 3 settings with five log keys, each naming key plus .log under the given
	 * folder: jdbc.logfile gives logs/3/jdbc.logfile.log. A null folder gives bare relative names.
	 */
	private static Properties versionThree(File logs) {
		Properties settings = new Properties();
		settings.setProperty("version", "3");
		for (String log : new String[] {"logfile", "resource.logfile", "jdbc.logfile", "request.logfile", "crashprotection.logfile"}) {
			settings.setProperty(log, new File(logs, log + ".log").getPath());
		}
		return settings;
	}
}
