/*
 * Sends a BungeeCord "Forward" plugin message announcing this server's name, maximum players,
 * current player count and battle type. The target is a named server or all servers. The message
 * travels over an online player's connection.
 */
package dev.bukkit.moddingear;

import com.google.common.collect.Iterables;
import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class BungeeUtils
{

	Plugin plugin;
	Main main;

	public BungeeUtils(Main plugin)
	{
		this.plugin = plugin; this.main = plugin;
	}

	public void RegisterServer(String to){
		if (main.ServerName == "null")
            return;

		ByteArrayDataOutput out = ByteStreams.newDataOutput();
		String Channel = "RegisterServer";
		
		World mainworld = Bukkit.getWorlds().get(0);
		int Players = (int) main.WorldUtils_2.getInfo(WorldUtils.LongInfo.Players, mainworld.getName());
		
		// Both "ALL" and "DISCONNECTION" use the RegisterServerA channel. DISCONNECTION forwards
		// to ALL and reports one fewer player, so 5 becomes 4.
		switch (to) {
		case "ALL":
			Channel = "RegisterServerA";
			break;
		case "DISCONNECTION":
			Channel = "RegisterServerA";
			to = "ALL";
			Players--;break;
		}
		
		// In the Forward layout, the target and the channel come first, then a short length
		// followed by that many payload bytes.
		out.writeUTF("Forward");
		out.writeUTF(to);
		out.writeUTF(Channel);

		ByteArrayOutputStream msgbytes = new ByteArrayOutputStream();
        DataOutputStream msgout = new DataOutputStream(msgbytes);
        try {
			msgout.writeUTF(main.ServerName);
			msgout.writeInt((int) main.WorldUtils_2.getInfo(WorldUtils.LongInfo.MaxPlayers, mainworld));
			msgout.writeInt(Players);
			msgout.writeUTF(main.WorldUtils_2.getInfo(WorldUtils.StringInfo.BattleType, mainworld));
		} catch (IOException e) {
			e.printStackTrace();
		}

        out.writeShort(msgbytes.toByteArray().length);
        out.write(msgbytes.toByteArray());
        
        // Plugin messages need a player connection to carry them, so the first online player
        // serves as the carrier.
        Player playerdummy = Iterables.getFirst(Bukkit.getOnlinePlayers(), null);
        playerdummy.sendPluginMessage(plugin, "BungeeCord", out.toByteArray());
	}

}
