/* Stand-in for the game server's plug-in API (see README): sounds; the stand-in plays none. */
package org.bukkit;

public enum Sound { FIZZ, FUSE, SUCCESSFUL_HIT }
