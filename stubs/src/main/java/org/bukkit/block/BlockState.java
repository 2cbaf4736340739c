/* Stand-in for the game server's plug-in API (see README): a snapshot of a block's type and data; setType and
 * setRawData change only the snapshot until update(). Two states of one block are equal. */
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public class BlockState {
    protected final Block block;
    private Material type;
    private byte data;

    BlockState(Block block) { this.block = block; this.type = block.getType(); this.data = block.getData(); }

    public Block getBlock() { return block; }
    public Location getLocation() { return block.getLocation(); }
    public Material getType() { return type; }
    public void setType(Material type) { this.type = type; }
    public int getTypeId() { return type.getId(); }
    public byte getRawData() { return data; }
    public void setRawData(byte data) { this.data = data; }

    public boolean update() { return block.setTypeIdAndData(type.getId(), data, true); }

    @Override
    public boolean equals(Object o) { return o instanceof BlockState && ((BlockState) o).block.equals(block); }

    @Override
    public int hashCode() { return block.hashCode(); }
}
