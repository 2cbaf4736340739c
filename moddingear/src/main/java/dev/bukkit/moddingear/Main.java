/*
 * Main plug-in class of a Bukkit server plug-in that wires several jobs together. Setup loads
 * settings and texts from the config and language files and builds the game's helper objects.
 * onCommand shows menus to any player and lets ops change config options, then shows the menu
 * again. onPluginMessageReceived fills servers from BungeeCord messages and refreshes signs.
 * Interact lets an op holding a wooden sword mark two corners with gold and diamond blocks, then
 * copy the box between them in the direction they face. Each corner is kept both in a field and in
 * the config as "x/y/z".
 */
package dev.bukkit.moddingear;

import com.google.common.collect.Iterables;
import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteStreams;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.PluginMessageListener;
import org.bukkit.scheduler.BukkitRunnable;

import dev.bukkit.moddingear.WorldUtils.MatInfo;

public class Main extends JavaPlugin implements Listener, PluginMessageListener
{
	private Main plugin;
	
	/**
	 * setblock and getloc compare keys with ==, so callers must pass these very fields, not equal
	 * strings built elsewhere.
	 */
	String B1 = "Block1";
	String B2 = "Block2";
	
	/**
	 * A y of 0 means unset: getloc then falls back to the config. A corner really at y 0 is
	 * therefore always re-read from the config.
	 */
	Location B1l = new Location(null,0,0,0);
	Location B2l = new Location(null,0,0,0);
	
	// The arena game's parts, built by Setup. WorldUtils and WorldUtils_2 are one object.
	WorldUtils WorldUtils, WorldUtils_2;
	BlockUtils BlockUtils;
	Explosions Explosions;
	PlayerUtils PlayerUtils;
	BungeeUtils BungeeUtils;
	UI UI;
	public MatchMaker MatchMaker;
	
	/**
	 * onDisable stops every reloader and runs every runnable in runnablescoll once.
	 */
	List<BlockReloader> reloaders = new ArrayList<BlockReloader>();
	List<BukkitRunnable> runnablescoll = new ArrayList<BukkitRunnable>();
	// PlayerListener removes zones while it loops over them
	List<ReloadZone> zones = new CopyOnWriteArrayList<ReloadZone>();
	// Other BungeeCord servers: <name>.Players, .MaxPlayers, .BattleType
	YamlConfiguration servers = new YamlConfiguration();
	/**
	 * Setup reads Bungee and ActivateWorldRestriction again on each call; the "mo" options set
	 * SoftReload before calling Setup again.
	 */
	boolean Bungee, ActivateWorldRestriction, SoftReload;
	/**
	 * Replaced by the name that comes back in a GetServer message.
	 */
	String ServerName = "null";
	
	// Metadata keys. The first ones are also written or read by other plug-ins and by literal keys.
	String mSpectator = "Spectator", mNoBottle = "NoBottle", mNoBarrier = "NoBarrier", mRUUID = "ReloadUUID", mColor = "Color", mInactive = "Inactive", mAF = "AltFlight";
	String mLastPos = "LastPos", mFallPower = "FallPower", mFallY = "FallY", mLastHit = "LastHit", mLastHitP = "LastHitP", mResBool = "ResBool", mKillRow = "KillRow", mKills = "Kills", mCollectTNT = "CollectTNT";
	
	// Texts: every String field whose name starts with t is read from the language file by its name.
	String tMatching, tMatched, tSomewon, tGameWon, tMapFull, tSignremoved, tReplay, tReplayl1, tReplayl2, tReplayl3, tQuit;
	String tKilledyou, tYoukilled, tKillcount, tChainkill, tMurders, tWorldkilled, tPlayersolo, tPlayerplural, tre, tre1alt, tre2, tre3;
	String tFirstDisc, tDiscc, tDisc, tRemoveArena, tAddArena, tMoreOptions, tNotSign, tAddSign, tRemoveSign, tChangeLanguage;
	String tAUActivate, tAUDisactivate, tWRActivate, tWRDisactivate, tBungeeActivate, tBungeeDisactivate, tMainMenu, tTheme, tBattleTypeInfo;
	String tPurger, tPurgerInfo, tColored, tColoredInfo, tKiller, tKillerInfo, tLandMine, tLandMineInfo, tActual, tPlanearReload, tReloadAnimation, tDistanceNormalization;
	
