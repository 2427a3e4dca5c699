// Stand-in for the Bukkit 1.8 API: a YAML file whose dotted paths are nested sections, read and
// written with SnakeYAML. Only what LimitedPowerTools and JavaPlugin call.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	private Map<String, Object> root = new LinkedHashMap<String, Object>();
	private final Map<String, Object> defaults = new LinkedHashMap<String, Object>();
	private final FileConfigurationOptions options = new FileConfigurationOptions();

	public void addDefault(String path, Object value) {
		defaults.put(path, value);
	}

	public FileConfigurationOptions options() {
		return options;
	}

	/** The value at the path, else its default, else null. */
	public Object get(String path) {
		Object value = root;
		for (String key : path.split("\\.")) {
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		}
		return value != null ? value : defaults.get(path);
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	@SuppressWarnings("unchecked")
	public void load(File file) throws IOException {
		try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
			Object data = new Yaml().load(reader);
			// A top level that is not a map is silently ignored and the old values stay, where
			// Bukkit throws InvalidConfigurationException.
			if (data instanceof Map) root = (Map<String, Object>) data;
		}
	}

	/** Writes the values, and the defaults the file lacks when copyDefaults is on. */
	@SuppressWarnings("unchecked")
	public void save(File file) throws IOException {
		if (options.copyDefaults()) {
			for (Map.Entry<String, Object> entry : defaults.entrySet()) {
				String[] keys = entry.getKey().split("\\.");
				Map<String, Object> section = root;
				for (int i = 0; i < keys.length - 1; i++) {
					section = (Map<String, Object>) section.computeIfAbsent(keys[i], key -> new LinkedHashMap<String, Object>());
				}
				section.putIfAbsent(keys[keys.length - 1], entry.getValue());
			}
		}
		file.getParentFile().mkdirs();
		DumperOptions dumperOptions = new DumperOptions();
		dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer writer = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8)) {
			new Yaml(dumperOptions).dump(root, writer);
		}
	}
}
