/*
 * Stand-in for the iConomy economy plug-in: an account per player name for the server's run,
 * opened at the starting balance that plugins/iConomy/Config.yml gives.
 */
package com.iConomy;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.config.Configuration;

import com.iConomy.system.Account;

public class iConomy extends JavaPlugin {
    private static Map<String, Account> accounts = new HashMap<>();
    private static double startingBalance;

    /** Writes Config.yml when it is missing: the currency names and the starting balance. */
    @Override
    public void onEnable() {
        File file = new File(getDataFolder(), "Config.yml");
        if (!file.exists()) {
            YamlConfiguration config = new YamlConfiguration();
            config.set("System.Default.Currency.Major", List.of("Dollar", "Dollars"));
            config.set("Starting-Balance", 100.0);
            try {
                getDataFolder().mkdirs();
                config.save(file);
            } catch (IOException e) {
                System.out.println("[iConomy] Could not write " + file + ": " + e.getMessage());
            }
        }
        Object start = getConfiguration().getProperty("Starting-Balance");
        startingBalance = start instanceof Number ? ((Number) start).doubleValue() : 0;
        accounts = new HashMap<>();
    }

    @Override
    public void onDisable() {
    }

    /** Config.yml in the data folder. */
    @Override
    public Configuration getConfiguration() {
        return new Configuration(new File(getDataFolder(), "Config.yml"));
    }

    public static Account getAccount(String name) {
        return accounts.computeIfAbsent(name, n -> new Account(startingBalance));
    }
}
