/*
 * Tests join signs, the BungeeCord exchange, the match maker queue and the end of a game, driving
 * the plugin through the PluginTest server, players and ticks. The helpers build a join sign that
 * an op is looking at, turn BungeeCord on, decode the byte messages the plugin sends, and inject
 * messages as if another server had forwarded them. Outgoing messages are read oldest first from
 * the sent list. Each check consumes one message, so an empty list proves that nothing else went
 * out.
 */
package dev.bukkit.moddingear;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** Join signs, the BungeeCord link, the match maker and the game finish. */
class LinkTest extends PluginTest {
    /**
     * The key that Main's switchsign builds for the block at 0, 65, 2 in the world named "world".
     * Its spacing and colons must match that format exactly, or the contains checks fail.
     */
    static final String KEY = "General.Signs.X :0 Y :65 Z :2 World :world";
    Player op, b;

    /** An op looks at a sign naming target (yaw 0 faces +z) and makes it a join sign. */
    Block joinSign(String target) {
        set(0, 65, 2, Material.SIGN_POST, 0);
        Block s = world.getBlockAt(0, 65, 2);
        Sign st = (Sign) s.getState();
        st.setLine(1, target);
        st.update();
        op = join("Op", true);
        // switchsign acts on the block the op targets within 10 blocks and toggles the key, so
        // sending it a second time unregisters the sign.
        server.dispatchCommand(op, "/sa switchsign");
        return s;
    }

    String line(Block s, int i) {
        return ((Sign) s.getState()).getLine(i);
    }

    World arena(int max) {
        // MaxPlayers is set before the world exists, so the sign's count reads n/max from the
        // first update.
        main.getConfig().set("General.World.arena.MaxPlayers", max);
        return server.createWorld("arena");
    }

    /** What went to BungeeCord. */
    List<byte[]> sent() {
        return server.getMessenger().sent;
    }

    ByteArrayDataInput next() {
        // remove(0) takes the oldest message, so calls to next() walk the messages in send order.
        return ByteStreams.newDataInput(sent().remove(0));
    }

    /** This server is "hub" to BungeeCord; an op turns BungeeCord on. */
    void bungee() {
        // The test messenger answers GetServer with this name, which Main stores in ServerName.
        server.getMessenger().bungeeServerName = "hub";
        if (op == null) op = join("Op", true);
        // A general option triggers a soft reload of Setup, which registers the BungeeCord
        // channels.
        server.dispatchCommand(op, "/sa mo bg true");
    }

    /** BungeeCord on, B joins and the server learns its name. */
    void online() {
        bungee();
        b = join("B", false);
        // Four ticks are needed because GetServer goes out on the fourth tick after a join, as
        // joinAsksServerNameAndRegistersWithAll shows. The clear then drops the join's own
        // messages.
        server.ticks(4);
        sent().clear();
    }

    void sentRegister(String to, String ch, int players) {
        ByteArrayDataInput in = next();
        // A Forward holds the subchannel, the target server and the channel name, followed by a
        // short length and that many payload bytes.
        assertEquals(List.of("Forward", to, ch), List.of(in.readUTF(), in.readUTF(), in.readUTF()));
        byte[] payload = new byte[in.readShort()];
        in.readFully(payload);
        in = ByteStreams.newDataInput(payload);
        // The payload is this server's name, its max players (the default 10), its online count
        // and its battle type. That is the same order in which onPluginMessageReceived reads a
        // registration.
        assertEquals(List.of("hub", 10, players, "Normal"), List.of(in.readUTF(), in.readInt(), in.readInt(), in.readUTF()));
    }

    /** A Forward from another server, as BungeeCord hands it on. */
    void receive(String ch, String name, int max, int players, String type) {
        // Builds the exact layout Main parses: the channel name, a short that Main reads and
        // discards, then the name, the max, the player count and the type.
        ByteArrayDataOutput p = ByteStreams.newDataOutput(), o = ByteStreams.newDataOutput();
        p.writeUTF(name);
        p.writeInt(max);
        p.writeInt(players);
        p.writeUTF(type);
        o.writeUTF(ch);
        o.writeShort(p.toByteArray().length);
        o.write(p.toByteArray());
        server.getMessenger().deliver("BungeeCord", op, o.toByteArray());
    }

