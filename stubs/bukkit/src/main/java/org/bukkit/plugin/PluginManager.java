/* Stand-in for the Bukkit server API: only what the plug-ins here call. */
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {
    /** A loaded plug-in by its name, or null. */
    Plugin getPlugin(String name);

    void registerEvent(Event.Type type, Listener listener, Event.Priority priority, Plugin plugin);
}
