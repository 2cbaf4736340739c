/*
 * Each test gets a fresh Server in a JUnit temporary folder, with its output discarded, Main
 * loaded from a build in target/classes, and the server's first world; after the test the plug-ins
 * are disabled. join sets op from its flag, set writes the type id and data with physics off, and
 * told looks for a substring in any message.
 */
package dev.bukkit.moddingear;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Loads the plug-in from its plugin.yml into a fresh stand-in server, as the start does. */
abstract class PluginTest {
    @TempDir
    File folder;
    Server server;
    Main main;
    World world;

    @BeforeEach
    void start() throws Exception {
        server = new Server(folder);
        server.out = new PrintStream(OutputStream.nullOutputStream());
        main = (Main) server.loadPlugin(new File("target/classes"));
        world = server.getWorlds().get(0);
    }

    @AfterEach
    void stop() {
        server.disablePlugins();
    }

    Player join(String name, boolean op) {
        Player p = server.join(name, world);
        p.setOp(op);
        return p;
    }

    void set(int x, int y, int z, Material type, int data) {
        world.getBlockAt(x, y, z).setTypeIdAndData(type.getId(), (byte) data, false);
    }

    static boolean told(Player p, String text) {
        return p.messages.stream().anyMatch(m -> m.contains(text));
    }
}
