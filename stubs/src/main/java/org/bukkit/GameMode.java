/* Stand-in for the game server's plug-in API (see README): game modes. */
package org.bukkit;

public enum GameMode { SURVIVAL, CREATIVE, ADVENTURE }
