/*
 * Stand-in for the Vault plug-in: registers an Economy over the iConomy stand-in's accounts when
 * iConomy is loaded, else one over the Essentials stand-in's when Essentials is, and a Permission over
 * the Permissions stand-in's handler when Permissions is.
 */
package net.milkbowl.vault;

import net.milkbowl.vault.economy.AccountsEconomy;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EssentialsEconomy;
import net.milkbowl.vault.permission.HandlerPermission;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Vault extends JavaPlugin {
    @Override
    public void onEnable() {
        PluginManager plugins = getServer().getPluginManager();
        if (plugins.getPlugin("iConomy") != null) {
            getServer().getServicesManager().register(Economy.class, new AccountsEconomy(), this);
        } else if (plugins.getPlugin("Essentials") != null) {
            getServer().getServicesManager().register(Economy.class, new EssentialsEconomy(plugins.getPlugin("Essentials")), this);
        }
        Plugin permissions = plugins.getPlugin("Permissions");
        if (permissions != null) {
            getServer().getServicesManager().register(Permission.class, new HandlerPermission(permissions), this);
        }
    }

    @Override
    public void onDisable() {
    }
}
