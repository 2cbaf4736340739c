/*
 * Enforces minigame rules through Bukkit events in every world that WorldUtils_2 reports as
 * TrueWorld. It cancels damage, block edits, rain, thrown XP bottles and TNT drops there. It sets
 * health and effects by game mode and uses held TNT as dash and stomp tools. Player metadata named
 * by keys on main carries state between handlers: a right-click stomp stores mFallPower and
 * mFallY, which the fall-damage handler reads, and mSpectator decides who is hidden. Sign clicks
 * connect players to the world written on a configured sign.
 */
package dev.bukkit.moddingear;

import com.google.common.collect.Iterables;
import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.weather.WeatherChangeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class PlayerListener implements Listener {
	
	/**
	 * Both fields hold the same instance: plugin is used for config, scheduling and as metadata
	 * owner, and main for the plugin's own fields and helpers.
	 */
	Plugin plugin;
	Main main;

	public PlayerListener(Main instance) {
		
		plugin = instance;
		main = instance;
		
		// When main.SoftReload is true the constructor does not register the listener, so that
		// instance receives no events.
		if (main.SoftReload != true){
		plugin.getServer().getPluginManager().registerEvents(this, plugin);}	
		
	}
	
	/**
	 * 
	 * @param event The player connection event, normal server join.
	 */
	@EventHandler
	public void OnPlayerJoin (PlayerJoinEvent event) {
		// With Bungee on and ServerName still the text "null", a GetServer request goes to the
		// proxy; otherwise BungeeUtils registers "ALL".
		if (main.Bungee == true){
			if (main.ServerName == "null"){
				// Sent 4 ticks later through the first online player, because a plugin message
				// travels over a player's connection.
				new BukkitRunnable() {
		    		@Override
		    		public void run() {
		    			ByteArrayDataOutput out = ByteStreams.newDataOutput();
	            		out.writeUTF("GetServer");
	            		Player player = Iterables.getFirst(Bukkit.getOnlinePlayers(), null);
	            		player.sendPluginMessage(plugin, "BungeeCord", out.toByteArray());
					}				
				}.runTaskLater(plugin, 4L);
			}
			else{main.BungeeUtils.RegisterServer("ALL");}
		}
		// Rules below apply only in TrueWorld worlds; the spectator hiding at the end of the
		// method runs in every world.
		if (main.WorldUtils_2.getInfo(WorldUtils.BooleanInfo.TrueWorld, event.getPlayer().getWorld()) == true){
		
			Player player = event.getPlayer();
			
			main.PlayerUtils.ConnectionBehavior(player);
		
			// In survival, max health is 10 unless the world's config Type is "NoEnd"; a missing
			// Type entry also gives 10. Other modes get 20 health and lose the four effects.
			if (player.getGameMode() == GameMode.SURVIVAL){
				if (!"NoEnd".equals(plugin.getConfig().getString("General.World." + player.getWorld().getName() + ".Type"))){
					player.setMaxHealth(10.0);
					player.setHealth(10.0);
				}
				player.removeMetadata(main.mSpectator, plugin);
				for (Player others : Bukkit.getOnlinePlayers()){
					others.showPlayer(player);
				}
			}else{
				player.setMaxHealth(20.0);
				player.setHealth(20);
				player.removePotionEffect(PotionEffectType.SPEED);
				player.removePotionEffect(PotionEffectType.SLOW);
				player.removePotionEffect(PotionEffectType.BLINDNESS);
				player.removePotionEffect(PotionEffectType.NIGHT_VISION);
			}
		}
		// The joining player stops seeing everyone who carries the spectator mark.
		for (Player players : Bukkit.getOnlinePlayers()){
			if (players.hasMetadata(main.mSpectator)) {
				event.getPlayer().hidePlayer(players);
			}
		}
	}
	@EventHandler
	public void OnPlayerQuit (PlayerQuitEvent event){
		if (main.WorldUtils_2.getInfo(WorldUtils.BooleanInfo.TrueWorld, event.getPlayer().getWorld()) == true){
			
			// The quitter is online until the event ends, so the signs count the players a tick later.
			new BukkitRunnable() {
				@Override
				public void run() {
					main.WorldUtils_2.SignUpdater();
				}
			}.runTaskLater(plugin, 1L);
			
		}	
	}
	/**
	 * 
	 * @param event The world change event.
	 */
	@EventHandler
	public void OnChangeWorld (PlayerChangedWorldEvent event){
		// Reapplies ConnectionBehavior on entering a TrueWorld, as on join, but health and effects
		// are left unchanged here.
		if (main.WorldUtils_2.getInfo(WorldUtils.BooleanInfo.TrueWorld, event.getPlayer().getWorld()) == true){
		
			Player player = event.getPlayer();
			
			main.PlayerUtils.ConnectionBehavior(player);
			
		}
	}
	
	/**
	 * 
	 * @param event The gamemode event
	 */
	@EventHandler
	public void OnPlayerGM(PlayerGameModeChangeEvent event){
		if (main.WorldUtils_2.getInfo(WorldUtils.BooleanInfo.TrueWorld, event.getPlayer().getWorld()) == true){
		
			Player player = event.getPlayer();
			
			// getNewGameMode is read because the player still has the old mode while this event
			// runs; entering survival also clears the mNoBottle and mNoBarrier marks.
			if (event.getNewGameMode() == GameMode.SURVIVAL){
				if (!"NoEnd".equals(plugin.getConfig().getString("General.World." + player.getWorld().getName() + ".Type"))){
					player.setMaxHealth(10.0);
					player.setHealth(10.0);
				}
				player.removeMetadata(main.mSpectator, plugin);
				player.removeMetadata(main.mNoBottle, plugin);
				player.removeMetadata(main.mNoBarrier, plugin);
				for (Player others : Bukkit.getOnlinePlayers()){
					others.showPlayer(player);
				}
			}else{
				player.setMaxHealth(20.0);
				player.setHealth(20);
				player.removePotionEffect(PotionEffectType.SPEED);
				player.removePotionEffect(PotionEffectType.SLOW);
				player.removePotionEffect(PotionEffectType.BLINDNESS);
				player.removePotionEffect(PotionEffectType.NIGHT_VISION);
			}
			// The spectator hotbar is built on every switch to creative but handed out only to
			// players who already carry mSpectator.
			if (event.getNewGameMode() == GameMode.CREATIVE){
				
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
				// Pending stomp data is dropped so a later landing cannot set off an explosion.
				if (player.hasMetadata(main.mSpectator)) {
					player.removeMetadata(main.mFallPower, plugin);
					player.removeMetadata(main.mFallY, plugin);
						
					// mResBool flips on each switch: a stored true becomes false, while false,
					// missing or empty becomes true.
					Boolean dropBool = true;
					if (player.hasMetadata(main.mResBool) && !player.getMetadata(main.mResBool).isEmpty()) {
						if (player.getMetadata(main.mResBool).get(0).asBoolean()){
							dropBool = false;
						}	
					}
					player.setMetadata(main.mResBool, new FixedMetadataValue(plugin, dropBool));
					player.teleport(player.getWorld().getSpawnLocation());
					// The bottle goes to hotbar slot 0 and the barrier to slot 8, each skipped if
					// the matching No mark is set.
					if (player.hasMetadata(main.mNoBottle) == false){
						player.getInventory().setItem(0, Bottle);
					}
					if (player.hasMetadata(main.mNoBarrier) == false){
						player.getInventory().setItem(8, Barrier);
					}
					for (Player others : Bukkit.getOnlinePlayers()){
						others.hidePlayer(player);
					}
				}
			}
			// getGameMode() still reports the mode being left, so this clears the marks when a
			// spectator leaves creative for a mode other than survival.
			if (player.hasMetadata(main.mSpectator) && player.getGameMode() == GameMode.CREATIVE){
				player.removeMetadata(main.mSpectator, plugin);
				player.removeMetadata(main.mNoBottle, plugin);
				player.removeMetadata(main.mNoBarrier, plugin);
			}
		
			
		}
	}
	
	/**
	 * 
	 * @param event Reject Some players interraction.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void Interactions (PlayerInteractEvent event) {
		
		Player player = event.getPlayer();
		Action action = event.getAction();
		// Item actions need a TrueWorld, but the sign handling further down runs in any world.
		if (main.WorldUtils_2.getInfo(WorldUtils.BooleanInfo.TrueWorld, event.getPlayer().getWorld()) == true){
		switch(event.getPlayer().getGameMode()){
			case CREATIVE: // Spectator items: barrier leaves to the lobby, bottle replays
				// Only the four click actions count; PHYSICAL actions such as pressure plates are
				// ignored.
				if (action == Action.LEFT_CLICK_AIR || action == Action.RIGHT_CLICK_AIR || action == Action.LEFT_CLICK_BLOCK || action == Action.RIGHT_CLICK_BLOCK){
					switch (player.getItemInHand().getType()){
						case BARRIER:{
							player.getInventory().clear();
							for (Player others : Bukkit.getOnlinePlayers()){
								others.showPlayer(player);
							}
							player.removeMetadata(main.mSpectator, plugin);
							// Without a "Lobby World" config key the player is un-hidden but stays
							// in place.
							if (plugin.getConfig().contains("Lobby World") == true){
								main.PlayerUtils.Connect(player, plugin.getConfig().getString("Lobby World"));
							}
						}break;
						case EXP_BOTTLE:{
							player.getInventory().clear();
							for (Player others : Bukkit.getOnlinePlayers()){
								others.showPlayer(player);
							}
							player.removeMetadata(main.mSpectator, plugin);
							// setGameMode fires a game mode change, so OnPlayerGM applies the
							// survival health rules before Respawn runs.
							player.setGameMode(GameMode.SURVIVAL);
							main.PlayerUtils.Respawn(player, false);
						}break;
						default: break;
					}
				}
			break;
			
			case SURVIVAL:{
				if (player.getItemInHand().getType() == Material.TNT){
					switch (action){
						case RIGHT_CLICK_BLOCK: case RIGHT_CLICK_AIR:{
							// The stomp only works in mid-air, when the block just below the feet
							// is air.
							if (player.getWorld().getBlockAt(player.getLocation().add(0.0, (-0.01), 0.0)).getType() == Material.AIR){
								player.setFallDistance(5f);
								// Downward speed uses integer division: 5 TNT gives -1 - 2 = -3,
								// passed as the vertical part with 0.1 forward.
								Vector Stompvelocity = new Vector (0, (-1-(player.getItemInHand().getAmount()/2)), 0);
								main.PlayerUtils.DashForward(player, 0.1, Stompvelocity.getY(), false, false, false);
								player.getWorld().playSound(player.getLocation(), Sound.FUSE, 2f, 1f);
								player.removeMetadata(main.mFallPower, plugin);
								player.removeMetadata(main.mFallY, plugin);
								// Fall power is (amount + 7) / 2 in integers, so 5 TNT stores 6,
								// with the start height saved for the landing; then every TNT
								// stack is removed.
								player.setMetadata(main.mFallPower, new FixedMetadataValue(plugin, (player.getItemInHand().getAmount()+7) / 2));
								player.setMetadata(main.mFallY, new FixedMetadataValue(plugin, player.getLocation().getY()));
								player.getInventory().remove(Material.TNT);
							}
						}break;
						case LEFT_CLICK_BLOCK: case LEFT_CLICK_AIR:{
							// A dash needs at least two TNT and a height above MinPosY minus 20;
							// mAF, then speed, then slowness pick the strength.
							if (player.getItemInHand().getAmount() > 1 && player.getLocation().getY() > (main.WorldUtils_2.getInfo(WorldUtils.LongInfo.MinPosY, player.getWorld()) - 20)){
									if (player.hasMetadata(main.mAF)){
										main.PlayerUtils.DashForward(player, 2, 0, true, true, true);
									} else{
										if (player.hasPotionEffect(PotionEffectType.SPEED)){
											main.PlayerUtils.DashForward(player, 1.5, 0.75, true, true, false);
										}else{	
											if (player.hasPotionEffect(PotionEffectType.SLOW)){
												main.PlayerUtils.DashForward(player, 0.4, 2, false, true, false);
											}else{
												main.PlayerUtils.DashForward(player, 0.7, 1.25, false, true, false);
												}
											}
										}								
								player.getWorld().playSound(player.getLocation(), Sound.FIZZ, 1f, 1f);
								// Each dash costs one TNT by replacing the held stack: 3 becomes
								// 2.
								player.getInventory().setItemInHand(new ItemStack (Material.TNT, (player.getItemInHand().getAmount() - 1)));
							}
						}break;
						default: break;
					}
				}
			}break;
			
			default: break;
		}
		}
		Block targetblock = event.getClickedBlock();
		if (targetblock != null){
			switch (targetblock.getType()){
				case SIGN_POST: case WALL_SIGN:{
					Sign TargetSign = (Sign) targetblock.getState();
					// An op in creative left-clicking a sign skips the teleport so the sign can be
					// broken, which OnblockBreak allows.
					if (event.getPlayer().isOp() == true && event.getAction() == Action.LEFT_CLICK_BLOCK && event.getPlayer().getGameMode() == GameMode.CREATIVE){
						break;
					}
				// Only configured signs act; the second line holds the destination name.
				if (main.WorldUtils_2.ConfigSigns().contains(TargetSign)){
					String Destination = TargetSign.getLine(1);
					 
					 int players = (int) main.WorldUtils_2.getInfo(WorldUtils.LongInfo.Players, Destination);
					 
					 int Maxplayers = (int) main.WorldUtils_2.getInfo(WorldUtils.LongInfo.MaxPlayers, Destination);
					  
	
					// A MaxPlayers of -1 means no cap; with a cap of 8 and 8 players present, the
					// player gets tMapFull instead.
					if (Maxplayers == - 1 || Maxplayers > players){
	
						main.PlayerUtils.Connect(player, TargetSign.getLine(1));
							
					}else{
						player.sendMessage(main.tMapFull);
					}	
					// Sign counts are refreshed after every configured sign click, full or not.
					main.WorldUtils_2.SignUpdater();
					}
				}break;
				default: break;
			}
		}
	}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void StompPrevention (EntityDamageEvent event) {
		// Only players in a TrueWorld are affected; void damage respawns them, and explosions and
		// melee hits do nothing.
		if (main.WorldUtils_2.getInfo(WorldUtils.BooleanInfo.TrueWorld, event.getEntity().getWorld()) == true && event.getEntity() instanceof Player){
			
			Player player = (Player) event.getEntity();
		switch (event.getCause()){
			case VOID: {
				event.setDamage(0);
				event.setCancelled(true);
				main.PlayerUtils.Respawn(player, true);	
				}break;
			case BLOCK_EXPLOSION:{
				event.setDamage(0);
				event.setCancelled(true);
				}break;
			case ENTITY_ATTACK:{
				event.setDamage(0);
				event.setCancelled(true);
			}break;
			case FALL:{
				if (event.getEntityType() == EntityType.PLAYER){
					event.setCancelled(true);
					// Landing on the world's Killer material respawns the player instead of
					// stomping.
					if (player.getLocation().add(0.0, (-0.01), 0.0).getBlock().getType() == main.WorldUtils_2.getInfo(WorldUtils.MatInfo.Killer, player.getWorld())){
						main.PlayerUtils.Respawn(player, true);
					}else{
						if (player.hasMetadata(main.mFallPower)) {
							// Power times height fallen: power 6 dropping from Y 80 to 70 gives an
							// explosion power of 60.
							float TotalPower = (float) (player.getMetadata(main.mFallPower).get(0).asFloat() * (player.getMetadata(main.mFallY).get(0).asFloat() - player.getLocation().getY()));
							main.Explosions.SimulateExplosion(player, TotalPower, 0.5, 1, true);
							player.removeMetadata(main.mFallPower, plugin);
							// mCollectTNT is set after the blast and stays for only one tick.
							player.setMetadata(main.mCollectTNT, new FixedMetadataValue(plugin, true));
						}
					}
					main.PlayerUtils.TestLocation(player);
					// The mark is cleared on the next tick, so only work done during the landing
					// tick sees it.
					new BukkitRunnable() {
			    		@Override
			    		public void run() {
			    			if (player.hasMetadata(main.mCollectTNT) == true){
			    				player.removeMetadata(main.mCollectTNT, plugin);
			    			}
						}				
					}.runTaskLater(plugin, 1L);
					event.setCancelled(true);
					
				}
			}break;
			default: break;
		
		}
	}
	}
	
	/**
	 * 
	 * @param event The bukkit event.
	 */
	@EventHandler
	public void BlockDetections(PlayerMoveEvent event){
		Player player = event.getPlayer();
		if(main.WorldUtils_2.getInfo(WorldUtils.BooleanInfo.TrueWorld, player.getWorld()) == true){
						
			// Location tests run on every move in a TrueWorld.
			main.PlayerUtils.TestLocation(player);
		}
		// The last position is stored in every world as an "x/y/z" text with full decimals, such
		// as 10.5/64.0/-3.25.
		String toEnter = player.getLocation().getX() + "/" + player.getLocation().getY() + "/" + player.getLocation().getZ();
		player.setMetadata(main.mLastPos, new FixedMetadataValue(plugin, toEnter));
		}
	
	/**
	 * 
	 * @param event prevents throwing bottles.
	 */
	@EventHandler
	public void Projectiles(ProjectileLaunchEvent event){
		if(main.WorldUtils_2.getInfo(WorldUtils.BooleanInfo.TrueWorld, event.getEntity().getWorld()) == true){			
			
			// Only thrown XP bottles are stopped, so using the replay item never throws one.
			if (event.getEntity().getType() == EntityType.THROWN_EXP_BOTTLE){
				event.setCancelled(true);
			}
			
		}
	}
	
	/**
	 * 
	 * @param event Reject Breaking worlds blocks.
	 */
	@EventHandler
	public void OnblockBreak(BlockBreakEvent event){
		// In a TrueWorld, only an op in creative who is not marked as a spectator may break
		// blocks.
		if (main.WorldUtils_2.getInfo(WorldUtils.BooleanInfo.TrueWorld, event.getPlayer().getWorld()) == true && (event.getPlayer().isOp() == false || event.getPlayer().getGameMode() != GameMode.CREATIVE || event.getPlayer().hasMetadata(main.mSpectator) == true)){
			event.setCancelled(true);
		}
		switch (event.getBlock().getType()){
			case WALL_SIGN: case SIGN_POST:{
				if (event.getPlayer().isOp() == true && event.getPlayer().getGameMode() == GameMode.CREATIVE){
					Sign sign = (Sign) event.getBlock().getState();
					// A configured sign's key joins its block coordinates and world name, for
					// example "General.Signs.X :10 Y :64 Z :-3 World :lobby".
					if (plugin.getConfig().contains("General.Signs." + "X :" + sign.getLocation().getBlockX() + " Y :" + sign.getLocation().getBlockY() + " Z :" + sign.getLocation().getBlockZ() + " World :" + sign.getLocation().getWorld().getName())){
						event.getPlayer().sendMessage(main.tSignremoved);
						plugin.getConfig().set("General.Signs." + "X :" + sign.getLocation().getBlockX() + " Y :" + sign.getLocation().getBlockY() + " Z :" + sign.getLocation().getBlockZ() + " World :" + sign.getLocation().getWorld().getName(), null);
						}
				}else{
					// Players other than creative ops can never break signs, in any world.
					event.setCancelled(true);
				}
			}break;
			default: break;
		}
		// A block break that goes through removes every reload zone that contains that block.
		if (event.isCancelled() == false){
			for (ReloadZone rz : main.zones){
				if (rz.Blocks.contains(event.getBlock().getLocation())){
					main.zones.remove(rz);
				}
			}
		}
	}
	
	/**
	 * 
	 * @param event Reject Placing blocks.
	 */
	@EventHandler
	public void OnblockPlace(BlockPlaceEvent event){
		if (main.WorldUtils_2.getInfo(WorldUtils.BooleanInfo.TrueWorld, event.getPlayer().getWorld()) == true && (event.getPlayer().isOp() == false || event.getPlayer().getGameMode() != GameMode.CREATIVE)){
			event.setCancelled(true);
		}
		if (event.isCancelled() == false){
			// A placement that goes through removes every zone that holds any location returned by
			// getNearBlocks for the new block.
			for (Location loc : main.BlockUtils.getNearBlocks(event.getBlock().getLocation(), BlockUtils.NearType.ALL)) {
				for (ReloadZone rz : main.zones){
					if (rz.Blocks.contains(loc.getBlock().getLocation())){
						main.zones.remove(rz);
					}
				}
			}
		}
	}
	
	/**
	 * 
	 * @param event Reject Droping TNTs.
	 */
	@EventHandler
	public void ItemDrop (PlayerDropItemEvent event){
		if(main.WorldUtils_2.getInfo(WorldUtils.BooleanInfo.TrueWorld, event.getPlayer().getWorld()) == true){
			
			// TNT can never be dropped here; in a "NoEnd" world, trying to drop it disconnects the
			// player.
			if (event.getItemDrop().getItemStack().getType() == Material.TNT){
				event.setCancelled(true);
				if ("NoEnd".equals(main.WorldUtils_2.getInfo(WorldUtils.StringInfo.WorldType, event.getPlayer().getWorld()))){
					main.PlayerUtils.Disconnect(event.getPlayer());
				}
			}		
			
		}
	}
	
	@EventHandler
	public void WeatherWatch (WeatherChangeEvent event) {
		// toWeatherState() is true only when rain starts, so clearing weather is still allowed.
		if (event.toWeatherState() && main.WorldUtils_2.getInfo(WorldUtils.BooleanInfo.TrueWorld, event.getWorld()) == true){
			event.setCancelled(true);
		}
	}

}
