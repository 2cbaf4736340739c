/* Stand-in for the game server's plug-in API (see README): the base of all events. The cancelled flag is
 * here for the events that implement Cancellable. */
package org.bukkit.event;

public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
