// Stand-in for the Bukkit 1.8 API: only what LimitedPowerTools calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;

public class PlayerInteractEvent extends Event {
	private final Player player;
	private final Action action;
	private boolean cancelled;

	public PlayerInteractEvent(Player player, Action action) {
		this.player = player;
		this.action = action;
	}

	public Player getPlayer() {
		return player;
	}

	public Action getAction() {
		return action;
	}

	/**
	 * This only stores the flag; Bukkit also denies the use of the block and of the item in hand.
	 */
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
