/* Stand-in for the game server's plug-in API (see README): a player's move; the stand-in fires it once the
 * player stands at the new place, and a cancel puts the player back. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerMoveEvent extends PlayerEvent implements Cancellable {
    public PlayerMoveEvent(Player player) { super(player); }
}
