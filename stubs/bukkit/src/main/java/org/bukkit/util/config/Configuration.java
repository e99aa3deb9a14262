/* Stand-in for the Bukkit server API: only what the plug-ins here call. */
package org.bukkit.util.config;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;

/** The older read-only view of a YAML file; a missing or broken file reads as empty. */
public class Configuration {
    private final YamlConfiguration yaml = new YamlConfiguration();

    public Configuration(File file) {
        try {
            yaml.load(file);
        } catch (Exception e) {
            System.out.println("Could not read " + file + ": " + e.getMessage());
        }
    }

    public Object getProperty(String path) {
        return yaml.get(path);
    }
}
