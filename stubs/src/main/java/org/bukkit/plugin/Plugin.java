// Stand-in for the Bukkit 1.8 API: only what LimitedPowerTools calls.
package org.bukkit.plugin;

import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {
	FileConfiguration getConfig();
}
