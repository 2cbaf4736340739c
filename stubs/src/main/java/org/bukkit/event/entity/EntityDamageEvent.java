/* Stand-in for the game server's plug-in API (see README): an entity taking damage. */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class EntityDamageEvent extends Event implements Cancellable {
    /**
     * Four causes only; Bukkit's DamageCause has many more, such as FIRE and LAVA.
     */
    public enum DamageCause { VOID, FALL, BLOCK_EXPLOSION, ENTITY_ATTACK }

    private final Entity entity;
    private final DamageCause cause;
    private double damage;

    public EntityDamageEvent(Entity entity, DamageCause cause, double damage) { this.entity = entity; this.cause = cause; this.damage = damage; }

    public Entity getEntity() { return entity; }
    public EntityType getEntityType() { return entity.getType(); }
    public DamageCause getCause() { return cause; }
    public void setDamage(double damage) { this.damage = damage; }
}
