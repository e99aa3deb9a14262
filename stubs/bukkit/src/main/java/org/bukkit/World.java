/* Stand-in for the Bukkit server API: only what the plug-ins here call. */
package org.bukkit;

public interface World {
    String getName();
}
