/*
 * Simulates a stomp explosion: a harmless visual blast, then a custom knockback for nearby
 * players, all driven from SimulateExplosion. The per-world ExplosionMultiplier divides the visual
 * power, the push radius and each push, so a larger multiplier weakens all three. The block under
 * the source can react first, through a landmine swap or a boost from a colored block. The
 * resulting strength then sets both the radius and the force that Explode applies to each player.
 */
package dev.bukkit.moddingear;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Explosions {
    Plugin plugin;
    Main main;

    public Explosions(Main plugin) {
        this.plugin = plugin;
        this.main = plugin;
    }


    /**
     * Adds to the velocity a push along the unit vector from source toward targetloc, sized
     * sqrt(force) / (distance + 1) / multiplier, then a flat +1 in Y. Example: force 100, distance
     * 4 and multiplier 1 give 10 / 5 = 2 along the direction, plus 1 upward.
     */
    private void Explode(float force, Location source, Player target, Location targetloc) {
            target.setVelocity(target.getVelocity().add(targetloc.toVector().subtract(source.toVector()).normalize().multiply(Math.sqrt(force) / (target.getLocation().distance(source) + 1) / main.WorldUtils.getInfo(WorldUtils.DoubleInfo.ExplosionMultiplier, source.getWorld()))));
            target.setVelocity(new Vector(target.getVelocity().getX(),target.getVelocity().getY() + 1,target.getVelocity().getZ()));
        }


    /**
     * Player form: the blast is at the player's position, so that player is not pushed and gets
     * the force message.
     */
    public void SimulateExplosion(Player source, float strengh, double flatness, int distancemultiplier, boolean directional) {
        SimulateExplosion(source.getLocation(), strengh, flatness, distancemultiplier, directional, source, false);
    }

    /**
     * When fromBlock is true, the landmine swap and the force message are skipped, and the sourcep
     * player is pushed like everyone else.
     */
    public void SimulateExplosion(Location source, float strengh, double flatness, int distancemultiplier, boolean directional, Player sourcep, boolean fromBlock) {


        // Visual and sound only, with fire and block breaking off; power is sqrt(strength) /
        // multiplier, so strength 64 at multiplier 2 gives 4.
        source.getWorld().createExplosion(source.getX(), source.getY(), source.getZ(), (float) (Math.sqrt(strengh) / main.WorldUtils.getInfo(WorldUtils.DoubleInfo.ExplosionMultiplier, source.getWorld())), false, false);
        // Location.add changes source itself, so every later use of source, including the radius
        // and push directions, sits 0.01 lower; the block read here is the one the source stands
        // on.
        Block sourcestand = source.add(0,-0.01,0).getBlock();
        if (sourcestand.getType() == main.WorldUtils.getInfo(WorldUtils.MatInfo.LandMine, source.getWorld())) {
            // A player blast on a landmine shows it as coal through BlockRenewerAlt, passing
            // (int)(strength / 10), so 95 gives 9.
            if (!fromBlock) {
                BlockState SourceState1 = sourcestand.getState();
                SourceState1.setType(Material.COAL_BLOCK);
                main.BlockUtils.BlockRenewerAlt(sourcestand, sourcestand.getState(),
                        SourceState1, 400, 16, 0, (int) (strengh / 10), sourcep);
            }
        }

        int color;

        // A block with data 8 keeps its real color in the mColor metadata, if it has one.
        if (sourcestand.getData() != (byte)8 || !sourcestand.hasMetadata(main.mColor)) {
            color = sourcestand.getData();
        } else {
            color = sourcestand.getMetadata(main.mColor).get(0).asInt();
        }
        if ((color == 14 || color == 4) &&
                sourcestand.getType() == main.WorldUtils.getInfo(WorldUtils.MatInfo.Colored, source.getWorld())) {
                if (!sourcestand.hasMetadata(main.mInactive)) {

                    // Only a colored block of color 14 or 4 without mInactive gets here; it
                    // doubles the strength and is renewed below.
                    strengh *= 2;

                    int finalreloadtime;
                    // Reload time falls as strength rises, with a floor of 6: doubled strength 200
                    // gives (350 - 200) / 10 + 6 = 21, and anything over 350 gives 6.
                    if (strengh > 350) {
                        finalreloadtime = 6;
                    } else {
                        finalreloadtime = (int) ((350 - strengh) / 10) + 6;
                    }


                    int finalrcolor = (byte)8;
                    // A block already at data 8 renews to its stored color and halves the strength
                    // back, so it gives no boost, though the reload time still used the doubled
                    // value.
                    if (sourcestand.getData() == (byte)8) {
                        finalrcolor = sourcestand.getMetadata(main.mColor).get(0).asInt();
                        strengh /= 2;
                    }
                    main.BlockUtils.BlockRenewerInit(sourcestand, finalrcolor, finalreloadtime, 4, 1.5);
                }
            }

        if (!fromBlock) {
            sourcep.sendMessage("Force : " + strengh);
        }
        for (Player target : Bukkit.getOnlinePlayers()) {
            if (target.getWorld() != source.getWorld()) continue;

            Location detector = target.getLocation().add(0, -0.01, 0);
            // targetloc starts as the offset from source to the player, with its vertical part
            // scaled by flatness; flatness 0 leaves only the +1 lift that Explode adds.
            Location targetloc = target.getLocation().subtract(source);
            targetloc.setY(targetloc.getY() * flatness);
            if (directional) {

                // Directional mode needs sourcep to carry mLastPos as "x/y/z". Each axis of the
                // offset is divided by that axis's distance from source plus 1, so a last X 3
                // blocks away divides X by 4.
                String RawResults = sourcep.getMetadata(main.mLastPos).get(0).asString();
                String[] Results = RawResults.split("/");
                Double X = Double.valueOf(Results[0]);
                Double Y = Double.valueOf(Results[1]);
                Double Z = Double.valueOf(Results[2]);

                X = Distance(X, source.getX()) + 1.0D;
                Y = Distance(Y, source.getY()) + 1.0D;
                Z = Distance(Z, source.getZ()) + 1.0D;

                targetloc.setX(targetloc.getX() / X);
                targetloc.setY(targetloc.getY() / Y);
                targetloc.setZ(targetloc.getZ() / Z);
            }
            // The scaled offset is turned back into a point, because Explode aims from source
            // toward it.
            targetloc.multiply(1.0/distancemultiplier);
            targetloc.add(source);
            boolean pushable = false;
            if (target != sourcep || fromBlock) {
                pushable = true;
            }
            // Only survival players inside radius sqrt(strength / multiplier) are pushed; strength
            // 100 at multiplier 1 reaches under 10 blocks.
            if (pushable && target.getLocation().distance(source) < Math.sqrt(strengh / main.WorldUtils.getInfo(WorldUtils.DoubleInfo.ExplosionMultiplier, source.getWorld())) && target.getGameMode() == GameMode.SURVIVAL) {
                target.removeMetadata(main.mFallPower, plugin);
                target.removeMetadata(main.mFallY, plugin);
                // Night vision cuts the force to strength / 7.5 and skips the floor checks.
                if (target.hasPotionEffect(PotionEffectType.NIGHT_VISION)) {
                    Explode((float) (strengh / 7.5), source, target, targetloc);
                } else {
                    if (target.getWorld().getBlockAt(detector).getType() == main.WorldUtils.getInfo(WorldUtils.MatInfo.Colored, source.getWorld())) {
                        // A colored floor of data 2, 9 or 11 takes a fifth of the force and is
                        // renewed to data 8. Any other color takes full force, and a player with
                        // Speed is lifted 0.1 and loses the effect.
                        switch (target.getWorld().getBlockAt(detector).getData()) {
                            case 2:
                                Explode(strengh / 5, source, target, targetloc);
                                main.BlockUtils.BlockRenewerInit(target.getWorld().getBlockAt(detector), (byte) 8, 300, 15, 12);
                                break;
                            case 9:
                                Explode(strengh / 5, source, target, targetloc);
                                main.BlockUtils.BlockRenewerInit(target.getWorld().getBlockAt(detector), (byte) 8, 300, 15, 12);
                                break;
                            case 11:
                                Explode(strengh / 5, source, target, targetloc);
                                main.BlockUtils.BlockRenewerInit(target.getWorld().getBlockAt(detector), (byte) 8, 300, 15, 12);
                                break;
                            default:
                                Explode(strengh, source, target, targetloc);
                                if (target.hasPotionEffect(PotionEffectType.SPEED)) {
                                    target.teleport(target.getLocation().add(0, 0.1, 0));
                                    target.removePotionEffect(PotionEffectType.SPEED);
                                }
                                break;
                        }
                    }else {
                        Explode(strengh, source, target, targetloc);
                    }

                }
                // Block blasts record no hitter. For a player blast, a random token goes to
                // mLastHitP, and the task 100 ticks later clears it only if it still holds that
                // token, so a newer hit keeps its own.
                if (!fromBlock) {
                    target.setMetadata(main.mLastHit, new FixedMetadataValue(plugin, sourcep.getUniqueId()));
                    final String LastHitUID = java.util.UUID.randomUUID().toString();
                    target.setMetadata(main.mLastHitP, new FixedMetadataValue(plugin, LastHitUID));
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            if (target.hasMetadata(main.mLastHitP) && target.getMetadata(main.mLastHitP).get(0).asString() == LastHitUID) {
                                target.removeMetadata(main.mLastHitP, plugin);
                            }
                        }
                    }.runTaskLater(plugin, 100);
                }
            }
        }
    }

    /**
     * Absolute difference taken as the root of the square: Distance(2, 5) is 3.
     */
    public double Distance(double first, double second) {
        return Math.sqrt(Math.pow((first - second), 2));
    }
}