    @Test
    void joinSignShowsArenaAndConnectsClicker() {
        World a = arena(10);
        Block s = joinSign("arena");
        assertTrue(main.getConfig().contains(KEY));
        assertEquals("Normal", line(s, 2));
        // An empty arena shows its count in blue.
        assertEquals(ChatColor.BLUE + "0/10", line(s, 3));
        Player p = join("P", false);
        // The click moves P into the arena, and the sign then counts P.
        server.click(p, false, s);
        assertSame(a, p.getWorld());
        assertEquals(ChatColor.BLUE + "1/10", line(s, 3));
        // After the op's second switchsign the key is gone, and a click leaves Q in the main
        // world.
        server.dispatchCommand(op, "/sa switchsign");
        assertFalse(main.getConfig().contains(KEY));
        Player q = join("Q", false);
        server.click(q, false, s);
        assertSame(world, q.getWorld());
    }

    @Test
    void signCountColouredByFill() {
        World a = arena(10);
        Block s = joinSign("arena");
        for (int n = 1; n <= 6; n++) {
            server.join("P" + n, a);
            main.WorldUtils.SignUpdater();
            // The n-th character of "9222ec" is the colour code expected for n of 10. So 1 player
            // is code 9 (blue, as for an empty sign), 2 to 4 are code 2, 5 is code e and 6 is code
            // c.
            assertEquals("\u00a7" + "9222ec".charAt(n - 1) + n + "/10", line(s, 3));
        }
    }

    @Test
    void fullMapRefusesClick() {
        // X takes the only slot before the sign exists, so P's click is refused with tMapFull and
        // the count shows red 1/1.
        server.join("X", arena(1));
        Block s = joinSign("arena");
        Player p = join("P", false);
        server.click(p, false, s);
        assertTrue(told(p, main.tMapFull));
        assertSame(world, p.getWorld());
        assertEquals(ChatColor.RED + "1/1", line(s, 3));
    }

    @Test
    void onlyCreativeOpBreaksJoinSign() {
        Block s = joinSign("arena");
        // A break by a non-op is cancelled and the key stays; the creative op's break goes through
        // and removes it.
        assertTrue(server.breakBlock(join("P", false), s).isCancelled());
        assertTrue(main.getConfig().contains(KEY));
        op.setGameMode(GameMode.CREATIVE);
        assertFalse(server.breakBlock(op, s).isCancelled());
        assertFalse(main.getConfig().contains(KEY));
        assertTrue(told(op, main.tSignremoved));
    }

    @Test
    void joinAsksServerNameAndRegistersWithAll() {
        bungee();
        join("B", false);
        server.ticks(3);
        // Nothing is sent for three ticks, then GetServer goes out on the fourth.
        assertTrue(sent().isEmpty());
        server.ticks(1);
        assertEquals("GetServer", next().readUTF());
        assertEquals("hub", main.ServerName);
        // The count of 2 is Op and B. C's join sends a new registration to ALL, now with 3.
        sentRegister("ALL", "RegisterServerA", 2);
        join("C", false);
        sentRegister("ALL", "RegisterServerA", 3);
        assertTrue(sent().isEmpty());
    }

    @Test
    void otherServersStoredAnsweredAndShownOnSigns() {
        Block s = joinSign("arena2");
        online();
        // A RegisterServerA is stored under arena2 and answered with a RegisterServer sent to
        // arena2 alone. The arena2 sign then shows the stored type and a dark green 3/8.
        receive("RegisterServerA", "arena2", 8, 3, "Teams");
        assertEquals(List.of(8, 3, "Teams"), List.of(main.servers.getInt("arena2.MaxPlayers"), main.servers.getInt("arena2.Players"), main.servers.getString("arena2.BattleType")));
        sentRegister("arena2", "RegisterServer", 2);
        assertEquals("Teams", line(s, 2));
        assertEquals(ChatColor.DARK_GREEN + "3/8", line(s, 3));
        // A RegisterServer without the A is stored but not answered.
        receive("RegisterServer", "arena3", 5, 1, "Normal");
        assertEquals(1, main.servers.getInt("arena3.Players"));
        assertTrue(sent().isEmpty());
    }

