/* Stand-in for the game server's plug-in API (see README): a position with a look direction. add and subtract change this location. */
package org.bukkit;

import java.util.Objects;

import org.bukkit.block.Block;
import org.bukkit.util.Vector;

public class Location implements Cloneable {
    private World world;
    private double x, y, z;
    private float yaw, pitch;

    public Location(World world, double x, double y, double z) { this(world, x, y, z, 0, 0); }
    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world; this.x = x; this.y = y; this.z = z; this.yaw = yaw; this.pitch = pitch;
    }

    public World getWorld() { return world; }
    public void setWorld(World world) { this.world = world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public void setX(double x) { this.x = x; }
    public void setY(double y) { this.y = y; }
    public void setZ(double z) { this.z = z; }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }
    public void setYaw(float yaw) { this.yaw = yaw; }
    public void setPitch(float pitch) { this.pitch = pitch; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }
    public Block getBlock() { return world.getBlockAt(this); }

    public Location add(double dx, double dy, double dz) { x += dx; y += dy; z += dz; return this; }
    public Location add(Location other) { sameWorld(other); return add(other.x, other.y, other.z); }
    public Location subtract(Location other) { sameWorld(other); return add(-other.x, -other.y, -other.z); }
    public Location multiply(double m) { x *= m; y *= m; z *= m; return this; }
    public double distance(Location other) { sameWorld(other); return toVector().subtract(other.toVector()).length(); }
    public Vector toVector() { return new Vector(x, y, z); }

    /** Two locations of different worlds cannot be measured or added, as on the server. */
    private void sameWorld(Location other) {
        if (other.world != world) throw new IllegalArgumentException("Cannot measure between " + this + " and " + other);
    }

    /** Yaw 0 faces +z, yaw 90 faces -x, pitch 90 faces down. */
    public Vector getDirection() {
        double yr = Math.toRadians(yaw), pr = Math.toRadians(pitch);
        return new Vector(-Math.sin(yr) * Math.cos(pr), -Math.sin(pr), Math.cos(yr) * Math.cos(pr));
    }

    @Override
    public Location clone() { return new Location(world, x, y, z, yaw, pitch); }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Location)) return false;
        Location l = (Location) o;
        return world == l.world && x == l.x && y == l.y && z == l.z && yaw == l.yaw && pitch == l.pitch;
    }

    @Override
    public int hashCode() { return Objects.hash(world, x, y, z, yaw, pitch); }

    /**
     * Writes the world name, coordinates, yaw and pitch separated by spaces, not in the server's
     * Location{world=...} form.
     */
    @Override
    public String toString() { return (world == null ? "?" : world.getName()) + " " + x + " " + y + " " + z + " yaw " + yaw + " pitch " + pitch; }
}
