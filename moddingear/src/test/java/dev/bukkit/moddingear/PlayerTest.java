/*
 * Checks the plug-in's player rules on the fresh server PluginTest builds for each test: join and
 * sign refresh, the stomp dive and its landing blast, the TNT dash, blocks underfoot, kill credit,
 * spectators, arena protection and TNT drops in a NoEnd world. Helpers set config under W, lay the
 * block at 0, 63, 0 under the player and read back TNT, velocity, effects, metadata and chat.
 * Asserts on y 264 use the height the join test finds five ticks after joining, which each respawn
 * gives again.
 */
package dev.bukkit.moddingear;

import static org.bukkit.Material.*;
import static org.bukkit.potion.PotionEffectType.*;
import static org.junit.jupiter.api.Assertions.*;
import static java.util.stream.Collectors.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Sign;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class PlayerTest extends PluginTest {
    /**
     * Config prefix for the world named world: W + "Kills" is General.World.world.Kills.
     */
    static final String W = "General.World.world.";

    /**
     * Registered only in deathWithLastHitterCreditsKiller; rewards keeps each kill event's reward
     * in order, and respawns counts respawn events.
     */
    public class L implements Listener {
        List<Double> rewards = new ArrayList<>();
        int respawns;
        @EventHandler public void k(StompArenaPlayerKillEvent e) { rewards.add(e.getReward()); }
        @EventHandler public void r(StompArenaRespawnEvent e) { respawns++; }
    }

    /** Joined and dropped in. */
    Player in(String name) {
        Player p = join(name, false);
        server.ticks(6);
        return p;
    }

    /**
     * at(0, 64) gives 0.5, 64, 0.5, centred above block 0, 63, 0.
     */
    Location at(double x, double y) { return new Location(world, x + .5, y, .5); }

    /** Stands p on a block of that kind at x 0. */
    void on(Player p, Material m, int data) {
        set(0, 63, 0, m, data);
        // The block goes in before the move, and because the same block is set on each call, a
        // step also undoes any change an earlier step made to it.
        server.move(p, at(0, 64));
    }

    /**
     * Only slot 0 is replaced; tnt() still counts the other slots, e.g. 5 here plus 2 in slot 4 is
     * 7.
     */
    void hold(Player p, int n) { p.getInventory().setItem(0, new ItemStack(TNT, n)); }

    int tnt(Player p) {
        return Stream.of(p.getInventory().getContents()).filter(s -> s != null && s.getType() == TNT).mapToInt(ItemStack::getAmount).sum();
    }

    void meta(Player p, String key, Object v) { p.setMetadata(key, new FixedMetadataValue(main, v)); }
    int kills() { return main.getConfig().getInt(W + "Kills"); }
    double y(Player p) { return p.getLocation().getY(); }
    String last(Player p) { return p.messages.get(p.messages.size() - 1); }
    long count(Player p, String s) { return p.messages.stream().filter(m -> m.contains(s)).count(); }
    String line(int i) { return ((Sign) world.getBlockAt(0, 64, 5).getState()).getLine(i); }

    void vel(Player p, double y, double z) {
        // X must be 0 too, within 1e-3 like y and z.
        assertArrayEquals(new double[] {0, y, z}, new double[] {p.getVelocity().getX(), p.getVelocity().getY(), p.getVelocity().getZ()}, 1e-3);
    }

    /** Which of speed, slowness and blindness p has. */
    void fx(Player p, PotionEffectType... t) {
        // Effects outside the three, such as the SATURATION given on join, are ignored; fx(p) with
        // no types asserts that none of the three is active.
        assertEquals(Set.of(t), p.getActivePotionEffects().stream().map(PotionEffect::getType).filter(List.of(SPEED, SLOW, BLINDNESS)::contains).collect(toSet()));
    }

    String items(Player p) {
        return Stream.of(0, 8).map(p.getInventory()::getItem).map(i -> i == null ? "-" : i.getType().name()).collect(joining(" "));
    }

    World lobby() { main.getConfig().set("Lobby World", "lobby"); return server.createWorld("lobby"); }

    @Test
    void joinPreparesPlayerAndRefreshesSigns() {
        set(0, 64, 5, SIGN_POST, 0);
        Sign s = (Sign) world.getBlockAt(0, 64, 5).getState();
        s.setLine(1, "world");
        s.update();
        main.getConfig().set("General.Signs.X :0 Y :64 Z :5 World :world", true);
        main.getConfig().set(W + "Kills", 7);
        Player p = join("p", false);
        // The first joiner resets the stored 7 to 0; q's join below, with p still in, keeps it.
        assertEquals(0, kills());
        assertEquals(10, p.getMaxHealth());
        assertEquals(10, p.getHealth());
        assertTrue(p.hasPotionEffect(SATURATION));
        assertEquals("Normal", line(2));
        // §9 is ChatColor.BLUE; the line reads 1 player of 10.
        assertEquals("§91/10", line(3));
        server.ticks(5);
        assertEquals(264, y(p));
        assertTrue(p.getVelocity().getY() < 0);
        main.getConfig().set(W + "Kills", 7);
        Player q = join("q", false);
        assertEquals(7, kills());
        main.getConfig().set(W + "BattleType", "Duel");
        server.quit(q);
        server.tick();
        assertEquals("Duel", line(2));
        assertEquals("§91/10", line(3));
        World w = server.createWorld("w2");
        main.getConfig().set("General.World.w2.Type", "NoEnd");
        hold(p, 5);
        // A NoEnd world takes the TNT and gives health 20, not the arena's 10; the drop to 264
        // happens there too.
        p.teleport(w.getSpawnLocation());
        assertEquals(0, tnt(p));
        assertEquals(20, p.getHealth());
        server.ticks(5);
        assertEquals(264, y(p));
        assertSame(w, p.getWorld());
    }

    @Test
    void stompDivesAndLandsWithForce() {
        Player p = in("p"), v = in("v");
        set(3, 63, 0, STONE, 0);
        server.move(v, at(3, 64));
        on(p, STONE, 0);
        server.ticks(2);
        hold(p, 5);
        p.getInventory().setItem(4, new ItemStack(TNT, 2));
        server.click(p, false, null);
        assertEquals(7, tnt(p)); // on the ground: no stomp
        // Ten blocks up, the dive takes all 7 TNT and stores fall power 6; landing ten blocks down
        // then shows force 6 × 10 = 60.
        p.teleport(at(0, 74));
        server.click(p, false, null);
        vel(p, -3, .1);
        assertEquals(0, tnt(p));
        assertEquals(6, p.getMetadata(main.mFallPower).get(0).asInt());
        server.move(p, at(0, 64));
        // v, three blocks to +x, is pushed along +x and gets p's UUID as a string in mLastHit.
        assertTrue(server.damage(p, DamageCause.FALL).isCancelled());
        assertEquals("Force : 60.0", last(p));
        assertTrue(v.getVelocity().getX() > 0);
        assertEquals(p.getUniqueId().toString(), v.getMetadata(main.mLastHit).get(0).asString());
        // landing on the killer block respawns instead
        hold(p, 5);
        p.teleport(at(0, 74));
        server.click(p, false, null);
        set(6, 63, 0, OBSIDIAN, 0);
        p.teleport(at(6, 64));
        server.damage(p, DamageCause.FALL);
        assertEquals(1, count(p, "Force"));
        assertEquals(264, y(p));
    }

    @Test
    void dashDependsOnState() {
        Player p = in("p");
        set(0, 63, 0, STONE, 0);
        server.move(p, new Location(world, .5, 64, .5, 0, 30)); // facing +z, 30 down
        hold(p, 1);
        String before = p.getVelocity().toString();
        // With a single TNT the dash does nothing.
        server.click(p, true, null);
        assertEquals(before, p.getVelocity().toString());
        hold(p, 5);
        server.click(p, true, null);
        vel(p, 1.25, .6062);
        assertEquals(4, tnt(p));
        // Effects last 999 ticks, so the third dash has slowness and speed together; the four
        // dashes cost one TNT each, 5 down to 1.
        p.addPotionEffect(new PotionEffect(SLOW, 999, 0));
        server.click(p, true, null);
        vel(p, 2, .3464);
        p.addPotionEffect(new PotionEffect(SPEED, 999, 0));
        server.click(p, true, null);
        vel(p, .75, 1.5);
        meta(p, main.mAF, true);
        server.click(p, true, null);
        vel(p, 0, 1.7321);
        assertEquals(1, tnt(p));
        hold(p, 5);
        // MinimumYPos 100 is above y 64, so the dash is refused and TNT stays at 5.
        main.getConfig().set(W + "MinimumYPos", 100);
        server.click(p, true, null);
        assertEquals(5, tnt(p));
    }

    @Test
    void blocksUnderfootApplyEffects() {
        Player p = in("p");
        // Data 0, 13, 11 and 15 give slowness, speed, nothing and blindness, each replacing the
        // last.
        on(p, STAINED_GLASS, 0);
        fx(p, SLOW);
        on(p, STAINED_GLASS, 13);
        fx(p, SPEED);
        on(p, STAINED_GLASS, 11);
        fx(p);
        on(p, STAINED_GLASS, 15);
        fx(p, BLINDNESS);
        on(p, STAINED_GLASS, 0);
        fx(p, SLOW);
        hold(p, 4);
        p.getInventory().setItem(5, new ItemStack(TNT, 2));
        // 4 plus 2 in slot 5 is 6; data 4 adds one TNT and gives speed.
        on(p, STAINED_GLASS, 4);
        assertEquals(7, tnt(p));
        fx(p, SPEED);
        hold(p, 8);
        on(p, STAINED_GLASS, 4);
        on(p, STAINED_GLASS, 14);
        assertEquals(8, tnt(p));
        fx(p);
        hold(p, 3);
        // With mCollectTNT set, data 4 and 14 leave the 3 TNT alone; without it, 14 brings 3 up to
        // 7 and 11 takes all of it.
        meta(p, main.mCollectTNT, true);
        on(p, STAINED_GLASS, 4);
        on(p, STAINED_GLASS, 14);
        assertEquals(3, tnt(p));
        p.removeMetadata(main.mCollectTNT, main);
        on(p, STAINED_GLASS, 14);
        assertEquals(7, tnt(p));
        on(p, STAINED_GLASS, 11);
        assertEquals(0, tnt(p));
        meta(p, main.mLastHit, "x");
        meta(p, main.mLastHitP, "t");
        // Plain glass keeps mLastHit while mLastHitP is set, and clears it once mLastHitP is gone.
        on(p, GLASS, 0);
        assertTrue(p.hasMetadata(main.mLastHit));
        p.removeMetadata(main.mLastHitP, main);
        on(p, GLASS, 0);
        assertFalse(p.hasMetadata(main.mLastHit));
        // Both hopper and obsidian respawn p, but only obsidian adds a world kill.
        on(p, HOPPER, 0);
        assertEquals(264, y(p));
        assertEquals(0, kills());
        on(p, OBSIDIAN, 0);
        assertEquals(264, y(p));
        assertEquals(1, kills());
    }

    @Test
    void deathWithLastHitterCreditsKiller() {
        Player k = in("k"), v = in("v");
        L l = new L();
        server.getPluginManager().registerEvents(l, main);
        for (int i = 0; i < 5; i++) {
            meta(v, main.mLastHit, k.getUniqueId());
            assertTrue(server.damage(v, DamageCause.VOID).isCancelled());
            assertEquals(264, y(v));
        }
        // Five credited kills: five killed-you texts for v, mKills 5 for k, the chain text once,
        // and rewards of 1.0 except 2.0 on the fifth; the world count stays 0.
        assertEquals(5, count(v, "k§r" + main.tKilledyou));
        assertTrue(told(k, "You killed v - kills: §c5"));
        assertEquals(5, k.getMetadata(main.mKills).get(0).asInt());
        assertEquals(1, count(k, main.tChainkill));
        assertTrue(told(v, "§ck§r is on a chain of §c5§r kills!"));
        assertEquals(List.of(1.0, 1.0, 1.0, 1.0, 2.0), l.rewards);
        assertEquals(5, l.respawns);
        assertEquals(0, kills());
        // After k's own death, the next kill pays 1.0 again while mKills goes on to 6, and v's
        // death clears mLastHit.
        server.damage(k, DamageCause.VOID); // k's streak ends
        meta(v, main.mLastHit, k.getUniqueId());
        server.damage(v, DamageCause.VOID);
        assertEquals(1.0, l.rewards.get(5));
        assertEquals(6, k.getMetadata(main.mKills).get(0).asInt());
        assertFalse(v.hasMetadata(main.mLastHit));
    }

    @Test
    void deathWithoutHitterCountsForWorld() {
        Player p = in("p"), q = in("q");
        server.damage(p, DamageCause.VOID);
        assertEquals(1, kills());
        // An uncredited death gives p the same bottle and barrier that spectators get; the second
        // such death names the count, 2, with the plural text.
        assertEquals("EXP_BOTTLE BARRIER", items(p));
        assertEquals(main.tWorldkilled + main.tPlayersolo, last(q));
        server.damage(p, DamageCause.VOID);
        assertTrue(told(q, main.tWorldkilled + 2 + main.tPlayerplural));
        // From 18, the deaths make 19, 20 and 21; the tre text is missing at 19 and is sent
        // exactly once by 21.
        main.getConfig().set(W + "Kills", 18);
        server.damage(p, DamageCause.VOID);
        assertFalse(told(q, main.tre));
        server.damage(p, DamageCause.VOID);
        server.damage(p, DamageCause.VOID);
        assertEquals(21, kills());
        assertEquals(1, count(q, main.tre));
    }

    @Test
    void spectatorsGetItemsAndLeave() {
        World lobby = lobby();
        Player o = in("o"), s = in("s"), n = in("n"), b = in("b");
        meta(n, main.mNoBottle, true);
        meta(b, main.mNoBarrier, true);
        // Marked and then set to creative, each player is hidden from o; the items in slots 0 and
        // 8 follow mNoBottle and mNoBarrier.
        for (Player p : List.of(s, n, b)) {
            meta(p, main.mSpectator, true); // as another plug-in marks it
            p.setGameMode(GameMode.CREATIVE);
            assertFalse(o.canSee(p));
        }
        assertEquals("EXP_BOTTLE BARRIER", items(s));
        assertEquals("- BARRIER", items(n));
        assertEquals("EXP_BOTTLE -", items(b));
        assertFalse(join("j", false).canSee(s));
        // A click with true returns s to survival at 264, visible again, with both slots emptied.
        server.click(s, true, null);
        assertEquals(GameMode.SURVIVAL, s.getGameMode());
        assertEquals(264, y(s));
        assertTrue(o.canSee(s));
        assertEquals("- -", items(s));
        n.getInventory().setItemInHand(n.getInventory().getItem(8));
        // With the slot 8 barrier in hand, a click with false sends n to the lobby, visible again.
        server.click(n, false, null);
        assertSame(lobby, n.getWorld());
        assertTrue(o.canSee(n));
    }

    @Test
    void arenaIsProtected() {
        Player p = in("p"), q = in("q");
        p.setOp(true);
        on(p, STONE, 0);
        // Every damage cause is cancelled, and its name labels a failure.
        for (DamageCause c : DamageCause.values()) assertTrue(server.damage(p, c).isCancelled(), c.name());
        var b = world.getBlockAt(2, 63, 2);
        var sign = world.getBlockAt(4, 63, 4);
        set(2, 63, 2, STONE, 0);
        set(4, 63, 4, SIGN_POST, 0);
        var c = world.getBlockAt(3, 64, 3);
        // A survival op and a creative non-op may neither break nor place; a creative op may
        // place, though mSpectator still blocks that op's break.
        assertTrue(server.breakBlock(p, b).isCancelled());
        assertTrue(server.place(p, c, STONE, (byte) 0).isCancelled());
        q.setGameMode(GameMode.CREATIVE);
        assertTrue(server.breakBlock(q, b).isCancelled());
        assertTrue(server.place(q, c, STONE, (byte) 0).isCancelled());
        p.setGameMode(GameMode.CREATIVE);
        assertFalse(server.place(p, c, STONE, (byte) 0).isCancelled());
        meta(p, main.mSpectator, true);
        assertTrue(server.breakBlock(p, b).isCancelled());
        p.removeMetadata(main.mSpectator, main);
        assertFalse(server.breakBlock(p, b).isCancelled());
        // In a Normal world TNT drops are refused without the NoEnd first-discard text; stone
        // drops, snowballs launch and rain may stop, while bottles and starting rain are refused.
        main.getConfig().set(W + "Type", "Normal");
        hold(q, 5);
        assertTrue(server.drop(q).isCancelled());
        assertFalse(told(q, main.tFirstDisc));
        q.getInventory().setItem(0, new ItemStack(STONE, 1));
        assertFalse(server.drop(q).isCancelled());
        assertTrue(server.launch(q, EntityType.THROWN_EXP_BOTTLE).isCancelled());
        assertFalse(server.launch(q, EntityType.SNOWBALL).isCancelled());
        assertTrue(server.weather(world, true).isCancelled());
        assertFalse(server.weather(world, false).isCancelled());
        // outside an arena only signs stay protected
        server.dispatchCommand(p, "/sa mo wr true");
        set(2, 63, 2, STONE, 0);
        assertFalse(server.breakBlock(q, b).isCancelled());
        assertTrue(server.breakBlock(q, sign).isCancelled());
        hold(q, 5);
        assertFalse(server.drop(q).isCancelled());
        assertFalse(server.weather(world, true).isCancelled());
    }

    @Test
    void droppingTntInNoEndLeavesOnFifth() {
        World lobby = lobby();
        main.getConfig().set(W + "Type", "NoEnd");
        Player p = in("p");
        hold(p, 5);
        String d = main.tDiscc;
        // The left-count in each text is five minus the drops counted so far: 3, 2 and 1 after
        // drops two to four, with the TNT kept.
        for (String m : new String[] {main.tFirstDisc, 3 + d, 2 + d, 1 + d}) {
            assertTrue(server.drop(p).isCancelled());
            assertEquals(m, last(p));
        }
        assertEquals(5, tnt(p));
        server.ticks(100); // 4 -> 3
        // After the decay, this drop makes 4, so 1 is left; after 4 -> 3 -> 2, the next drop makes
        // 3, so 2 are left.
        server.drop(p);
        assertEquals(1 + d, last(p));
        server.ticks(120); // 4 -> 3 -> 2
        server.drop(p);
        assertEquals(2 + d, last(p));
        // The fourth counted drop keeps p in the arena; the fifth moves p to the lobby.
        server.drop(p);
        assertSame(world, p.getWorld());
        server.drop(p);
        assertSame(lobby, p.getWorld());
        assertEquals(main.tDisc, last(p));
    }
}
