/*
 * A custom Bukkit event that carries a player and a reward amount. Like every Bukkit event, it has
 * one static handler list, which both getHandlers and getHandlerList return.
 */
package dev.bukkit.moddingear;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class StompArenaPlayerKillEvent extends Event {
    private static final HandlerList handlers = new HandlerList();
    Player player;
    double reward;
    public StompArenaPlayerKillEvent(Player player, double reward) {
        this.player = player;
        this.reward = reward;
    }

    public Player getPlayer() {
        return player;
    }

    public double getReward() {
        return reward;
    }

    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
