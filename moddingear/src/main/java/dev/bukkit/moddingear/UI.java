/*
 * Builds the plugin's chat menus from JsonBuilder segments and sends them to a player, with
 * clickable entries that run or suggest "/sa" subcommands. Each menu line is collected in one
 * builder, sent with sendJson, and then the variable is pointed at a fresh builder so the next
 * line starts empty. Labels come from translated string fields on Main. Current settings are read
 * from the plugin config, from Main flags, or per world through main.WorldUtils, so each button
 * can offer the opposite of the present state. The three menus link to one another through the
 * commands they attach.
 */
package dev.bukkit.moddingear;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

import dev.bukkit.moddingear.JsonBuilder.ClickAction;
import dev.bukkit.moddingear.JsonBuilder.HoverAction;
import dev.bukkit.moddingear.WorldUtils.BooleanInfo;
import dev.bukkit.moddingear.WorldUtils.DoubleInfo;
import dev.bukkit.moddingear.WorldUtils.LongInfo;
import dev.bukkit.moddingear.WorldUtils.MatInfo;
import dev.bukkit.moddingear.WorldUtils.StringInfo;

public class UI {

	/**
	 * Both fields hold the same Main instance: plugin is used for the config file, main for
	 * translated labels, flags and WorldUtils.
	 */
	Plugin plugin; Main main;
	/**
	 * A run of spaces appended between sections as a spacer segment.
	 */
	String emptyline = "                                                                                ";

	/**
	 * Takes a Main and stores it in both fields, so no cast is needed later to reach Main members.
	 */
	public UI(Main plugin) {
		this.plugin = plugin;
		main = plugin;
	}
	
	/**
	 * Sends the main menu; every player sees the header and footer, but the editing entries
	 * between them are built only for operators.
	 */
	public void ShowMenu(Player player) {
		JsonBuilder tosend = new JsonBuilder();
		tosend.withText("================ StompArena - Main Menu ================").withColor( ChatColor.GOLD );
		if (player.isOp()) {
			tosend.withText("                                Editing mode                                ").withColor(ChatColor.RED);
			tosend.withText(emptyline);
			// The header is sent on its own here, so for operators the header and the editing
			// block arrive as separate messages.
			tosend.sendJson(player);
			tosend = new JsonBuilder();
			// Whether the player's current world is an arena decides whether the toggle offers
			// removal plus the world options link, or addition; both variants run the same "/sa
			// switchworld" command.
			if (main.WorldUtils.getInfo(BooleanInfo.TrueWorld, player.getWorld())) {
				tosend.withText( "   " + main.tRemoveArena + "   " ).withClickEvent(ClickAction.RUN_COMMAND, "/sa switchworld" ).withColor(ChatColor.AQUA);
				tosend.sendJson(player);
				tosend = new JsonBuilder();
				tosend.withText( "   " + main.tMoreOptions ).withColor(ChatColor.BLUE).withClickEvent(ClickAction.RUN_COMMAND, "/sa MoreWorldOptions");
				tosend.sendJson(player);
				tosend = new JsonBuilder();
			} else {
				// In this branch the add entry stays in the builder and is sent together with the
				// spacer appended next.
				tosend.withText( "   " + main.tAddArena + "   " ).withClickEvent(ClickAction.RUN_COMMAND, "/sa switchworld" ).withColor(ChatColor.AQUA);
			}
			tosend.withText(emptyline);
			tosend.sendJson(player);
			tosend = new JsonBuilder();
			// getTargetBlock with a null set and range 10 returns the first non-air block within
			// ten blocks of the player's line of sight, so a sign farther away counts as no sign.
			if (player.getTargetBlock(null, 10).getType() != Material.SIGN_POST && player.getTargetBlock(null, 10).getType() != Material.WALL_SIGN) {
				tosend.withText( "   " + main.tNotSign + "   ").withClickEvent(ClickAction.RUN_COMMAND, "/sa switchsign" ).withColor(ChatColor.GRAY).withColor(ChatColor.ITALIC);
			} else {
				// The cast cannot fail here because the type check above admitted only the two
				// sign materials.
				Sign sign = (Sign) player.getTargetBlock(null, 10).getState();
				// The label depends on whether this sign is already registered, but both labels
				// run "/sa switchsign", so the command itself toggles.
				if (main.WorldUtils.ConfigSigns().contains(sign)) {
					tosend.withText( "   " + main.tRemoveSign + "   " ).withClickEvent(ClickAction.RUN_COMMAND, "/sa switchsign" ).withColor(ChatColor.AQUA);
				} else {
					tosend.withText( "   " + main.tAddSign + "   " ).withClickEvent(ClickAction.RUN_COMMAND, "/sa switchsign" ).withColor(ChatColor.AQUA);
				}
			}
			tosend.sendJson(player);
			tosend = new JsonBuilder();
			tosend.withText(emptyline);
			// Operators always get the general options link, whether or not they are in an arena
			// world.
			tosend.withText( "   " + main.tMoreOptions ).withColor(ChatColor.AQUA).withClickEvent(ClickAction.RUN_COMMAND, "/sa MoreOptions");
			tosend.sendJson(player);
			tosend = new JsonBuilder();
		}
		// Shared footer, reached by operators and non-operators alike.
		tosend.withText(emptyline);
		tosend.withText(" ==================================================== ").withColor( ChatColor.GOLD );
		tosend.sendJson(player);
	}
	
