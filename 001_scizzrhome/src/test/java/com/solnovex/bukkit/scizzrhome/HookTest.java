/*
 * Checks that setting a home is charged through iConomy only while that plug-in is loaded and
 * enabled. The config turns basic prices on with a set price of 60.0. The first start, without
 * iConomy, must not log a hook. Once iConomy is loaded and the session started again, the hook is
 * logged and a set costs 60.0 Dollars. Disabling iConomy logs the unhook, and the next set
 * succeeds with no payment message.
 */
package com.solnovex.bukkit.scizzrhome;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static stubs.server.Session.seen;
import static stubs.server.Session.write;

import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;

import stubs.server.Session;

/** The listener hooks iConomy when it is enabled after SolnovexHome, and unhooks it when it is disabled. */
class HookTest {
	@Test
	void hookedWhenEnabledLaterAndUnhookedWhenDisabled() throws Exception {
		Session s = new Session("SolnovexHome");
		write("plugins/SolnovexHome/config.yml", "basic: {prefix: true, version: '1.0'}\n"
				+ "economy:\n  basic: {enabled: true, use: 25.0, set: 60.0}\n"
				+ "  advanced: {enabled: true, use: 50.0, set: 200.0}\n"
				+ "  global: {enabled: true, use: 75.0, set: 300.0}\n"
				+ "limits: {enabled: false, advanced: 0}\n");
		assertFalse(s.start().contains("Hooked"));
		s.server.load(getClass().getClassLoader(), "iConomy");
		seen(s.start(), "Hooked into iConomy.");
		seen(s.run("steve: /home set"), "You paid 60.0 Dollars.");
		s.server.disable((JavaPlugin) s.server.getPlugin("iConomy"));
		String out = s.run("steve: /home set");
		seen(out, "Un-hooked from iConomy.", "Home set.");
		assertFalse(out.contains("You paid"), out);
	}
}
