// Stand-in for the Bukkit 1.8 API: only what LimitedPowerTools calls.
package org.bukkit;

public interface World {
	void playSound(Location location, Sound sound, float volume, float pitch);
}
