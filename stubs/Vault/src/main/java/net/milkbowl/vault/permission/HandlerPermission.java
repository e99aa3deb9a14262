/* Stand-in for the Vault plug-in: the Permission over the Permissions stand-in's handler. */
package net.milkbowl.vault.permission;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

import com.nijiko.permissions.PermissionHandler;
import com.nijikokun.bukkit.Permissions.Permissions;

public class HandlerPermission implements Permission {
    private final PermissionHandler handler;

    public HandlerPermission(Plugin permissions) {
        this.handler = ((Permissions) permissions).getHandler();
    }

    @Override
    public boolean has(Player player, String node) {
        return handler.has(player, node);
    }
}
