// Stand-in for the Bukkit 1.8 API: only the sounds LimitedPowerTools names.
package org.bukkit;

public enum Sound {
	ENDERDRAGON_HIT, FIZZ, WITHER_HURT
}
