/* Stand-in for the game server's plug-in API (see README): a world's rain starting (true) or stopping. */
package org.bukkit.event.weather;

import org.bukkit.World;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class WeatherChangeEvent extends Event implements Cancellable {
    private final World world;
    private final boolean to;

    public WeatherChangeEvent(World world, boolean to) { this.world = world; this.to = to; }

    public World getWorld() { return world; }
    public boolean toWeatherState() { return to; }
}
