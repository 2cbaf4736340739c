package dev.bukkit.moddingear;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * One JSON chat message built from text parts. Each with* after withText styles the last part.
 */
public class JsonBuilder {
    public enum ClickAction {
        RUN_COMMAND, SUGGEST_COMMAND
    }

    public enum HoverAction {
        SHOW_TEXT
    }

    // The first element is an empty text, so the parts do not inherit the style of the first one.
    private final JsonArray parts = new JsonArray();

    public JsonBuilder() {
        parts.add("");
    }

    private JsonObject last() {
        return parts.get(parts.size() - 1).getAsJsonObject();
    }

    public JsonBuilder withText(String text) {
        JsonObject part = new JsonObject();
        part.addProperty("text", text);
        parts.add(part);
        return this;
    }

    /** A colour sets the part's colour; a format such as ITALIC sets that flag. */
    public JsonBuilder withColor(ChatColor color) {
        if (color.isFormat()) {
            last().addProperty(color.name().toLowerCase(), true);
        } else {
            last().addProperty("color", color.name().toLowerCase());
        }
        return this;
    }

    public JsonBuilder withClickEvent(ClickAction action, String value) {
        last().add("clickEvent", event(action.name(), value));
        return this;
    }

    public JsonBuilder withHoverEvent(HoverAction action, String value) {
        last().add("hoverEvent", event(action.name(), value));
        return this;
    }

    private static JsonObject event(String action, String value) {
        JsonObject event = new JsonObject();
        event.addProperty("action", action.toLowerCase());
        event.addProperty("value", value);
        return event;
    }

    /** Sends all parts as one message through the game's tellraw command. */
    public void sendJson(Player player) {
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "tellraw " + player.getName() + " " + parts);
    }
}
