/* Stand-in for the game server's plug-in API (see README): entity types. */
package org.bukkit.entity;

public enum EntityType { PLAYER, DROPPED_ITEM, THROWN_EXP_BOTTLE, SNOWBALL }