	/**
	 * Events are registered before Setup runs. copyDefaults followed by saveConfig writes any
	 * missing default keys to disk.
	 */
	public void onEnable()
	{
		plugin = this;
		getServer().getPluginManager().registerEvents(this, this);
		getConfig().options().copyDefaults(true);
		saveConfig();
		System.out.println("Place a gold block and a diamond block at the corner of the zone you want to copy");
		System.out.println("Then right click on them with a wood sword to set the corners");
		System.out.println("Right click with a wooden sword to copy it to the direction you are looking");
		Setup();
	}
	
	/**
	 * Reads the settings and texts and builds the game's parts. After a setting changes it runs again
	 * with SoftReload true, so that the listeners are not registered twice.
	 */
	void Setup()
	{
		Bungee = getConfig().getBoolean("Bungee");
		ActivateWorldRestriction = getConfig().getBoolean("WorldRestriction");
		// With false, an en.yml that already exists is not overwritten. en.yml is also the
		// fallback when the chosen language file is missing, e.g. Language "fr" with no
		// Languages/fr.yml.
		saveResource("Languages/en.yml", false);
		File texts = new File(getDataFolder(), "Languages/" + getConfig().getString("Language", "en") + ".yml");
		YamlConfiguration language = YamlConfiguration.loadConfiguration(texts.exists() ? texts : new File(getDataFolder(), "Languages/en.yml"));
		try
		{
			for (Field field : Main.class.getDeclaredFields())
			{
				// Only String fields whose names start with a lowercase t match, which here are
				// exactly the text fields. A key missing from the language file sets its field to
				// null.
				if (field.getName().startsWith("t") && field.getType() == String.class) field.set(this, language.getString(field.getName()));
			}
		}
		catch (IllegalAccessException e)
		{
			// Wraps the checked exception so that Setup itself declares none.
			throw new IllegalStateException(e);
		}
		// Each call to Setup builds fresh helpers and passes each of them this plug-in.
		BlockUtils = new BlockUtils(this);
		Explosions = new Explosions(this);
		PlayerUtils = new PlayerUtils(this);
		BungeeUtils = new BungeeUtils(this);
		// The queue's players stay through a soft reload
		if (MatchMaker == null) MatchMaker = new MatchMaker(this);
		UI = new UI(this);
		WorldUtils = WorldUtils_2 = new WorldUtils(this);
		new PlayerListener(this);
		new ModsInterface(this);
		// The guard keeps a second Setup from registering the channels again. Channels are
		// registered only while Bungee is true.
		if (Bungee && !getServer().getMessenger().isIncomingChannelRegistered(this, "BungeeCord"))
		{
			getServer().getMessenger().registerOutgoingPluginChannel(this, "BungeeCord");
			getServer().getMessenger().registerIncomingPluginChannel(this, "BungeeCord", this);
		}
	}
	
