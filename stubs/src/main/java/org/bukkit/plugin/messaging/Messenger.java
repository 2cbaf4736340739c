/* Stand-in for the game server's plug-in API (see README): plug-in message channels, with a plain BungeeCord
 * stand-in behind the "BungeeCord" channel: GetServer is answered with this server's name (the
 * system property bungee.server), Connect and Forward are logged, and Connect takes the player
 * off this server. */
package org.bukkit.plugin.messaging;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class Messenger {
    private record Incoming(Plugin plugin, String channel, PluginMessageListener listener) {}

    private final Server server;
    private final Set<String> outgoing = new HashSet<String>();
    private final List<Incoming> incoming = new ArrayList<Incoming>();
    public String bungeeServerName = System.getProperty("bungee.server", "server1");
    /** Every message the plug-ins sent, in order. */
    public final List<byte[]> sent = new ArrayList<byte[]>();

    public Messenger(Server server) { this.server = server; }

    public void registerOutgoingPluginChannel(Plugin plugin, String channel) { outgoing.add(plugin.getName() + "/" + channel); }

    public void registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) {
        incoming.add(new Incoming(plugin, channel, listener));
    }

    public boolean isIncomingChannelRegistered(Plugin plugin, String channel) {
        return incoming.stream().anyMatch(i -> i.plugin() == plugin && i.channel().equals(channel));
    }

    public void unregisterAll(Plugin plugin) {
        outgoing.removeIf(c -> c.startsWith(plugin.getName() + "/"));
        incoming.removeIf(i -> i.plugin() == plugin);
    }

    /** A message a plug-in sends over a player's connection. */
    public void send(Plugin plugin, Player player, String channel, byte[] message) {
        if (!outgoing.contains(plugin.getName() + "/" + channel)) throw new IllegalArgumentException("Channel not registered: " + channel);
        sent.add(message);
        if (!channel.equals("BungeeCord")) return;
        ByteArrayDataInput in = ByteStreams.newDataInput(message);
        String sub = in.readUTF();
        switch (sub) {
            case "GetServer": {
                ByteArrayDataOutput out = ByteStreams.newDataOutput();
                out.writeUTF("GetServer");
                out.writeUTF(bungeeServerName);
                deliver(channel, player, out.toByteArray());
                break;
            }
            case "Connect": {
                String target = in.readUTF();
                server.log("bungeecord: connect " + player.getName() + " to " + target);
                server.quit(player);
                break;
            }
            case "Forward": {
                String to = in.readUTF(), forwarded = in.readUTF();
                server.log("bungeecord: forward " + forwarded + " to " + to + " (" + in.readShort() + " bytes)");
                break;
            }
            default:
                server.log("bungeecord: " + sub);
        }
    }

    /** Hands a message to the listeners of that channel, as if it came over the player's connection. */
    public void deliver(String channel, Player player, byte[] message) {
        for (Incoming i : new ArrayList<Incoming>(incoming)) if (i.channel().equals(channel)) i.listener().onPluginMessageReceived(channel, player, message);
    }
}
