/*
 * Stand-in for the Essentials plug-in, its economy only: an account per player name for the server's
 * run, opened at the starting balance that plugins/Essentials/config.yml gives.
 */
package com.earth2me.essentials;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class Essentials extends JavaPlugin {
    private final Map<String, Double> accounts = new HashMap<>();
    private double startingBalance;

    /** Writes config.yml when it is missing: the currency symbol and the starting balance. */
    @Override
    public void onEnable() {
        File file = new File(getDataFolder(), "config.yml");
        if (!file.exists()) {
            try {
                getDataFolder().mkdirs();
                Files.writeString(file.toPath(), "currency-symbol: '$'\nstarting-balance: 100.0\n");
            } catch (IOException e) {
                System.out.println("[Essentials] Could not write " + file + ": " + e.getMessage());
            }
        }
        Object start = getConfiguration().getProperty("starting-balance");
        startingBalance = start instanceof Number ? ((Number) start).doubleValue() : 0;
        accounts.clear();
    }

    @Override
    public void onDisable() {
    }

    public double getBalance(String name) {
        return accounts.computeIfAbsent(name, n -> startingBalance);
    }

    public void withdraw(String name, double amount) {
        accounts.put(name, getBalance(name) - amount);
    }
}
