/*
 * Ends a game when a StompArenaFinishGameEvent fires. Losers in the winner's world get a notice,
 * and the winner gets the win text. 140 ticks later, everyone in the winner's world is connected
 * to the configured "Lobby World".
 */
package dev.bukkit.moddingear;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

public class ModsInterface implements Listener {
    Plugin plugin;
    Main main;
    public ModsInterface(Main plugin) {
        this.plugin = plugin;
        this.main = plugin;
        if (!main.SoftReload) {
            plugin.getServer().getPluginManager().registerEvents(this, plugin);
        }
    }
    @EventHandler
    public void FinishWatch(StompArenaFinishGameEvent event) {
        final Player winner = event.getWinner();
        for (Player loser : Bukkit.getOnlinePlayers()) {
            if ((loser.getWorld() == winner.getWorld())
                    && (loser != winner)) {
                loser.sendMessage(ChatColor.DARK_RED + winner.getName() + main.tSomewon);
            }
        }
        winner.sendMessage(main.tGameWon);
        // At the normal 20 ticks per second the delay is 7 seconds. The player list is read only
        // when the task runs, so anyone who enters the world in the meantime is moved too.
        new BukkitRunnable() {
            @Override
            public void run() {
                // Read once, before the winner is moved to the lobby too
                final World arena = winner.getWorld();
                for (Player player : Bukkit.getOnlinePlayers()) {
                    if (player.getWorld() == arena) {
                        main.PlayerUtils.Connect(player, plugin.getConfig().getString("Lobby World"));
                    }
                }
            }
        }.runTaskLater(plugin, 140L);
    }
}
