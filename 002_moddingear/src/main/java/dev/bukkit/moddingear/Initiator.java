package dev.bukkit.moddingear;

import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Initiator extends JavaPlugin implements Listener
{
	private Initiator plugin;
	
	String B1 = "Block1";
	String B2 = "Block2";
	
	Location B1l = new Location(null,0,0,0);
	Location B2l = new Location(null,0,0,0);
	
	public void onEnable()
	{
		plugin = this;
		getServer().getPluginManager().registerEvents(this, this);
		getConfig().options().copyDefaults(true);
		saveConfig();
		System.out.println("Place a gold block and a diamond block at the corner of the zone you want to copy");
		System.out.println("Then right click on them with a wood sword to set the corners");
		System.out.println("Right click with a wooden sword to copy it to the direction you are looking");
	}
	
	public void onDisable()
	{
		plugin = null;
	}
	
	@EventHandler
	public void Interact(PlayerInteractEvent event)
	{
		final Player player = event.getPlayer();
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
			final Block B = event.getClickedBlock();
			// Clicking air gives no block, so it goes straight to copying.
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
			final float yaw = (float) (player.getLocation().getYaw()+360);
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
			// The copy is offset by the span plus 2 so that it ends up one block clear of the
			// source. For example, corners at x=10 and x=14 give 6, so the copy fills x=16..20 and
			// leaves x=15 empty.
			final double DistanceX = (HighX-LowX)+2;
			final double DistanceZ = (HighZ-LowZ)+2;
			double vZ = 0D;
			double vX = 0D;
			// Only one of vX and vZ is ever set, so the copy moves along a single axis.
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
			for (double i = LowX; i <= HighX; i++)
			{
				for (double j = LowZ; j <= HighZ; j++)
				{
					for (double k = LowY; k <= HighY; k++)
					{
						final Block block = player.getWorld().getBlockAt((int)(i), (int)(k), (int)(j));
						if(postrun.contains(block.getType()))
						{
							final double iF = i;
							final double jF = j;
							final double kF = k;
							final double vXF = vX;
							final double vZF = vZ;
							final Block blockF = block;
							// The loop values are copied into finals for the task. The source
							// block's type and data are read when the task runs one tick later,
							// not now.
							new BukkitRunnable()
							{
								public void run()
								{
									final Block block2 = player.getWorld().getBlockAt((int)(iF + vXF), (int)(kF), (int)(jF + vZF));
									block2.setTypeIdAndData(blockF.getTypeId(), blockF.getData(), false);
								}
							}.runTaskLater(this, 1);
						}
						else
						{
							final Block block2 = player.getWorld().getBlockAt((int)(i + vX), (int)(k), (int)(j + vZ));
							// Physics is off, so neighbours do not react to each block while the
							// copy is built.
							block2.setTypeIdAndData(block.getTypeId(), block.getData(), false);
						}
					}
				}
			}
			// Both corner markers and the player shift by the same offset, so the next click
			// copies the new copy one step further.
			final Location loc1 = getloc(B1);
			final Location loc2 = getloc(B2);
			loc1.setX(loc1.getX()+vX);
			loc2.setX(loc2.getX()+vX);
			loc1.setZ(loc1.getZ()+vZ);
			loc2.setZ(loc2.getZ()+vZ);
			loc1.setWorld(player.getWorld());
			loc2.setWorld(player.getWorld());
			setblock(B1, loc1.getBlock());
			setblock(B2, loc2.getBlock());
			player.teleport(player.getLocation().add(vX, 0, vZ));
			player.sendMessage("Copied !");
			return;
		}
	}
	
	public void setblock(String key, Block B)
	{
		getConfig().set(key, B.getX()+"/"+B.getY()+"/"+B.getZ());
		saveConfig();
		// These checks compare by reference, so only the B1 and B2 fields themselves update the
		// cached locations.
		if(key == B1)B1l = B.getLocation();
		if(key == B2)B2l = B.getLocation();
	}
	
	public Location getloc(String key)
	{
		// A cached Y of 0 counts as unset, so a corner at Y 0 is always read back from the config.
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
			// The config stores only "x/y/z", so the world comes from the first online player.
			final Location loc = new Location(Iterables.getFirst(Bukkit.getOnlinePlayers(), null).getWorld(),Double.parseDouble(locs[0]),Double.parseDouble(locs[1]),Double.parseDouble(locs[2]));
			return loc;
		}
		else
		{
			return null;
		}
	}
}
