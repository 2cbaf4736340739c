/* Stand-in for the game server's plug-in API (see README): a player clicking, on air or on a block. */
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.block.Action;

public class PlayerInteractEvent extends PlayerEvent implements Cancellable {
    private final Action action;
    private final Block clicked;

    public PlayerInteractEvent(Player player, Action action, Block clicked) { super(player); this.action = action; this.clicked = clicked; }

    public Action getAction() { return action; }
    /** Null for a click on air. */
    public Block getClickedBlock() { return clicked; }
}
