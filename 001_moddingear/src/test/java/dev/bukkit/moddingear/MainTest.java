package dev.bukkit.moddingear;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class MainTest extends PluginTest {
    @Test
    void startWritesConfigAndTexts() {
        assertTrue(new File(folder, "plugins/moddingear/config.yml").exists());
        assertTrue(new File(folder, "plugins/moddingear/Languages/en.yml").exists());
        assertEquals("Looking for a match...", main.tMatching);
        assertSame(main.WorldUtils, main.WorldUtils_2);
    }
}
