/* Stand-in for the game server's plug-in API (see README): receives plug-in messages on a channel. */
package org.bukkit.plugin.messaging;

import org.bukkit.entity.Player;

public interface PluginMessageListener {
    void onPluginMessageReceived(String channel, Player player, byte[] message);
}
