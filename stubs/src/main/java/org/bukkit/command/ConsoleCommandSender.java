/* Stand-in for the game server's plug-in API (see README): the server console; what it is told is logged. */
package org.bukkit.command;

import org.bukkit.Bukkit;

public class ConsoleCommandSender implements CommandSender {
    public void sendMessage(String message) { Bukkit.getServer().log("[console] " + message); }
    public String getName() { return "CONSOLE"; }
    public boolean isOp() { return true; }
}