	public void onDisable()
	{
		plugin = null;
		// No block is left grey: each reload is finished at once
		for (BlockReloader reloader : reloaders) reloader.Stop();
		for (BukkitRunnable runnable : runnablescoll) runnable.run();
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
	{
		if (!(sender instanceof Player))
		{
			sender.sendMessage("Players only");
			return true;
		}
		final Player player = (Player) sender;
		// With no arguments any player gets the menu; every other subcommand needs op.
		if (args.length == 0)
		{
			UI.ShowMenu(player);
			return true;
		}
		if (!player.isOp())
		{
			player.sendMessage(ChatColor.RED + "Ops only");
			return true;
		}
		final String sub = args[0].toLowerCase();
		// The third argument, or null when there are fewer than three.
		final String value = args.length > 2 ? args[2] : null;
		// For example, a player in world "arena" gets "General.World.arena.".
		final String world = "General.World." + player.getWorld().getName() + ".";
		switch (sub)
		{
		case "moreoptions":
			UI.ShowMoreOptions(player);
			return true;
		case "moreworldoptions":
			UI.ShowMoreWorldOptions(player);
			return true;
		case "switchworld":
			// A missing key reads as false, so the first toggle writes true.
			getConfig().set(world + "Active", !getConfig().getBoolean(world + "Active"));
			saveConfig();
			UI.ShowMenu(player);
			return true;
		case "switchsign":
			final Block target = player.getTargetBlock(null, 10);
			if (target.getType() != Material.SIGN_POST && target.getType() != Material.WALL_SIGN)
			{
				player.sendMessage(tNotSign);
				return true;
			}
			// For example, a sign at 10, 64, -3 in world "arena" gives "General.Signs.X :10 Y :64
			// Z :-3 World :arena".
			final String sign = "General.Signs.X :" + target.getX() + " Y :" + target.getY() + " Z :" + target.getZ() + " World :" + target.getWorld().getName();
			// Toggles the sign: setting null removes an existing key, otherwise the key is set to
			// true.
			getConfig().set(sign, getConfig().contains(sign) ? null : true);
			saveConfig();
			WorldUtils.SignUpdater();
			UI.ShowMenu(player);
			return true;
		}
		// The options: the config key each one writes and its checked value
		String path = null;
		Object set = null;
		// Joins the first and second arguments, e.g. "/sa mo au true" selects "mo au" with value
		// "true". Any pair not listed leaves set null.
		switch (sub + " " + (args.length > 1 ? args[1].toLowerCase() : ""))
		{
		case "mo cl":
			// Only a language with a file in Languages is accepted; otherwise set stays null and
			// the error message below is sent.
			if (value != null && new File(getDataFolder(), "Languages/" + value + ".yml").exists()) set = value;
			path = "Language";
			break;
		case "mo au":
			set = bool(value);
			path = "AutoUpdater";
			break;
		case "mo wr":
			set = bool(value);
			path = "WorldRestriction";
			break;
		case "mo bg":
			set = bool(value);
			path = "Bungee";
			break;
		case "mw theme":
			// Only these three theme names map to a material; any other leaves set null.
			if ("glass".equalsIgnoreCase(value)) set = "STAINED_GLASS";
			if ("mesa".equalsIgnoreCase(value)) set = "STAINED_CLAY";
			if ("wool".equalsIgnoreCase(value)) set = "WOOL";
			path = world + "Blocks.Colored";
			break;
		case "mw mp":
			set = number(value);
			path = world + "MaxPlayers";
			break;
		case "mw bt":
			// Any non-null value is stored as it is.
			set = value;
			path = world + "BattleType";
			break;
		case "mw block":
			for (MatInfo role : MatInfo.values())
			{
				// The fourth argument must name a Material, e.g. "obsidian" becomes "OBSIDIAN";
				// the third argument must match a role name, ignoring case.
				if (role.name().equalsIgnoreCase(value) && args.length > 3 && Material.getMaterial(args[3].toUpperCase()) != null)
				{
					set = args[3].toUpperCase();
					path = world + "Blocks." + role.name();
				}
			}
			break;
		case "mw em":
			set = number(value);
			path = world + "ExplosionMultiplier";
			break;
		case "mw pr":
			set = bool(value);
			path = world + "Planear Reloading";
			break;
		case "mw wr":
			set = bool(value);
			path = world + "ReloadingAnimation";
			break;
		case "mw rn":
			set = bool(value);
			path = world + "DRN";
			break;
		}
		// A null set covers an unknown option, a missing value and a rejected value alike.
		if (set == null)
		{
			player.sendMessage(ChatColor.RED + "Unknown option or bad value: /sa " + String.join(" ", args));
			return true;
		}
		getConfig().set(path, set);
		saveConfig();
		// Options under "mo" are global, so Setup runs again to apply them. Options under "mw" are
		// only saved before the menu is shown again.
		if (sub.equals("mo"))
		{
			SoftReload = true;
			Setup();
			UI.ShowMoreOptions(player);
		}
		else
		{
			UI.ShowMoreWorldOptions(player);
		}
		return true;
	}
	
	private static Boolean bool(String value)
	{
		// Case is ignored, e.g. "TRUE" gives true, while "yes" or null gives null.
		return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value) ? Boolean.valueOf(value) : null;
	}
	
