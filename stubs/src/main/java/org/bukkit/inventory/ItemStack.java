// Stand-in for the Bukkit 1.8 API: only what LimitedPowerTools and the stand-in server call.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
	private Material type;
	private int amount;
	private ItemMeta meta;

	public ItemStack(Material type) {
		this(type, 1);
	}

	public ItemStack(Material type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	public ItemStack(ItemStack stack) {
		this(stack.type, stack.amount);
		setItemMeta(stack.meta);
	}

	@Override
	public ItemStack clone() {
		return new ItemStack(this);
	}

	/** A copy of the meta: edits show only once set back. Air has none. */
	public ItemMeta getItemMeta() {
		if (type == Material.AIR) return null;
		return meta == null ? new ItemMeta() : meta.clone();
	}

	/** Whether the item carries meta of its own; air never does. */
	public boolean hasItemMeta() {
		return type != Material.AIR && meta != null;
	}

	public void setItemMeta(ItemMeta meta) {
		this.meta = meta == null ? null : meta.clone();
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public Material getType() {
		return type;
	}

	public void setType(Material type) {
		this.type = type;
	}
}
