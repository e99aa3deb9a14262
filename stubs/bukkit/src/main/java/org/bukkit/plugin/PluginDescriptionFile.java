/* Stand-in for the Bukkit server API: only what the plug-ins here call. */
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** A plug-in's plugin.yml. */
public class PluginDescriptionFile {
    private final Map<String, Object> yml;

    public PluginDescriptionFile(InputStream in) {
        this.yml = new Yaml().load(in);
    }

    public String getName() {
        // A missing name reads as the text null here, where Bukkit rejects a plugin.yml without
        // name, version or main.
        return String.valueOf(yml.get("name"));
    }

    public String getVersion() {
        return String.valueOf(yml.get("version"));
    }

    public String getFullName() {
        return getName() + " v" + getVersion();
    }

    public String getMain() {
        return String.valueOf(yml.get("main"));
    }

    public Map<String, Object> getCommands() {
        return section("commands");
    }

    public List<String> getDepend() {
        return list("depend");
    }

    public List<String> getSoftDepend() {
        return list("softdepend");
    }

    /** Each declared node with its properties, such as default: true. */
    public Map<String, Map<String, Object>> getPermissions() {
        return section("permissions");
    }

    @SuppressWarnings("unchecked")
    private <V> Map<String, V> section(String key) {
        return (Map<String, V>) yml.getOrDefault(key, Map.of());
    }

    @SuppressWarnings("unchecked")
    private List<String> list(String key) {
        return (List<String>) yml.getOrDefault(key, List.of());
    }
}
