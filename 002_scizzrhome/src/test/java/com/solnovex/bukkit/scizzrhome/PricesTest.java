/*
 * Runs /home with Vault's providers: iConomy, or Essentials in one test, for money, and the
 * Permissions plug-in for nodes from players.yml. load only writes files, with accounts starting
 * at 130, so each test calls start itself and may first change the config or build another
 * session. The config method sets basic use 140 and set 125, advanced 50 and 100, global 75 and
 * 300 and a limit of one named home. Its two flags switch basic and advanced charging.
 */
package com.solnovex.bukkit.scizzrhome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static stubs.server.Session.seen;
import static stubs.server.Session.write;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.server.Session;

import net.milkbowl.vault.economy.Economy;

import com.earth2me.essentials.Essentials;
import com.iConomy.iConomy;

/** Prices and permissions through Vault's providers, and the limit of named homes. */
class PricesTest {
    /**
     * Nodes granted to steve and, with more, to bob: basic use, basic set and advanced set.
     */
    private static final String NODES = "SolnovexHome.basic.use, SolnovexHome.basic.set, SolnovexHome.advanced.set";
    private Session s;

    @BeforeEach
    void load() throws Exception {
        s = new Session("SolnovexHome", "Vault", "iConomy", "Permissions");
        write("plugins/iConomy/Config.yml", "System: {Default: {Currency: {Major: [Euro, Euros]}}}\nStarting-Balance: 130.0\n");
        write("plugins/Permissions/players.yml", "steve: [" + NODES + "]\n"
                + "bob: [" + NODES + ", SolnovexHome.nocost.basic.set, SolnovexHome.advanced.nolimit]\n"
                + "dave: [SolnovexHome.basic.use, SolnovexHome.other.use]\n"
                + "erin: [SolnovexHome.advanced.set, SolnovexHome.other.set]\n");
        config(true, false);
    }

    /**
     * load calls this with basic charging on and advanced off, and the Essentials test calls it
     * again after building its own session.
     */
    private static void config(boolean basic, boolean advanced) throws Exception {
        write("plugins/SolnovexHome/config.yml", "basic: {prefix: true, version: '2.0'}\n"
                + "economy:\n  basic: {enabled: " + basic + ", use: 140.0, set: 125.0}\n"
                + "  advanced: {enabled: " + advanced + ", use: 50.0, set: 100.0}\n"
                + "  global: {enabled: true, use: 75.0, set: 300.0}\n"
                + "limits: {enabled: true, advanced: 1}\n");
    }

    @Test
    void chargedRefusedWhenShortAndFreeWithNocost() {
        // The start must report iConomy, and the currency formatted with the plural Euros. steve
        // pays 125 of 130, and the 5 left fall short of the 140 use price. bob's nocost.basic.set
        // keeps his balance at 130, and the operator alex sets a home with no payment message.
        seen(s.start(), "Using iConomy for economy settings.", "Currency will be formatted as 100 Euros.");
        String out = s.run("steve: /home set", "steve: /home", "bob: /home set", "op alex", "alex: /home set");
        seen(out, "You paid 125.0 Euros.", "Home set.", "Teleporting home requires 140.0 Euros.", "[to bob]",
                "Home set.", "[to alex]", "Home set.");
        assertFalse(out.contains("steve is now in"), out);
        assertFalse(out.substring(out.indexOf("[to bob]")).contains("You paid"), out);
        assertEquals(5.0, iConomy.getAccount("steve").getHoldings().balance());
        assertEquals(130.0, iConomy.getAccount("bob").getHoldings().balance());
    }

    @Test
    void theProviderAloneDecides() {
        // carol has no nodes. steve lacks the global set and other.use nodes, so each of these is
        // refused, even p:steve for his own home.
        s.start();
        seen(s.run("steve: /home set", "carol: /home set", "carol: /home list", "steve: /home set-all x",
                "steve: /home p:steve"),
                "You don't have permission to set a home.", "You don't have permission to list your homes.",
                "You don't have permission to set global homes.",
                "You don't have permission to teleport to another player's home.");
    }

    @Test
    void namedHomesAreLimitedUnlessNolimit() {
        // With a limit of one named home, steve's second name is refused, while bob, holding
        // advanced.nolimit, sets default, one and two.
        s.start();
        seen(s.run("bob: /home set", "bob: /home set one", "bob: /home set two", "steve: /home set one",
                "steve: /home set two"),
                "Home set. Use /home one", "Home set. Use /home two", "[to steve]", "Home set. Use /home one",
                "You cannot set any more homes. Clear one first.");
    }

    @Test
    void theMendedSlipsStayMended() {
        s.start();
        // dave has other.use but only 130, so going to steve's home is priced at the 140 basic use
        // and refused. erin holds advanced.set and other.set and sets bob's mine. Because advanced
        // charging is off, the 100 advanced set price must not be paid.
        String out = s.run("steve: /home set", "dave: /home p:steve", "erin: /home set p:bob mine");
        seen(out, "[to dave] [SolnovexHome] Teleporting home requires 140.0 Euros.", "[to erin] [SolnovexHome] Home set.");
        assertFalse(out.contains("You paid 100.0"), out);
    }

    @Test
    void anEssentialsEconomyPutsItsSymbolBeforeTheAmount() throws Exception {
        // With Essentials as the economy, the start reports the symbol before the amount. steve
        // pays $125.0 of 130, and his second set is refused with 5 left, which getBalance
        // confirms.
        s = new Session("SolnovexHome", "Vault", "Essentials", "Permissions");
        config(true, false);
        write("plugins/Permissions/players.yml", "steve: [" + NODES + "]\n");
        write("plugins/Essentials/config.yml", "currency-symbol: '$'\nstarting-balance: 130.0\n");
        seen(s.start(), "Using Essentials Economy for economy settings.", "Currency will be formatted as $100.");
        seen(s.run("steve: /home set", "steve: /home set"), "You paid $125.0.", "Setting your home requires $125.0.");
        assertEquals(5.0, ((Essentials) s.server.getPlugin("Essentials")).getBalance("steve"));
    }

    @Test
    void anEconomyOfAnotherNameIsLeftUnused() throws Exception {
        // The only economy registered here is a hand-made one whose getName returns Other Economy
        // and whose balance is always 0. The start is expected to report no economy plug-in, so an
        // economy of that name is left unused.
        s = new Session("SolnovexHome", "Vault");
        s.server.register(Economy.class, new Economy() {
            public String getName() {
                return "Other Economy";
            }

            public double getBalance(String player) {
                return 0;
            }

            public void withdrawPlayer(String player, double amount) {
            }
        }, null);
        seen(s.start(), "No economy plugin found.", "2.0 enabled.");
    }
}
