/* Stand-in for the game server's plug-in API (see README): one metadata value and the plug-in that set it. */
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue {
    private final Plugin plugin;
    private final Object value;

    public FixedMetadataValue(Plugin plugin, Object value) { this.plugin = plugin; this.value = value; }

    public Plugin getOwningPlugin() { return plugin; }
    /** The value's own toString, so a String comes back as the same object. */
    public String asString() { return value == null ? null : value.toString(); }
    public int asInt() { return value instanceof Number ? ((Number) value).intValue() : 0; }
    public long asLong() { return value instanceof Number ? ((Number) value).longValue() : 0; }
    public float asFloat() { return value instanceof Number ? ((Number) value).floatValue() : 0; }
    public boolean asBoolean() { return value instanceof Boolean ? (Boolean) value : false; }

    @Override
    public String toString() { return asString(); }
}
