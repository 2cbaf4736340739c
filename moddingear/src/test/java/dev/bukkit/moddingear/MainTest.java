/*
 * Tests startup and shutdown, the wooden-sword zone copy in Main.Interact, the /sa menus, and the
 * option commands together with the config keys that WorldUtils reads back. Options are sent as
 * commands from an op and checked through both the config and WorldUtils.getInfo. Malformed values
 * must leave the stored value as it was and produce a "bad value" reply. The zone-copy test
 * follows the exact offsets Interact computes from the two corner blocks and the player's yaw.
 */
package dev.bukkit.moddingear;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import dev.bukkit.moddingear.WorldUtils.BooleanInfo;
import dev.bukkit.moddingear.WorldUtils.DoubleInfo;
import dev.bukkit.moddingear.WorldUtils.LongInfo;
import dev.bukkit.moddingear.WorldUtils.MatInfo;
import dev.bukkit.moddingear.WorldUtils.StringInfo;

/** Start and stop, the zone-copy tool and the /sa menus and options. */
class MainTest extends PluginTest {
    @Test
    void startLoadsSettingsAndStopPutsReloadingBlocksBack() throws Exception {
        // onEnable copies the config defaults and saves them, and Setup saves en.yml.
        assertTrue(Files.readString(new File(folder, "plugins/moddingear/config.yml").toPath()).contains("Language: en"));
        assertTrue(new File(folder, "plugins/moddingear/Languages/en.yml").exists());
        // The reflection loop in Setup filled tMatching from en.yml.
        assertEquals("Looking for a match...", main.tMatching);
        // Setup assigns one WorldUtils object to both fields.
        assertSame(main.WorldUtils, main.WorldUtils_2);
        set(0, 63, 0, Material.STAINED_GLASS, 14);
        main.BlockUtils.BlockRenewerInit(world.getBlockAt(0, 63, 0), 8, 100, 10, -1);
        server.ticks(3);
        // After three ticks the block shows data 8. Disabling runs onDisable, whose Stop on each
        // reloader puts data 14 back at once.
        assertEquals(8, world.getBlockAt(0, 63, 0).getData());
        server.disablePlugins();
        assertEquals(14, world.getBlockAt(0, 63, 0).getData());
        // Two stored join signs whose blocks are gone by the next start are dropped; one of a
        // world that is not loaded stays
        main.getConfig().set("General.Signs.X :0 Y :65 Z :3 World :world", true);
        main.getConfig().set("General.Signs.X :0 Y :65 Z :-3 World :world", true);
        main.getConfig().set("General.Signs.X :0 Y :65 Z :3 World :gone", true);
        main.saveConfig();
        start();
        // The one sign key left is the one whose world is not loaded.
        assertEquals(Set.of("X :0 Y :65 Z :3 World :gone"), main.getConfig().getConfigurationSection("General.Signs").getKeys(false));
    }

    @Test
    void zoneCopyToolCopiesTheBoxOneStepAhead() {
        Player op = join("Op", true);
        set(10, 64, 10, Material.GOLD_BLOCK, 0);
        set(12, 66, 12, Material.DIAMOND_BLOCK, 0);
        set(11, 65, 11, Material.STAINED_CLAY, 3);
        set(11, 64, 11, Material.REDSTONE_WIRE, 0);
        op.getInventory().setItemInHand(new ItemStack(Material.WOOD_SWORD, 1));
        // With no corners stored, getloc returns null and nothing is copied.
        server.click(op, false, null);
        assertFalse(told(op, "Copied"), "no corners yet");
        server.click(op, false, world.getBlockAt(10, 64, 10));
        server.click(op, false, world.getBlockAt(12, 66, 12));
        assertTrue(told(op, "Location 1 Registered") && told(op, "Location 2 Registered"));
        assertEquals("10/64/10", main.getConfig().getString("Block1"));
        op.teleport(new Location(world, 11, 64, 5, 0, 0));
        // The corners span 10..12 on x and z, so the offset is 2 + 2 = 4. Yaw 0 adds it to z. The
        // clay at z 11 lands at z 15, Block1 moves to 10/64/14 and the player moves from z 5 to 9.
        server.click(op, false, null);
        assertTrue(told(op, "Copied !"));
        assertEquals(Material.STAINED_CLAY, world.getBlockAt(11, 65, 15).getType());
        assertEquals(3, world.getBlockAt(11, 65, 15).getData());
        // REDSTONE_WIRE is one of the delayed types, so its copy appears only after one tick.
        assertEquals(Material.AIR, world.getBlockAt(11, 64, 15).getType(), "redstone waits a tick");
        server.tick();
        assertEquals(Material.REDSTONE_WIRE, world.getBlockAt(11, 64, 15).getType());
        assertEquals("10/64/14", main.getConfig().getString("Block1"));
        assertEquals(9, op.getLocation().getZ());
        op.teleport(new Location(world, 11, 64, 9, 90, 0));
        // Yaw 90 gives vX = -4. The clay now at x 11, z 15 is copied to x 7, Block1 becomes
        // 6/64/14, and the player moves from x 11 to 7.
        server.click(op, false, null);
        assertEquals(3, world.getBlockAt(7, 65, 15).getData(), "yaw 90 copies toward -x");
        assertEquals("6/64/14", main.getConfig().getString("Block1"));
        assertEquals(7, op.getLocation().getX());
        Player other = join("Other", false);
        other.getInventory().setItemInHand(new ItemStack(Material.WOOD_SWORD, 1));
        server.click(other, false, world.getBlockAt(12, 66, 12));
        // Interact returns at once for a non-op, so even a corner click sends no message.
        assertTrue(other.messages.isEmpty());
    }

