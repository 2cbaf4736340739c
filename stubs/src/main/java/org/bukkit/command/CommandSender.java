/* Stand-in for the game server's plug-in API (see README): who runs a command. */
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
    String getName();
    boolean isOp();
}
