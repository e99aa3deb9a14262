/* Stand-in for the Bukkit server API: only what the plug-ins here call. */
package org.bukkit.plugin;

import org.bukkit.util.config.Configuration;

public interface Plugin {
    PluginDescriptionFile getDescription();

    boolean isEnabled();

    Configuration getConfiguration();
}
