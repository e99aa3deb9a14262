/* Stand-in for the Bukkit server API: only what the plug-ins here call. */
package org.bukkit.event;

public abstract class Event {
    public enum Type {
        PLUGIN_ENABLE, PLUGIN_DISABLE
    }

    public enum Priority {
        Monitor
    }
}
