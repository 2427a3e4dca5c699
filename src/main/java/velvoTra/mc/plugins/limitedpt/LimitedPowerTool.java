/*
 * Static helpers that turn a held item into a limited power tool and edit its settings. Most
 * editors wrap the stack in LPTItem, call populate to read its current fields, change one field,
 * call rebuild, and return the wrapper's parent stack. create writes the marker and default lore
 * lines itself, and remove replaces the lore with flavour text. isLPT recognises a tool only by
 * the marker line that create puts first in the lore.
 */
package velvoTra.mc.plugins.limitedpt;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import velvoTra.mc.plugins.limitedpt.LPTItem.ActionType;

public class LimitedPowerTool implements Listener {
	
	/**
	 * A missing meta or lore list anywhere in the chain throws NullPointerException, which is
	 * caught and read as "not a tool".
	 */
	public static boolean isLPT(ItemStack itemStack) {
		try {
			return itemStack.getItemMeta().getLore().get(0).equals(ChatColor.DARK_PURPLE + "Limited PowerTool:");
		} catch (NullPointerException e) {
			return false;
		}
	}
	
	public static ItemStack rename(ItemStack itemCurrentlyInHand, String[] name) {
		LPTItem lpt = new LPTItem(itemCurrentlyInHand);
		lpt.populate();
		
		String realname = "";
		// Index 0 is skipped. Each later word has & turned into § and gets a trailing space, so
		// {"x","&aBig","Axe"} gives "§aBig Axe ".
		for(int i = 1; i < name.length; i++) {
			realname += name[i].replace("&", "§") + " ";
		}
		lpt.realname = realname;
		
		lpt.rebuild();
		return lpt.parent;
	}

	public static ItemStack uses(ItemStack itemCurrentlyInHand, String uses, boolean add) {
		LPTItem lpt = new LPTItem(itemCurrentlyInHand);
		lpt.populate();
		
		// With add false the count is zeroed first, so the parsed value replaces it instead of
		// adding to it. A non-numeric string makes parseInt throw.
		if(!add) {
			lpt.castCharges = 0;
		}
		
		lpt.castCharges += Integer.parseInt(uses);
		
		lpt.rebuild();
		return lpt.parent;
	}

	public static ItemStack maxUses(ItemStack itemCurrentlyInHand, String uses, boolean add) {
		LPTItem lpt = new LPTItem(itemCurrentlyInHand);
		lpt.populate();
		
		if(!add) {
			lpt.maxCastCharges = 0;
		}
		
		lpt.maxCastCharges += Integer.parseInt(uses);
		
		lpt.rebuild();
		return lpt.parent;
	}
	

	public static ItemStack cooldown(ItemStack itemCurrentlyInHand, String cooldown, boolean inSeconds) {
		LPTItem lpt = new LPTItem(itemCurrentlyInHand);
		lpt.populate();
		
		// With inSeconds the value is multiplied by 20, so "1.5" is stored as 30.0. Otherwise it
		// is stored unchanged.
		lpt.cooldown = Float.parseFloat(cooldown) * (inSeconds?20:1);
		
		lpt.rebuild();
		return lpt.parent;
	}

	public static ItemStack command(ItemStack itemCurrentlyInHand, String[] args, boolean add, ActionType trigger) {
		LPTItem lpt = new LPTItem(itemCurrentlyInHand);
		lpt.populate();
		
		// args needs at least three entries. If args[2] is a trigger word, the command text starts
		// at index 3, otherwise at 2. The trigger itself comes from the separate parameter.
		boolean specifiedTrigger = (args[2].equalsIgnoreCase("left") || args[2].equalsIgnoreCase("right") || args[2].equalsIgnoreCase("both"));
		
		String command = "";
		for(int i = specifiedTrigger?3:2; i < args.length; i++) {
			command += args[i] + " ";
		}
		
		/* Add command to list */
		if(trigger.name().equalsIgnoreCase(ActionType.CLICK_LEFT.name())) {
			if(!add) lpt.commandsLeft.clear();
			lpt.commandsLeft.add(command);
			System.out.println("Left!");
		}
		if(trigger.name().equalsIgnoreCase(ActionType.CLICK_RIGHT.name())) {
			if(!add) lpt.commandsRight.clear();
			lpt.commandsRight.add(command);
			System.out.println("Right!");
		}
		if(trigger.name().equalsIgnoreCase(ActionType.CLICK_EITHER.name())) {
			if(!add) lpt.commandsBoth.clear();
			lpt.commandsBoth.add(command);
			System.out.println("Either!");
		}
		
		lpt.rebuild();
		return lpt.parent;
	}

	public static ItemStack sound(ItemStack itemCurrentlyInHand, String sound) {
		LPTItem lpt = new LPTItem(itemCurrentlyInHand);
		lpt.populate();
		
		// valueOf needs an exact Sound constant name and throws IllegalArgumentException for any
		// other.
		lpt.sound = Sound.valueOf(sound);
		
		lpt.rebuild();
		return lpt.parent;
	}

	public static ItemStack create(ItemStack itemCurrentlyInHand, String[] args) {
		ItemStack itemInHand = new ItemStack(itemCurrentlyInHand);
		
		ItemMeta itemMeta = itemCurrentlyInHand.getItemMeta();
		
		List<String> lore = new ArrayList<String>();
		lore.add(ChatColor.DARK_PURPLE + "Limited PowerTool:");
		// args[1] fills both the current and the maximum charges, so "5" shows "5/5 cast charges".
		lore.add(ChatColor.AQUA + "" + ChatColor.BOLD + args[1] + ChatColor.DARK_AQUA + "/" + ChatColor.AQUA + ChatColor.BOLD + args[1] + ChatColor.DARK_AQUA + " cast charges");
		// The configured default is read in ticks and divided by 20f, so 40 shows "2.0s".
		lore.add(ChatColor.DARK_AQUA + "Cooldown: " + ChatColor.AQUA + "" + ChatColor.BOLD + LimitedPTPlugin.getPlugin(LimitedPTPlugin.class).getConfig().getInt("cooldown.default")/20f + "s");
		
		String command = "";
		for(int i = 2; i < args.length; i++) {
			command += args[i] + " ";
		}
		
		lore.add(ChatColor.DARK_RED + "B: Runs /" + command);
		
		itemMeta.setLore(lore);
		itemInHand.setItemMeta(itemMeta);
		
		//Correct formatting
		LPTItem lpt = new LPTItem(itemInHand);
		lpt.rebuild();
		
		return itemInHand;
	}

	public static ItemStack remove(ItemStack itemCurrentlyInHand) {
		ItemStack itemInHand = new ItemStack(itemCurrentlyInHand);
		
		ItemMeta im = itemCurrentlyInHand.getItemMeta();
		
		List<String> lore = new ArrayList<String>();
		lore.add(ChatColor.DARK_PURPLE + "Once a powerful spell token, its");
		lore.add(ChatColor.DARK_PURPLE + "magical capability was drained by");
		lore.add(ChatColor.DARK_PURPLE + "a dangerous, unstoppable guardian...");
		
		im.setLore(lore);
		
		// Keeps only the text after the first "]", white, space separator, so "[LPT]§f Axe"
		// becomes "Axe".
		if(itemInHand.getItemMeta().getDisplayName().contains("]" + ChatColor.WHITE + " ")) {
			im.setDisplayName(itemInHand.getItemMeta().getDisplayName().split("]" + ChatColor.WHITE + " ")[1]);
		}
		
		itemInHand.setItemMeta(im);
		return itemInHand;
	}

}
