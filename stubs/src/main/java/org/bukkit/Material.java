/* Stand-in for the game server's plug-in API (see README): block and item types; the numeric id is the position in this list. */
package org.bukkit;

public enum Material {
    AIR, STONE, GRASS, DIRT, COBBLESTONE, WOOD, SAND, GLASS, WOOL, STAINED_CLAY, STAINED_GLASS, GOLD_BLOCK,
    IRON_BLOCK, DIAMOND_BLOCK, OBSIDIAN, TNT, COAL_BLOCK, HOPPER, SIGN_POST, WALL_SIGN, BARRIER, REDSTONE_BLOCK,
    REDSTONE_WIRE, REDSTONE_TORCH_ON, REDSTONE_TORCH_OFF, REDSTONE_COMPARATOR_ON, REDSTONE_COMPARATOR_OFF,
    REDSTONE_LAMP_ON, REDSTONE_LAMP_OFF, EXP_BOTTLE, WOOD_SWORD;

    public int getId() { return ordinal(); }

    public static Material getMaterial(int id) { return id >= 0 && id < values().length ? values()[id] : null; }

    /** Null for a name that is no material. */
    public static Material getMaterial(String name) {
        for (Material m : values()) if (m.name().equals(name)) return m;
        return null;
    }
}
