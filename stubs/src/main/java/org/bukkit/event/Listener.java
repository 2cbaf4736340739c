/* Stand-in for the game server's plug-in API (see README): a class whose @EventHandler methods receive events. */
package org.bukkit.event;

public interface Listener {}
