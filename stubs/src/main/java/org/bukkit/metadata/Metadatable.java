/* Stand-in for the game server's plug-in API (see README): metadata kept per key and owning plug-in. */
package org.bukkit.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public class Metadatable {
    private final Map<String, List<FixedMetadataValue>> metadata = new HashMap<String, List<FixedMetadataValue>>();

    /** Replaces the value the same plug-in set before. */
    public void setMetadata(String key, FixedMetadataValue value) {
        List<FixedMetadataValue> values = metadata.computeIfAbsent(key, k -> new ArrayList<FixedMetadataValue>());
        values.removeIf(v -> v.getOwningPlugin() == value.getOwningPlugin());
        values.add(value);
    }

    /** Empty when absent. */
    public List<FixedMetadataValue> getMetadata(String key) { return new ArrayList<FixedMetadataValue>(metadata.getOrDefault(key, List.of())); }
    public boolean hasMetadata(String key) { return !getMetadata(key).isEmpty(); }

    /** Removes only the value that plug-in set. */
    public void removeMetadata(String key, Plugin plugin) {
        List<FixedMetadataValue> values = metadata.get(key);
        if (values != null) values.removeIf(v -> v.getOwningPlugin() == plugin);
    }

    public Map<String, List<FixedMetadataValue>> allMetadata() { return metadata; }
}
