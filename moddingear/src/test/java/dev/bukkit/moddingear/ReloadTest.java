/*
 * Tests how the plug-in greys coloured blocks and later restores them, and how its simulated
 * explosions push players. Stepping on or dashing over glass sets it to data 8 and back after a
 * timer, optionally with a falling copy below; connected blocks form zones in main.zones that are
 * replayed, dropped when built beside, and put back on disable. Blasts from
 * main.Explosions.SimulateExplosion push other survivors by amounts the tests check from three
 * blocks away, scaled by the multiplier, night vision and the block underfoot, and changed by red
 * glass or TNT under the source.
 */
package dev.bukkit.moddingear;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

/** Reload waves and explosions. */
class ReloadTest extends PluginTest {
    /** Joined players, past their respawn drop. */
    private Player[] joined(String... names) {
        Player[] ps = new Player[names.length];
        for (int i = 0; i < names.length; i++) ps[i] = join(names[i], false);
        server.ticks(6);
        return ps;
    }

    /** p stands still on (x, 63, z) of that block, without night vision. */
    private Player put(Player p, int x, int z, Material type, int data) {
        set(x, 63, z, type, data);
        p.teleport(new Location(world, x + .5, 64, z + .5));
        // Zero speed, so pushed() later reads only what the blast gives.
        p.setVelocity(new Vector(0, 0, 0));
        // Night vision is removed here because it weakens a push; only the test that wants it adds
        // it back.
        p.removePotionEffect(PotionEffectType.NIGHT_VISION);
        return p;
    }

    private byte data(int x, int y, int z) {
        return world.getBlockAt(x, y, z).getData();
    }

    /** Lowest non-air y under (x, 63, 0). */
    private int low(int x) {
        // Returns 63 when nothing lies below the floor; a falling copy shows up as a lower y.
        for (int y = 0; y < 63; y++) if (world.getBlockAt(x, y, 0).getType() != AIR) return y;
        return 63;
    }

    private void blast(Player s, float force) {
        main.Explosions.SimulateExplosion(s.getLocation(), force, 0.5, 1, false, s, false);
    }

    /** Pushed from 3 blocks away: that much sideways, plus 1 up. */
    private static void pushed(Player p, double push) {
        Vector v = p.getVelocity();
        // Sideways speed is checked within 1e-3 and lift within 1e-2; across these tests the push
        // from three blocks is sqrt(force) / 4, e.g. force 100 gives 2.5.
        assertEquals(push, Math.hypot(v.getX(), v.getZ()), 1e-3);
        assertEquals(1, v.getY(), 1e-2);
    }

    @Test
    void refillBlockReloadsWithMovingCopyOrPlainTimer() {
        Player p = joined("P")[0];
        for (boolean animation : new boolean[] {true, false}) {
            main.getConfig().set("General.World.world.ReloadingAnimation", animation);
            // Each pass starts without TNT before stepping on the data 14 block.
            p.getInventory().remove(TNT);
            set(0, 63, 0, STAINED_GLASS, 14);
            server.move(p, new Location(world, .5, 64, .5));
            // One tick after the step the block is grey, with a glass copy at y 62 only when the
            // animation is on.
            server.ticks(1);
            assertEquals(8, data(0, 63, 0));
            assertEquals(animation ? STAINED_GLASS : AIR, world.getBlockAt(0, 62, 0).getType());
            // Still grey after 150 ticks, coloured again at 151, with nothing left below.
            server.ticks(149);
            assertEquals(8, data(0, 63, 0));
            server.ticks(1);
            assertEquals(14, data(0, 63, 0));
            assertEquals(63, low(0));
        }
    }

    @Test
    void dashWaveSpreadsByDistanceAndReplaysItsZone() {
        Player p = joined("P")[0];
        // Four connected data 9 blocks at y 63, one above at y 64 and one apart at x 5; wool and
        // red glass sit beside them as non-matches.
        for (int[] b : new int[][] {{0, 63, 0}, {1, 63, 0}, {2, 63, 0}, {1, 63, 1}, {1, 64, 0}, {5, 63, 0}})
            set(b[0], b[1], b[2], STAINED_GLASS, 9);
        set(-1, 63, 0, WOOL, 9);
        set(0, 63, -1, STAINED_GLASS, 14);
        p.setSprinting(true);
        server.move(p, new Location(world, .5, 64, .5));
        server.ticks(6); // wavespeed 6: one block away starts 6 ticks after the first
        // The neighbour greys on the seventh tick after the move, and the blocks two away by the
        // thirteenth.
        assertEquals(8, data(0, 63, 0));
        assertEquals(9, data(1, 63, 0));
        server.ticks(1);
        assertEquals(8, data(1, 63, 0));
        server.ticks(6);
        assertEquals(8, data(2, 63, 0));
        assertEquals(8, data(1, 63, 1));
        assertEquals(9, data(1, 64, 0)); // off the plane
        assertEquals(9, data(5, 63, 0)); // apart
        assertEquals(9, data(-1, 63, 0)); // other type
        assertEquals(14, data(0, 63, -1)); // other colour
        assertEquals(1, main.zones.size());
        // The zone holds the four data 9 blocks reached at y 63, not the ones left out.
        assertEquals(4, main.zones.get(0).Blocks.size());
        server.ticks(60);
        set(3, 63, 0, STAINED_GLASS, 9);
        // The new block at x 3 touches the shape, yet the replay leaves it at data 9 and no second
        // zone appears.
        server.move(p, new Location(world, .5, 64, .5));
        server.ticks(20);
        assertEquals(8, data(2, 63, 0));
        assertEquals(9, data(3, 63, 0)); // the stored zone is replayed, not spread again
        assertEquals(1, main.zones.size());
        for (int x = 0; x < 150; x++) for (int z = 10; z < 160; z++) set(x, 63, z, STAINED_GLASS, 9);
        // A 150 by 150 floor from z 10, not touching the first zone, becomes the second zone of
        // 22,500 blocks within one tick.
        server.move(p, new Location(world, .5, 64, 10.5));
        server.ticks(1);
        assertEquals(150 * 150, main.zones.get(1).Blocks.size()); // a large floor is one zone
    }

