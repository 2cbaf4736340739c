/* Stand-in for the game server (see README): its console. `java -jar standin-server.jar <plug-in jar>`
 * starts a server in the current folder, loads and enables the plug-in, runs 20 ticks a second and
 * reads one verb a line from standard input, doing what players and the admin would. */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.google.common.collect.Iterables;
import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.inventory.ItemStack;

public class Console {
    private static final String END = "\0end";
    private final Server server;

    Console(Server server) { this.server = server; }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java -jar standin-server.jar <plug-in jar>");
            System.exit(2);
        }
        Server server = new Server(new File("."));
        server.loadPlugin(new File(args[0]));
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<String>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception e) {
                e.printStackTrace();
            }
            lines.add(END);
        });
        reader.setDaemon(true);
        reader.start();
        Console console = new Console(server);
        while (true) {
            // A tick runs only after 50 ms pass with no input line, so a burst of lines runs with
            // no ticks between them; a real server keeps its 20 ticks a second whatever the
            // console sends.
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line == null) server.tick();
            else if (line.equals(END) || line.trim().equals("stop")) break;
            else console.run(line.trim());
        }
        server.disablePlugins();
        System.exit(0);
    }

    void run(String line) {
        if (line.isEmpty() || line.startsWith("#")) return;
        server.log("> " + line);
        String[] a = line.split(" +");
        try {
            verb(a, line);
        } catch (RuntimeException e) {
            server.log("? " + e + " (see README for the verbs)");
        }
    }

    private Player player(String name) {
        Player p = server.getPlayer(name);
        if (p == null) throw new IllegalArgumentException("no player " + name);
        return p;
    }

    private World world(String name) {
        World w = server.getWorld(name);
        if (w == null) throw new IllegalArgumentException("no world " + name);
        return w;
    }

    private static double d(String s) { return Double.parseDouble(s); }
    private static int i(String s) { return Integer.parseInt(s); }

    private Location loc(World w, String[] a, int at) {
        return new Location(w, d(a[at]), d(a[at + 1]), d(a[at + 2]), a.length > at + 4 ? Float.parseFloat(a[at + 3]) : 0, a.length > at + 4 ? Float.parseFloat(a[at + 4]) : 0);
    }

    private Block block(String[] a, World w, int at) { return w.getBlockAt(i(a[at]), i(a[at + 1]), i(a[at + 2])); }

    private void result(Event e) { server.log(e.getClass().getSimpleName() + (e.isCancelled() ? " cancelled" : " done")); }

    private void verb(String[] a, String line) {
        switch (a[0]) {
            case "world": server.createWorld(a[1]); break;
            case "join": server.join(a[1], a.length > 2 ? world(a[2]) : server.getWorlds().get(0)); break;
            case "quit": server.quit(player(a[1])); break;
            case "op": player(a[1]).setOp(true); break;
            case "tp": player(a[1]).teleport(loc(world(a[2]), a, 3)); break;
            case "move": {
                Player p = player(a[1]);
                Location to = loc(p.getWorld(), a, 2);
                if (a.length <= 6) { to.setYaw(p.getLocation().getYaw()); to.setPitch(p.getLocation().getPitch()); }
                result(server.move(p, to));
                break;
            }
            case "sprint": player(a[1]).setSprinting(a[2].equals("on")); break;
            case "hold": player(a[1]).getInventory().setItemInHand(new ItemStack(Material.valueOf(a[2].toUpperCase()), a.length > 3 ? i(a[3]) : 1)); break;
            case "click": {
                Player p = player(a[1]);
                result(server.click(p, a[2].equals("left"), a.length > 5 ? block(a, p.getWorld(), 3) : null));
                break;
            }
            case "gamemode": player(a[1]).setGameMode(GameMode.valueOf(a[2].toUpperCase())); break;
            case "damage": result(server.damage(player(a[1]), DamageCause.valueOf(a[2].toUpperCase()))); break;
            case "drop": result(server.drop(player(a[1]))); break;
            case "throw": result(server.launch(player(a[1]), EntityType.valueOf(a[2].toUpperCase()))); break;
            case "place": {
                Player p = player(a[1]);
                result(server.place(p, block(a, p.getWorld(), 2), Material.valueOf(a[5].toUpperCase()), (byte) (a.length > 6 ? i(a[6]) : 0)));
                break;
            }
            case "break": {
                Player p = player(a[1]);
                result(server.breakBlock(p, block(a, p.getWorld(), 2)));
                break;
            }
            case "weather": result(server.weather(world(a[1]), a[2].equals("rain"))); break;
            case "set": {
                World w = world(a[1]);
                boolean box = a.length > 7;
                int[] lo = {i(a[2]), i(a[3]), i(a[4])}, hi = box ? new int[] {i(a[5]), i(a[6]), i(a[7])} : lo;
                Material type = Material.valueOf(a[box ? 8 : 5].toUpperCase());
                byte data = (byte) (a.length > (box ? 9 : 6) ? i(a[box ? 9 : 6]) : 0);
                for (int x = Math.min(lo[0], hi[0]); x <= Math.max(lo[0], hi[0]); x++)
                    for (int y = Math.min(lo[1], hi[1]); y <= Math.max(lo[1], hi[1]); y++)
                        for (int z = Math.min(lo[2], hi[2]); z <= Math.max(lo[2], hi[2]); z++) w.getBlockAt(x, y, z).setTypeIdAndData(type.getId(), data, false);
                break;
            }
            case "sign": {
                Block b = block(a, world(a[1]), 2);
                if (!(b.getState() instanceof Sign)) b.setType(Material.SIGN_POST);
                Sign sign = (Sign) b.getState();
                String[] text = line.split(" +", 6).length > 5 ? line.split(" +", 6)[5].split("\\|", -1) : new String[0];
                for (int n = 0; n < 4; n++) sign.setLine(n, n < text.length ? text[n] : "");
                sign.update();
                break;
            }
            case "cmd": server.dispatchCommand(player(a[1]), line.split(" +", 3)[2]); break;
            case "info": {
                Player p = player(a[1]);
                server.log(p.getName() + ": " + p.getLocation() + ", velocity " + p.getVelocity() + ", " + p.getGameMode() + (p.isOp() ? " op" : "")
                        + ", health " + p.getHealth() + "/" + p.getMaxHealth() + ", level " + p.getLevel() + ", fall distance " + p.getFallDistance());
                server.log("  items " + Arrays.toString(p.getInventory().getContents()).replace("null, ", "").replace(", null", ""));
                server.log("  effects " + p.getActivePotionEffects() + ", metadata " + p.allMetadata());
                server.log("  not seen by " + server.getOnlinePlayers().stream().filter(o -> !o.canSee(p)).map(Player::getName).toList());
                break;
            }
            case "block": {
                Block b = block(a, world(a[1]), 2);
                server.log(b.getType() + ":" + b.getData() + ", metadata " + b.getWorld().metadata.getOrDefault(new World.Pos(b.getX(), b.getY(), b.getZ()), new org.bukkit.metadata.Metadatable()).allMetadata()
                        + (b.getState() instanceof Sign ? ", lines " + Arrays.toString(((Sign) b.getState()).getLines()) : ""));
                break;
            }
            case "forward": {
                ByteArrayDataOutput payload = ByteStreams.newDataOutput();
                for (String v : Arrays.copyOfRange(a, 2, a.length)) {
                    if (v.matches("-?\\d+")) payload.writeInt(i(v));
                    else payload.writeUTF(v);
                }
                ByteArrayDataOutput out = ByteStreams.newDataOutput();
                out.writeUTF(a[1]);
                out.writeShort(payload.toByteArray().length);
                out.write(payload.toByteArray());
                // The message arrives as if over the first online player's connection, or with a
                // null player when none is online, where a real server gets plug-in messages only
                // through a connected player.
                server.getMessenger().deliver("BungeeCord", Iterables.getFirst(server.getOnlinePlayers(), null), out.toByteArray());
                break;
            }
            case "wait": server.ticks(i(a[1])); break;
            default: throw new IllegalArgumentException("unknown verb " + a[0]);
        }
    }
}
