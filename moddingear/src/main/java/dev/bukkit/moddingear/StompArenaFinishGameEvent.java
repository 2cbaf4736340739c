/*
 * A custom Bukkit event that names a game's winner; Bukkit needs the static handler list and
 * getHandlerList to register listeners for it.
 */
package dev.bukkit.moddingear;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class StompArenaFinishGameEvent extends Event {
    private static final HandlerList handlers = new HandlerList();
    Player player;
    public StompArenaFinishGameEvent(Player winner) {
        this.player = winner;
    }

    public Player getWinner() {
        return player;
    }

    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
