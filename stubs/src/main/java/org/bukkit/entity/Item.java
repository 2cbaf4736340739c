/* Stand-in for the game server's plug-in API (see README): a dropped item. */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class Item extends Entity {
    private final ItemStack stack;

    public Item(Location location, ItemStack stack) { super(EntityType.DROPPED_ITEM, location); this.stack = stack; }

    public ItemStack getItemStack() { return stack; }
}
