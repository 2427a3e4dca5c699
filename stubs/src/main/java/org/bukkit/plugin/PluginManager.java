// Stand-in for the Bukkit 1.8 API: only what LimitedPowerTools calls.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {
	void registerEvents(Listener listener, Plugin plugin);

	Plugin getPlugin(String name);
}
