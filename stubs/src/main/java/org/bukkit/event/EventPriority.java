/* Stand-in for the game server's plug-in API (see README): handlers run from LOWEST to MONITOR. */
package org.bukkit.event;

public enum EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
