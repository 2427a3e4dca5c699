// Stand-in for the Bukkit 1.8 API: only what LimitedPowerTools calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;

public interface Player extends HumanEntity, CommandSender {
	ItemStack getItemInHand();

	void setItemInHand(ItemStack item);

	boolean isOp();

	void setOp(boolean op);

	boolean performCommand(String command);

	void sendTitle(String title, String subtitle);

	void resetTitle();

	World getWorld();

	Location getLocation();
}
