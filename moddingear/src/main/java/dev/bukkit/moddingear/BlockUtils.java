/*
 * Starts block reload effects and the waves that spread them. BlockRenewerInit and BlockRenewerAlt
 * defer their work to the next server tick and build a ReloadInfo there. If the start block lies
 * in a zone stored in main.zones, they replay that zone's stored locations. Otherwise they
 * flood-fill from the block with a fresh BlockSpreader and store the reached locations as a new
 * ReloadZone. BlockSpreader calls back into BlockReload for each accepted block. getNearBlocks
 * supplies the neighbour positions the fill walks through.
 */
package dev.bukkit.moddingear;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

public class BlockUtils
{
	Plugin plugin;
	Main main;
	public BlockUtils(Main plugin)
	{
		this.plugin = plugin; this.main=plugin;
	}
	/**
	 * If the world's WorldReload flag is set, a BlockReloader runs the animated effect and is kept
	 * in main.reloaders. Otherwise the block switches to the inactive state at once and a task
	 * restores the active state later; that task is kept in main.runnablescoll.
	 */
	public void BlockReload(final ReloadInfo spr, final Block block)
	{
		if (main.WorldUtils_2.getInfo(WorldUtils.BooleanInfo.WorldReload, block.getWorld())){
			BlockReloader br = new BlockReloader(spr,block,main);
			br.StartReloading();
			main.reloaders.add(br);
		} else{
			block.setType(spr.getInactive().getType());
			block.setData(spr.getInactive().getRawData());
			// The original color is stored as the animated reloader does
			block.setMetadata(main.mColor, new FixedMetadataValue(plugin, spr.getActive().getRawData()));
			BukkitRunnable br = new BukkitRunnable(){

				@Override
				public void run() {
					block.setType(spr.getActive().getType());
					block.setData(spr.getActive().getRawData());
				}

			};
			// The duration is cast to long, so any fractional part is dropped: 40.7 becomes 40
			// ticks.
			br.runTaskLater(plugin,(long) spr.getDuration());
			main.runnablescoll.add(br);
		}
	}
	/**
	 * Here Inactive does not set the inactive state, which is always raw data 8. Inactive 8 keeps
	 * the block's current data as the active colour, and any other value replaces it. A wavespeed
	 * of -1 reloads only this block, with no spread.
	 */
	public void BlockRenewerInit(final Block block, final int Inactive, final int duration, final int delay, final double wavespeed){

		new BukkitRunnable(){

			@Override
			public void run() {
				boolean area = false;
				if (wavespeed!=-1)
					area = true;

				int defaultInactive = 8; //Block with no color (grey)
				int activeData;
				activeData=block.getData();
				if (Inactive!=8)
					activeData=Inactive;

				// Two separate snapshots are taken so each can carry its own raw data; the block
				// itself is not changed here.
				BlockState ActiveB = block.getState();
				BlockState InactiveB = block.getState();
				ActiveB.setRawData((byte) activeData);
				InactiveB.setRawData((byte) defaultInactive);

				//INFO OBJECT
				final ReloadInfo rf = new ReloadInfo();
				// duration/delay is integer division, so 100/30 gives 3. A delay of 0 throws
				// ArithmeticException inside the scheduled task.
				rf.setAll(UUID.randomUUID().toString(), ActiveB, InactiveB, block, wavespeed, duration, duration/delay, 0, area,false,false,null,main);
				if (area){ 

					boolean inZone = false; //Check if the block alredy registrered to a zone

					// For every zone containing the block, rf.zone makes BlockSpreader skip
					// neighbour expansion and reload each stored location directly.
					for (ReloadZone rz : main.zones){//If the block already registrered to a zone that zones block will treated as a blocks own
						if (rz.Blocks.contains(block.getLocation())){
							inZone=true;
							rf.zone=true;// Marking wave as from zone to optimise calc
							BlockSpreader spreader = new BlockSpreader(main);
							for (Location loc : rz.Blocks){
								spreader.BlockRenewer(rf,loc.getBlock());								
							}
						}
					}
					if (!inZone){//No zones or not contained, regiser a new one
						ReloadZone nrz = new ReloadZone();


						BlockSpreader spreader = new BlockSpreader(main);
						// The fill starts at the clicked block; spreader.locs ends up holding
						// every location it accepted, which becomes the new zone.
						spreader.BlockRenewer(rf,block);
						nrz.Blocks.addAll(spreader.locs);

						main.zones.add(nrz);
					}					
				}else {
					// With area false, BlockRenewer only tags and reloads this one block.
					BlockSpreader spreader = new BlockSpreader(main);
					spreader.BlockRenewer(rf, block);
				}

			}

		}.runTask(plugin);
	}public void BlockRenewerAlt(final Block block, final BlockState Active, final BlockState Inactive, final int duration, final int delay, final double wavespeed, final int Explode,final Player player){

		// Follows the same zone-or-fill flow as BlockRenewerInit, but the caller supplies both
		// states, an explosion force (-1 for none) and the player.
		new BukkitRunnable(){

			@Override
			public void run() {
				boolean area = false;
				if (wavespeed!=-1)
					area = true;

				boolean explode = false;
				if (Explode!=-1)
					explode = true;

				//INFO OBJECT
				final ReloadInfo rf = new ReloadInfo();
				rf.setAll(UUID.randomUUID().toString(), Active, Inactive, block, wavespeed, duration, duration/delay, Explode,area,explode,false,player, main);
				if (area){ //Area mode
					boolean inZone = false; //Check if the block alredy registrered to a zone

					for (ReloadZone rz : main.zones){//If the block already registrered to a zone that zones block will treated as a blocks own
						if (rz.Blocks.contains(block.getLocation())){
							inZone=true;
							rf.zone=true;// Marking wave as from zone to optimise calc
							BlockSpreader spreader = new BlockSpreader(main);
							for (Location loc : rz.Blocks){
								spreader.BlockRenewer(rf,loc.getBlock());								
							}
						}
					}
					if (!inZone){//No zones or not contained, regiser a new one
						ReloadZone nrz = new ReloadZone();


						BlockSpreader spreader = new BlockSpreader(main);
						spreader.BlockRenewer(rf,block);
						nrz.Blocks.addAll(spreader.locs);

						main.zones.add(nrz);
					}					
				}else {
					BlockSpreader spreader = new BlockSpreader(main);
					spreader.BlockRenewer(rf, block);
				}
			}

		}.runTask(plugin);
	}
	public enum NearType{
		ALL,PLANE,NONPLANE
	}
	/**
	 * PLANE gives the 8 horizontal neighbours and NONPLANE the 18 positions one step up or down;
	 * ALL combines them into 26. Offsets are added to start's exact coordinates, so a fractional
	 * start stays fractional.
	 */
	public List<Location> getNearBlocks(Location start,NearType type){
		List<Location> locs = new ArrayList<Location>();
		World sw = start.getWorld();
		double x,y,z;
		x = start.getX();y= start.getY();z=start.getZ();
		switch(type){
		case ALL: locs.addAll(getNearBlocks(start, NearType.NONPLANE)); locs.addAll(getNearBlocks(start, NearType.PLANE));break;
		case PLANE: locs.add(new Location(sw,x+1,y+0,z+0));
		locs.add(new Location(sw,x-1,y+0,z+0));
		locs.add(new Location(sw,x+0,y+0,z+1));
		locs.add(new Location(sw,x+0,y+0,z-1));
		locs.add(new Location(sw,x+1,y+0,z+1));
		locs.add(new Location(sw,x-1,y+0,z-1));
		locs.add(new Location(sw,x-1,y+0,z+1));
		locs.add(new Location(sw,x+1,y+0,z-1));break;
		case NONPLANE:
			//+0
			locs.add(new Location(sw,x+0,y+1,z+0));
		locs.add(new Location(sw,x+0,y-1,z+0));
		locs.add(new Location(sw,x+1,y+1,z+0));
		locs.add(new Location(sw,x-1,y+1,z+0));
		locs.add(new Location(sw,x+0,y+1,z+1));
		locs.add(new Location(sw,x+0,y+1,z-1));
		//-0
		locs.add(new Location(sw,x+1,y-1,z+0));
		locs.add(new Location(sw,x-1,y-1,z+0));
		locs.add(new Location(sw,x+0,y-1,z+1));
		locs.add(new Location(sw,x+0,y-1,z-1));
		//Double ones
		//Double +y
		locs.add(new Location(sw,x+1,y+1,z+1));
		locs.add(new Location(sw,x-1,y+1,z+1));
		locs.add(new Location(sw,x+1,y+1,z-1));
		locs.add(new Location(sw,x-1,y+1,z-1));
		//Double -y
		locs.add(new Location(sw,x+1,y-1,z+1));
		locs.add(new Location(sw,x-1,y-1,z+1));
		locs.add(new Location(sw,x+1,y-1,z-1));
		locs.add(new Location(sw,x-1,y-1,z-1));
		break;
		}
		return locs;
	}
}
