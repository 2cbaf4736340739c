/* Stand-in for the game server's plug-in API (see README): a task run on the server's ticks, on one thread. */
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    public Plugin plugin;
    public long next, period;

    public BukkitRunnable runTask(Plugin plugin) { return runTaskTimer(plugin, 0, 0); }
    public BukkitRunnable runTaskLater(Plugin plugin, long delay) { return runTaskTimer(plugin, delay, 0); }

    /** A delay below 1 runs on the next tick. */
    public BukkitRunnable runTaskTimer(Plugin plugin, long delay, long period) {
        this.plugin = plugin;
        this.next = Bukkit.getServer().getCurrentTick() + Math.max(delay, 1);
        this.period = period;
        Bukkit.getServer().schedule(this);
        return this;
    }

    public void cancel() { Bukkit.getServer().unschedule(this); }
}
