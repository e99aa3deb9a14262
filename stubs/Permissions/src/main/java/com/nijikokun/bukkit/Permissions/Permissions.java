/*
 * Stand-in for the Permissions plug-in: plugins/Permissions/players.yml lists, per player name,
 * the nodes granted; a node not listed is refused.
 */
package com.nijikokun.bukkit.Permissions;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.bukkit.plugin.java.JavaPlugin;

import com.nijiko.permissions.PermissionHandler;

public class Permissions extends JavaPlugin {
    private final PermissionHandler handler = new PermissionHandler(this);

    /** Answers as soon as the plug-in is loaded. */
    public PermissionHandler getHandler() {
        return handler;
    }

    /** Writes an empty players.yml, that says how a node is granted, when there is none. */
    @Override
    public void onEnable() {
        File file = handler.file();
        if (!file.exists()) {
            try {
                getDataFolder().mkdirs();
                Files.writeString(file.toPath(), "# player: [nodes granted], for example\n"
                        + "# steve: [SolnovexHome.basic.use, SolnovexHome.basic.set]\n");
            } catch (IOException e) {
                System.out.println("[Permissions] Could not write " + file + ": " + e.getMessage());
            }
        }
    }

    @Override
    public void onDisable() {
    }
}
