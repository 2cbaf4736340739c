package dev.bukkit.moddingear;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Animates a reload wave on one block: the block shows its inactive state while a copy of its
 * active state moves vertically, one step per tick, then the active state is restored.
 */
public class BlockReloader
{

	//GENERAL INFOS
	private Plugin plugin;
	private BlockState active,inactive;
	private Block block;
	private double maxduration;

	//VARIABLES
	private double distancemultiplier = 1;
	private int currentduration = 0;
	private double currentdistance, speed = 1;

	//UID
	private String ReloadUID;
	
	//BUKKIT
	private BukkitRunnable Running;
	private boolean stop = false;

	public BlockReloader(ReloadInfo spr, Block Block, Main main)
	{
		this.active = spr.getActive();
		this.inactive = spr.getInactive();
		this.block = Block;
		this.maxduration = spr.getDuration();
		this.plugin=main;
		this.ReloadUID=spr.waveuid;
		this.distancemultiplier=spr.distancemultiplier;
	}

	//  Reload effect management

	//Start effect
	public void StartReloading()
	{
		// Set as inactive
		setas(inactive,block);
		
		// Store the original color
		block.setMetadata("Color", new FixedMetadataValue(plugin,active.getRawData()));
		
		// Place the moving block at the next position if it is empty
		boolean placed = false;
		final Location blockloc = NextLoc();
		// The moving copy goes only into air and is flagged Inactive so a spreading wave skips it.
		if (isempty(blockloc)){ setas(active,blockloc.getBlock()); switchactive(blockloc.getBlock(),false); placed=true;}
		
		final boolean placeb = placed;

		Running = new BukkitRunnable()
		{
			@Override
			public void run()
			{
				// Next tick the copy is cleared back to air before the next step places a new one.
				if (placeb) {blockloc.getBlock().setType(Material.AIR); switchactive(blockloc.getBlock(), true);}
				if (!stop)
					Reload();
				else{setas(active,block);}

			}

		};
		Running.runTaskLater(plugin,(1));
	}

	// Reload effect
	public void Reload()
	{

		// The counter is a whole number, so this ends only for a whole maxduration.
		if (currentduration == maxduration)
		{
			// Transform the block with the waiting block!
			setas(active,block);
			return;
		}
		// Only the reloader of the wave recorded in the ReloadUUID metadata keeps going. get(0)
		// needs that metadata to be present.
		if (!canContinue()) { 
			return;}
		Block blockr = NextLoc().getBlock();
		
		boolean placed = false;
		// Place the moving block if the spot is empty
		if (isempty(blockr.getLocation())){setas(active,blockr); switchactive(blockr,false); placed=true;}
		
		final boolean placeb = placed;
		Running = new BukkitRunnable()
		{
			@Override
			public void run()
			{
				if (placeb) {blockr.setType(Material.AIR);switchactive(blockr,true);}
				if (!stop)
					Reload();
				else{setas(active,block);}
			}

		};
		Running.runTaskLater(plugin,(1));
	}
	
	public void Stop()
	{
		stop=true;
		// Runs the pending step now so the moving copy is removed and the block is set active at
		// once.
		Running.run();
	}

	/**
	 * Example with maxduration 10: grav is 0.2, and the offsets are about -1, -1.8, -2.4, -2.8,
	 * -3, -3, -2.8, back to -1 at step 10.
	 */
	private Location NextLoc()
	{
		double divider = 2;
		double grav = divider/maxduration;

		currentdistance=currentdistance-speed;
		speed=speed-grav;
		currentduration++;
		
		return block.getLocation().add(0,(currentdistance*distancemultiplier),0);
	}
	private boolean canContinue(){
		// Checks if the block still matches the current wave meta
		if (block.getMetadata("ReloadUUID").get(0).asString()==ReloadUID)
			return true;
		return false;
	}
	
	
	// UTILS
	private void switchactive(Block block, boolean state){
		if (!state)
			block.setMetadata("Inactive", new FixedMetadataValue(plugin,true));
		else
			block.removeMetadata("Inactive", plugin);
	}
	
	// Set a block as a state
	private void setas(BlockState State,Block block){
		// Physics is off so neighbouring blocks are not updated by the swap.
		block.setTypeIdAndData(State.getTypeId(), State.getRawData(), false);
	}
	private boolean isempty(Location loc)
	{
		//TODO Make this work for all blocks
		if (loc.getBlock().getType()==Material.AIR)
			return true;
		return false;		
	}

}
