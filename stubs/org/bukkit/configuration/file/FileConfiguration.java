// Paper stand-in: YAML, with dotted paths and the given default where a key is missing.
package org.bukkit.configuration.file;

import java.io.*;
import java.util.*;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

    private final Object root;

    /**
     * A missing or unreadable file throws here, whereas Bukkit's
     * YamlConfiguration.loadConfiguration logs it and returns an empty config.
     */
    public FileConfiguration(String file) {
        try (Reader reader = new FileReader(file)) {
            root = new Yaml().load(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Object get(String path) {
        Object node = root;
        for (String key : path.split("\\.")) node = node instanceof Map<?, ?> section ? section.get(key) : null;
        return node;
    }

    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean value ? value : def; }

    public int getInt(String path, int def) { return (int) getLong(path, def); }

    public long getLong(String path, long def) { return get(path) instanceof Number value ? value.longValue() : def; }

    public double getDouble(String path, double def) { return get(path) instanceof Number value ? value.doubleValue() : def; }

    public String getString(String path, String def) { return Objects.toString(get(path), def); }

    public List<String> getStringList(String path) {
        return get(path) instanceof List<?> list ? list.stream().filter(Objects::nonNull).map(Object::toString).toList() : List.of();
    }
}
