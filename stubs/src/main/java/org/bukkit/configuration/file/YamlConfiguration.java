// Stand-in for Bukkit's YamlConfiguration (not shipped): a map of maps read by dotted paths, kept
// by SnakeYAML. It also stands for the configuration sections the plug-in reads.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration {
    private final Map<String, Object> map;

    private YamlConfiguration(Map<String, Object> map) {
        this.map = map == null ? new LinkedHashMap<>() : map;
    }

    /**
     * Read errors and bad YAML throw here, while Bukkit logs them and returns an empty
     * configuration.
     */
    public static YamlConfiguration loadConfiguration(File file) {
        try {
            return new YamlConfiguration(file.exists() ? new Yaml().load(Files.readString(file.toPath())) : null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Bukkit creates missing parent folders first, while this throws if the folder is absent.
     */
    public void save(File file) throws IOException {
        Files.writeString(file.toPath(), new Yaml().dump(map));
    }

    private Object get(String path) {
        Object value = map;
        for (String key : path.split("\\.")) {
            value = value instanceof Map<?, ?> m ? m.get(key) : null;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> m = map;
        for (int i = 0; i < keys.length - 1; i++) {
            m = (Map<String, Object>) m.computeIfAbsent(keys[i], k -> new LinkedHashMap<>());
        }
        if (value == null) m.remove(keys[keys.length - 1]);
        else m.put(keys[keys.length - 1], value);
    }

    public boolean isSet(String path) { return get(path) != null; }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean b ? b : def;
    }

    public long getLong(String path) {
        return get(path) instanceof Number n ? n.longValue() : 0;
    }

    @SuppressWarnings("unchecked")
    public List<Map<?, ?>> getMapList(String path) {
        return get(path) instanceof List<?> list ? (List<Map<?, ?>>) list : List.of();
    }

    @SuppressWarnings("unchecked")
    public YamlConfiguration getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> m ? new YamlConfiguration((Map<String, Object>) m) : null;
    }

    /**
     * deep is ignored here, while Bukkit with true also lists nested paths.
     */
    public Set<String> getKeys(boolean deep) { return map.keySet(); }
}