	/**
	 * Sends the global options menu; every entry's command starts with the "/SA MO " prefix held
	 * in totype.
	 */
	public void ShowMoreOptions(Player player) {
		String totype = "/SA MO ";
		JsonBuilder tosend = new JsonBuilder();
		tosend.withText("============ StompArena - More Options Menu ============").withColor( ChatColor.GOLD );
		tosend.withText(emptyline);
		tosend.sendJson(player);
		tosend = new JsonBuilder();
		
		//Language
		tosend.withText( main.tChangeLanguage ).withClickEvent(ClickAction.SUGGEST_COMMAND, totype+"CL ").withColor(ChatColor.AQUA);
		tosend.sendJson(player);
		tosend = new JsonBuilder();
		
		//AutoUpdate
		if (plugin.getConfig().getBoolean("AutoUpdater")) {
			tosend.withText( main.tAUDisactivate ).withClickEvent(ClickAction.RUN_COMMAND, totype+"AU false" ).withColor(ChatColor.AQUA);
		} else {
			tosend.withText( main.tAUActivate ).withClickEvent(ClickAction.RUN_COMMAND, totype+"AU true" ).withColor(ChatColor.AQUA);
		}
		tosend.sendJson(player);
		tosend = new JsonBuilder();
		
		//WorldRestriction
		if (main.ActivateWorldRestriction) {
			tosend.withText( main.tWRDisactivate ).withClickEvent(ClickAction.RUN_COMMAND, totype+"WR false" ).withColor(ChatColor.AQUA);
		} else {
			tosend.withText( main.tWRActivate ).withClickEvent(ClickAction.RUN_COMMAND, totype+"WR true" ).withColor(ChatColor.AQUA);
		}
		tosend.sendJson(player);
		tosend = new JsonBuilder();
		
		//Bungeecord
		if (main.Bungee) {
			tosend.withText( main.tBungeeDisactivate ).withClickEvent(ClickAction.RUN_COMMAND, totype+"BG false" ).withColor(ChatColor.AQUA);
		} else {
			tosend.withText( main.tBungeeActivate ).withClickEvent(ClickAction.RUN_COMMAND, totype+"BG true" ).withColor(ChatColor.AQUA);
		}
		tosend.sendJson(player);
		tosend = new JsonBuilder();
		
		
		//Main Menu
		tosend.withText(emptyline);
		tosend.withText("   ");
		// Runs the bare "/SA" command to return to the main menu.
		tosend.withText( main.tMainMenu ).withClickEvent(ClickAction.RUN_COMMAND, "/SA").withColor(ChatColor.AQUA);
		tosend.sendJson(player);
		tosend = new JsonBuilder();
		tosend.withText(" ==================================================== ").withColor( ChatColor.GOLD );
		tosend.sendJson(player);
	}
	
