/* Stand-in for the game server's plug-in API (see README): a world that keeps its blocks by position (AIR where none was set).
 * Explosions and lightning draw nothing but are logged. */
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.metadata.Metadatable;

public class World {
    /** One block position; the key of everything kept per block. */
    public record Pos(int x, int y, int z) {}

    private final String name;
    private final Server server;
    private final Location spawn;
    public final Map<Pos, Material> types = new HashMap<Pos, Material>();
    public final Map<Pos, Byte> data = new HashMap<Pos, Byte>();
    public final Map<Pos, String[]> signs = new HashMap<Pos, String[]>();
    public final Map<Pos, Metadatable> metadata = new HashMap<Pos, Metadatable>();

    public World(Server server, String name) {
        this.server = server;
        this.name = name;
        this.spawn = new Location(this, 0, 64, 0);
    }

    public String getName() { return name; }
    public Location getSpawnLocation() { return spawn.clone(); }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }
    public Block getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }

    public boolean createExplosion(double x, double y, double z, float power, boolean fire, boolean breakBlocks) {
        server.log("explosion in " + name + " at " + x + " " + y + " " + z + " power " + power);
        return true;
    }

    public void strikeLightningEffect(Location l) { server.log("lightning in " + name + " at " + l.getX() + " " + l.getY() + " " + l.getZ()); }

    public void playSound(Location l, Sound sound, float volume, float pitch) {}

    @Override
    public String toString() { return name; }
}
