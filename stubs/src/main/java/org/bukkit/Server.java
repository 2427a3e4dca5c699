// Stand-in for the Bukkit 1.8 API: only what LimitedPowerTools calls.
package org.bukkit;

import org.bukkit.plugin.PluginManager;

public interface Server {
	PluginManager getPluginManager();
}
