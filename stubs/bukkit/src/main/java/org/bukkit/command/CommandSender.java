/* Stand-in for the Bukkit server API: only what the plug-ins here call. */
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
}