	/**
	 * Sends the per-world options for the world the player is standing in; values shown and
	 * toggled are all looked up against player.getWorld().
	 */
	public void ShowMoreWorldOptions(Player player) {
		String totype = "/sa mw ";
		JsonBuilder tosend = new JsonBuilder();
		tosend.withText("=========== StompArena -- More World Options ===========").withColor( ChatColor.GOLD );
		tosend.withText(emptyline);
		tosend.sendJson(player);
		tosend = new JsonBuilder();
		tosend.withText("   ").withColor( ChatColor.AQUA );
		
		tosend.withText( main.tTheme + " : " ).withColor(ChatColor.BLUE);
		// Each theme name runs its command immediately, for example "/sa mw Theme Mesa".
		tosend.withText( "Glass Arena" ).withClickEvent(ClickAction.RUN_COMMAND, totype+"Theme Glass").withColor(ChatColor.AQUA);
		tosend.withText( " - " );
		tosend.withText( "Mesa Arena" ).withClickEvent(ClickAction.RUN_COMMAND, totype+"Theme Mesa").withColor(ChatColor.AQUA);
		tosend.withText( " - " );
		tosend.withText( "Wool Arena" ).withClickEvent(ClickAction.RUN_COMMAND, totype+"Theme Wool").withColor(ChatColor.AQUA);
		tosend.sendJson(player);
		tosend = new JsonBuilder();
		
		// The current value is shown in the label, while the click only suggests "/sa mw MP " so
		// the player enters the new number.
		tosend.withText( "   Max players : " + main.WorldUtils.getInfo(LongInfo.MaxPlayers, player.getWorld()) ).withClickEvent(ClickAction.SUGGEST_COMMAND, totype+"MP ").withColor(ChatColor.AQUA);
		tosend.withText( " - " );
		tosend.withText( "BattleType : " + main.WorldUtils.getInfo(StringInfo.BattleType, player.getWorld()) ).withClickEvent(ClickAction.SUGGEST_COMMAND, totype+"BT ").withHoverEvent(HoverAction.SHOW_TEXT, main.tBattleTypeInfo).withColor(ChatColor.AQUA);
		tosend.sendJson(player);
		tosend = new JsonBuilder();
		
		tosend.withText("   ").withColor( ChatColor.AQUA );
		// Each block entry shows its description and current material only in the hover text;
		// clicking suggests "/sa mw Block <name> " for the player to complete with a material.
		tosend.withText(main.tPurger)
			.withClickEvent(ClickAction.SUGGEST_COMMAND, totype+"Block Purger ")
			.withHoverEvent(HoverAction.SHOW_TEXT, main.tPurgerInfo + " - " + main.tActual + " : " + main.WorldUtils.getInfo(MatInfo.Purger, player.getWorld()))
			.withColor(ChatColor.AQUA);
		tosend.withText( " - " );
		tosend.withText(main.tColored)
			.withClickEvent(ClickAction.SUGGEST_COMMAND, totype+"Block Colored ")
			.withHoverEvent(HoverAction.SHOW_TEXT, main.tColoredInfo + " - " + main.tActual + " : " + main.WorldUtils.getInfo(MatInfo.Colored, player.getWorld()))

			.withColor(ChatColor.AQUA);
		tosend.withText( " - " );
		tosend.withText(main.tKiller)
			.withClickEvent(ClickAction.SUGGEST_COMMAND, totype+"Block Killer ")
			.withHoverEvent(HoverAction.SHOW_TEXT, main.tKillerInfo + " - " + main.tActual + " : " + main.WorldUtils.getInfo(MatInfo.Killer, player.getWorld()))
			.withColor(ChatColor.AQUA);
		tosend.withText( " - " );
		tosend.withText(main.tLandMine)
			.withClickEvent(ClickAction.SUGGEST_COMMAND, totype+"Block LandMine ")
			.withHoverEvent(HoverAction.SHOW_TEXT, main.tLandMineInfo + " - " + main.tActual + " : " + main.WorldUtils.getInfo(MatInfo.LandMine, player.getWorld()))
			.withColor(ChatColor.AQUA);
		tosend.sendJson(player);
		tosend = new JsonBuilder();
		
		tosend.withText( emptyline );
		// This entry writes the "/SA MW" prefix out directly rather than using totype.
		tosend.withText( "   Explosion Multiplier : " + main.WorldUtils.getInfo(DoubleInfo.ExplosionMultiplier, player.getWorld()) ).withClickEvent(ClickAction.SUGGEST_COMMAND, "/SA MW EM ").withColor(ChatColor.AQUA);
		tosend.sendJson(player);
		tosend = new JsonBuilder();
		
		// The click command carries the negated current value, so if Planear is true the button
		// runs "/SA MW PR false" and flips it.
		tosend.withText("   " + main.tPlanearReload + " : " + main.WorldUtils.getInfo(BooleanInfo.Planear, player.getWorld()))
			.withClickEvent(ClickAction.RUN_COMMAND, "/SA MW PR " + (!main.WorldUtils.getInfo(BooleanInfo.Planear, player.getWorld())))
			.withColor(ChatColor.AQUA);
		
		tosend.sendJson(player);
		tosend = new JsonBuilder();
		
		// Same toggle pattern as above, for the WorldReload setting, through "/SA MW WR".
		tosend.withText("   " + main.tReloadAnimation + " : " + main.WorldUtils.getInfo(BooleanInfo.WorldReload, player.getWorld()))
			.withClickEvent(ClickAction.RUN_COMMAND, "/SA MW WR " + (!main.WorldUtils.getInfo(BooleanInfo.WorldReload, player.getWorld())))
			.withColor(ChatColor.AQUA);
		
		tosend.sendJson(player);
		tosend = new JsonBuilder();
		
		// Same toggle pattern, for ReloadNormalization, through "/SA MW RN".
		tosend.withText("   " + main.tDistanceNormalization + " : " + main.WorldUtils.getInfo(BooleanInfo.ReloadNormalization, player.getWorld()))
			.withClickEvent(ClickAction.RUN_COMMAND, "/SA MW RN " + (!main.WorldUtils.getInfo(BooleanInfo.ReloadNormalization, player.getWorld())))
			.withColor(ChatColor.AQUA);
		
		tosend.sendJson(player);
		tosend = new JsonBuilder();
		
		tosend.sendJson(player);
		tosend = new JsonBuilder();
		
		
		// Closes with a spacer, the main menu link and the gold footer, sent as two messages like
		// the other menus.
		tosend.withText(emptyline);
		tosend.withText("   ");
		tosend.withText( main.tMainMenu ).withClickEvent(ClickAction.RUN_COMMAND, "/SA").withColor(ChatColor.AQUA);
		tosend.sendJson(player);
		tosend = new JsonBuilder();
		tosend.withText(" ==================================================== ").withColor( ChatColor.GOLD );
		tosend.sendJson(player);
	}
	
}
