/* Stand-in for the game server's plug-in API (see README): an event that a listener may cancel. */
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();
    void setCancelled(boolean cancel);
}
