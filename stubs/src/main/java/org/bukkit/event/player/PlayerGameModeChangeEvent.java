/* Stand-in for the game server's plug-in API (see README): a player's game mode about to change. */
package org.bukkit.event.player;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerGameModeChangeEvent extends PlayerEvent implements Cancellable {
    private final GameMode mode;

    public PlayerGameModeChangeEvent(Player player, GameMode mode) { super(player); this.mode = mode; }

    public GameMode getNewGameMode() { return mode; }
}
