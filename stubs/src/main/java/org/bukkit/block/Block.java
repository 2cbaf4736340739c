/* Stand-in for the game server's plug-in API (see README): a view of one position in a world; what it shows
 * (type, data, metadata) is kept by the world, so two views of one position agree. */
package org.bukkit.block;

import java.util.List;
import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.Metadatable;
import org.bukkit.plugin.Plugin;

public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }

    World.Pos pos() { return new World.Pos(x, y, z); }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Location getLocation() { return new Location(world, x, y, z); }
    public Material getType() { return world.types.getOrDefault(pos(), Material.AIR); }
    public byte getData() { return world.data.getOrDefault(pos(), (byte) 0); }
    public int getTypeId() { return getType().getId(); }
    public void setType(Material type) { setTypeIdAndData(type.getId(), (byte) 0, true); }
    public void setData(byte data) { world.data.put(pos(), data); }

    /**
     * physics is ignored: no neighbouring block is updated, whereas the server updates neighbours
     * when it is true.
     */
    public boolean setTypeIdAndData(int id, byte data, boolean physics) {
        Material type = Material.getMaterial(id);
        world.types.put(pos(), type);
        world.data.put(pos(), data);
        if (type != Material.SIGN_POST && type != Material.WALL_SIGN) world.signs.remove(pos());
        return true;
    }

    public BlockState getState() {
        Material type = getType();
        return type == Material.SIGN_POST || type == Material.WALL_SIGN ? new Sign(this) : new BlockState(this);
    }

    private Metadatable meta() { return world.metadata.computeIfAbsent(pos(), p -> new Metadatable()); }
    public void setMetadata(String key, FixedMetadataValue value) { meta().setMetadata(key, value); }
    public List<FixedMetadataValue> getMetadata(String key) { return meta().getMetadata(key); }
    public boolean hasMetadata(String key) { return meta().hasMetadata(key); }
    public void removeMetadata(String key, Plugin plugin) { meta().removeMetadata(key, plugin); }

    @Override
    public boolean equals(Object o) {
        return o instanceof Block && ((Block) o).world == world && ((Block) o).x == x && ((Block) o).y == y && ((Block) o).z == z;
    }

    @Override
    public int hashCode() { return Objects.hash(world, x, y, z); }
}
