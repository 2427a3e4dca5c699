// Stand-in for the Bukkit 1.8 API: only what LimitedPowerTools and the stand-in server call.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
	private static final Map<Class<?>, JavaPlugin> loaded = new HashMap<Class<?>, JavaPlugin>();
	private Server server;
	private File configFile;
	private FileConfiguration config;

	/** Called by the server that loads the plugin, before onEnable. */
	public final void init(Server server, File dataFolder) {
		this.server = server;
		configFile = new File(dataFolder, "config.yml");
		loaded.put(getClass(), this);
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
		return null;
	}

	public Server getServer() {
		return server;
	}

	@Override
	public FileConfiguration getConfig() {
		if (config == null) reloadConfig();
		return config;
	}

	public void saveConfig() {
		try {
			getConfig().save(configFile);
		}
		catch (IOException e) {
			// Throws when a write fails, where Bukkit only logs the error.
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Takes no defaults from a config.yml packed in the jar, unlike Bukkit.
	 */
	public void reloadConfig() {
		config = new FileConfiguration();
		if (!configFile.exists()) return;
		try {
			config.load(configFile);
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Gives null for a class that no init call has recorded, where Bukkit throws.
	 */
	public static <T extends JavaPlugin> T getPlugin(Class<T> clazz) {
		return clazz.cast(loaded.get(clazz));
	}
}
