/*
 * Runs per-player arena logic. TestLocation reads the block just under the player's feet and, by
 * its material and data byte, adds or strips potion effects, refills or removes TNT, launches the
 * player through DashForward, or calls Respawn. Respawn either records a death or only moves the
 * player. A recorded death credits the player named in mLastHit, or else adds to the world's Kills
 * count in the config, and hands out replay and quit items. Both paths end in Respawn2, which
 * teleports the player 200 blocks above spawn and starts the self-repeating PlayerDrop push. State
 * lives in player metadata under keys held by Main and in per-world config entries, while
 * ConnectionBehavior, Disconnect and Connect handle joins and leaves.
 */
package dev.bukkit.moddingear;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

import dev.bukkit.moddingear.WorldUtils.BooleanInfo;
import dev.bukkit.moddingear.WorldUtils.LongInfo;
import dev.bukkit.moddingear.WorldUtils.MatInfo;

public class PlayerUtils {

	/**
	 * Both fields point at the same Main object: plugin owns metadata values and scheduled tasks,
	 * and main supplies metadata keys, message texts and helper objects.
	 */
	Plugin plugin;
	Main main;

	public PlayerUtils(Main plugin) {
		this.plugin = plugin;
		main = plugin;
	}

	// Forgets the last hitter unless mLastHitP is set
	public void ClearKiller(Player player) {
		// mLastHit holds the UUID string that Respawn reads to credit a kill, so once it is
		// cleared a later death counts as a world kill instead.
		if(!player.hasMetadata(main.mLastHitP)) {
			player.removeMetadata(main.mLastHit, plugin);
		}
	}

	/**
	 * With IncludeY, the full look direction, pitch included, is scaled by force and 1 is added to
	 * its Y, and Yvelocity is not used. Otherwise the heading is scaled and Yvelocity replaces the
	 * vertical part. When pitch is not flattened, the horizontal push shrinks as the player looks
	 * up or down. For example, force 2.0 with pitch set to 0 gives a horizontal speed of 2
	 * whatever the look angle.
	 */
	public void DashForward(Player player, double force, double Yvelocity, boolean NormalizePitch, boolean shield, boolean IncludeY) {
		Vector vec;
		if(IncludeY) {
			Vector dir = player.getLocation().getDirection().multiply(force);
			vec = new Vector(dir.getX(), dir.getY() + 1, dir.getZ());
		} else {
			Location Dash = player.getLocation();
			if(NormalizePitch) {
				Dash.setPitch(0);
			}
			Vector dir = Dash.getDirection().multiply(force);
			vec = new Vector(dir.getX(), Yvelocity, dir.getZ());
		}
		player.setVelocity(new Vector(0, 0, 0));
		player.setVelocity(vec);

		// Strong downward pushes are applied again one tick later
		// Only strong downward pushes are repeated, and this check uses Yvelocity even when
		// IncludeY ignores it.
		if(Yvelocity < -2.5) {
			new BukkitRunnable() {
				@Override
				public void run() {
					player.setVelocity(vec);
				}
			}.runTaskLater(plugin, 1);
		}

		// The location given to Shield is read when the task runs, five ticks after the dash, not
		// where the dash started.
		if(shield) {
			new BukkitRunnable() {
				@Override
				public void run() {
					Shield(player.getLocation(), player);
				}
			}.runTaskLater(plugin, 5);
		}
	}

	public void Shield(Location past, Player player) {}

