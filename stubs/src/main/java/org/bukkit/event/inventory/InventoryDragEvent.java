// Stand-in for the Bukkit 1.8 API: only what LimitedPowerTools and the stand-in server call.
package org.bukkit.event.inventory;

import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class InventoryDragEvent extends Event {
	private final ItemStack oldCursor;
	private ItemStack cursor;
	private final Map<Integer, ItemStack> newItems;

	public InventoryDragEvent(ItemStack cursor, ItemStack oldCursor, Map<Integer, ItemStack> newItems) {
		this.cursor = cursor;
		this.oldCursor = oldCursor;
		this.newItems = newItems;
	}

	public ItemStack getOldCursor() {
		return oldCursor;
	}

	/**
	 * Returns the live map, which the handler can change, where Bukkit returns an unmodifiable
	 * view.
	 */
	public Map<Integer, ItemStack> getNewItems() {
		return newItems;
	}

	public ItemStack getCursor() {
		return cursor;
	}

	public void setCursor(ItemStack cursor) {
		this.cursor = cursor;
	}
}
