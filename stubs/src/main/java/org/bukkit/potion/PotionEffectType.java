/* Stand-in for the game server's plug-in API (see README): potion effect types. */
package org.bukkit.potion;

public enum PotionEffectType { SPEED, SLOW, BLINDNESS, NIGHT_VISION, SATURATION }