	public void TestLocation(Player player) {
		// A point 0.01 below the feet lies inside the block the player stands on.
		Location detector = player.getLocation().add(0, -0.01, 0);

		// Only players in survival mode react, and only to non-air blocks without mInactive
		// metadata.
		if(player.getWorld().getBlockAt(detector).getType() != Material.AIR && player.getGameMode() == GameMode.SURVIVAL && !player.getWorld().getBlockAt(detector).hasMetadata(main.mInactive)) {
			switch(player.getWorld().getBlockAt(detector).getType()) {
				case HOPPER:
					Respawn(player, false);
					player.removePotionEffect(PotionEffectType.SPEED);
					player.removePotionEffect(PotionEffectType.SLOW);
					player.removePotionEffect(PotionEffectType.BLINDNESS);
					break;
				
				default:
					// Purger
					if(player.getWorld().getBlockAt(detector).getType() == main.WorldUtils_2.getInfo(MatInfo.Purger, player.getWorld())) {
						ClearKiller(player);
						player.removePotionEffect(PotionEffectType.SPEED);
						player.removePotionEffect(PotionEffectType.SLOW);
						player.removePotionEffect(PotionEffectType.BLINDNESS);
					// Killer
					} else if(player.getWorld().getBlockAt(detector).getType() == main.WorldUtils_2.getInfo(MatInfo.Killer, player.getWorld())) {
						Respawn(player, true);
					// Colored
					} else if(player.getWorld().getBlockAt(detector).getType() == main.WorldUtils_2.getInfo(MatInfo.Colored, player.getWorld())) {
						ClearKiller(player);
						// The block's legacy data byte picks the effect. Values not listed reach
						// the default case and change nothing beyond ClearKiller.
						switch(player.getWorld().getBlockAt(detector).getData()) {
							// Slowness
							case (byte)0:
								// A duration of Integer.MAX_VALUE keeps the effect until another
								// pad removes it. Amplifier 0 is level I, and the speed pads use
								// amplifier 2, level III.
								player.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, Integer.MAX_VALUE, 0));
								player.removePotionEffect(PotionEffectType.SPEED);
								player.removePotionEffect(PotionEffectType.BLINDNESS);
								break;
							
							// Launches upwards when sprinting
							case (byte)2:
								if(player.isSprinting()) {
									DashForward(player, 0.5, 3.5, false, false, false);
									main.BlockUtils.BlockRenewerInit(player.getWorld().getBlockAt(detector), 8, 240, 12, 8.0);
								}
								
								// TNT is taken away here whether or not the launch fired.
								player.getInventory().remove(Material.TNT);
								player.removePotionEffect(PotionEffectType.SLOW);
								player.removePotionEffect(PotionEffectType.SPEED);
								player.removePotionEffect(PotionEffectType.BLINDNESS);
								break;
								
							// Speed and TNT refill
							case (byte)4:
								player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, Integer.MAX_VALUE, 2));
								// contains(TNT, 7) checks for at least 7 in total. Leftovers are
								// removed before adding, so a player holding 3 ends with exactly
								// 7, not 10.
								if(!player.getInventory().contains(Material.TNT, 7) && !player.hasMetadata(main.mCollectTNT)) {
									player.getInventory().remove(Material.TNT);
									player.getInventory().addItem(new ItemStack(Material.TNT, 7));
									main.BlockUtils.BlockRenewerInit(player.getWorld().getBlockAt(detector), 8, 150, 10, -1);
								}
								player.removePotionEffect(PotionEffectType.SLOW);
								player.removePotionEffect(PotionEffectType.BLINDNESS);
								break;
								
							// Dashes forward when sprinting
							case (byte)9:
								if(player.isSprinting()) {
									DashForward(player, 2.0, 0.0, true, false, false);
									main.BlockUtils.BlockRenewerInit(player.getWorld().getBlockAt(detector), 8, 54, 6, 6.0);
								}
								
								player.getInventory().remove(Material.TNT);
								player.removePotionEffect(PotionEffectType.SLOW);
								player.removePotionEffect(PotionEffectType.BLINDNESS);
								break;
								
							// Clears TNT and effects
							case (byte)11:
								player.getInventory().remove(Material.TNT);
								player.removePotionEffect(PotionEffectType.SLOW);
								player.removePotionEffect(PotionEffectType.SPEED);
								player.removePotionEffect(PotionEffectType.BLINDNESS);
								break;
								
							// Speed
							case (byte)13:
								player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, Integer.MAX_VALUE, 2));
								player.removePotionEffect(PotionEffectType.SLOW);
								player.removePotionEffect(PotionEffectType.BLINDNESS);
								break;
								
							// TNT refill
							case (byte)14:
								// Same refill rule as the speed pad, without granting speed.
								if(!player.getInventory().contains(Material.TNT, 7) && !player.hasMetadata(main.mCollectTNT)) {
									player.getInventory().remove(Material.TNT);
									player.getInventory().addItem(new ItemStack(Material.TNT, 7));
									main.BlockUtils.BlockRenewerInit(player.getWorld().getBlockAt(detector), 8, 150, 10, -1);
								}
								player.removePotionEffect(PotionEffectType.SLOW);
								player.removePotionEffect(PotionEffectType.SPEED);
								player.removePotionEffect(PotionEffectType.BLINDNESS);
								break;
								
							// Blindness
							case (byte)15:
								player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, Integer.MAX_VALUE, 0));
								player.removePotionEffect(PotionEffectType.SLOW);
								player.removePotionEffect(PotionEffectType.SPEED);
								break;
							
							default:
								break;
						}
					}
					break;
			}
		}
	}
	
	
	
	// Keeps pushing the player down every 2 ticks while the drop flag matches and the player is airborne
	private void PlayerDrop(Player player, boolean dropSingle) {
		// Each respawn flips mResBool, so a chain started by an earlier respawn stops once its
		// dropSingle no longer matches. The chain also ends on landing, when fall distance is
		// zero, or 5 or more blocks below MinPosY.
		if(player.hasMetadata(main.mResBool) && (player.getMetadata(main.mResBool).get(0).asBoolean() == dropSingle) && player.getLocation().add(0, -0.01, 0).getBlock().getType() == Material.AIR && player.getFallDistance() != 0 && player.getLocation().getY() > main.WorldUtils_2.getInfo(LongInfo.MinPosY, player.getWorld()) - 5) {
			Location mod = player.getLocation();
			// The new pitch works out to 90 minus twice the old one. Looking level (0) gives 90,
			// straight down, so there is no horizontal drift. Looking 45 degrees down gives 0, the
			// full horizontal heading.
			mod.setPitch((player.getLocation().getPitch() - 90) * -2 - 90);
			Vector dir = mod.getDirection();
			Vector velocity = new Vector(dir.getX() / 2, -1, dir.getZ() / 2);
			// Half the current velocity plus a fixed -1 in Y. Repeated with nothing else acting, v
			// = 0.5v - 1 settles at -2.
			player.setVelocity(player.getVelocity().multiply(0.5).add(velocity));
			player.setMetadata(main.mFallPower, new FixedMetadataValue(plugin, 1));
			// This Y is the spawn height plus 200, the same height Respawn2 teleports to.
			player.setMetadata(main.mFallY, new FixedMetadataValue(plugin, player.getWorld().getSpawnLocation().getY() + 200));
			player.getWorld().playSound(player.getLocation(), Sound.SUCCESSFUL_HIT, 6, -5);
		
			// Runs again every 2 ticks until one of the conditions above fails.
			new BukkitRunnable() {
				@Override
				public void run() {
					PlayerDrop(player, dropSingle);
				}
			}.runTaskLater(plugin, 2);
		}
	}
		
	
	
	//== Respawn ==//
	public void Respawn(Player player, boolean Removeonelive) {
	
		// True only for a counted death. False just repositions the player without bookkeeping or
		// new items.
		if (Removeonelive) {
			Location strikeLoc = player.getLocation();
			// Visual lightning only, drawn at the player's x and z on the MinPosY level.
			strikeLoc.setY(main.WorldUtils_2.getInfo(LongInfo.MinPosY, player.getWorld()));
			player.getWorld().strikeLightningEffect(strikeLoc);
		
			player.removeMetadata(main.mFallPower, plugin);
			player.removeMetadata(main.mFallY, plugin);
			player.removeMetadata(main.mAF, plugin);
			// The dying player's own kill streak resets.
			player.removeMetadata(main.mKillRow, plugin);
			
			// If the stored UUID belongs to nobody online, getPlayer returns null and neither a
			// player kill nor a world kill is recorded.
			if(player.hasMetadata(main.mLastHit)) {
				String prekiller = player.getMetadata(main.mLastHit).get(0).asString();
				UUID UUIDkiller = UUID.fromString(prekiller);
				Player killer = Bukkit.getServer().getPlayer(UUIDkiller);
		
				if(killer != null) {
					player.sendMessage(ChatColor.RED + killer.getName() + ChatColor.RESET + main.tKilledyou);
		
					if(killer.hasMetadata(main.mKills)) {
						// After the first kill the count is stored as a float. The asInt and
						// asLong reads below convert from any stored number.
						killer.setMetadata(main.mKills, new FixedMetadataValue(plugin, killer.getMetadata(main.mKills).get(0).asFloat() + 1));
					} else {
						killer.setMetadata(main.mKills, new FixedMetadataValue(plugin, 1));
					}
			
					if(killer.hasMetadata(main.mKillRow)) {
						killer.setMetadata(main.mKillRow, new FixedMetadataValue(plugin, killer.getMetadata(main.mKillRow).get(0).asFloat() + 1));
					} else {
						killer.setMetadata(main.mKillRow, new FixedMetadataValue(plugin, 1));
					}
			
					killer.getPlayer().sendMessage(main.tYoukilled + player.getName() + main.tKillcount + ChatColor.RED + killer.getMetadata(main.mKills).get(0).asInt());
		
					// Chain kills
					if(killer.getMetadata(main.mKillRow).get(0).asLong() >= 5) {
						Bukkit.broadcastMessage(ChatColor.RED + killer.getName() + ChatColor.RESET + main.tChainkill + ChatColor.RED + killer.getMetadata(main.mKillRow).get(0).asInt() + ChatColor.RESET + main.tMurders);
					}
		
					// Event
					StompArenaPlayerKillEvent spk = new StompArenaPlayerKillEvent(killer, 1 +(killer.getMetadata(main.mKillRow).get(0).asLong() / 5));
					Bukkit.getServer().getPluginManager().callEvent(spk);
				}
			} else {
				// A death with no recorded hitter counts against the world. The config entry is
				// raised, saved, then read back for DieEvents and the broadcast, where 1 picks the
				// singular text.
				plugin.getConfig().set("General.World." + player.getWorld().getName() + ".Kills", plugin.getConfig().getInt("General.World." + player.getWorld().getName() + ".Kills") + 1);
				plugin.saveConfig();
				int worldkills = plugin.getConfig().getInt("General.World." + player.getWorld().getName() + ".Kills");
			
				main.WorldUtils_2.DieEvents(player.getWorld(), worldkills);
			
				// Chatter
				if(worldkills == 1) {
					main.WorldUtils_2.BroadcastWorld(player.getWorld(), main.tWorldkilled + main.tPlayersolo);
				} else {
					main.WorldUtils_2.BroadcastWorld(player.getWorld(), main.tWorldkilled + worldkills + main.tPlayerplural);
				}
			}
		
			// Cleared only after crediting, so the next life starts with no killer.
			player.removeMetadata(main.mLastHit, plugin);
			player.removeMetadata(main.mLastHitP, plugin);
		
			//Inventory Setup
			player.getInventory().clear();
		
			player.removeMetadata(main.mFallPower, plugin);
		
			ItemStack Bottle = new ItemStack(Material.EXP_BOTTLE, 1);
			ItemStack Barrier = new ItemStack(Material.BARRIER, 1);
			ItemMeta BottleMeta = Bottle.getItemMeta();
			ItemMeta BarrierMeta = Barrier.getItemMeta();
			BottleMeta.setDisplayName(main.tReplay);
			List<String> BottleLore = new ArrayList<String>();
			BottleLore.add(main.tReplayl1);
			BottleLore.add(main.tReplayl2);
			BottleLore.add(main.tReplayl3);
			BottleMeta.setLore(BottleLore);
			BarrierMeta.setDisplayName(main.tQuit);
			Bottle.setItemMeta(BottleMeta);
			Barrier.setItemMeta(BarrierMeta);
			// The same slots as a spectator's items
			player.getInventory().setItem(0, Bottle);
			player.getInventory().setItem(8, Barrier);
			// Both branches reach Respawn2, and the respawn event below fires in either case.
			Respawn2(player);
		} else {
			Respawn2(player);
		}
		
		StompArenaRespawnEvent event = new StompArenaRespawnEvent(player);
		Bukkit.getServer().getPluginManager().callEvent(event);
	}
	
	private void Respawn2(Player player) {
		// Teleport to spawn
		Location spawnloc = player.getWorld().getSpawnLocation().add(0.5, 200, 0.5);
		spawnloc.setPitch(player.getLocation().getPitch());
		spawnloc.setYaw(player.getLocation().getYaw());
		player.teleport(spawnloc);
		// A non-zero fall distance lets the first PlayerDrop check pass right after the teleport.
		player.setFallDistance(10);
		
		// Alternate the drop flag on each respawn
		boolean dropBool = true;
		if(player.hasMetadata(main.mResBool)) {
			if(!player.getMetadata(main.mResBool).isEmpty()) {
				if(player.getMetadata(main.mResBool).get(0).asBoolean()) {
					dropBool = false;
				}
			}
		}
		
		player.setMetadata(main.mResBool, new FixedMetadataValue(plugin, dropBool));
		// The first push runs at once, before effects are reset below.
		PlayerDrop(player, dropBool);
		
		//This will also clear the plugin's potion effects
		for(PotionEffect effect : player.getActivePotionEffects()) {		
			player.removePotionEffect(effect.getType());
		}
		player.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, 100, 1));
		player.addPotionEffect(new PotionEffect(PotionEffectType.SATURATION, Integer.MAX_VALUE, 1));
	}
	
	
	
	//== Connection Behavior ==//
	public void ConnectionBehavior(Player player) {
		// Only worlds flagged TrueWorld get this setup. Sign updating below happens for every
		// world.
		if(main.WorldUtils_2.getInfo(BooleanInfo.TrueWorld, player.getWorld())) {
			// The count includes the joining player, so a world Kills count resets when that
			// player is alone there.
			int playersonmap = 0;
			for(Player players : Bukkit.getServer().getOnlinePlayers()) {
				if(players.getWorld() == player.getWorld()) {
					playersonmap++;
				}
			}
			if(playersonmap <= 1) {
				plugin.getConfig().set("General.World." + player.getWorld().getName() + ".Kills", 0);
				plugin.saveConfig();
			}
		
			player.addPotionEffect(new PotionEffect(PotionEffectType.SATURATION, Integer.MAX_VALUE, 1));
		
			if(player.getGameMode() == GameMode.SURVIVAL) {
				// World type "NoEnd" gives 20 health, and any other or missing type gives 10.
				if(!"NoEnd".equals(plugin.getConfig().getString("General.World." + player.getWorld().getName() + ".Type"))) {
					player.setMaxHealth(10);
					player.setHealth(10);
					player.setLevel(0);
				} else {
					player.setMaxHealth(20);
					player.setHealth(20);
					player.setLevel(0);
				}
				player.getInventory().clear();
				
				// The respawn is deferred 5 ticks and passes false, so joining never counts as a
				// death.
				new BukkitRunnable() {
					@Override
					public void run() {
						Respawn(player, false);
					}
				}.runTaskLater(plugin, 5);
			}
		}
		
		// Update signs
		main.WorldUtils_2.SignUpdater();
	}
	
	
	
	//== Disconnection management ==//
	public void Disconnect(final Player player) {
		// The first call stores 1 and sends tFirstDisc, and each later call adds 1. A count of 3
		// tells the player 2 more are needed. Reaching 5 moves the player to the "Lobby World"
		// from the config, or to the first loaded world by default.
		String keymet = "Disconnection";
		if(player.hasMetadata(keymet)) {
			player.setMetadata(keymet, new FixedMetadataValue(plugin, player.getMetadata(keymet).get(0).asInt() + 1));
			if(player.getMetadata(keymet).get(0).asInt() == 5) {
				player.removeMetadata(keymet, plugin);
				String ref = plugin.getConfig().getString("Lobby World", Bukkit.getWorlds().get(0).getName());
				Connect(player, ref);
				player.removeMetadata(keymet, plugin);
				player.removeMetadata("DiscUID", plugin);
				player.sendMessage(main.tDisc + "");
				main.WorldUtils_2.SignUpdater();
			} else {
				player.sendMessage((5 - player.getMetadata(keymet).get(0).asInt()) + main.tDiscc);
			}
		} else {
			player.setMetadata(keymet, new FixedMetadataValue(plugin, 1));
			player.sendMessage(main.tFirstDisc + "");
		}
		
		// Each call stores a fresh token, so only the timer holding the token most recently stored
		// keeps running and older timers cancel. After a move to the lobby the counter is gone, so
		// this new timer cancels on its first run.
		final String Actual = UUID.randomUUID().toString();
		player.setMetadata("DiscUID", new FixedMetadataValue(plugin, Actual));
		// Starting after 100 ticks, then every 20, the counter drops by one until it is 1, then
		// both keys are removed. A count of 3 becomes 2 after 5 seconds, 1 after 6, and is cleared
		// after 7.
		new BukkitRunnable() {
			@Override
			public void run() {
				if(player.hasMetadata("DiscUID")) {
					if(player.getMetadata("DiscUID").get(0).asString() == Actual) {
						if(player.hasMetadata("Disconnection")) {
							if(player.getMetadata("Disconnection").get(0).asInt() > 1) {
								player.setMetadata("Disconnection", new FixedMetadataValue(plugin, player.getMetadata(keymet).get(0).asInt() - 1));
							} else {
								player.removeMetadata("Disconnection", plugin);
								player.removeMetadata("DiscUID", plugin);
								this.cancel();
							}
						} else {
							this.cancel();
						}
					} else {
						this.cancel();
					}
				} else {
					this.cancel();
				}
			}
		}.runTaskTimer(plugin, 100, 20);
	}
	
	/**
	 * A loaded world with the target name wins. Otherwise, when Bungee is set, the target is
	 * treated as a BungeeCord server name. If neither applies, only the signs are updated.
	 */
	public void Connect(Player player, final String target) {
		if(Bukkit.getWorld(target) != null) {
			player.teleport(Bukkit.getWorld(target).getSpawnLocation());
		} else if(main.Bungee) {
			main.BungeeUtils.RegisterServer("DISCONNECTION");
			
			// Ask BungeeCord to move the player to the target server
			new BukkitRunnable() {
				@Override
				public void run() {
					ByteArrayOutputStream b = new ByteArrayOutputStream();  
					DataOutputStream out = new DataOutputStream(b);
					try {
						out.writeUTF("Connect");
						out.writeUTF(target);
					} catch (IOException e) {}
					
					// Five ticks later, the BungeeCord channel gets the "Connect" subchannel
					// followed by the server name, both written as UTF strings.
					player.sendPluginMessage(plugin, "BungeeCord", b.toByteArray());
				}
			}.runTaskLater(plugin, 5);
		}
		main.WorldUtils_2.SignUpdater();
	}

}
