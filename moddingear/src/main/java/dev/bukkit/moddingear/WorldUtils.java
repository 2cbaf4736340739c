/*
 * Reads per-world settings from the plugin config under "General.World.<name>", and for most keys
 * writes a default and saves the config when the key is missing. For names that are not loaded
 * worlds, the string, long and boolean lookups fall back to the main.servers section when
 * main.Bungee is set. TrueWorld decides which names count as playable, and it gates WorldType,
 * BattleType and MaxPlayers. ConfigSigns turns the sign entries under "General.Signs" into Sign
 * block states, and SignUpdater, run once from the constructor, writes each target's battle type
 * and player count onto them. DieEvents gives every survival player in a world the same random
 * effect on each 20th kill.
 */
package dev.bukkit.moddingear;

import java.util.ArrayList;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class WorldUtils {
	/**
	 * Holds the same object as main; this reference is used for config access and metadata, and
	 * main for its fields.
	 */
	Plugin plugin;
	Main main;

	public WorldUtils(Main plug) {
		plugin = plug;
		main = plug;
		// Runs after both fields are assigned, because the sign refresh reads the config and
		// main's Bungee data through them.
		SignUpdater();
	}

	public enum StringInfo {
		WorldType, BattleType
	}

	/**
	 * Returns null when WorldType is asked for a name that is not a loaded TrueWorld, or when
	 * BattleType is asked for an unloaded name not listed in main.servers.
	 */
	public String getInfo(StringInfo Info, String worldName) {
		World world = Bukkit.getWorld(worldName);
		String ConfigPos;
		switch (Info) {
		case WorldType:
			if (world != null && getInfo(BooleanInfo.TrueWorld, worldName)) {
				ConfigPos = new StringBuilder("General.World.").append(world.getName()).append(".Type").toString();
				if (plugin.getConfig().contains(ConfigPos)) {
					return plugin.getConfig().getString(ConfigPos);
				} else {
					plugin.getConfig().set(ConfigPos, "NoEnd");
					plugin.saveConfig();
					return "NoEnd";
				}
			}
			break;
		case BattleType:
			if (world != null) {
				ConfigPos = new StringBuilder("General.World.").append(world.getName()).append(".BattleType").toString();
				if (getInfo(BooleanInfo.TrueWorld, worldName)) {
					if (plugin.getConfig().contains(ConfigPos)) {
						return plugin.getConfig().getString(ConfigPos);
					} else {
						plugin.getConfig().set(ConfigPos, "Normal");
						plugin.saveConfig();
						return "Normal";
					}
				} else {
					// Loaded worlds that fail the TrueWorld check are reported as "Lobby", which
					// the sign updater and the TrueWorld check for server names both compare
					// against.
					return "Lobby";
				}
			} else {
				if (main.Bungee && main.servers.contains(worldName)) {
					return main.servers.getString(new StringBuilder(worldName).append(".BattleType").toString());
				}
				break;
			}
		}
		return null;
	}

	public enum LongInfo {
		MinPosY, Players, MaxPlayers
	}

	/**
	 * Returns 0 for any case that finds nothing; a missing MinimumYPos key is not written back,
	 * unlike MaxPlayers.
	 */
	public long getInfo(LongInfo Info, String worldName) {
		World world = Bukkit.getWorld(worldName);
		String ConfigPos;
		switch (Info) {
		case MinPosY:
			ConfigPos = new StringBuilder("General.World.").append(world.getName()).append(".MinimumYPos").toString();
			if (plugin.getConfig().contains(ConfigPos)) {
				return plugin.getConfig().getInt(ConfigPos);
			}
			break;
		case Players:
			if (world != null) {
				int players = 0;
				for (Player player : Bukkit.getOnlinePlayers()) {
					// Compares World objects by identity, so only players currently in this loaded
					// world are counted.
					if (player.getWorld() == world) {
						players++;
					}
				}
				return players;
			} else {
				if (main.Bungee && main.servers.contains(worldName)) {
					return main.servers.getInt(new StringBuilder(worldName).append(".Players").toString());
				}
				break;
			}
		case MaxPlayers:
			if (Bukkit.getWorld(worldName) != null) {
				ConfigPos = new StringBuilder("General.World.").append(world.getName()).append(".MaxPlayers").toString();
				if (getInfo(BooleanInfo.TrueWorld, worldName)) {
					if (plugin.getConfig().contains(ConfigPos)) {
						return plugin.getConfig().getInt(ConfigPos);
					} else {
						// A TrueWorld without a MaxPlayers key is given 10, which is saved so
						// later calls read the stored value.
						plugin.getConfig().set(ConfigPos, 10);
						plugin.saveConfig();
						return 10;
					}
				}
			} else if (main.Bungee && main.servers.contains(worldName)) {
				return main.servers.getInt(new StringBuilder(worldName).append(".MaxPlayers").toString());
			}
		}
		return 0;
	}

	public enum BooleanInfo {
		TeamFight, WorldReload, Planear, TrueWorld, ReloadNormalization
	}

	/**
	 * Returns false whenever no case matches or the name is neither loaded nor listed for Bungee.
	 */
	public boolean getInfo(BooleanInfo Info, String worldName) {
		World world = Bukkit.getWorld(worldName);
		String ConfigPos;
		switch (Info) {
		case TeamFight:
			if (world != null) {
				ConfigPos = new StringBuilder("General.World.").append(world.getName()).append(".TeamFight").toString();
				if (plugin.getConfig().contains(ConfigPos)) {
					return plugin.getConfig().getBoolean(ConfigPos);
				} else {
					plugin.getConfig().set(ConfigPos, false);
					plugin.saveConfig();
					return false;
				}
			} else {
				if (main.Bungee && main.servers.contains(worldName)) {
					return main.servers.getBoolean(new StringBuilder(worldName).append(".TeamFight").toString());
				}
				break;
			}
		case WorldReload:
			// Absent keys read as true here and are not written back.
			if (plugin.getConfig().getBoolean(new StringBuilder("General.World.").append(world.getName()).append(".ReloadingAnimation").toString(), true)) {
				return true;
			}
			break;
		case Planear:
			ConfigPos = new StringBuilder("General.World.").append(world.getName()).append(".Planear Reloading").toString();
			if (plugin.getConfig().contains(ConfigPos)) {
				return plugin.getConfig().getBoolean(ConfigPos);
			} else {
				plugin.getConfig().set(ConfigPos, true);
				plugin.saveConfig();
				return true;
			}
		case TrueWorld:
			if (world != null) {
				// With restriction on, a loaded world needs ".Active" set to true; with it off,
				// every loaded world qualifies.
				if (main.ActivateWorldRestriction) {
					if (plugin.getConfig().getBoolean(new StringBuilder("General.World.").append(world.getName()).append(".Active").toString())) {
						return true;
					}
				} else {
					return true;
				}
			} else if (main.Bungee && main.servers.contains(worldName) && !"Lobby".equals(getInfo(StringInfo.BattleType, worldName))) {
				return true;
			}
			break;
		case ReloadNormalization:
			if (plugin.getConfig().getBoolean(new StringBuilder("General.World.").append(world.getName()).append(".DRN").toString())) {
				return true;
			}
		}
		return false;
	}

	public enum DoubleInfo {
		ExplosionMultiplier
	}

	/**
	 * The config holds a percentage and the method returns its reciprocal scale: a stored 50 gives
	 * 100.0 / 50 = 2.0, a stored 200 gives 0.5, and a stored 0 gives Infinity because the division
	 * is done in double.
	 */
	public double getInfo(DoubleInfo Info, String worldName) {
		World world = Bukkit.getWorld(worldName);
		String ConfigPos;
		switch (Info) {
		case ExplosionMultiplier:
			ConfigPos = new StringBuilder("General.World.").append(world.getName()).append(".ExplosionMultiplier").toString();
			if (plugin.getConfig().contains(ConfigPos)) {
				return 100.0 / plugin.getConfig().getInt(ConfigPos);
			} else {
				plugin.getConfig().set(ConfigPos, 100);
				plugin.saveConfig();
				return 1;
			}
		}
		return 0;
	}

	public enum MatInfo {
		Purger, LandMine, Killer, Colored
	}

	/**
	 * Each type maps to a default block and a key under ".Blocks."; Material.getMaterial returns
	 * null when the stored name matches no Material constant.
	 */
	public Material getInfo(MatInfo type, World world) {
		Material Default = null;
		String End = null;
		switch (type) {
		case Purger:
			Default = Material.GLASS;
			End = "Purger";
			break;
		case LandMine:
			Default = Material.TNT;
			End = "LandMine";
			break;
		case Killer:
			Default = Material.OBSIDIAN;
			End = "Killer";
			break;
		case Colored:
			Default = Material.STAINED_GLASS;
			End = "Colored";
			break;
		}
		String path = new StringBuilder("General.World.").append(world.getName()).append(".Blocks.").append(End).toString();
		if (plugin.getConfig().contains(path)) {
			String Themat = plugin.getConfig().getString(path);
			// Migrate namespaced ids ("minecraft:tnt") to enum names ("TNT")
			if (Themat.contains("minecraft:")) {
				// Example: "minecraft:tnt" becomes "TNT", and the corrected value is saved so the
				// rewrite happens only once.
				Themat = Themat.replaceAll("minecraft:", "").toUpperCase();
				plugin.getConfig().set(path, Themat);
				plugin.saveConfig();
			}
			return Material.getMaterial(Themat);
		} else {
			// Stores the default's enum name and reads it back, so the result comes from the same
			// path later calls will use.
			plugin.getConfig().set(new StringBuilder("General.World.").append(world.getName()).append(".Blocks.").append(End).toString(), Default.toString());
			plugin.saveConfig();
			return Material.getMaterial(plugin.getConfig().getString(new StringBuilder("General.World.").append(world.getName()).append(".Blocks.").append(End).toString()));
		}
	}

	/**
	 * These overloads forward the world's name, so they need a non-null world.
	 */
	public String getInfo(StringInfo Info, World world) {
		return getInfo(Info, world.getName());
	}

	public long getInfo(LongInfo Info, World world) {
		return getInfo(Info, world.getName());
	}

	public boolean getInfo(BooleanInfo Info, World world) {
		return getInfo(Info, world.getName());
	}

	public double getInfo(DoubleInfo Info, World world) {
		return getInfo(Info, world.getName());
	}

	public void BroadcastWorld(World world, String Message) {
		for (Player players : Bukkit.getOnlinePlayers()) {
			if (players.getWorld() == world) {
				players.sendMessage(Message);
			}
		}
	}

	// Every 20th kill in a world, all survival players there get the same random event
	public void DieEvents(World world, long worldkills) {
		// Zero is excluded so a fresh counter does not trigger; 20, 40, 60 and so on do.
		if (worldkills != 0 && worldkills % 20 == 0) {
			Random random = new Random();
			// One roll is shared by the loop, so every matching player gets the same outcome.
			int random2 = random.nextInt(3);
			for (Player player : Bukkit.getOnlinePlayers()) {
				if (player.getWorld() == world && player.getGameMode() == GameMode.SURVIVAL) {
					switch (random2) {
					case 0:
						// 300 ticks is fifteen seconds at the normal 20 ticks per second, and
						// amplifier 1 is effect level II.
						player.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, 300, 1));
						player.sendMessage(new StringBuilder(String.valueOf(main.tre)).append(main.tre1alt).toString());
						break;
					case 1:
						main.PlayerUtils.Respawn(player, false);
						player.sendMessage(new StringBuilder(String.valueOf(main.tre)).append(main.tre2).toString());
						break;
					case 2:
						player.setMetadata(main.mAF, new FixedMetadataValue(plugin, true));
						player.sendMessage(new StringBuilder(String.valueOf(main.tre)).append(main.tre3).toString());
						break;
					}

				}
			}
		}
	}

	public ArrayList<Sign> ConfigSigns() {
		ArrayList<Sign> Signs = new ArrayList<Sign>();
		if (plugin.getConfig().contains("General.Signs")) {
			// Only direct child keys are read, each naming one stored sign position.
			for (String path : plugin.getConfig().getConfigurationSection("General.Signs").getKeys(false)) {
				// Keys have the form "X :<x> Y :<y> Z :<z> World :<name>"
				String[] path2 = path.split(" ");
				path2[1] = path2[1].replace(":", "");
				path2[3] = path2[3].replace(":", "");
				path2[5] = path2[5].replace(":", "");

				int X = Integer.valueOf(path2[1]);
				int Y = Integer.valueOf(path2[3]);
				int Z = Integer.valueOf(path2[5]);
				World world = Bukkit.getWorld(path2[7].replace(":", ""));
				// Entries of a world that is not loaded stay as they are.
				if (world == null) continue;

				Location Signloc = new Location(world, X, Y, Z);

				if (Signloc.getBlock().getType() != Material.SIGN_POST && Signloc.getBlock().getType() != Material.WALL_SIGN) {
					// Entries whose block is no longer a sign are cleared in memory only; this
					// method does not save the config.
					plugin.getConfig().set(new StringBuilder("General.Signs.X :").append(X).append(" Y :").append(Y).append(" Z :").append(Z).append(" World :").append(world.getName()).toString(),
							null);
				} else {
					// The block type was just checked, so the state can be cast to Sign.
					Signs.add((Sign) Signloc.getBlock().getState());
				}
			}
			return Signs;

		} else {
			return Signs;
		}
	}

	/**
	 * Uses integer division, so with maxplayers 10 the limits are 2, 5 and 6: 1 player is blue, 3
	 * dark green, 5 yellow and 6 or more red. With maxplayers 0 every count shows red.
	 */
	public String Signplayers(Sign sign, int players, int maxplayers) {
		ChatColor color;
		if (players < maxplayers / 4) {
			color = ChatColor.BLUE;
		} else if (players < maxplayers / 2) {
			color = ChatColor.DARK_GREEN;
		} else if (players < maxplayers / 4 * 3) {
			color = ChatColor.YELLOW;
		} else {
			color = ChatColor.RED;
		}
		return new StringBuilder(color.toString()).append(players).append("/").append(maxplayers).toString();
	}

	public void SignUpdater() {
		for (Sign sign : ConfigSigns()) {
			long worldplayers = getInfo(LongInfo.Players, sign.getLine(1));
			String signWorld = sign.getLine(1);
			if (getInfo(BooleanInfo.TrueWorld, signWorld)) {
				sign.setLine(2, getInfo(StringInfo.BattleType, signWorld));
				sign.setLine(3, Signplayers(sign, (int) getInfo(LongInfo.Players, signWorld), (int) getInfo(LongInfo.MaxPlayers, signWorld)));
			} else {
				sign.setLine(3, new StringBuilder(String.valueOf(worldplayers)).toString());
			}
			// Pushes the edited lines to the block; setLine alone does not change the sign in the
			// world.
			sign.update();
		}
	}
}
