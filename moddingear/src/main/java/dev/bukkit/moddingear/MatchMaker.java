/*
 * Queues players for a map and sends them in groups that exactly fill the map's free slots.
 * AddMatcher tags each player with the map they want, queues them and runs Matcher. Matcher serves
 * only the map wanted by the front of the queue, so players waiting for other maps stay queued
 * until that group has left.
 */
package dev.bukkit.moddingear;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.Plugin;

public class MatchMaker {
    Plugin plugin;
    Main main;
    String mMap = "MapMM";
    List<Player> MatchedPlayers = new ArrayList<Player>();
    public MatchMaker(Main plugin) {
        this.plugin = plugin;
        this.main = plugin;
    }

    public void AddMatcher(Player player, String destiny) {
        player.setMetadata(mMap, new FixedMetadataValue(plugin, destiny));
        player.sendMessage(main.tMatching);
        MatchedPlayers.add(player);
        Matcher();
    }

    public void Matcher() {
        if (MatchedPlayers.isEmpty()) {
            return;
        }
        final String Destiny = MatchedPlayers.get(0).getMetadata(mMap).get(0).asString();
        int MaxPlayers = (int) main.WorldUtils.getInfo(WorldUtils.LongInfo.MaxPlayers, Destiny);
        int Players = (int) main.WorldUtils.getInfo(WorldUtils.LongInfo.Players, Destiny);
        // Players waiting for the same map as the first one in the queue
        List<Player> TempMatcher = new ArrayList<Player>(MatchedPlayers);
        for (Player player : MatchedPlayers) {
            if (player.getMetadata(mMap).get(0).asString().equals(Destiny)) {
            } else {
                TempMatcher.remove(player);
            }
        }
        // Players are sent only when enough are waiting to fill every free slot; with a maximum of
        // 8 and 5 present, 3 must be waiting. They leave in queue order, and Matcher then runs
        // again for the next group.
        if (MaxPlayers - Players > 0 && TempMatcher.size() >= MaxPlayers - Players) {
            for (int i = 0; i < MaxPlayers - Players; i++) {
                Player removed = TempMatcher.remove(0);
                MatchedPlayers.remove(removed);
                removed.sendMessage(main.tMatched);
                main.PlayerUtils.Connect(removed, Destiny);
            }
            Matcher();
        }
    }
}
