/*
 * Runs a Bukkit plugin that registers two event listeners, seeds the config with cooldown, sound
 * and blacklist defaults, and then rebuilds the shared command blacklist from the saved file. The
 * /lpt command works on the item in the player's hand. Each subcommand checks a permission and
 * whether the item is already a Limited PowerTool, then passes the stack to a static
 * LimitedPowerTool helper and puts the returned stack back in the hand. Missing arguments are
 * handled by catching the array index error instead of checking lengths. Tab completion suggests
 * subcommands, set/add, sound names and click sides by prefix.
 */
package velvoTra.mc.plugins.limitedpt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class LimitedPTPlugin extends JavaPlugin
{
	/**
	 * Created once in the static initializer, so it exists before onEnable and is shared by every
	 * class that reads it.
	 */
	public static Random random;
	/**
	 * Keyed by the Player object and replaced with an empty map on every enable, so any entries
	 * from an earlier enable are dropped.
	 */
	public static HashMap<Player, Long> lastUsed;
	
	static
	{
		random = new Random();
	}
	
	@Override
	public void onEnable()
	{
		lastUsed = new HashMap<Player, Long>();
		
		PluginManager pm = this.getServer().getPluginManager();
		// Both listeners are singletons taken from INSTANCE, so the same objects are registered
		// and no per-plugin state is passed to them.
		pm.registerEvents(LPTClickHandler.INSTANCE, this);
		pm.registerEvents(LPTInventoryRearrangeHandler.INSTANCE, this);
		
		FileConfiguration config = this.getConfig();
		
		// addDefault only supplies a value when the key is missing, so settings already in the
		// file are left as they are.
		config.addDefault("cooldown.default", 20);
		config.addDefault("sound.use.success", Sound.ENDERDRAGON_HIT.name());
		config.addDefault("sound.use.fail", Sound.WITHER_HURT.name());
		config.addDefault("sound.use.cooldown", Sound.FIZZ.name());
		
		// Joins the built-in blacklist into one comma-separated string so it can be stored as a
		// single config value. For example, entries op and stop give "op,stop", in the set's
		// iteration order. The separator is added only once the string is non-empty, so there is
		// no leading comma.
		String blacklistString = "";
		for(String blacklistedCommand : LPTItem.blacklist)
		{
			if(!blacklistString.equals("")) blacklistString += ",";
			blacklistString += blacklistedCommand;
		}
		
		config.addDefault("item.blacklist", blacklistString);
		
		// copyDefaults makes saveConfig write any missing defaults into the file, and reloadConfig
		// then reads the file back from disk.
		this.getConfig().options().copyDefaults(true);
		this.saveConfig();
		this.reloadConfig();
		
		// reloadConfig replaces the configuration object, so the reference taken before the save
		// would be stale and must be fetched again.
		config = this.getConfig();
		
		// The set is rebuilt from the saved config, so the file wins over the built-in defaults
		// joined above. Entries are kept in lower case, as commands match in any case.
		LPTItem.blacklist = new HashSet<String>();
		// The value is cast straight to String and split on commas without trimming, so "op, stop"
		// keeps " stop" with its space. Splitting an empty value gives one empty token, which the
		// next line skips.
		for(String item : ((String) config.get("item.blacklist")).split(","))
		{
			if(!item.equals("")) LPTItem.blacklist.add(item.toLowerCase());
		}
	}
	
	@Override
	public void onDisable()
	{
		
	}
	
	/**
	 * Returns true when the command was handled, even if an error message was sent. Returns false
	 * on permission failures, a bad integer or missing arguments, so Bukkit also shows the
	 * command's registered usage.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
	{
		// Only players have a held item to edit; every other sender goes to the error at the end.
		if(sender instanceof Player)
		{
			Player executor = (Player) sender;
			
			// Indexing into args is never length-checked inside this block. Any missing argument
			// throws ArrayIndexOutOfBoundsException, which the catch below turns into either the
			// help list or an error. An exception of that type thrown inside a called helper lands
			// there too.
			try
			{
				if(!command.getName().equalsIgnoreCase("lpt")) return false;
				
				// With no arguments at all, reading args[0] throws at once, which is how the bare
				// /lpt command reaches the help list.
				if(args[0].equalsIgnoreCase("create"))
				{
					if(sender.hasPermission("lpt.create"))
					{
						// Create refuses items that are already LPTs, so an existing tool's data
						// is not overwritten.
						if(LimitedPowerTool.isLPT(executor.getItemInHand()))
						{
							if(executor.getItemInHand().getItemMeta().hasDisplayName()) sender.sendMessage(ChatColor.DARK_RED + "Error: [" + executor.getItemInHand().getItemMeta().getDisplayName() + ChatColor.DARK_RED + "] is already a Limited PowerTool. Try /lpt modify.");
							else sender.sendMessage(ChatColor.DARK_RED + "Error: That item is already a Limited PowerTool. Try /lpt modify.");
							
							return true;
						}
						
						try
						{
							// The parsed value is thrown away; the call only checks that args[1]
							// is an integer before the raw args array is handed to create.
							Integer.parseInt(args[1]);
						}
						catch(NumberFormatException ex)
						{
							sender.sendMessage(ChatColor.DARK_RED + "Error: Second argument must be an integer.");
							return false;
						}
						
						// Only the token at args[2], in lower case, is compared against the blacklist.
						if(LPTItem.blacklist.contains(args[2].toLowerCase()))
						{
							sender.sendMessage(ChatColor.DARK_RED + "Error: That command (" + args[2] + ") is not permitted.");
							return true;
						}
						
						// create receives the whole args array, so it reads the use count and
						// command text itself.
						executor.setItemInHand(LimitedPowerTool.create(executor.getItemInHand(), args));
						
						if(executor.getItemInHand().getItemMeta().hasDisplayName()) sender.sendMessage("[" + executor.getItemInHand().getItemMeta().getDisplayName() + ChatColor.WHITE + "] is now a Limited PowerTool.");
						else sender.sendMessage("That item is now a Limited PowerTool.");
						
						return true;
					}
					
					sender.sendMessage(ChatColor.DARK_RED + "Error: You don't have permission to create Limited PowerTools. (lpt.create)");
					return false;
				}
				if(args[0].equalsIgnoreCase("uses"))
				{
					if(sender.hasPermission("lpt.modify"))
					{
						if(!LimitedPowerTool.isLPT(executor.getItemInHand()))
						{
							if(executor.getItemInHand().hasItemMeta() && executor.getItemInHand().getItemMeta().hasDisplayName()) sender.sendMessage(ChatColor.DARK_RED + "Error: [" + executor.getItemInHand().getItemMeta().getDisplayName() + ChatColor.DARK_RED + "] must be a Limited PowerTool. Try /lpt create.");
							else sender.sendMessage(ChatColor.DARK_RED + "Error: That item must be a Limited PowerTool. Try /lpt create.");
							
							return true;
						}
						
						// Any word other than set or add is rejected. The boolean passed below is
						// true only for add, so, for example, /lpt uses add 3 calls uses(item,
						// "3", true).
						if(!args[1].equalsIgnoreCase("set") && !args[1].equalsIgnoreCase("add"))
						{
							sender.sendMessage(ChatColor.DARK_RED + "Error: Expected 'set' or 'add', found " + args[1]);
							return true;
						}
						
						// The count stays a string here; this method does not check that it is
						// numeric.
						executor.setItemInHand(LimitedPowerTool.uses(executor.getItemInHand(), args[2], args[1].equalsIgnoreCase("add")));
						
						if(executor.getItemInHand().getItemMeta().hasDisplayName()) sender.sendMessage("You set [" + executor.getItemInHand().getItemMeta().getDisplayName() + ChatColor.WHITE + "] to have " + args[2] + " uses.");
						else sender.sendMessage("You set that LPT to have " + args[2] + " uses.");
						
						return true;
					}
					else
					{
						sender.sendMessage(ChatColor.DARK_RED + "Error: You don't have permission to modify Limited PowerTools. (lpt.modify)");
						return false;
					}
				}
				if(args[0].equalsIgnoreCase("maxuses"))
				{
					if(sender.hasPermission("lpt.modify"))
					{
						if(!LimitedPowerTool.isLPT(executor.getItemInHand()))
						{
							if(executor.getItemInHand().hasItemMeta() && executor.getItemInHand().getItemMeta().hasDisplayName()) sender.sendMessage(ChatColor.DARK_RED + "Error: [" + executor.getItemInHand().getItemMeta().getDisplayName() + ChatColor.DARK_RED + "] must be a Limited PowerTool. Try /lpt create.");
							else sender.sendMessage(ChatColor.DARK_RED + "Error: That item must be a Limited PowerTool. Try /lpt create.");
							
							return true;
						}
						
						if(!args[1].equalsIgnoreCase("set") && !args[1].equalsIgnoreCase("add"))
						{
							sender.sendMessage(ChatColor.DARK_RED + "Error: Expected 'set' or 'add', found " + args[1]);
							return true;
						}
						
						executor.setItemInHand(LimitedPowerTool.maxUses(executor.getItemInHand(), args[2], args[1].equalsIgnoreCase("add")));
						
						if(executor.getItemInHand().getItemMeta().hasDisplayName()) sender.sendMessage("You set [" + executor.getItemInHand().getItemMeta().getDisplayName() + ChatColor.WHITE + "] to have " + args[2] + " maximum uses.");
						else sender.sendMessage("You set that LPT to have " + args[2] + " maximum uses.");
						
						return true;
					}
					else
					{
						sender.sendMessage(ChatColor.DARK_RED + "Error: You don't have permission to modify Limited PowerTools. (lpt.modify)");
						return false;
					}
				}
				if(args[0].equalsIgnoreCase("cooldown"))
				{
					if(sender.hasPermission("lpt.modify"))
					{
						if(!LimitedPowerTool.isLPT(executor.getItemInHand()))
						{
							if(executor.getItemInHand().hasItemMeta() && executor.getItemInHand().getItemMeta().hasDisplayName()) sender.sendMessage(ChatColor.DARK_RED + "Error: [" + executor.getItemInHand().getItemMeta().getDisplayName() + ChatColor.DARK_RED + "] must be a Limited PowerTool. Try /lpt create.");
							else sender.sendMessage(ChatColor.DARK_RED + "Error: That item must be a Limited PowerTool. Try /lpt create.");
							
							return true;
						}
						
						// The flag is always false, and unlike uses and maxuses there is no
						// set/add argument, so args[1] holds the tick count.
						executor.setItemInHand(LimitedPowerTool.cooldown(executor.getItemInHand(), args[1], false));
						
						if(executor.getItemInHand().getItemMeta().hasDisplayName()) sender.sendMessage("You set the cooldown timer for [" + executor.getItemInHand().getItemMeta().getDisplayName() + ChatColor.WHITE + "] to " + args[1] + " ticks.");
						else sender.sendMessage("You set the cooldown timer for that LPT to " + args[1] + " ticks.");
						
						return true;
					}
					else
					{
						sender.sendMessage(ChatColor.DARK_RED + "Error: You don't have permission to modify Limited PowerTools. (lpt.modify)");
						return false;
					}
				}
				if(args[0].equalsIgnoreCase("rename"))
				{
					if(sender.hasPermission("lpt.modify"))
					{
						if(!LimitedPowerTool.isLPT(executor.getItemInHand()))
						{
							if(executor.getItemInHand().hasItemMeta() && executor.getItemInHand().getItemMeta().hasDisplayName()) sender.sendMessage(ChatColor.DARK_RED + "Error: [" + executor.getItemInHand().getItemMeta().getDisplayName() + ChatColor.DARK_RED + "] must be a Limited PowerTool. Try /lpt create.");
							else sender.sendMessage(ChatColor.DARK_RED + "Error: That item must be a Limited PowerTool. Try /lpt create.");
							
							return true;
						}
						
						// rename is given all arguments, including the subcommand word at args[0].
						executor.setItemInHand(LimitedPowerTool.rename(executor.getItemInHand(), args));
						
						if(executor.getItemInHand().getItemMeta().hasDisplayName())sender.sendMessage("Renamed [" + executor.getItemInHand().getItemMeta().getDisplayName() + ChatColor.WHITE + "]");
						else sender.sendMessage("LPT renamed.");
						
						return true;
					}
					else
					{
						sender.sendMessage(ChatColor.DARK_RED + "Error: You don't have permission to modify Limited PowerTools. (lpt.modify)");
						return false;
					}
				}
				if(args[0].equalsIgnoreCase("command"))
				{
					if(sender.hasPermission("lpt.modify"))
					{
						if(!LimitedPowerTool.isLPT(executor.getItemInHand()))
						{
							if(executor.getItemInHand().hasItemMeta() && executor.getItemInHand().getItemMeta().hasDisplayName()) sender.sendMessage(ChatColor.DARK_RED + "Error: [" + executor.getItemInHand().getItemMeta().getDisplayName() + ChatColor.DARK_RED + "] must be a Limited PowerTool. Try /lpt create.");
							else sender.sendMessage(ChatColor.DARK_RED + "Error: That item must be a Limited PowerTool. Try /lpt create.");
							
							return true;
						}
						
						if(!args[1].equalsIgnoreCase("set") && !args[1].equalsIgnoreCase("add"))
						{
							sender.sendMessage(ChatColor.DARK_RED + "Error: Expected 'set' or 'add', found " + args[1]);
							return true;
						}
						
						// Starts as CLICK_EITHER, so any args[2] other than left, right or both
						// leaves the binding on both clicks. For example, /lpt command set heal
						// binds to either click.
						LPTItem.ActionType actionType = LPTItem.ActionType.CLICK_EITHER;
						if(args[2].equalsIgnoreCase("left")) actionType = LPTItem.ActionType.CLICK_LEFT;
						if(args[2].equalsIgnoreCase("right")) actionType = LPTItem.ActionType.CLICK_RIGHT;
						if(args[2].equalsIgnoreCase("both")) actionType = LPTItem.ActionType.CLICK_EITHER;
						
						// The whole args array is passed along with the chosen side and the add
						// flag.
						executor.setItemInHand(LimitedPowerTool.command(executor.getItemInHand(), args, args[1].equalsIgnoreCase("add"), actionType));
						
						if(executor.getItemInHand().getItemMeta().hasDisplayName()) sender.sendMessage("You added a command to [" + executor.getItemInHand().getItemMeta().getDisplayName() + ChatColor.WHITE + "]");
						else sender.sendMessage("You added a command to that LPT.");
						
						return true;
					}
					else
					{
						sender.sendMessage(ChatColor.DARK_RED + "Error: You don't have permission to modify Limited PowerTools. (lpt.modify)");
						return false;
					}
				}
				if(args[0].equalsIgnoreCase("sound"))
				{
					if(sender.hasPermission("lpt.modify"))
					{
						if(!LimitedPowerTool.isLPT(executor.getItemInHand()))
						{
							if(executor.getItemInHand().hasItemMeta() && executor.getItemInHand().getItemMeta().hasDisplayName()) sender.sendMessage(ChatColor.DARK_RED + "Error: [" + executor.getItemInHand().getItemMeta().getDisplayName() + ChatColor.DARK_RED + "] must be a Limited PowerTool. Try /lpt create.");
							else sender.sendMessage(ChatColor.DARK_RED + "Error: That item must be a Limited PowerTool. Try /lpt create.");
							
							return true;
						}
						
						// The sound name is passed as typed; tab completion suggests the
						// upper-case enum names.
						executor.setItemInHand(LimitedPowerTool.sound(executor.getItemInHand(), args[1]));
						
						if(executor.getItemInHand().getItemMeta().hasDisplayName()) sender.sendMessage("You set the sound of [" + executor.getItemInHand().getItemMeta().getDisplayName() + ChatColor.WHITE + "]");
						else sender.sendMessage("You set the sound of that LPT.");
						
						return true;
					}
					else
					{
						sender.sendMessage(ChatColor.DARK_RED + "Error: You don't have permission to modify Limited PowerTools. (lpt.modify)");
						return false;
					}
				}
				if(args[0].equalsIgnoreCase("recharge"))
				{
					if(sender.hasPermission("lpt.recharge"))
					{
						if(!LimitedPowerTool.isLPT(executor.getItemInHand()))
						{
							if(executor.getItemInHand().hasItemMeta() && executor.getItemInHand().getItemMeta().hasDisplayName()) sender.sendMessage(ChatColor.DARK_RED + "Error: [" + executor.getItemInHand().getItemMeta().getDisplayName() + ChatColor.DARK_RED + "] must be a Limited PowerTool. Try /lpt create.");
							else sender.sendMessage(ChatColor.DARK_RED + "Error: That item must be a Limited PowerTool. Try /lpt create.");
							
							return true;
						}
						
						// Recharge works on LPTItem directly instead of through a LimitedPowerTool
						// helper. It copies maxCastCharges into castCharges and calls rebuild()
						// before the parent stack is put back in the hand.
						LPTItem item = new LPTItem(executor.getItemInHand());
						
						item.castCharges = item.maxCastCharges;
						item.rebuild();
						
						executor.setItemInHand(item.parent);
						
						if(executor.getItemInHand().getItemMeta().hasDisplayName()) sender.sendMessage("[" + executor.getItemInHand().getItemMeta().getDisplayName() + ChatColor.WHITE + "] has been recharged.");
						else sender.sendMessage("That item has been recharged.");
						
						return true;
					}
					
					sender.sendMessage(ChatColor.DARK_RED + "Error: You don't have permission to recharge Limited PowerTools. (lpt.recharge)");
					return false;
				}
				// Every branch above ends in a return, so this else is reached only when args[0]
				// matches no subcommand.
				if(args[0].equalsIgnoreCase("remove"))
				{
					if(sender.hasPermission("lpt.remove"))
					{
						if(!LimitedPowerTool.isLPT(executor.getItemInHand()))
						{
							if(executor.getItemInHand().hasItemMeta() && executor.getItemInHand().getItemMeta().hasDisplayName()) sender.sendMessage(ChatColor.DARK_RED + "Error: [" + executor.getItemInHand().getItemMeta().getDisplayName() + ChatColor.DARK_RED + "] must be a Limited PowerTool. Try /lpt create.");
							else sender.sendMessage(ChatColor.DARK_RED + "Error: That item must be a Limited PowerTool. Try /lpt create.");
							
							return true;
						}
						
						executor.setItemInHand(LimitedPowerTool.remove(executor.getItemInHand()));
						
						if(executor.getItemInHand().getItemMeta().hasDisplayName()) sender.sendMessage("[" + executor.getItemInHand().getItemMeta().getDisplayName() + ChatColor.WHITE + "] is no longer an LPT.");
						else sender.sendMessage("That item is no longer an LPT.");
						
						return true;
					}
					
					sender.sendMessage(ChatColor.DARK_RED + "Error: You don't have permission to remove Limited PowerTools. (lpt.remove)");
					return false;
				}
				else
				{
					sender.sendMessage(ChatColor.DARK_RED + "Command not found. See /lpt for a list of all available commands.");
					return true;
				}
			}
			catch(ArrayIndexOutOfBoundsException ex)
			{
				// At least one argument means a subcommand was typed with too few arguments; for
				// example, /lpt uses set fails when args[2] is read. No arguments means the bare
				// command, which prints the help list and returns true.
				if(args.length >= 1)
				{
					sender.sendMessage(ChatColor.DARK_RED + "Error: Insufficient arguments.");
					return false;
				}
				else
				{
					sender.sendMessage("/lpt create <uses> <command> - Creates a new powertool.");
					
					sender.sendMessage("/lpt uses <set:add> <uses> - Sets the number of uses for the held powertool.");
					sender.sendMessage("/lpt maxuses <set:add> <uses> - Sets the maximum number of uses for the held powertool.");
					sender.sendMessage("/lpt cooldown <cooldown> - Sets the cooldown timer in ticks, not seconds, for the held powertool. (1 second = 20 ticks)");
					sender.sendMessage("/lpt command <set:add> [left:right:both] <command> - Sets the command for the held powertool. Optionally, sets which click type to bind to. Defaults to both.");
					sender.sendMessage("/lpt rename <name> - Renames the held powertool.");
					sender.sendMessage("/lpt sound <sound> - Sets the sound played when a this powertool is used.");
					
					sender.sendMessage("/lpt recharge - Recharges the held powertool.");
					sender.sendMessage("/lpt remove - Converts the held powertool back to a normal item.");
					
					return true;
				}
			}
		}
		
		// Reached only by senders that are not players, because every player path returns inside
		// the block above.
		sender.sendMessage(ChatColor.DARK_RED + "Error: This command must be excuted as a player.");
		return false;
	}
	
	/**
	 * Subcommand, set/add and side matching uses a case-sensitive startsWith against lower-case
	 * words, so "cr" suggests create but "CR" suggests nothing. An empty argument is a prefix of
	 * every word and suggests them all.
	 */
	@Override
	public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args)
	{
		List<String> completions = new ArrayList<String>();
		
		if(args.length == 1)
		{
			if("create".startsWith(args[0])) completions.add("create");
			if("uses".startsWith(args[0])) completions.add("uses");
			if("maxuses".startsWith(args[0])) completions.add("maxuses");
			if("cooldown".startsWith(args[0])) completions.add("cooldown");
			if("rename".startsWith(args[0])) completions.add("rename");
			if("command".startsWith(args[0])) completions.add("command");
			if("sound".startsWith(args[0])) completions.add("sound");
			if("recharge".startsWith(args[0])) completions.add("recharge");
			if("remove".startsWith(args[0])) completions.add("remove");
		}
		else if(args.length == 2)
		{
			// Only these three subcommands take set or add as their second argument.
			if(args[0].equalsIgnoreCase("uses") || args[0].equalsIgnoreCase("maxuses") || args[0].equalsIgnoreCase("command"))
			{
				if("add".startsWith(args[1])) completions.add("add");
				if("set".startsWith(args[1])) completions.add("set");
			}
			// The typed text is upper-cased before matching enum names, so "ender" matches names
			// that begin with ENDER.
			if(args[0].equalsIgnoreCase("sound"))
			{
				for(Sound sound : Sound.values())
				{
					if(sound.toString().startsWith(args[1].toUpperCase()))
					{
						completions.add(sound.toString());
					}
				}
				
				// This returns the same list the shared return at the end would give.
				return completions;
			}
		}
		else if(args.length == 3)
		{
			// The side words are offered only in third position, matching where the command
			// handler reads them.
			if(args[0].equalsIgnoreCase("command"))
			{
				if("left".startsWith(args[2])) completions.add("left");
				if("right".startsWith(args[2])) completions.add("right");
				if("both".startsWith(args[2])) completions.add("both");
			}
		}
		else
		{
			// Four or more arguments are passed to the default completion of the superclass
			// instead of this list.
			return super.onTabComplete(sender, command, alias, args);
		}
		
		return completions;
	}
}
