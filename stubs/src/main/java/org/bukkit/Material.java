// Stand-in for the Bukkit 1.8 API: air and a few items for the stand-in server's console.
package org.bukkit;

public enum Material {
	AIR, STICK, BLAZE_ROD, DIAMOND_SWORD
}
