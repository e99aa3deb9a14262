/*
 * Keeps the plugin's iConomy link in step with the server, storing iConomy and its major currency
 * names once an enabled iConomy is found, and clearing the link when the plugin named iConomy is
 * disabled.
 */
package com.solnovex.bukkit.scizzrhome.listeners;

import com.iConomy.iConomy;
import com.solnovex.bukkit.scizzrhome.SolnovexHome;

import java.util.ArrayList;

import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.event.server.ServerListener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public class Server extends ServerListener {

    SolnovexHome plugin;
    PluginDescriptionFile info;

    public Server(SolnovexHome plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onPluginEnable(PluginEnableEvent event) {
        // hook into iConomy if it isn't hooked yet
        info = SolnovexHome.info;
        // Runs on any plugin's enable event, so the lookup is retried on each enable until an
        // enabled iConomy is found.
        if (plugin.iConomyPlugin == null) {
            Plugin p = plugin.getServer().getPluginManager().getPlugin("iConomy");
            if (p != null && p.isEnabled())
                // check that it's the expected iConomy class
                if (p.getClass().getName().equals("com.iConomy.iConomy")) {
                    plugin.iConomyPlugin = (iConomy) p;
                    // Static, so every reader shares it; unhooking leaves it set.
                    SolnovexHome.iMajor = (ArrayList) p.getConfiguration().getProperty("System.Default.Currency.Major");
                    System.out.println("[" + info.getName() + "] Hooked into iConomy.");
                }
        }

    }

    @Override
    public void onPluginDisable(PluginDisableEvent event) {
        // if the plugin being disabled isn't iConomy, return
        info = SolnovexHome.info;
        if (plugin.iConomyPlugin != null) {
            Plugin p2 = event.getPlugin();
            // Matched by name, so a later enable of iConomy can hook it again.
            if (p2.getDescription().getName().equals("iConomy")) {
                plugin.iConomyPlugin = null;
                System.out.println("[" + info.getName() + "] Un-hooked from iConomy.");
            }
        }

    }

}