    @Test
    void menuShowsEditingModeToOpsOnly() {
        Player op = join("Op", true), player = join("Player", false);
        // The subcommand is matched case-insensitively. The op's menu carries the switchworld
        // click in aqua and an italic editing-mode line.
        server.dispatchCommand(op, "/SA");
        assertTrue(op.messages.stream().anyMatch(m -> m.contains("\"value\":\"/sa switchworld\"") && m.contains("\"color\":\"aqua\"")));
        assertTrue(told(op, "Editing mode") && told(op, "\"italic\":true") && told(op, "/sa MoreOptions"));
        server.dispatchCommand(player, "/sa");
        assertEquals(1, player.messages.size());
        assertTrue(told(player, "Main Menu") && !told(player, "switchworld"));
        // A non-op gets "Ops only" before the switch, so the Active key is never written.
        server.dispatchCommand(player, "/sa switchworld");
        assertFalse(main.getConfig().contains("General.World.world.Active"));
    }

    @Test
    void switchWorldDecidesTheArenaUnderWorldRestriction() {
        Player op = join("Op", true);
        // With world restriction on, the world counts as a game world only after switchworld sets
        // Active. A second switch clears it again.
        server.dispatchCommand(op, "/sa mo wr true");
        assertTrue(main.ActivateWorldRestriction);
        assertFalse(main.WorldUtils.getInfo(BooleanInfo.TrueWorld, world));
        server.dispatchCommand(op, "/sa switchworld");
        assertTrue(main.WorldUtils.getInfo(BooleanInfo.TrueWorld, world));
        server.dispatchCommand(op, "/sa switchworld");
        assertFalse(main.getConfig().getBoolean("General.World.world.Active"));
    }

    @Test
    void generalOptionsReloadTheSetupOnce() throws Exception {
        Player op = join("Op", true);
        server.dispatchCommand(op, "/sa MoreOptions");
        assertTrue(told(op, "/SA MO CL ") && told(op, "/SA MO AU true"));
        // xx.yml does not exist, so the value is refused and Language stays en.
        server.dispatchCommand(op, "/sa mo cl xx");
        assertEquals("en", main.getConfig().getString("Language"));
        Files.writeString(new File(folder, "plugins/moddingear/Languages/fr.yml").toPath(), "tMatching: Recherche\n");
        server.dispatchCommand(op, "/sa mo cl fr");
        // The soft reload rereads the texts from the new language file.
        assertEquals("Recherche", main.tMatching);
        server.dispatchCommand(op, "/sa mo au true");
        server.dispatchCommand(op, "/sa mo bg true");
        assertTrue(main.getConfig().getBoolean("AutoUpdater") && main.Bungee);
        // bool() returns null for "maybe", so the option is refused and Bungee keeps true.
        server.dispatchCommand(op, "/sa mo bg maybe");
        assertTrue(told(op, "bad value") && main.Bungee);
        op.getInventory().setItemInHand(new ItemStack(Material.TNT, 3));
        server.drop(op);
        // The drop after several soft reloads must be counted once.
        assertEquals(1, op.getMetadata("Disconnection").get(0).asInt(), "the listener is registered once");
    }

