/* Stand-in for the Permissions plug-in: answers from players.yml in its data folder, read at each question. */
package com.nijiko.permissions;

import java.io.File;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class PermissionHandler {
    private final JavaPlugin plugin;

    public PermissionHandler(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public File file() {
        return new File(plugin.getDataFolder(), "players.yml");
    }

    public boolean has(Player player, String node) {
        YamlConfiguration players = new YamlConfiguration();
        try {
            players.load(file());
        } catch (Exception e) {
            return false;
        }
        Object granted = players.get(player.getName());
        // Only a node listed under the player's own name counts, with case ignored; the real
        // Permissions plug-in also grants nodes through groups and wildcards.
        return granted instanceof List && ((List<?>) granted).stream().anyMatch(n -> node.equalsIgnoreCase(String.valueOf(n)));
    }
}
