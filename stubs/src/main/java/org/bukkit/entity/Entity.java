/* Stand-in for the game server's plug-in API (see README): an entity with a type, a location and metadata. */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.metadata.Metadatable;

public class Entity extends Metadatable {
    private final EntityType type;
    private final UUID id = UUID.randomUUID();
    protected Location location;

    public Entity(EntityType type, Location location) { this.type = type; this.location = location.clone(); }

    public EntityType getType() { return type; }
    public UUID getUniqueId() { return id; }
    public World getWorld() { return location.getWorld(); }
    /** A copy: changing it does not move the entity. */
    public Location getLocation() { return location.clone(); }
}
