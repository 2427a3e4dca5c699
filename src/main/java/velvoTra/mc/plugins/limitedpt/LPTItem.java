/*
 * Wraps an ItemStack whose lore encodes a Limited PowerTool. populate parses the charges,
 * cooldown, sound, left/right/both command lists and the leftover free lore out of the item's
 * meta. rebuild writes those fields back as name and lore in the layout populate expects. onUse
 * spends one charge and runs the commands matching the click.
 */
package velvoTra.mc.plugins.limitedpt;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class LPTItem {
	/**
	 * onUse may replace this with a new air stack, so callers must read the field again after use.
	 */
	public ItemStack parent;
	public int castCharges, maxCastCharges;
	public float cooldown;
	public List<String> commandsBoth, commandsLeft, commandsRight;
	public List<String> lore;
	public String realname;
	public Sound sound;
	
	public static enum ActionType{
		CLICK_LEFT, //Left click on an entity, block, or air
		CLICK_RIGHT, //Right click on an entity, block, or air
		CLICK_EITHER, //Either click on an entity, block, or air
		THROWN, //effect triggers when thrown
		HOTBAR, //Item in main hotbar
		HELD, //Item in any hand 
		WORN, //Item in any armor or extra slot
		DAMAGED //Item is damaged
	}
	public static Set<String> blacklist = new HashSet<String>(); //Commands which should be hidden from PowerTools display
	static {
		blacklist.add("op");
		blacklist.add("deop");
		blacklist.add("ban");
		blacklist.add("ban-ip");
		blacklist.add("pardon");
		blacklist.add("pardon-ip");
		blacklist.add("whitelist");
		blacklist.add("kick");
		blacklist.add("kill");
		blacklist.add("execute");
		blacklist.add("sudo");
		blacklist.add("stop");
		blacklist.add("save-all");
		blacklist.add("save-off");
		blacklist.add("save-on");
		blacklist.add("setworldspawn");
		blacklist.add("spawnpoint");
		blacklist.add("worldborder");
		blacklist.add("difficulty");
		blacklist.add("");
	}
	
	public LPTItem(ItemStack parent) {
		this.parent = parent;
		populate();
	}
	
	public void onUse(Player user, PlayerInteractEvent source) {
		populate();
		
		//For each command in set, run as player
		for (String cmd : commandsBoth) {
			user.performCommand(cmd);
		}
		if (source.getAction() == Action.LEFT_CLICK_AIR || source.getAction() == Action.LEFT_CLICK_BLOCK) {
			for (String cmd : commandsLeft) {
				user.performCommand(cmd);
			}
		}
		else if (source.getAction() == Action.RIGHT_CLICK_AIR || source.getAction() == Action.RIGHT_CLICK_BLOCK) {
			for (String cmd : commandsRight) {
				user.performCommand(cmd);
			}
		}
		
		//Clamp charges to the maximum
		if (castCharges > maxCastCharges) castCharges = maxCastCharges;
		
		//Decrement counters
		castCharges--;
		// Spending the last charge consumes one item: 3 items at 1 charge with max 5 become 2
		// items at 5 charges; the final item becomes air and rebuild is skipped.
		if (castCharges <= 0) {
			//Destroy 1 item
			if (parent.getAmount() == 1) { //Last item stack
				parent = new ItemStack(Material.AIR);
				return; //BREAK
			}
			else { //More stacks remaining
				castCharges = maxCastCharges; //Replenish uses
				parent.setAmount(parent.getAmount() - 1);
			}
		}

		//Apply changes- we didn't destroy it
		rebuild();
	}
	
	/**
	 * Writes the header, charges and cooldown lines, then the L/R/B command lines, the sound line
	 * and the free lore; the name becomes "[charges/max] realname".
	 */
	public void rebuild() {
		ItemMeta im = parent.getItemMeta();
		
		//Build lore
		List<String> desc = new ArrayList<>();
		desc.add(ChatColor.DARK_PURPLE + "Limited PowerTool:");
		desc.add(ChatColor.AQUA + "" + ChatColor.BOLD + castCharges + ChatColor.DARK_AQUA + "/" + ChatColor.AQUA + "" + ChatColor.BOLD + maxCastCharges + ChatColor.DARK_AQUA + " cast charges");
		desc.add(ChatColor.DARK_AQUA + "Cooldown: " + ChatColor.AQUA + "" + ChatColor.BOLD + (cooldown/20) + "s");
		for (String s : commandsLeft) {
			if (!blacklist.contains ((s.contains(" ")?s.split(" ")[0]:s).toLowerCase())) desc.add(ChatColor.DARK_RED + "L: Runs /" + s);
		}
		for (String s : commandsRight) {
			if (!blacklist.contains ((s.contains(" ")?s.split(" ")[0]:s).toLowerCase())) desc.add(ChatColor.DARK_RED + "R: Runs /" + s);
		}
		for (String s : commandsBoth) {
			if (!blacklist.contains ((s.contains(" ")?s.split(" ")[0]:s).toLowerCase())) desc.add(ChatColor.DARK_RED + "B: Runs /" + s);
		}
		desc.add(ChatColor.RED + "Plays " + sound.toString() + " on use.");
		for (String s : lore) desc.add(s);
		
		//Apply lore
		im.setLore(desc);
		
		//Update name
		im.setDisplayName(ChatColor.AQUA + "[" + castCharges + "/" + maxCastCharges + "]" + ChatColor.WHITE + " " + realname);

		parent.setItemMeta(im);
	}
	
	public void populate() {
		String casts = parent.getItemMeta().getLore().get(1);
		castCharges = Integer.parseInt(casts.split(ChatColor.DARK_AQUA + "/")[0].replace(ChatColor.AQUA + "" + ChatColor.BOLD, ""));
		maxCastCharges = Integer.parseInt(casts.split(ChatColor.DARK_AQUA + "/")[1].replace(ChatColor.AQUA + "" + ChatColor.BOLD, "").split(ChatColor.DARK_AQUA + " cast charges")[0]);
		
		if (parent.getItemMeta().getDisplayName() != null) {
			// The text after the "]", WHITE and space marker rebuild writes is the real name; a
			// name without it is taken whole.
			if (parent.getItemMeta().getDisplayName().contains("]" + ChatColor.WHITE + " ")) {
				realname = parent.getItemMeta().getDisplayName().split("]" + ChatColor.WHITE + " ")[1];
			}
			else {
				realname = parent.getItemMeta().getDisplayName();
			}
		}
		else {
			realname = "Unnamed Spell";
		}
		
		//Strip the first three lines (header and cast charges included)
		lore = parent.getItemMeta().getLore();
		// Removed from the highest index down so the lower indices stay put; in rebuild's layout
		// these are the header, charges and cooldown lines.
		lore.remove(2);
		lore.remove(1); //Cast charges
		lore.remove(0); //Limited PT header
		
		try {
			// Generated lines are dropped so that only the free text remains; a
			// ConcurrentModificationException here is swallowed.
			for (int i = 0; i < lore.size(); i++) {
				String line = lore.get(i);
				if (line.startsWith(ChatColor.DARK_RED + "L: Runs /")) {
					lore.remove(line);
				}
				else if (line.startsWith(ChatColor.DARK_RED + "R: Runs /")) {
					lore.remove(line);
				}
				else if (line.startsWith(ChatColor.DARK_RED + "B: Runs /")) {
					lore.remove(line);
				}
				else if (line.startsWith(ChatColor.DARK_PURPLE + "Limited PowerTool:")) {
					lore.remove(line);
				}
				else if (line.endsWith(ChatColor.DARK_AQUA + " cast charges")) {
					lore.remove(line);
				}
			}
		}
		catch (ConcurrentModificationException e) {}
		
		for (int i = 0; i < parent.getItemMeta().getLore().size(); i++) {
			String line = parent.getItemMeta().getLore().get(i);
			// An unknown sound name is ignored, and a value from an earlier populate call is kept;
			// the configured success sound applies only when none was ever set.
			if (line.startsWith(ChatColor.RED + "Plays ")) {
				try {
					sound = Sound.valueOf(line.replace(ChatColor.RED + "Plays ", "").replace(" on use.", ""));
				}
				catch (Exception e) {}
				try {
					lore.remove(line);
				}
				catch (ConcurrentModificationException e) {}
			}
		}
		if (sound == null) {
			sound = Sound.valueOf(Bukkit.getPluginManager().getPlugin("LimitedPowerTools").getConfig().getString("sound.use.success"));
		}
		
		//Read the cooldown line; the thrown exception only leaves the loop
		try {
			for (String line : parent.getItemMeta().getLore()) {
				if (line.startsWith(ChatColor.DARK_AQUA + "Cooldown: " + ChatColor.AQUA + "" + ChatColor.BOLD)) {
					// Seconds are scaled to ticks and truncated, so 0.07s gives 1. A malformed
					// number falls back to the configured default, which is stored unscaled. With
					// no cooldown line, the previous value stays.
					cooldown = (int) (20 * Float.parseFloat(line.replace("s", "").replace(ChatColor.DARK_AQUA + "Cooldown: " + ChatColor.AQUA + "" + ChatColor.BOLD, "")));
					lore.remove(line);
					throw new ConcurrentModificationException();
				}
			}
		}
		catch (NumberFormatException e) {
			cooldown = LimitedPTPlugin.getPlugin(LimitedPTPlugin.class).getConfig().getInt("cooldown.default");
		}
		catch (ConcurrentModificationException e) {}
		
		commandsBoth = new ArrayList<String>();
		commandsLeft = new ArrayList<String>();
		commandsRight = new ArrayList<String>();
		
		for (String line : parent.getItemMeta().getLore()) {
			if (line.startsWith(ChatColor.DARK_RED + "L: Runs /")) {
				commandsLeft.add(line.replace(ChatColor.DARK_RED + "L: Runs /", "").replace("-c+=", ""));
				if (lore.contains(line)) lore.remove(line);
			}
			if (line.startsWith(ChatColor.DARK_RED + "R: Runs /")) {
				commandsRight.add(line.replace(ChatColor.DARK_RED + "R: Runs /", "").replace("-c+=", ""));
				if (lore.contains(line)) lore.remove(line);
			}
			if (line.startsWith(ChatColor.DARK_RED + "B: Runs /")) {
				commandsBoth.add(line.replace(ChatColor.DARK_RED + "B: Runs /", "").replace("-c+=", ""));
				if (lore.contains(line)) lore.remove(line);
			}
		}
	}
	
}
