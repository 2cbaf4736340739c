/* Stand-in for the game server's plug-in API (see README): the handler list an event class names; the
 * stand-in's PluginManager keeps the handlers itself. */
package org.bukkit.event;

public class HandlerList {}
