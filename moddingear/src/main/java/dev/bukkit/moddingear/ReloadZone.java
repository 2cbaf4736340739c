/*
 * Holds a growable, ordered list of locations and nothing more.
 */
package dev.bukkit.moddingear;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;

public class ReloadZone {
    List<Location> Blocks = new ArrayList<Location>();

}
