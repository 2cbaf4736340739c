/* Stand-in for the game server's plug-in API (see README): nested values by dotted path; keys may hold
 * spaces and colons. Setting null removes a value. */
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    protected Map<String, Object> values;

    public ConfigurationSection(Map<String, Object> values) { this.values = values; }

    @SuppressWarnings("unchecked")
    public Object get(String path) {
        Object at = values;
        for (String key : path.split("\\.")) {
            if (!(at instanceof Map)) return null;
            at = ((Map<String, Object>) at).get(key);
        }
        return at;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> at = values;
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = at.get(keys[i]);
            if (!(next instanceof Map)) {
                if (value == null) return;
                next = new LinkedHashMap<String, Object>();
                at.put(keys[i], next);
            }
            at = (Map<String, Object>) next;
        }
        if (value == null) at.remove(keys[keys.length - 1]);
        else at.put(keys[keys.length - 1], value);
    }

    public boolean contains(String path) { return get(path) != null; }
    public String getString(String path) { return getString(path, null); }
    public String getString(String path, String def) { Object v = get(path); return v == null ? def : v.toString(); }
    public int getInt(String path) { return getInt(path, 0); }
    public int getInt(String path, int def) { Object v = get(path); return v instanceof Number ? ((Number) v).intValue() : def; }
    public boolean getBoolean(String path) { return getBoolean(path, false); }
    public boolean getBoolean(String path, boolean def) { Object v = get(path); return v instanceof Boolean ? (Boolean) v : def; }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        Object v = get(path);
        return v instanceof Map ? new ConfigurationSection((Map<String, Object>) v) : null;
    }

    /** A new set of the keys right under this section (deep is not supported); the caller may change the section while it loops. */
    public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(values.keySet()); }
}
