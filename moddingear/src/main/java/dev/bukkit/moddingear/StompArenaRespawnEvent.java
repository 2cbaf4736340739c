package dev.bukkit.moddingear;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired with the player who was just respawned. Bukkit needs the static getHandlerList for
 * listeners to register.
 */
public class StompArenaRespawnEvent extends Event {
    private static final HandlerList handlers = new HandlerList();
    Player player;
    public StompArenaRespawnEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
