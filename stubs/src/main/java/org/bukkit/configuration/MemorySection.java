/* Stand-in for Paper's API (org.bukkit.configuration.MemorySection): a configuration section
 * kept as nested maps, one map for each level of a dotted path. */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map;

    protected MemorySection(Map<String, Object> map) {
        this.map = map;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        // The deep flag is ignored here: only the first-level keys come back, where Bukkit with
        // deep set also lists every nested path such as a.b.
        return new LinkedHashSet<>(map.keySet());
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public Object get(String path) {
        Object value = map;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map<?, ?> level)) return null;
            value = level.get(key);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> level = map;
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = level.get(keys[i]);
            if (!(next instanceof Map)) {
                if (value == null) return;
                next = new LinkedHashMap<String, Object>();
                level.put(keys[i], next);
            }
            level = (Map<String, Object>) next;
        }
        if (value == null) level.remove(keys[keys.length - 1]);
        else level.put(keys[keys.length - 1], value);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof Map ? def : String.valueOf(value);
    }

    @Override
    public int getInt(String path) {
        return getInt(path, 0);
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean bool ? bool : def;
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        // Every non-null element becomes text here, a nested map included, where Bukkit keeps only
        // strings and primitive wrappers.
        if (get(path) instanceof List<?> values) {
            for (Object value : values) {
                if (value != null) list.add(String.valueOf(value));
            }
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> level ? new MemorySection((Map<String, Object>) level) : null;
    }
}