    @Test
    void worldOptionsWriteTheKeysWorldUtilsReads() {
        Player op = join("Op", true);
        // "theme Mesa" matches case-insensitively and is stored as STAINED_CLAY. Each accepted
        // option re-shows the world menu.
        for (String option : new String[] {"theme Mesa", "mp 8", "bt Teams", "block Killer bedrock", "block Purger SAND", "em 50", "pr false", "wr false", "rn true"}) {
            server.dispatchCommand(op, "/sa mw " + option);
        }
        assertEquals(Material.STAINED_CLAY, main.WorldUtils.getInfo(MatInfo.Colored, world));
        assertEquals(Material.SAND, main.WorldUtils.getInfo(MatInfo.Purger, world));
        // Killer keeps OBSIDIAN, so the bedrock setting was not stored.
        assertEquals(Material.OBSIDIAN, main.WorldUtils.getInfo(MatInfo.Killer, world), "unknown material refused");
        assertEquals(8, main.WorldUtils.getInfo(LongInfo.MaxPlayers, world));
        assertEquals("Teams", main.WorldUtils.getInfo(StringInfo.BattleType, world));
        // ExplosionMultiplier is written as 50 and read back by WorldUtils as 2.0.
        assertEquals(2.0, main.WorldUtils.getInfo(DoubleInfo.ExplosionMultiplier, world));
        assertFalse(main.WorldUtils.getInfo(BooleanInfo.Planear, world) || main.WorldUtils.getInfo(BooleanInfo.WorldReload, world));
        assertTrue(main.WorldUtils.getInfo(BooleanInfo.ReloadNormalization, world));
        assertTrue(told(op, "Max players : 8"), "the menu is shown again with the new value");
        op.messages.clear();
        // Each input fails a different check: a non-number for mp, a role that the block option
        // refuses, an unknown theme, a value that is not true or false, and an unknown option.
        // Each gets one reply.
        for (String bad : new String[] {"mp eight", "block Floor STONE", "theme Stone", "pr yes", "nothing"}) {
            server.dispatchCommand(op, "/sa mw " + bad);
        }
        assertEquals(5, op.messages.stream().filter(m -> m.contains("bad value")).count());
        assertEquals(8, main.getConfig().getInt("General.World.world.MaxPlayers"));
        Player player = join("Player", false);
        // A non-op is stopped before the option switch, so MaxPlayers stays 8.
        server.dispatchCommand(player, "/sa mw mp 3");
        assertEquals(8, main.getConfig().getInt("General.World.world.MaxPlayers"));
    }

    @Test
    void worldDefaultsAreWrittenAndOldMaterialNamesMigrated() {
        // Reading a world's settings writes their defaults into the config: NoEnd, Normal and 10.
        assertEquals("NoEnd", main.WorldUtils.getInfo(StringInfo.WorldType, world));
        assertEquals("Normal", main.WorldUtils.getInfo(StringInfo.BattleType, world));
        assertEquals(10, main.WorldUtils.getInfo(LongInfo.MaxPlayers, "world"));
        assertEquals("NoEnd|Normal|10", main.getConfig().getString("General.World.world.Type") + "|" + main.getConfig().getString("General.World.world.BattleType") + "|" + main.getConfig().getInt("General.World.world.MaxPlayers"));
        main.ActivateWorldRestriction = true;
        // Under world restriction, a world that is not Active reports Lobby as its battle type.
        assertEquals("Lobby", main.WorldUtils.getInfo(StringInfo.BattleType, world), "an inactive world under restriction is a lobby");
        main.getConfig().set("General.World.world.Blocks.LandMine", "minecraft:tnt");
        // The old name "minecraft:tnt" is read as TNT and stored back as "TNT".
        assertEquals(Material.TNT, main.WorldUtils.getInfo(MatInfo.LandMine, world));
        assertEquals("TNT", main.getConfig().getString("General.World.world.Blocks.LandMine"));
        main.getConfig().set("General.World.world.Blocks.Killer", "NOT_A_BLOCK");
        // A name that matches no material reads as null.
        assertNull(main.WorldUtils.getInfo(MatInfo.Killer, world));
    }
}
