/* Stand-in for the Bukkit server API: only what the plug-ins here call. */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
    String getName();

    Location getLocation();

    void teleport(Location location);

    boolean isOp();

    /** Text that starts with / runs as the player's command. */
    void chat(String text);

    boolean hasPermission(String node);
}