    @Test
    void planearOffSpreadsUpAndDownAndDrnScalesTheCopysReach() {
        main.getConfig().set("General.World.world.Planear Reloading", false);
        main.getConfig().set("General.World.world.DRN", true);
        set(0, 63, 0, STAINED_GLASS, 9);
        set(1, 64, 0, STAINED_GLASS, 9);
        set(1, 62, 1, STAINED_GLASS, 9);
        // Started by hand, with planar reloading off and DRN on.
        main.BlockUtils.BlockRenewerInit(world.getBlockAt(0, 63, 0), 8, 150, 10, 1);
        server.ticks(3);
        // Neighbours one up and one down, placed diagonally, grey within three ticks.
        assertEquals(8, data(1, 64, 0));
        assertEquals(8, data(1, 62, 1));
        int deepest = 63;
        for (int i = 0; i < 147; i++) {
            server.ticks(1);
            deepest = Math.min(deepest, low(0));
        }
        // With DRN the copy's deepest reach is 150 / 10 = 15 blocks, down to y 48.
        assertEquals(150 / 10, 63 - deepest); // 39 deep without DRN
    }

    @Test
    void buildingBesideAZoneBlockDropsThatZone() {
        Player op = join("O", true), q = join("Q", false);
        op.setGameMode(GameMode.CREATIVE);
        for (int x : new int[] {0, 5}) {
            set(x, 63, 0, STAINED_GLASS, 9);
            main.BlockUtils.BlockRenewerInit(world.getBlockAt(x, 63, 0), 8, 54, 6, 6);
        }
        server.ticks(1);
        // A far placement and a refused non-op break both leave the two zones.
        server.place(op, world.getBlockAt(9, 63, 9), STONE, (byte) 0);
        server.breakBlock(q, world.getBlockAt(0, 63, 0)); // refused
        assertEquals(2, main.zones.size());
        // Building on top of the x 0 block drops its zone; breaking the x 5 block drops the last
        // one.
        server.place(op, world.getBlockAt(0, 64, 0), STONE, (byte) 0);
        assertEquals(List.of(world.getBlockAt(5, 63, 0).getLocation()), main.zones.get(0).Blocks);
        server.breakBlock(op, world.getBlockAt(5, 63, 0));
        assertTrue(main.zones.isEmpty());
    }

    @Test
    void disablePutsReloadingBlocksBack() {
        World w2 = server.createWorld("w2");
        main.getConfig().set("General.World.w2.ReloadingAnimation", false);
        for (World w : List.of(world, w2)) {
            w.getBlockAt(0, 63, 0).setTypeIdAndData(STAINED_GLASS.getId(), (byte) 14, false);
            // One renewer per world, with w2 having the animation off.
            main.BlockUtils.BlockRenewerInit(w.getBlockAt(0, 63, 0), 8, 150, 10, -1);
        }
        server.ticks(3);
        assertEquals(8, data(0, 63, 0));
        assertEquals(8, w2.getBlockAt(0, 63, 0).getData());
        // Disabling restores data 14 in both worlds and leaves no copy under the block in world.
        server.disablePlugins();
        assertEquals(14, data(0, 63, 0));
        assertEquals(14, w2.getBlockAt(0, 63, 0).getData());
        assertEquals(63, low(0));
    }

    @Test
    void stompLandingPushesOthersAndRecordsTheHitter() {
        Player g = server.join("G", server.createWorld("w2"));
        Player[] ps = joined("S", "T");
        Player s = put(ps[0], 0, 0, STONE, 0), t = put(ps[1], 3, 0, STONE, 0);
        // g stands at t's coordinates but in w2, so only the world keeps it out of reach.
        g.teleport(new Location(g.getWorld(), 3.5, 64, .5));
        g.setVelocity(new Vector(0, 0, 0));
        s.getInventory().setItemInHand(new ItemStack(TNT, 5));
        s.teleport(new Location(world, .5, 74, .5));
        server.click(s, false, null);
        server.move(s, new Location(world, .5, 64, .5));
        server.damage(s, DamageCause.FALL);
        assertTrue(told(s, "Force : 60.0")); // (5 + 7) / 2 per block, 10 blocks
        // sqrt(60) / 4 ≈ 1.94 from three blocks.
        pushed(t, Math.sqrt(60) / 4);
        assertEquals(s.getUniqueId().toString(), t.getMetadata(main.mLastHit).get(0).asString());
        assertEquals(-3, s.getVelocity().getY(), 1e-9); // spared by its own blast
        assertEquals(0, g.getVelocity().length(), 1e-9); // another world
        assertFalse(g.hasMetadata(main.mLastHit));
    }

