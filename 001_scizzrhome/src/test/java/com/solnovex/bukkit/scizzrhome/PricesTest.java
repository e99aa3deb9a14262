/*
 * Runs /home with iConomy for money and the Permissions plug-in for nodes. Its players.yml grants
 * steve basic use, basic set and advanced set; bob gets the same plus nocost.basic.set and
 * advanced.nolimit; dave gets basic use and other.use. Accounts start at 130 Euros. The config
 * charges 125 to set and 25 to use a basic home, leaves advanced prices off and allows one named
 * home. The BeforeEach start must log the hook, so every test runs with charging active.
 */
package com.solnovex.bukkit.scizzrhome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static stubs.server.Session.seen;
import static stubs.server.Session.write;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.server.Session;

import com.iConomy.iConomy;

/** Prices through iConomy, permissions through the Permissions plug-in, and the limit of named homes. */
class PricesTest {
	private Session s;

	@BeforeEach
	void start() throws Exception {
		this.s = new Session("SolnovexHome", "iConomy", "Permissions");
		write("plugins/iConomy/Config.yml", "System: {Default: {Currency: {Major: [Euro, Euros]}}}\nStarting-Balance: 130.0\n");
		write("plugins/SolnovexHome/config.yml", "basic: {prefix: true, version: '1.0'}\n"
				+ "economy:\n  basic: {enabled: true, use: 25.0, set: 125.0}\n"
				+ "  advanced: {enabled: false, use: 50.0, set: 200.0}\n"
				+ "  global: {enabled: true, use: 75.0, set: 300.0}\n"
				+ "limits: {enabled: true, advanced: 1}\n");
		String basic = "SolnovexHome.basic.use, SolnovexHome.basic.set, SolnovexHome.advanced.set";
		write("plugins/Permissions/players.yml", "steve: [" + basic + "]\n"
				+ "bob: [" + basic + ", SolnovexHome.nocost.basic.set, SolnovexHome.advanced.nolimit]\n"
				+ "dave: [SolnovexHome.basic.use, SolnovexHome.other.use]\n");
		seen(this.s.start(), "Hooked into iConomy.");
	}

	@Test
	void chargedRefusedWhenShortAndFreeWithNocost() {
		// steve pays 125 and keeps 5, too little for the 25 needed to go home, so he is not moved.
		// bob's nocost node leaves his 130 untouched. The operator alex, who is not listed in
		// players.yml, sets a home with no payment message either.
		String out = this.s.run("steve: /home set", "steve: /home", "bob: /home set", "op alex", "alex: /home set");
		seen(out, "You paid 125.0 Euros.", "Home set.", "Teleporting home requires 25.0 Euros.", "[to bob]",
				"Home set.", "[to alex]", "Home set.");
		assertFalse(out.contains("steve is now in"), out);
		assertFalse(out.substring(out.indexOf("[to bob]")).contains("You paid"), out);
		assertEquals(5.0, iConomy.getAccount("steve").getHoldings().balance());
		assertEquals(130.0, iConomy.getAccount("bob").getHoldings().balance());
	}

	@Test
	void theHandlerAloneDecides() {
		// carol has no nodes at all. steve is refused the global set and even p:steve, his own
		// home, for lack of other.use, while dave reaches that home by the prefix p:ste.
		seen(this.s.run("steve: /home set", "carol: /home set", "carol: /home list", "steve: /home set-all x", "steve: /home p:steve",
				"dave: /home p:ste"),
				"You don't have permission to set a home.", "You don't have permission to list your homes.",
				"You don't have permission to set global homes.",
				"You don't have permission to teleport to another player's home.",
				"You suddenly appear at steve's home.");
	}

	@Test
	void namedHomesAreLimitedUnlessNolimit() {
		// The limit of one counts named homes, so steve's second name is refused. bob, with
		// nolimit, keeps default, one and two.
		seen(this.s.run("bob: /home set", "bob: /home set one", "bob: /home set two", "steve: /home set one",
				"steve: /home set two"),
				"Home set. Use /home one", "Home set. Use /home two", "[to steve]", "Home set. Use /home one",
				"You cannot set any more homes. Clear one first.");
	}
}
