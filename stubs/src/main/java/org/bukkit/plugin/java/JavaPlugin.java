/* Stand-in for the game server's plug-in API (see README): the base of a plug-in loaded from a jar (or a
 * classes folder) by its plugin.yml. Its data folder is plugins/<name>/ under the server's folder. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private String name;
    private File dataFolder;
    private URLClassLoader loader;
    private Set<String> commands;
    private YamlConfiguration config;
    private boolean enabled;

    /** Called by the server that loads the plug-in. */
    public void init(Server server, YamlConfiguration description, URLClassLoader loader) {
        this.server = server;
        this.name = description.getString("name");
        this.loader = loader;
        this.commands = description.contains("commands") ? description.getConfigurationSection("commands").getKeys(false) : Set.of();
        this.dataFolder = new File(server.getFolder(), "plugins/" + name);
    }

    public Server getServer() { return server; }
    public String getName() { return name; }
    public File getDataFolder() { return dataFolder; }
    public boolean isEnabled() { return enabled; }
    public boolean hasCommand(String label) { return commands.stream().anyMatch(label::equalsIgnoreCase); }

    public void setEnabled(boolean enable) {
        if (enable == enabled) return;
        enabled = enable;
        if (enable) onEnable();
        else onDisable();
    }

    public void onEnable() {}
    public void onDisable() {}
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }

    /** A file shipped in the plug-in's jar, or null. */
    public InputStream getResource(String path) {
        URL url = loader.findResource(path);
        try {
            return url == null ? null : url.openStream();
        } catch (IOException e) {
            return null;
        }
    }

    public void saveResource(String path, boolean replace) {
        File out = new File(dataFolder, path);
        // An existing file is left alone here with no message, where Bukkit also keeps it but logs
        // a warning.
        if (out.exists() && !replace) return;
        try (InputStream in = getResource(path)) {
            if (in == null) throw new IllegalArgumentException("No resource " + path);
            out.getParentFile().mkdirs();
            Files.write(out.toPath(), in.readAllBytes());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** plugins/<name>/config.yml, with the jar's config.yml as defaults. */
    public YamlConfiguration getConfig() {
        if (config == null) {
            config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
            InputStream defaults = getResource("config.yml");
            if (defaults != null) {
                YamlConfiguration d = new YamlConfiguration();
                d.load(new InputStreamReader(defaults, StandardCharsets.UTF_8));
                config.setDefaults(d);
            }
        }
        return config;
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