    @Test
    void multiplierShrinksPushAndReachAndOnlyOtherSurvivorsAreHit() {
        main.getConfig().set("General.World.world.ExplosionMultiplier", 50);
        Player[] ps = joined("S", "T", "F", "C");
        Player s = put(ps[0], 0, 0, STONE, 0), t = put(ps[1], 3, 0, STONE, 0);
        Player f = put(ps[2], 8, 0, STONE, 0), c = put(ps[3], 0, 3, STONE, 0);
        c.setGameMode(GameMode.CREATIVE);
        blast(s, 100);
        // With ExplosionMultiplier 50 the push halves, 10 / 4 / 2 = 1.25, while s, the creative c
        // and the out-of-reach f stay still.
        pushed(t, 10 / 4.0 / 2);
        for (Player p : List.of(s, f, c)) assertEquals(0, p.getVelocity().length(), 1e-9); // f: 8 > sqrt(100 / 2)
    }

    @Test
    void nightVisionAndColouredUnderfootWeakenThePush() {
        Player[] ps = joined("S", "N", "G", "D");
        Player s = put(ps[0], 0, 0, STONE, 0), n = put(ps[1], 3, 0, STAINED_GLASS, 2);
        Player g = put(ps[2], -3, 0, STAINED_GLASS, 9), d = put(ps[3], 0, 3, STAINED_GLASS, 0);
        n.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, 100, 1));
        d.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 100, 2));
        blast(s, 100);
        // Night vision gives sqrt(100 / 7.5) / 4 ≈ 0.91 and data 9 glass gives sqrt(100 / 5) / 4 ≈
        // 1.12; d, on data 0 with speed, gets the full 2.5, loses speed and is lifted to 64.1.
        pushed(n, Math.sqrt(100 / 7.5) / 4);
        pushed(g, Math.sqrt(100 / 5) / 4);
        pushed(d, 10 / 4.0);
        assertFalse(d.hasPotionEffect(PotionEffectType.SPEED));
        assertEquals(64.1, d.getLocation().getY(), 1e-9);
        server.ticks(2);
        assertEquals(8, data(-3, 63, 0));
        assertEquals(2, data(3, 63, 0)); // night vision comes first
    }

    @Test
    void redUnderSourceDoublesTheForceUntilItGreys() {
        Player[] ps = joined("S", "T");
        for (boolean animation : new boolean[] {true, false}) {
            main.getConfig().set("General.World.world.ReloadingAnimation", animation);
            // Each pass uses its own blocks, at x 0 or x 10, and messages are cleared so told()
            // sees only this pass.
            int x = animation ? 0 : 10;
            Player s = put(ps[0], x, 0, STAINED_GLASS, 14), t = put(ps[1], x + 3, 0, STONE, 0);
            s.messages.clear();
            blast(s, 25);
            // Red 14 under the source doubles 25 to 50, a push of sqrt(50) / 4; after the block
            // greys, the next blast reports 25 again.
            assertTrue(told(s, "Force : 50.0"));
            pushed(t, Math.sqrt(50) / 4);
            server.ticks(2);
            assertEquals(8, data(x, 63, 0));
            blast(s, 25); // the grey block still knows its colour, with or without the animation
            assertTrue(told(s, "Force : 25.0"));
        }
        Player s = put(ps[0], 20, 0, STAINED_GLASS, 8), t = put(ps[1], 23, 0, STONE, 0);
        blast(s, 25); // a grey block that never had a colour
        pushed(t, Math.sqrt(25) / 4);
    }

    @Test
    void landmineUnderSourceStartsACoalWaveExplodingEachMine() {
        Player s = put(joined("S")[0], 0, 0, TNT, 0);
        set(1, 63, 0, TNT, 0);
        set(2, 63, 1, TNT, 0);
        set(5, 63, 0, TNT, 0);
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        server.out = new PrintStream(log);
        blast(s, 100);
        server.ticks(2);
        // Four logged explosions for the three linked mines, linked diagonally too, which turn to
        // coal; the mine at x 5 stays TNT.
        assertEquals(4, log.toString().split("explosion in world").length - 1);
        for (int[] b : new int[][] {{0, 0}, {1, 0}, {2, 1}}) assertEquals(COAL_BLOCK, world.getBlockAt(b[0], 63, b[1]).getType());
        assertEquals(TNT, world.getBlockAt(5, 63, 0).getType());
        assertTrue(s.getVelocity().getY() > 1); // a mine's blast spares no one
    }
}
