// Stand-in for the Bukkit 1.8 API: only what LimitedPowerTools calls.
package org.bukkit.event;

public abstract class Event {
	public enum Result {
		DENY, DEFAULT, ALLOW
	}
}
