/* Stand-in for the game server's plug-in API (see README): the chat colours and formats the plug-in uses. */
package org.bukkit;

public enum ChatColor {
    DARK_GREEN('2'), DARK_RED('4'), GOLD('6'), GRAY('7'), BLUE('9'), AQUA('b'), RED('c'), YELLOW('e'),
    ITALIC('o', true), RESET('r');

    private final char code;
    private final boolean format;

    ChatColor(char code) { this(code, false); }
    ChatColor(char code, boolean format) { this.code = code; this.format = format; }

    /** A format such as ITALIC rather than a colour. */
    public boolean isFormat() { return format; }

    @Override
    public String toString() { return "\u00a7" + code; }
}
