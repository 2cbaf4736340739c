/* Stand-in for the game server's plug-in API (see README): a player's 36 slots; the held slot is 0. */
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.Material;

public class PlayerInventory {
    private final ItemStack[] slots = new ItemStack[36];

    public ItemStack getItem(int slot) { return slots[slot]; }
    public void setItem(int slot, ItemStack item) { slots[slot] = item; }
    public ItemStack[] getContents() { return slots.clone(); }
    public void clear() { Arrays.fill(slots, null); }

    /** Never null: AIR when the hand is empty. */
    public ItemStack getItemInHand() { return slots[0] == null ? new ItemStack(Material.AIR, 0) : slots[0]; }
    public void setItemInHand(ItemStack item) { slots[0] = item; }

    /** Removes every stack of that type. */
    public void remove(Material type) {
        for (int i = 0; i < slots.length; i++) if (slots[i] != null && slots[i].getType() == type) slots[i] = null;
    }

    /** Fills stacks of the same type up to 64, then empty slots. */
    public void addItem(ItemStack... items) {
        for (ItemStack item : items) {
            int left = item.getAmount();
            for (int pass = 0; pass < 2; pass++) {
                for (int i = 0; i < slots.length && left > 0; i++) {
                    if (pass == 1 && slots[i] == null) slots[i] = new ItemStack(item.getType(), 0);
                    if (slots[i] == null || slots[i].getType() != item.getType()) continue;
                    int put = Math.min(left, 64 - slots[i].getAmount());
                    slots[i].setAmount(slots[i].getAmount() + put);
                    left -= put;
                }
            }
        }
    }

    /** True when the stacks of that type hold at least amount in all. */
    public boolean contains(Material type, int amount) {
        return Arrays.stream(slots).filter(s -> s != null && s.getType() == type).mapToInt(ItemStack::getAmount).sum() >= amount;
    }
}