	private static Integer number(String value)
	{
		try
		{
			// A null value also throws NumberFormatException, so a missing argument gives null
			// too.
			return Integer.valueOf(value);
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}
	
	/**
	 * BungeeCord answers: GetServer names this server, which then registers with all the others;
	 * RegisterServer(A) forwarded from another server stores it, and RegisterServerA is answered.
	 */
	public void onPluginMessageReceived(String channel, Player player, byte[] message)
	{
		final ByteArrayDataInput in = ByteStreams.newDataInput(message);
		// The subchannel name comes first and decides how the rest of the bytes are read.
		final String sub = in.readUTF();
		if (sub.equals("GetServer"))
		{
			ServerName = in.readUTF();
			BungeeUtils.RegisterServer("ALL");
		}
		else if (sub.equals("RegisterServer") || sub.equals("RegisterServerA"))
		{
			// Skips the short length that precedes a forwarded payload.
			in.readShort();
			final String name = in.readUTF();
			// Fields are read in a fixed order: name, max players, players, battle type. The
			// sender must write them in that same order.
			servers.set(name + ".MaxPlayers", in.readInt());
			servers.set(name + ".Players", in.readInt());
			servers.set(name + ".BattleType", in.readUTF());
			if (sub.equals("RegisterServerA")) BungeeUtils.RegisterServer(name);
			WorldUtils.SignUpdater();
		}
	}
	
	@EventHandler
	public void Interact(PlayerInteractEvent event)
	{
		final Player player = event.getPlayer();
		// Only ops can set corners or copy.
		if(!player.isOp())return;
		if(player.getItemInHand().getType() == Material.WOOD_SWORD)
		{
			// Blocks that depend on their neighbours are placed one tick later
			final List<Material> postrun = new ArrayList<Material>();
			postrun.add(Material.REDSTONE_BLOCK);
			postrun.add(Material.REDSTONE_WIRE);
			postrun.add(Material.REDSTONE_TORCH_ON);
			postrun.add(Material.REDSTONE_TORCH_OFF);
			postrun.add(Material.REDSTONE_COMPARATOR_ON);
			postrun.add(Material.REDSTONE_COMPARATOR_OFF);
			postrun.add(Material.REDSTONE_LAMP_ON);
			postrun.add(Material.REDSTONE_LAMP_OFF);
			postrun.add(Material.TNT);
			// Null when the player clicked air; the copy then goes ahead without setting a corner.
			final Block B = event.getClickedBlock();
			if(B != null)
			{
				if(B.getType() == Material.GOLD_BLOCK)
				{
					setblock(B1, B);
					player.sendMessage("Location 1 Registered");
					return;
				}
				if(B.getType() == Material.DIAMOND_BLOCK)
				{
					setblock(B2, B);
					player.sendMessage("Location 2 Registered");
					return;
				}
			}
			// Brings yaw into 0 to 360, e.g. -90 becomes (-90 % 360 + 360) % 360 = 270.
			final float yaw = (player.getLocation().getYaw() % 360 + 360) % 360;
			final Location b1 = getloc(B1);
			final Location b2 = getloc(B2);
			if(b1 == null || b2 == null)return;
			final double HighX;
			final double LowX;
			if(b1.getX() > b2.getX())
			{
				HighX = b1.getX();
				LowX = b2.getX();
			}
			else
			{
				HighX = b2.getX();
				LowX = b1.getX();
			}
			final double HighY;
			final double LowY;
			if(b1.getY() > b2.getY())
			{
				HighY = b1.getY();
				LowY = b2.getY();
			}
			else
			{
				HighY = b2.getY();
				LowY = b1.getY();
			}
			final double HighZ;
			final double LowZ;
			if(b1.getZ() > b2.getZ())
			{
				HighZ = b1.getZ();
				LowZ = b2.getZ();
			}
			else
			{
				HighZ = b2.getZ();
				LowZ = b1.getZ();
			}
			// The box width plus one free block. For example, corners at x 10 and 14 give 4 + 2 =
			// 6, so the copy spans 16 to 20 and x 15 stays free between the two boxes.
			final double DistanceX = (HighX-LowX)+2;
			final double DistanceZ = (HighZ-LowZ)+2;
			double vZ = 0D;
			double vX = 0D;
			// Yaw 90 faces -X, 180 faces -Z, 270 faces +X and 0 faces +Z. The last branch takes
			// every yaw left over.
			if(yaw >= 45 && yaw < 135)
			{
				vX = -DistanceX;
			}
			else if(yaw >= 135 && yaw < 225)
			{
				vZ = -DistanceZ;
			}
			else if(yaw >= 225 && yaw < 315)
			{
				vX = DistanceX;
			}
			else if(yaw < 45 || yaw >= 315)
			{
				vZ = DistanceZ;
			}
			// Covers the box inclusively on all three axes, with Y in the innermost loop.
			for (double i = LowX; i <= HighX; i++)
			{
				for (double j = LowZ; j <= HighZ; j++)
				{
					for (double k = LowY; k <= HighY; k++)
					{
						final Block block = player.getWorld().getBlockAt((int) i, (int) k, (int) j);
						if(postrun.contains(block.getType()))
						{
							final double iF = i;
							final double jF = j;
							final double kF = k;
							final double vXF = vX;
							final double vZF = vZ;
							new BukkitRunnable()
							{
								public void run()
								{
									final Block block2 = player.getWorld().getBlockAt((int) (iF + vXF), (int) kF, (int) (jF + vZF));
									// false turns off block physics while the copy is placed.
									block2.setTypeIdAndData(block.getTypeId(), block.getData(), false);
								}
							}.runTaskLater(this, 1);
						}
						else
						{
							final Block block2 = player.getWorld().getBlockAt((int) (i + vX), (int) k, (int) (j + vZ));
							block2.setTypeIdAndData(block.getTypeId(), block.getData(), false);
						}
					}
				}
			}
			// When a corner field is set, getloc returns the field object itself, so the setX and
			// setZ calls below change it in place before setblock replaces it.
			final Location loc1 = getloc(B1);
			final Location loc2 = getloc(B2);
			loc1.setX(loc1.getX()+vX);
			loc2.setX(loc2.getX()+vX);
			loc1.setZ(loc1.getZ()+vZ);
			loc2.setZ(loc2.getZ()+vZ);
			// A location read back from the config carries the first online player's world, so
			// both are set to the copier's world.
			loc1.setWorld(player.getWorld());
			loc2.setWorld(player.getWorld());
			setblock(B1, loc1.getBlock());
			setblock(B2, loc2.getBlock());
			// Moves the player by the same offset, so they stand in the same place relative to the
			// new box and can copy again.
			player.teleport(player.getLocation().add(vX, 0, vZ));
			player.sendMessage("Copied !");
			return;
		}
	}
	
	public void setblock(String key, Block B)
	{
		// Stored without a world; getloc supplies one when it reads the key back.
		getConfig().set(key, B.getX()+"/"+B.getY()+"/"+B.getZ());
		saveConfig();
		if(key == B1)B1l = B.getLocation();
		if(key == B2)B2l = B.getLocation();
	}
	
	public Location getloc(String key)
	{
		// A y of 0 is taken as unset, so the config is read instead.
		if(key == B1 && B1l.getY() != 0D)
		{
			return B1l;
		}
		else if(key == B2 && B2l.getY() != 0D)
		{
			return B2l;
		}
		else if(getConfig().contains(key))
		{
			final String[] locs = getConfig().getString(key).split("/");
			// The string holds no world, so the first online player's world is used.
			return new Location(Iterables.getFirst(Bukkit.getOnlinePlayers(), null).getWorld(),Double.parseDouble(locs[0]),Double.parseDouble(locs[1]),Double.parseDouble(locs[2]));
		}
		else
		{
			return null;
		}
	}
}
