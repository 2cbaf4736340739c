/* Stand-in for the game server's plug-in API (see README): the server itself, in memory. Its public methods
 * are what a real server's players and admin cause: the tests and the console (standin.Console)
 * both drive it through them. Tasks run on tick(), on the calling thread. */
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.weather.WeatherChangeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitRunnable;

public class Server {
    private final File folder;
    public PrintStream out = System.out;
    private final Map<String, World> worlds = new LinkedHashMap<String, World>();
    private final List<Player> players = new ArrayList<Player>();
    private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
    private final PluginManager pluginManager = new PluginManager();
    private final Messenger messenger = new Messenger(this);
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Set<BukkitRunnable> tasks = new LinkedHashSet<BukkitRunnable>();
    private long tick;

    /** A server in that folder, with its default world "world"; it becomes Bukkit's server. */
    public Server(File folder) {
        this.folder = folder;
        Bukkit.server = this;
        createWorld("world");
    }

    public File getFolder() { return folder; }
    public PluginManager getPluginManager() { return pluginManager; }
    public Messenger getMessenger() { return messenger; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public long getCurrentTick() { return tick; }
    public void log(String line) { out.println(line); }

    public World createWorld(String name) { return worlds.computeIfAbsent(name, n -> new World(this, n)); }
    /**
     * Names match exactly here, while the server looks worlds up ignoring case.
     */
    public World getWorld(String name) { return name == null ? null : worlds.get(name); }
    public List<World> getWorlds() { return new ArrayList<World>(worlds.values()); }
    public List<Player> getOnlinePlayers() { return new ArrayList<Player>(players); }

    public Player getPlayer(UUID id) {
        for (Player p : players) if (p.getUniqueId().equals(id)) return p;
        return null;
    }

    /**
     * Only a whole name matches, ignoring case; the server's getPlayer also accepts the start of a
     * name when none matches fully.
     */
    public Player getPlayer(String name) {
        for (Player p : players) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /**
     * Returns nothing, while the server's broadcastMessage returns the number of players who
     * received it.
     */
    public void broadcastMessage(String message) {
        for (Player p : players) p.messages.add(message);
        log("[broadcast] " + message);
    }

    /** Loads a plug-in from a jar or classes folder by its plugin.yml, and enables it. */
    public JavaPlugin loadPlugin(File path) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {path.toURI().toURL()}, Server.class.getClassLoader());
        YamlConfiguration description = new YamlConfiguration();
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getString("main"), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, description, loader);
        plugins.add(plugin);
        log("enabling " + plugin.getName() + " " + description.getString("version"));
        plugin.setEnabled(true);
        return plugin;
    }

    /** Disables every plug-in; their listeners, channels and tasks go with them. */
    public void disablePlugins() {
        for (JavaPlugin p : plugins) {
            p.setEnabled(false);
            pluginManager.unregisterAll(p);
            messenger.unregisterAll(p);
            tasks.removeIf(t -> t.plugin == p);
        }
    }

    public void schedule(BukkitRunnable task) { tasks.add(task); }
    public void unschedule(BukkitRunnable task) { tasks.remove(task); }

    /** One server tick: runs the tasks that are due, in the order they were scheduled. */
    public void tick() {
        tick++;
        for (BukkitRunnable t : new ArrayList<BukkitRunnable>(tasks)) {
            if (!tasks.contains(t) || t.next > tick) continue;
            if (t.period > 0) t.next += t.period;
            else tasks.remove(t);
            try {
                t.run();
            } catch (RuntimeException e) {
                log("error in a task: " + e);
                e.printStackTrace();
            }
        }
    }

    public void ticks(int n) { for (int i = 0; i < n; i++) tick(); }

    /** Runs a command line as typed in chat or at the console; tellraw is the game's own. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().replaceFirst("^/", "").split(" +");
        String label = words[0];
        String[] args = java.util.Arrays.copyOfRange(words, 1, words.length);
        // Of the game's own commands only tellraw is known; its JSON is stored as the target's
        // message text without being parsed or shown.
        if (label.equalsIgnoreCase("tellraw") && args.length > 1) {
            Player target = getPlayer(args[0]);
            String json = line.trim().split(" +", 3)[2];
            if (target != null) target.messages.add(json);
            log("[json to " + args[0] + "] " + json);
            return target != null;
        }
        for (JavaPlugin p : plugins) {
            if (p.isEnabled() && p.hasCommand(label)) {
                try {
                    return p.onCommand(sender, new Command(label.toLowerCase()), label, args);
                } catch (RuntimeException e) {
                    log("error in command " + line + ": " + e);
                    e.printStackTrace();
                    return false;
                }
            }
        }
        sender.sendMessage("Unknown command: " + label);
        return false;
    }

    private <E extends Event> E call(E event) {
        pluginManager.callEvent(event);
        return event;
    }

    public Player join(String name, World world) {
        Player p = new Player(this, name, world.getSpawnLocation());
        players.add(p);
        call(new PlayerJoinEvent(p));
        return p;
    }

    public void quit(Player p) {
        call(new PlayerQuitEvent(p));
        players.remove(p);
    }

    /** The player stands at the new place while PlayerMoveEvent runs; a cancel puts it back. */
    public PlayerMoveEvent move(Player p, Location to) {
        Location from = p.getLocation();
        p.setLocation(to);
        PlayerMoveEvent e = call(new PlayerMoveEvent(p));
        if (e.isCancelled()) p.setLocation(from);
        return e;
    }

    /** A click on a block, or on air when block is null. */
    public PlayerInteractEvent click(Player p, boolean left, Block block) {
        Action action = block == null ? (left ? Action.LEFT_CLICK_AIR : Action.RIGHT_CLICK_AIR) : (left ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK);
        return call(new PlayerInteractEvent(p, action, block));
    }

    /**
     * The damage is always 1, and an uncancelled event leaves the player's health as it was,
     * unlike on the server.
     */
    public EntityDamageEvent damage(Player p, EntityDamageEvent.DamageCause cause) { return call(new EntityDamageEvent(p, cause, 1)); }

    /** Drops one of the held items; a cancel keeps it in hand. */
    public PlayerDropItemEvent drop(Player p) {
        ItemStack hand = p.getItemInHand();
        PlayerDropItemEvent e = call(new PlayerDropItemEvent(p, new Item(p.getLocation(), new ItemStack(hand.getType(), 1))));
        if (!e.isCancelled()) {
            hand.setAmount(hand.getAmount() - 1);
            if (hand.getAmount() <= 0) p.getInventory().setItemInHand(null);
        }
        return e;
    }

    public ProjectileLaunchEvent launch(Player p, EntityType type) { return call(new ProjectileLaunchEvent(new Entity(type, p.getLocation()))); }

    /** The block stands while BlockPlaceEvent runs; a cancel takes it back. */
    public BlockPlaceEvent place(Player p, Block block, Material type, byte data) {
        Material oldType = block.getType();
        byte oldData = block.getData();
        block.setTypeIdAndData(type.getId(), data, true);
        BlockPlaceEvent e = call(new BlockPlaceEvent(block, p));
        if (e.isCancelled()) block.setTypeIdAndData(oldType.getId(), oldData, true);
        return e;
    }

    public BlockBreakEvent breakBlock(Player p, Block block) {
        BlockBreakEvent e = call(new BlockBreakEvent(block, p));
        if (!e.isCancelled()) block.setType(Material.AIR);
        return e;
    }

    public WeatherChangeEvent weather(World world, boolean rain) { return call(new WeatherChangeEvent(world, rain)); }
}
