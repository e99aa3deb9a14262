/* Stand-in for the Bukkit server API: only what the plug-ins here call. */
package org.bukkit;

import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;

public interface Server {
    PluginManager getPluginManager();

    ServicesManager getServicesManager();

    /** Null for a world the server does not have. */
    World getWorld(String name);
}
