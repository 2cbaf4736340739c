package dev.bukkit.moddingear;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

public class BlockSpreader
{
	Main main;
	Plugin plugin;

	List<Location> locs = new ArrayList<Location>();	
	// Blocks the wave has reached and not yet processed
	Deque<Block> pending = new ArrayDeque<Block>();

	public BlockSpreader(Main main){
		this.main=main; this.plugin=main;
	}

	/**
	 * Example: at distance 5 from the start with wavespeed 2, this block starts 10 ticks later.
	 */
	private void setReloadingFlags(final ReloadInfo spr, final Block block){
		// Set the reloader flags
		// Delay in ticks
		final int truedelay = (int) Math.round((spr.getStart().getLocation().distance(block.getLocation())*spr.getWavespeed()));
		new BukkitRunnable(){

			@Override
			public void run() {
				block.setMetadata(main.mRUUID,new FixedMetadataValue(plugin,spr.getWaveuid()));

				//Start Reloading
				main.BlockUtils.BlockReload(spr, block);
				//Detonate the explosion
				if (spr.isExplode()){
					main.Explosions.SimulateExplosion(block.getLocation().add(0.5, 0.5, 0.5), (float) spr.getExplosionForce(), 0.5, 1, false, spr.getPlayer(), true);
				}
			}
		}.runTaskLater(plugin, truedelay);

		// Marks the block as reached by this wave so the flood fill visits it once. The mark is
		// cleared after 1200 ticks.
		block.setMetadata(spr.getWaveuid(), new FixedMetadataValue(plugin,true));
		// Clear the processed flag after a minute
		new BukkitRunnable(){

			@Override
			public void run() {
				block.removeMetadata(spr.getWaveuid(), plugin);
			}
		}.runTaskLater(plugin, 20*60);

	}

	private boolean isOk(Block block,BlockState state){
		// Raw data 0 accepts any data. Otherwise the block's data, or its stored original color,
		// must match. The type must always match.
		boolean passed = true;
		if (state.getRawData()!=0)
			if (block.getData()!=state.getRawData())
				if (block.hasMetadata(main.mColor)){ //Use the original color if a meta exists
					if (block.getMetadata(main.mColor).get(0).asInt()!=state.getRawData())
						passed = false;
				}else passed = false;
		if (state.getType()!=block.getType())
			passed = false;
		return passed;
	}

	public void BlockRenewer(ReloadInfo spr,Block block){
		for (; block != null; block = pending.poll()) {
		World blockworld = block.getWorld();
		Location blocklocation = block.getLocation();

		if (spr.isArea()) //if its area its another logic then explosions etc.
		{
			if (!block.hasMetadata(spr.getWaveuid())){ //Check if its already processed
				//Make sure the block is one of the reloadable types
				boolean Reloadable = false;
				if ((block.getType()==main.WorldUtils_2.getInfo(WorldUtils.MatInfo.Colored, blockworld))||(block.getType()==main.WorldUtils_2.getInfo(WorldUtils.MatInfo.LandMine, blockworld)))
					Reloadable = true;

				if (Reloadable && isOk(block,spr.getActive()) && !block.hasMetadata(main.mInactive)){ //Processs
					// Flood fill through the pending queue, so a large connected area does not
					// deepen the call stack.
					setReloadingFlags(spr,block);
					// Zone waves do not spread, because the caller already visits every block of
					// the zone.
					if (!spr.isZone()){ //Its not zone AND not contains to a zone
						// Collects the reached blocks so the caller can register them as a new
						// zone.
						locs.add(blocklocation);
						for (Location loc : main.BlockUtils.getNearBlocks(block.getLocation(), BlockUtils.NearType.PLANE)){
							pending.add(loc.getBlock());
						}
						if(!main.WorldUtils_2.getInfo(WorldUtils.BooleanInfo.Planear, blockworld))
							for (Location loc : main.BlockUtils.getNearBlocks(block.getLocation(),BlockUtils.NearType.NONPLANE)){
								pending.add(loc.getBlock());
							}						
					}}}}
		else{ //NO Radius processing
			// Without area mode only this block reloads, with no delay.
			block.setMetadata(main.mRUUID,new FixedMetadataValue(plugin,spr.getWaveuid()));	
			main.BlockUtils.BlockReload(spr, block);
		}						
		}
	}

}
