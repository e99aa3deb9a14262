/* Stand-in for the Bukkit server API: only what the plug-ins here call. */
package org.bukkit.event.server;

import org.bukkit.event.Listener;

/** Does nothing until a method is overridden. */
public class ServerListener implements Listener {
    public void onPluginEnable(PluginEnableEvent event) {
    }

    public void onPluginDisable(PluginDisableEvent event) {
    }
}
