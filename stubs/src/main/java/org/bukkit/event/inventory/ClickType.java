// Stand-in for the Bukkit 1.8 API: only the clicks LimitedPowerTools and the console use.
package org.bukkit.event.inventory;

public enum ClickType {
	LEFT, RIGHT, SHIFT_LEFT, SHIFT_RIGHT, DOUBLE_CLICK
}
