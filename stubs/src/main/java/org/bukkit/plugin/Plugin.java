/* Stand-in for the game server's plug-in API (see README): what the plug-in's classes call on their plug-in. */
package org.bukkit.plugin;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;

public interface Plugin {
    Server getServer();
    YamlConfiguration getConfig();
    void saveConfig();
    String getName();
}
