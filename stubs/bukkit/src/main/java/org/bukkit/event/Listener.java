/* Stand-in for the Bukkit server API: only what the plug-ins here call. */
package org.bukkit.event;

public interface Listener {
}
