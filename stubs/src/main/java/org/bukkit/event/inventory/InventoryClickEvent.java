// Stand-in for the Bukkit 1.8 API: only what LimitedPowerTools and the stand-in server call.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {
	private final HumanEntity whoClicked;
	private final ClickType click;
	private ItemStack currentItem, cursor;
	private Result result = Result.DEFAULT;

	public InventoryClickEvent(HumanEntity whoClicked, ClickType click, ItemStack currentItem, ItemStack cursor) {
		this.whoClicked = whoClicked;
		this.click = click;
		this.currentItem = currentItem;
		this.cursor = cursor;
	}

	public HumanEntity getWhoClicked() {
		return whoClicked;
	}

	public ItemStack getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(ItemStack currentItem) {
		this.currentItem = currentItem;
	}

	public ItemStack getCursor() {
		return cursor;
	}

	public void setCursor(ItemStack cursor) {
		this.cursor = cursor;
	}

	public ClickType getClick() {
		return click;
	}

	public boolean isShiftClick() {
		return click == ClickType.SHIFT_LEFT || click == ClickType.SHIFT_RIGHT;
	}

	/**
	 * DOUBLE_CLICK does not count as a left click in this stub, unlike Bukkit, where it does.
	 */
	public boolean isLeftClick() {
		return click == ClickType.LEFT || click == ClickType.SHIFT_LEFT;
	}

	public boolean isRightClick() {
		return click == ClickType.RIGHT || click == ClickType.SHIFT_RIGHT;
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}
}