    @Test
    void remoteTargetReachedWithConnectOnlyWhenBungeeOn() {
        Block s = joinSign("arena2");
        online();
        receive("RegisterServerA", "arena2", 8, 3, "Teams");
        sent().clear();
        // Clicking a sign for a remote server first registers with ALL, here with a count of 1.
        // The Connect to arena2 goes out on the fifth tick, and B is then no longer online.
        server.click(b, false, s);
        sentRegister("ALL", "RegisterServerA", 1);
        server.ticks(4);
        assertTrue(server.getOnlinePlayers().contains(b));
        server.ticks(1);
        ByteArrayDataInput in = next();
        assertEquals(List.of("Connect", "arena2"), List.of(in.readUTF(), in.readUTF()));
        assertFalse(server.getOnlinePlayers().contains(b));
        // With BungeeCord off, finishing a game whose lobby names the remote server sends nothing
        // and keeps the op online.
        server.dispatchCommand(op, "/sa mo bg false");
        main.getConfig().set("Lobby World", "arena2");
        server.getPluginManager().callEvent(new StompArenaFinishGameEvent(op));
        server.ticks(140);
        assertTrue(sent().isEmpty());
        assertTrue(server.getOnlinePlayers().contains(op));
    }

    @Test
    void matchMakerConnectsWhenMapCanFill() {
        World a = arena(2);
        Player p = join("P", false), q = join("Q", false);
        // One matcher cannot fill the 2-slot arena, so P is told tMatching and stays. Q's entry
        // fills it, and both are told tMatched and moved.
        main.MatchMaker.AddMatcher(p, "arena");
        assertTrue(told(p, main.tMatching));
        assertFalse(told(p, main.tMatched));
        assertSame(world, p.getWorld());
        main.MatchMaker.AddMatcher(q, "arena");
        assertTrue(told(p, main.tMatched) && told(q, main.tMatched));
        assertSame(a, p.getWorld());
        assertSame(a, q.getWorld());
    }

    @Test
    void queueWaitsBehindHeadAndFreeSlotsCount() {
        // The arena has 3 slots with X already inside, and the pit has 1.
        World a = arena(3), pit = server.createWorld("pit");
        main.getConfig().set("General.World.pit.MaxPlayers", 1);
        server.join("X", a);
        Player p = join("P", false), q = join("Q", false), r = join("R", false);
        main.MatchMaker.AddMatcher(p, "arena");
        main.MatchMaker.AddMatcher(q, "pit");
        // Setup builds MatchMaker only when the field is null, so P's and Q's entries survive this
        // reload.
        server.dispatchCommand(join("Op", true), "/sa mo au true"); // a soft reload keeps the queue
        assertSame(world, p.getWorld());
        assertSame(world, q.getWorld());
        // R's entry moves P and R into the arena. Only after that does Q, queued behind them,
        // reach the pit.
        main.MatchMaker.AddMatcher(r, "arena");
        assertSame(a, p.getWorld());
        assertSame(a, r.getWorld());
        assertSame(pit, q.getWorld());
    }

    @Test
    void finishTellsWinnerWorldThenSendsItToLobby() {
        World a = arena(10), lobby = server.createWorld("lobby");
        main.getConfig().set("Lobby World", "lobby");
        Player w = server.join("W", a), l = server.join("L", a), o = join("O", false);
        // Only players in the winner's world hear about the result: L gets the loss line with W's
        // name, W gets tGameWon, and O elsewhere gets neither.
        server.getPluginManager().callEvent(new StompArenaFinishGameEvent(w));
        String lost = ChatColor.DARK_RED + "W" + main.tSomewon;
        assertTrue(told(l, lost));
        assertTrue(told(w, main.tGameWon));
        assertFalse(told(w, lost) || told(o, lost));
        // The move to the lobby happens on tick 140, not 139. It covers only the arena's players.
        server.ticks(139);
        assertSame(a, l.getWorld());
        server.ticks(1);
        assertSame(lobby, w.getWorld());
        assertSame(lobby, l.getWorld());
        assertSame(world, o.getWorld());
    }
}
