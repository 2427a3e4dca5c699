// Stand-in for a Minecraft server: not the game, only the host's part. It loads a plugin jar as a
// server does (plugin.yml, main class, enable), then turns console lines into the commands, clicks
// and inventory events of players, and prints what they get without colour codes.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandinServer implements Server, PluginManager {
	private final File folder;
	private final PrintStream out;
	private final Map<String, Human> players = new HashMap<String, Human>();
	private final List<Object[]> handlers = new ArrayList<Object[]>();
	private final CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			print("console: " + message);
		}

		public boolean hasPermission(String name) {
			// Every permission is granted, even one declared with default false, which a Bukkit
			// console does not have.
			return true;
		}
	};
	private String name;
	private JavaPlugin plugin;
	private Map<String, Map<String, Object>> commands, permissions;

	/** A server whose plugins keep their files under folder/plugins, printing to out. */
	public StandinServer(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		Bukkit.setServer(this);
	}

	public static void main(String[] args) throws Exception {
		StandinServer server = new StandinServer(new File("."), System.out);
		server.load(new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() }, StandinServer.class.getClassLoader()));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			server.console(line);
		}
		server.disable();
	}

	/** Reads plugin.yml from the loader, creates the main class and enables it. */
	@SuppressWarnings("unchecked")
	public void load(ClassLoader loader) throws Exception {
		Map<String, Object> description;
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		name = (String) description.get("name");
		commands = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Collections.emptyMap());
		permissions = (Map<String, Map<String, Object>>) description.getOrDefault("permissions", Collections.emptyMap());
		plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new File(folder, "plugins/" + name));
		plugin.onEnable();
		print("Enabled " + name);
	}

	public void disable() {
		plugin.onDisable();
		print("Disabled " + name);
	}

	/** Runs one console line; the verbs are listed in the README. */
	public void console(String line) {
		if (line.trim().isEmpty()) return;
		String[] words = line.split(" ");
		if (line.startsWith("/")) {
			dispatch(console, line.substring(1));
			return;
		}
		try {
			switch (words[0]) {
			case "give":
				player(words[1]).setItemInHand(new ItemStack(Material.valueOf(words[2].toUpperCase()), words.length > 3 ? Integer.parseInt(words[3]) : 1));
				return;
			case "op":
			case "deop":
				player(words[1]).op = words[0].equals("op");
				return;
			case "perm":
				player(words[1]).permissions.put(words[2], Boolean.parseBoolean(words[3]));
				return;
			case "hold":
				player(words[1]).held = Integer.parseInt(words[2]);
				return;
			}
			Human player = player(words[0]);
			String rest = line.substring(words[0].length() + 1);
			if (rest.startsWith("/")) player.performCommand(rest.substring(1));
			else if (words[1].equals("tab")) tab(player, rest.substring(5));
			else if (words[1].equals("left")) callEvent(new PlayerInteractEvent(player, Action.LEFT_CLICK_AIR));
			else if (words[1].equals("right")) callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR));
			else if (words[1].equals("click")) player.click(Integer.parseInt(words[2]), ClickType.valueOf(words[3].toUpperCase()));
			else if (words[1].equals("drag")) player.drag(Arrays.copyOfRange(words, 2, words.length));
			else if (words[1].equals("hand")) show(player.name + " hand", player.getItemInHand());
			else if (words[1].equals("inv")) {
				for (int i = 0; i < player.slots.length; i++) show(player.name + " slot " + i, player.slots[i]);
				show(player.name + " cursor", player.cursor);
			}
			else print("Unknown console line: " + line);
		}
		catch (RuntimeException e) {
			print("Unknown console line: " + line + " (" + e + ")");
		}
	}

	private Human player(String name) {
		Human player = players.get(name);
		if (player == null) players.put(name, player = new Human(name));
		return player;
	}

	/** Hands a command line without its slash to the plugin that declares it; others are only logged. */
	private boolean dispatch(CommandSender sender, String line) {
		if (sender instanceof Human) print(((Human) sender).name + " issued /" + line.trim() + (((Human) sender).op ? " (op)" : " (not op)"));
		String[] words = line.trim().split(" ");
		Map<String, Object> declared = commands.get(words[0]);
		if (declared == null) return false;
		try {
			if (!plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length))) {
				// The whole usage text goes out as one message, where Bukkit sends each line on
				// its own and sends nothing when the usage is empty.
				sender.sendMessage(String.valueOf(declared.get("usage")).replace("<command>", words[0]));
			}
		}
		catch (RuntimeException e) {
			sender.sendMessage("An internal error occurred while attempting to perform this command");
			e.printStackTrace(out);
		}
		return true;
	}

	private void tab(Human player, String line) {
		String[] words = line.split(" ", -1);
		List<String> completions = commands.containsKey(words[0]) ? plugin.onTabComplete(player, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length)) : null;
		// A null list prints as no completions, whereas Bukkit then offers the names of online
		// players.
		print(player.name + " tab: " + (completions == null ? "[]" : completions));
	}

	private void show(String where, ItemStack item) {
		ItemMeta meta = item.getItemMeta();
		if (meta == null) {
			print(where + ": " + item.getType());
			return;
		}
		print(where + ": " + item.getType() + " x" + item.getAmount() + (meta.hasDisplayName() ? " \"" + meta.getDisplayName() + "\"" : ""));
		if (meta.getLore() != null) for (String line : meta.getLore()) print("  " + line);
	}

	private void print(String text) {
		out.println(text.replaceAll("\u00a7.", ""));
	}

	@Override
	public PluginManager getPluginManager() {
		return this;
	}

	@Override
	public void registerEvents(Listener listener, Plugin plugin) {
		// Only public methods are found and the plugin argument is ignored; Bukkit also takes the
		// listener's own non-public handlers and ties them to the plugin.
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class)) handlers.add(new Object[] { listener, method });
		}
	}

	@Override
	public Plugin getPlugin(String name) {
		return name.equals(this.name) ? plugin : null;
	}

	/** Hands the event to each registered handler whose parameter takes it. */
	public void callEvent(Event event) {
		// Handlers run in the order they were found, with none of Bukkit's priorities or skipping
		// of cancelled events.
		for (Object[] handler : handlers) {
			Method method = (Method) handler[1];
			if (!method.getParameterTypes()[0].isInstance(event)) continue;
			try {
				method.invoke(handler[0], event);
			}
			catch (InvocationTargetException | IllegalAccessException e) {
				print("Could not pass event " + event.getClass().getSimpleName() + " to " + name);
				e.printStackTrace(out);
			}
		}
	}

	/** A player: 9 slots, one of them held, and a cursor. */
	private class Human implements Player {
		final String name;
		final Map<String, Boolean> permissions = new HashMap<String, Boolean>();
		final ItemStack[] slots = new ItemStack[9];
		ItemStack cursor = new ItemStack(Material.AIR);
		int held;
		boolean op;

		Human(String name) {
			this.name = name;
			for (int i = 0; i < slots.length; i++) slots[i] = new ItemStack(Material.AIR);
		}

		/** Without a denial, cursor and slot swap; with one, each keeps what the event holds. */
		void click(int slot, ClickType click) {
			InventoryClickEvent event = new InventoryClickEvent(this, click, slots[slot], cursor);
			callEvent(event);
			boolean denied = event.getResult() == Event.Result.DENY;
			slots[slot] = denied ? event.getCurrentItem() : event.getCursor();
			// Like stacks never merge here: unless the click is denied, slot and cursor simply
			// swap, where the game would join them.
			cursor = denied ? event.getCursor() : event.getCurrentItem();
		}

		/** Each listed empty slot gets one item of the cursor's stack. */
		void drag(String[] slotNumbers) {
			Map<Integer, ItemStack> newItems = new LinkedHashMap<Integer, ItemStack>();
			ItemStack rest = cursor.clone();
			for (String number : slotNumbers) {
				int slot = Integer.parseInt(number);
				// Slots that already hold an item are skipped, where the game would add to a
				// matching stack.
				if (slots[slot].getType() != Material.AIR || rest.getAmount() == 0) continue;
				ItemStack one = cursor.clone();
				one.setAmount(1);
				newItems.put(slot, one);
				rest.setAmount(rest.getAmount() - 1);
			}
			if (rest.getAmount() == 0) rest = new ItemStack(Material.AIR);
			InventoryDragEvent event = new InventoryDragEvent(rest, cursor, newItems);
			callEvent(event);
			for (Map.Entry<Integer, ItemStack> entry : newItems.entrySet()) slots[entry.getKey()] = entry.getValue();
			cursor = event.getCursor();
		}

		public void sendMessage(String message) {
			print(name + ": " + message);
		}

		/** A permission set with perm wins; else plugin.yml's default; undeclared ones are for ops. */
		public boolean hasPermission(String node) {
			if (permissions.containsKey(node)) return permissions.get(node);
			Map<String, Object> declared = StandinServer.this.permissions.get(node);
			switch (String.valueOf(declared == null ? "op" : declared.get("default"))) {
			case "true":
				return true;
			case "false":
				return false;
			// Other spellings that Bukkit accepts for this default, such as notop or !op, fall to
			// the op branch here.
			case "not op":
				return !op;
			default:
				return op;
			}
		}

		public ItemStack getItemInHand() {
			return slots[held];
		}

		public void setItemInHand(ItemStack item) {
			slots[held] = item == null ? new ItemStack(Material.AIR) : item;
		}

		public boolean isOp() {
			return op;
		}

		public void setOp(boolean op) {
			this.op = op;
		}

		public boolean performCommand(String command) {
			return dispatch(this, command);
		}

		public void sendTitle(String title, String subtitle) {
			print(name + " title: " + title + " / " + subtitle);
		}

		public void resetTitle() {
			print(name + " title reset");
		}

		public World getWorld() {
			// The sound reaches only this player and ignores location, volume and pitch; in the
			// game, players nearby hear it too.
			return (location, sound, volume, pitch) -> print(name + " hears " + sound);
		}

		public Location getLocation() {
			return new Location();
		}
	}
}
