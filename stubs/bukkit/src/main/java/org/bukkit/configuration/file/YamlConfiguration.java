/* Stand-in for the Bukkit server API: only what the plug-ins here call. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/** Values under dotted paths (economy.basic.use) in nested maps, read and written as YAML by SnakeYAML. */
public class YamlConfiguration {
    private Map<String, Object> root = new LinkedHashMap<>();
    private final Options options = new Options();

    @SuppressWarnings("unchecked")
    public void load(File file) throws IOException, InvalidConfigurationException {
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            Object data = new Yaml().load(in);
            if (data != null && !(data instanceof Map)) {
                throw new InvalidConfigurationException(file + " does not hold a map of values");
            }
            root = data == null ? new LinkedHashMap<>() : (Map<String, Object>) data;
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e.getMessage());
        }
    }

    /** Writes the header as # comment lines above the values. */
    public void save(File file) throws IOException {
        StringBuilder text = new StringBuilder();
        if (options.header != null) {
            for (String line : options.header.split("\r?\n")) {
                text.append(line.startsWith("#") ? line : "# " + line).append('\n');
            }
        }
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        text.append(root.isEmpty() ? "" : new Yaml(dump).dump(root));
        // The parent folder is not created here, so writing fails when it is missing, where
        // Bukkit's save creates it first.
        Files.writeString(file.toPath(), text);
    }

    /** What YAML loaded under the path (a nested map where the path holds one), or null. */
    public Object get(String path) {
        Object node = root;
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            // A non-map value already on the path throws ClassCastException here, where Bukkit
            // replaces it with a section.
            node = (Map<String, Object>) node.computeIfAbsent(keys[i], k -> new LinkedHashMap<String, Object>());
        }
        // A null value is stored and written as null here, where Bukkit's set removes the key.
        node.put(keys[keys.length - 1], value);
    }

    public Options options() {
        return options;
    }

    public static class Options {
        private String header;

        public Options header(String header) {
            this.header = header;
            return this;
        }
    }
}
