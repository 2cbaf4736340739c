/* Stand-in for the game server's plug-in API (see README): a sign's four lines, kept with its block; update() writes them back. */
package org.bukkit.block;

public class Sign extends BlockState {
    private final String[] lines;

    Sign(Block block) {
        super(block);
        String[] kept = block.getWorld().signs.get(block.pos());
        lines = kept == null ? new String[] {"", "", "", ""} : kept.clone();
    }

    public String getLine(int i) { return lines[i]; }
    public void setLine(int i, String line) { lines[i] = line; }
    public String[] getLines() { return lines.clone(); }

    @Override
    public boolean update() {
        super.update();
        block.getWorld().signs.put(block.pos(), lines.clone());
        return true;
    }
}
