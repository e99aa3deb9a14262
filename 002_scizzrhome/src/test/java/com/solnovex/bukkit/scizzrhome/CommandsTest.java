/*
 * Scripts /home commands, as players and as the console, on a session with Vault but no economy.
 * It checks the replies for default, named, global and other players' homes, for lists, for help
 * and for console use. The BeforeEach method builds and starts a new session for each test and
 * requires the log to report no economy plug-in and version 2.0 enabled, so no test is charged.
 * Player lines are written "name: /command" and console lines such as op and tp are written bare.
 */
package com.solnovex.bukkit.scizzrhome;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static stubs.server.Session.seen;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.server.Session;

/** The /home forms with Vault but no providers: player.hasPermission and the plugin.yml defaults decide. */
class CommandsTest {
    private Session s;

    @BeforeEach
    void start() throws Exception {
        s = new Session("SolnovexHome", "Vault");
        seen(s.start(), "No economy plugin found.", "2.0 enabled.");
    }

    @Test
    void defaultHome() {
        // The return to 0, 64, 0 after the tp to 5 70 5 shows that set stored steve's position
        // from before that tp. After clear, only the short "Home not set." reply is expected.
        seen(s.run("steve: /home", "steve: /home set", "tp steve world 5 70 5", "steve: /home",
                "steve: /home clear", "steve: /home"),
                "Home not set. Use /home set", "Home set. Use /home to go back.",
                "steve is now in world at 0.0, 64.0, 0.0", "You suddenly appear at your home.",
                "Home cleared.", "Home not set.");
    }

    @Test
    void namedHomes() {
        // mine is stored at 0, 64, 0 and farm at 1, 2, 3, and the prefixes mi and fa each resolve
        // to one of them. A cleared farm suggests /home set <name>. Once all homes are cleared,
        // mine gets the plain reply and a second clear all finds nothing.
        seen(s.run("steve: /home set mine", "tp steve world 1 2 3", "steve: /home set farm",
                "steve: /home mi", "steve: /home fa", "steve: /home clear farm", "steve: /home farm",
                "steve: /home clear all", "steve: /home mine", "steve: /home clear all"),
                "Home set. Use /home mine", "Home set. Use /home farm",
                "at 0.0, 64.0, 0.0", "at 1.0, 2.0, 3.0", "Home cleared.", "Home not set. Use /home set <name>",
                "All homes cleared.", "Home not set.", "You do not have any available homes.");
    }

    @Test
    void anExactNameWinsOverAPrefix() {
        // Both mine2 and mine start with mine, yet the landing at 1, 2, 3 shows that the exact
        // name is taken.
        seen(s.run("steve: /home set mine2", "tp steve world 1 2 3", "steve: /home set mine",
                "steve: /home mine"), "at 1.0, 2.0, 3.0");
    }

    @Test
    void namesThatAreCommandsOrStartWithAColonAreRefused() {
        // The command words help, all, list and clear and the name a:x are refused in the own,
        // global and other-player forms. The empty list at the end shows that nothing was stored.
        seen(s.run("op alex", "steve: /home set help", "steve: /home set all", "steve: /home set a:x",
                "alex: /home set-all list", "alex: /home set p:steve clear", "steve: /home list"),
                "That name (help) conflicts with a command.", "That name (all) conflicts with a command.",
                "That name (a:x) conflicts with a feature.", "That name (list) conflicts with a command.",
                "That name (clear) conflicts with a command.", "You do not have any available homes.");
    }

    @Test
    void globalHomes() {
        // steve may use the global home but neither set nor clear it. After alex clears spawn,
        // alex sets a and b and removes them with clear-all all, and a second clear-all all
        // reports that no global homes remain.
        seen(s.run("op alex", "steve: /home set-all spawn", "alex: /home set-all spawn",
                "tp alex world 9 9 9", "steve: /home a:sp", "steve: /home clear-all spawn",
                "alex: /home clear-all spawn", "steve: /home a:spawn", "alex: /home set-all a",
                "alex: /home set-all b", "alex: /home clear-all all", "alex: /home clear-all all"),
                "You don't have permission to set global homes.", "Home set. Use /home a:spawn",
                "steve is now in world at 0.0, 64.0, 0.0", "You suddenly appear at the global home spawn.",
                "You don't have permission to clear advanced homes.", "Home cleared. Use /home set-all",
                "Home not set. Use /home set-all <name>", "All global homes cleared.",
                "There are no available global homes.");
    }

    @Test
    void otherPlayersHomes() {
        // alex reaches steve's home by the player prefix p:ste and bob's mine by the home prefix
        // mi. Homes set for p:Bob work for bob's own /home and /home mine. Clearing mine, the
        // default home and then all leaves bob with no homes, and list accepts the bare name bob.
        seen(s.run("steve: /home set", "op alex", "tp alex world 7 7 7", "steve: /home p:alex",
                "alex: /home p:ste", "alex: /home set p:Bob", "alex: /home set p:Bob Mine",
                "bob: /home", "bob: /home mine",
                "alex: /home p:bob mi", "alex: /home clear p:bob mine", "alex: /home p:bob mine",
                "alex: /home clear p:bob", "alex: /home set p:bob a", "alex: /home set p:bob b",
                "alex: /home clear p:bob all", "alex: /home list bob"),
                "You don't have permission to teleport to another player's home.",
                "alex is now in world at 0.0, 64.0, 0.0", "You suddenly appear at steve's home.",
                "Home set. Use /home p:Bob to go back.", "Home set. Use /home p:Bob Mine to go back.",
                "[to bob] [SolnovexHome] You suddenly appear at your home.",
                "[to bob] [SolnovexHome] You suddenly appear at your home.",
                "You suddenly appear at bob's home.", "Home cleared.", "Home not set. Use /home set p:bob mine",
                "Home cleared.", "bob's homes cleared.", "bob does not have any available homes.");
    }

    @Test
    void lists() {
        String out = s.run("steve: /home set", "steve: /home set mine", "op alex",
                "alex: /home set-all spawn", "steve: /home list", "alex: /home list p:st", "alex: /home list nobody");
        // The headers are expected with a space before the colon, as "Your homes : ".
        seen(out, "Your homes : ", "steve's homes : ", "nobody does not have any available homes.");
        String mine = out.substring(out.indexOf("Your homes"), out.indexOf("steve's homes"));
        seen(mine, "default");
        seen(mine, "mine");
        seen(mine, "a:spawn");
    }

    @Test
    void helpAndTheFormsThatFallThroughToIt() {
        String help = "/home help : Show this help message";
        // clear-all with no name is expected to fall through to the help text, as the forms with
        // unknown words or extra arguments do.
        seen(s.run("steve: /home help", "steve: /home admin", "steve: /home foo bar", "steve: /home a b c d",
                "steve: /home admin foo", "steve: /home list a b", "steve: /home clear-all"),
                help, "/home list [p:<name>]", "/home admin reload [config|homes]", help, help,
                "/home admin reload", help, help);
    }

    @Test
    void theConsoleIsRefused() {
        // A bare home line is a console command. It must get the tagged refusal rather than
        // "Unknown command", so the command exists but is kept for players.
        String out = s.run("home");
        seen(out, "[SolnovexHome] Only players can use this command.");
        assertFalse(out.contains("Unknown command"));
    }
}
