/* Stand-in for the game server's plug-in API (see README): a connected player, kept in memory. It moves only
 * when a command, the plug-in or a teleport moves it; messages are logged and kept. */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class Player extends Entity implements CommandSender {
    private final Server server;
    private final String name;
    private boolean op, sprinting;
    private Vector velocity = new Vector(0, 0, 0);
    private float fallDistance;
    private double health = 20, maxHealth = 20;
    private int level;
    private GameMode mode = GameMode.SURVIVAL;
    private final PlayerInventory inventory = new PlayerInventory();
    /** An effect with the tick it ends at. */
    private record Active(PotionEffect effect, long end) {}

    private final Map<PotionEffectType, Active> effects = new LinkedHashMap<PotionEffectType, Active>();
    private final Set<Player> hidden = new HashSet<Player>();
    public final List<String> messages = new ArrayList<String>();

    public Player(Server server, String name, Location location) {
        super(EntityType.PLAYER, location);
        this.server = server;
        this.name = name;
    }

    public String getName() { return name; }
    public Player getPlayer() { return this; }
    public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public Vector getVelocity() { return new Vector(velocity.getX(), velocity.getY(), velocity.getZ()); }
    public void setVelocity(Vector v) { velocity = new Vector(v.getX(), v.getY(), v.getZ()); }
    public float getFallDistance() { return fallDistance; }
    public void setFallDistance(float d) { fallDistance = d; }
    public double getHealth() { return health; }
    /**
     * Any value is stored; the server rejects health below zero or above the maximum with
     * IllegalArgumentException.
     */
    public void setHealth(double h) { health = h; }
    public double getMaxHealth() { return maxHealth; }
    public void setMaxHealth(double h) { maxHealth = h; health = Math.min(health, h); }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public PlayerInventory getInventory() { return inventory; }
    public ItemStack getItemInHand() { return inventory.getItemInHand(); }

    public GameMode getGameMode() { return mode; }

    /** Fires PlayerGameModeChangeEvent first; during it getGameMode still gives the old mode. */
    public void setGameMode(GameMode newMode) {
        // The event fires even when newMode equals the current mode; the server fires it only for
        // a change.
        PlayerGameModeChangeEvent event = new PlayerGameModeChangeEvent(this, newMode);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) mode = newMode;
    }

    /** A change of world fires PlayerChangedWorldEvent. */
    public boolean teleport(Location to) {
        // No PlayerTeleportEvent is fired, so nothing can cancel or redirect the move as on the
        // server.
        World from = getWorld();
        location = to.clone();
        if (from != to.getWorld()) server.getPluginManager().callEvent(new PlayerChangedWorldEvent(this));
        return true;
    }

    /** Moves without any event, as the server's own movement does. */
    public void setLocation(Location to) { location = to.clone(); }

    public void addPotionEffect(PotionEffect effect) { effects.put(effect.getType(), new Active(effect, server.getCurrentTick() + effect.getDuration())); }
    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }
    public boolean hasPotionEffect(PotionEffectType type) { return getActivePotionEffects().stream().anyMatch(e -> e.getType() == type); }

    /** A copy of the effects that have not run out. */
    public Collection<PotionEffect> getActivePotionEffects() {
        effects.values().removeIf(a -> a.end() <= server.getCurrentTick());
        return effects.values().stream().map(Active::effect).toList();
    }

    public void hidePlayer(Player other) { hidden.add(other); }
    public void showPlayer(Player other) { hidden.remove(other); }
    public boolean canSee(Player other) { return !hidden.contains(other); }

    public void sendMessage(String message) {
        messages.add(message);
        server.log("[to " + name + "] " + message);
    }

    public void sendPluginMessage(Plugin plugin, String channel, byte[] message) { server.getMessenger().send(plugin, this, channel, message); }

    /** First non-air block along the look direction from the eyes, or the block at the range's end. */
    public Block getTargetBlock(Set<Material> transparent, int range) {
        Location eye = getLocation().add(0, 1.62, 0);
        Vector step = eye.getDirection().multiply(0.05);
        Block block = eye.getBlock();
        // transparent is ignored: only air is passed through, while the server passes through the
        // materials in the set.
        for (int i = 0; i < range * 20 && block.getType() == Material.AIR; i++) {
            eye.add(step.getX(), step.getY(), step.getZ());
            block = eye.getBlock();
        }
        return block;
    }

    @Override
    public String toString() { return name; }
}
