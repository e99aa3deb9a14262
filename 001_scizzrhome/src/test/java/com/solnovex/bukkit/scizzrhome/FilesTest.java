/*
 * Checks how the plug-in creates, upgrades and reads config.yml and homes.txt under
 * plugins/SolnovexHome. It writes the files before start, restarts the session, and reads the
 * files back. The BeforeEach method makes a new Session but does not start it, so each test
 * prepares the files first and decides when start or restart runs. homes.txt holds one line per
 * home: player:name, then x, y and z, two more numbers and the world, all separated by semicolons.
 */
package com.solnovex.bukkit.scizzrhome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static stubs.server.Session.read;
import static stubs.server.Session.seen;
import static stubs.server.Session.write;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.server.Session;

/** config.yml and homes.txt: first start, upgrade, lower-casing, reloads. */
class FilesTest {
	private static final String CONFIG = "plugins/SolnovexHome/config.yml";
	private static final String HOMES = "plugins/SolnovexHome/homes.txt";
	private Session s;

	@BeforeEach
	void load() throws Exception {
		this.s = new Session("SolnovexHome");
	}

	@Test
	void firstStartMakesTheFilesAndStopLogs() throws Exception {
		// On a first start with no homes file, the log reports the list missing and then loaded.
		// The written config is expected to name version 1.0 both bare and quoted, with the
		// default prices and an advanced limit of 0.
		seen(this.s.start(), "Missing home list.", "Home list loaded successfully.", "SolnovexHome] 1.0 enabled.");
		seen(read(CONFIG), "#SolnovexHome Configuration File", "version: 1.0", "prefix: true", "version: '1.0'",
				"use: 25.0", "set: 100.0", "advanced: 0");
		assertEquals("", read(HOMES));
		// After disable, a run with no lines only collects the log, which must hold the disabled
		// message.
		this.s.server.disable();
		seen(this.s.run(), "SolnovexHome] 1.0 disabled.");
	}

	@Test
	void anotherVersionIsUpgradedKeepingItsValues() throws Exception {
		// A config at version 2.0 is treated as another version. It is copied unchanged to
		// config_OLD.yml and rewritten as 1.0, keeping prefix false, the basic prices 10 and 125
		// and the limit 3. Sections it lacks get defaults, such as the advanced use price of 50.
		String old = "basic: {prefix: false, version: '2.0'}\neconomy: {basic: {enabled: true, use: 10.0, set: 125.0}}\n"
				+ "limits: {enabled: true, advanced: 3}\n";
		write(CONFIG, old);
		seen(this.s.start(), "Updating config file.", "enabled.");
		assertEquals(old, read("plugins/SolnovexHome/config_OLD.yml"));
		seen(read(CONFIG), "prefix: false", "version: '1.0'", "enabled: true", "use: 10.0", "set: 125.0",
				"use: 50.0", "enabled: true", "advanced: 3");
		// With prefix false the reply to steve has no [SolnovexHome] tag, so the rewritten config
		// is the one in use.
		String out = this.s.run("steve: /home set");
		assertTrue(out.contains("[to steve] Home set."), out);
	}

	@Test
	void aConfigWithoutBasicIsRebuilt() throws Exception {
		// A file with no basic section is regenerated from defaults, yet its limits.advanced value
		// of 2 survives.
		write(CONFIG, "limits: {enabled: true, advanced: 2}\n");
		seen(this.s.start(), "Generating default config file.");
		seen(read(CONFIG), "prefix: true", "version: '1.0'", "enabled: true", "advanced: 2");
	}

	@Test
	void homesOutliveARestartAndCapitalsAreLowered() throws Exception {
		this.s.start();
		// The tp gives x, y and z and then 90 and 45, and the saved line lists those two as 45.0
		// then 90.0. The later tp to 1 2 3 leaves the stored home where it was.
		this.s.run("tp steve world 10.5 70.9 -3.2 90 45", "steve: /home set", "tp steve world 1 2 3");
		assertEquals("steve:default;10.5;70.9;-3.2;45.0;90.0;world\n", read(HOMES));
		// A hand-added line with capitals and the whole numbers 2 and 3 makes the restart
		// lower-case the file and rewrite them as 2.0 and 3.0. The home is then reachable as p:bob
		// mine.
		write(HOMES, read(HOMES) + "Bob:Mine;1.0;2;3;0.0;0.0;world\n");
		seen(this.s.restart(), "Home list needs to be lower-cased.", "Home list converted successfully.");
		seen(read(HOMES), "bob:mine;1.0;2.0;3.0;0.0;0.0;world");
		assertFalse(read(HOMES).contains("Bob"));
		seen(this.s.run("steve: /home", "op alex", "alex: /home p:bob mine"), "steve is now in world at 10.5, 70.9, -3.2",
				"alex is now in world at 1.0, 2.0, 3.0");
	}

	@Test
	void otherLinesAreSkippedAndABadNumberFailsTheLoad() throws Exception {
		// The far line differs from the default line only in its world, nether, and the short line
		// has four fields. Both are dropped without failing the load, but a non-number for x fails
		// the whole load on restart.
		write(HOMES, "steve:default;1.0;2;3;0.0;0.0;world\nsteve:far;1.0;2;3;0.0;0.0;nether\nsteve:short;1;2;3\n");
		this.s.start();
		String out = this.s.run("steve: /home list");
		seen(out, "Your homes: default");
		assertFalse(out.contains("far") || out.contains("short"), out);
		write(HOMES, "steve:default;x;2;3;0.0;0.0;world\n");
		seen(this.s.restart(), "Home list could not be loaded.");
	}

	@Test
	void adminReloadsTakeUpEditsAndAFailedReloadKeepsTheHomes() throws Exception {
		this.s.start();
		this.s.run("steve: /home set");
		write(CONFIG, read(CONFIG).replace("prefix: true", "prefix: false"));
		write(HOMES, read(HOMES) + "steve:mine;5.0;6;7;0.0;0.0;world\n");
		// Before op, steve lacks both reload permissions. alex's reload picks up both the prefix
		// change and the hand-added mine home at 5, 6, 7.
		seen(this.s.run("steve: /home admin reload", "op alex", "alex: /home admin reload", "steve: /home mine"),
				"You don't have permission to reload the config.", "You don't have permission to reload the homes list.",
				"[to alex] Config successfully reloaded.", "[to alex] Homes list successfully reloaded.",
				"steve is now in world at 5.0, 6.0, 7.0");
		// Reloading homes from a file with a bad number fails, yet steve's default home at 0, 64,
		// 0 still works, so the homes already loaded are kept.
		write(HOMES, "steve:mine;bad;6;7;0.0;0.0;world\n");
		seen(this.s.run("alex: /home admin reload homes", "steve: /home"),
				"There was a problem reloading the homes list.", "steve is now in world at 0.0, 64.0, 0.0");
	}
}
