// Stand-in for the Bukkit 1.8 API: only the colours LimitedPowerTools uses.
package org.bukkit;

public enum ChatColor {
	DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'), AQUA('b'), RED('c'), WHITE('f'), BOLD('l');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
