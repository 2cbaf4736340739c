/* Stand-in for the game server's plug-in API (see README): a command named in a plug-in's plugin.yml. */
package org.bukkit.command;

public class Command {
    private final String name;

    public Command(String name) { this.name = name; }

    public String getName() { return name; }
}
