/* Stand-in for the Vault plug-in: a permission provider. */
package net.milkbowl.vault.permission;

import org.bukkit.entity.Player;

public interface Permission {
    boolean has(Player player, String node);
}
