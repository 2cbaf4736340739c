/* Stand-in for the game server's plug-in API (see README): a configuration read from and written to YAML
 * with SnakeYAML. Defaults are copied in when options().copyDefaults(true) is called. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

import org.bukkit.configuration.ConfigurationSection;

public class YamlConfiguration extends ConfigurationSection {
    private Map<String, Object> defaults = new LinkedHashMap<String, Object>();

    public YamlConfiguration() { super(new LinkedHashMap<String, Object>()); }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) {
            try { config.load(file); } catch (IOException e) { e.printStackTrace(); }
        }
        return config;
    }

    public void load(File file) throws IOException {
        try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) { load(in); }
    }

    public void load(Reader in) { values = strings(new Yaml().load(in)); }

    /** Keys as strings, maps as ordered maps; an empty file is an empty map. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> strings(Object loaded) {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        if (loaded instanceof Map) {
            for (Map.Entry<Object, Object> e : ((Map<Object, Object>) loaded).entrySet()) {
                out.put(String.valueOf(e.getKey()), e.getValue() instanceof Map ? strings(e.getValue()) : e.getValue());
            }
        }
        return out;
    }

    /**
     * get never falls back to these defaults, unlike the server's configuration; they reach the
     * values only through copyDefaults(true), and only those set before that call.
     */
    public void setDefaults(YamlConfiguration defaults) { this.defaults = defaults.values; }

    public YamlConfiguration options() { return this; }

    public YamlConfiguration copyDefaults(boolean copy) {
        if (copy) merge(defaults, values);
        return this;
    }

    @SuppressWarnings("unchecked")
    private static void merge(Map<String, Object> from, Map<String, Object> into) {
        for (Map.Entry<String, Object> e : from.entrySet()) {
            Object have = into.get(e.getKey());
            if (have == null) into.put(e.getKey(), e.getValue());
            else if (have instanceof Map && e.getValue() instanceof Map) merge((Map<String, Object>) e.getValue(), (Map<String, Object>) have);
        }
    }

    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return values.isEmpty() ? "" : new Yaml(options).dump(values);
    }

    public void save(File file) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.write(file.toPath(), saveToString().getBytes(StandardCharsets.UTF_8));
    }
}
