package org.bukkit.configuration;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** Stand-in for Bukkit's YAML configuration: nested maps read and written with SnakeYAML, reached by dotted paths. */
public class ConfigurationSection {

    private final Map<String, Object> map;

    private ConfigurationSection(Map<String, Object> map) {
        this.map = map;
    }

    /** The YAML file's content, empty when the file is missing or empty. */
    public static ConfigurationSection load(File file) {
        Map<String, Object> map = null;
        if (file.exists()) {
            try (Reader r = new FileReader(file, StandardCharsets.UTF_8)) {
                map = new Yaml().load(r);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return new ConfigurationSection(map == null ? new LinkedHashMap<>() : map);
    }

    public void save(File file) {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer w = new FileWriter(file, StandardCharsets.UTF_8)) {
            new Yaml(options).dump(map, w);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Object get(String path) {
        Object value = map;
        for (String key : path.split("\\.")) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        }
        return value;
    }

    /** The section at that path, or null where there is none. */
    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        return value instanceof Map ? new ConfigurationSection((Map<String, Object>) value) : null;
    }

    /** The section's own keys; a deep listing is never asked for. */
    public Set<String> getKeys(boolean deep) {
        return map.keySet();
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(get(path));
    }

    /** A new list of the entries at that path, empty where there is no list. */
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            for (Object v : values) {
                list.add(String.valueOf(v));
            }
        }
        return list;
    }

    /** Sets the value at that path, making the sections on the way; null removes the entry. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> section = map;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(section.get(keys[i]) instanceof Map)) {
                section.put(keys[i], new LinkedHashMap<String, Object>());
            }
            section = (Map<String, Object>) section.get(keys[i]);
        }
        if (value == null) {
            section.remove(keys[keys.length - 1]);
        } else {
            section.put(keys[keys.length - 1], value);
        }
    }
}
