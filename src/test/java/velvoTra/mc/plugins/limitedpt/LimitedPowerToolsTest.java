/*
 * Drives the LimitedPowerTools plugin end to end by feeding console lines to a StandinServer and
 * checking the text it prints back. Before each test a new server is built on an empty folder and
 * loads plugin.yml through the test class loader, which enables the plugin and writes its
 * config.yml there. run clears the captured output before each batch, so a call returns only what
 * its own lines printed. Players and their items live in the server, so they carry over from one
 * run call to the next within a test. lpt prepares a standard tool before running the lines it is
 * given.
 */
package velvoTra.mc.plugins.limitedpt;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandinServer;

/** Each job of the plugin, run through the stand-in server as console lines. */
class LimitedPowerToolsTest {
	/**
	 * JUnit gives each test a new empty folder, so a config.yml written in one test never reaches
	 * another.
	 */
	@TempDir
	File folder;
	/**
	 * Holds everything the server prints; run empties it before each batch of lines.
	 */
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private StandinServer server;

	@BeforeEach
	void start() throws Exception {
		// With autoflush on, each printed line is in the buffer by the time run reads it.
		server = new StandinServer(folder, new PrintStream(output, true, "UTF-8"));
		// Enabling the plugin here is what writes the default config.yml that
		// enableWritesTheDefaultConfig reads back.
		server.load(getClass().getClassLoader());
	}

	/** Runs the console lines and returns what the server printed for them. */
	private String run(String... lines) {
		// Without this reset, the setup lines that lpt runs first would also appear in the
		// returned text.
		output.reset();
		for (String line : lines) server.console(line);
		// Decodes with the same charset the PrintStream was given in start.
		return new String(output.toByteArray(), UTF_8);
	}

	/** Gives alice, an op, a new tool of 5 charges bound to "say hi", then runs the lines. */
	private String lpt(String... lines) {
		// The op line must come first, because create is refused to a player without permission,
		// as createRefusals shows.
		run("op alice", "give alice STICK", "alice /lpt create 5 say hi");
		return run(lines);
	}

	private static void assertHas(String output, String... parts) {
		for (String part : parts) assertTrue(output.contains(part), "no <" + part + "> in:\n" + output);
	}

	private File config() {
		return new File(folder, "plugins/LimitedPowerTools/config.yml");
	}

	@Test
	void enableWritesTheDefaultConfig() throws Exception {
		assertHas(new String(Files.readAllBytes(config().toPath()), UTF_8), "cooldown:\n  default: 20\n",
				"success: ENDERDRAGON_HIT\n    fail: WITHER_HURT\n    cooldown: FIZZ\n", "blacklist: ", "deop");
	}

	@Test
	void theConfigFileWinsOverTheBuiltInDefaults() throws Exception {
		// The blacklist is a static field, so it outlives the server; it is saved here and put
		// back in the finally block.
		Set<String> builtIn = LPTItem.blacklist;
		// The file's blacklist takes the place of the built-in one: say is refused even though the
		// file writes it as Say, and op, refused in createRefusals, is allowed here. Its cooldown
		// of 30 ticks shows as 30 / 20 = 1.5s.
		Files.write(config().toPath(), "cooldown:\n  default: 30\nitem:\n  blacklist: Say\n".getBytes(UTF_8));
		try {
			// A second server on the same folder, whose enable reads the file just written; alice
			// is new there, so she is opped and given a stick again.
			start();
			assertHas(run("op alice", "give alice STICK", "alice /lpt create 5 say hi", "alice /lpt create 5 op", "alice hand"),
					"Error: That command (say) is not permitted.", "is now a Limited PowerTool.", "Cooldown: 1.5s", "B: Runs /op");
		}
		finally {
			// The next enable joins this set into its defaults.
			LPTItem.blacklist = builtIn;
		}
	}

	@Test
	void usage() {
		// A line that begins with a slash comes from the console, which the plugin turns away;
		// alice's bare /lpt gets the usage list.
		assertHas(run("alice /lpt", "/lpt"), "alice: /lpt create <uses> <command> - Creates a new powertool.",
				"alice: /lpt remove - Converts the held powertool back to a normal item.",
				"console: Error: This command must be excuted as a player.");
		// A subcommand with too few words gets the error followed by usage, and an unknown one
		// gets Command not found.
		assertHas(lpt("alice /lpt uses set", "alice /lpt foo"), "alice: Error: Insufficient arguments.\nalice: /lpt [create|",
				"alice: Command not found.");
	}

	@Test
	void createMakesTheHeldItemATool() {
		// The expected default cooldown of 1.0s is the config's 20 ticks divided by 20, and B
		// marks the binding made by create; the empty last part gives the closing newline.
		assertEquals(String.join("\n", "alice hand: STICK x1 \"[5/5] Unnamed Spell\"", "  Limited PowerTool:", "  5/5 cast charges",
				"  Cooldown: 1.0s", "  B: Runs /say hi ", "  Plays ENDERDRAGON_HIT on use.", ""), lpt("alice hand"));
	}

	@Test
	void createRefusals() {
		// alice is not an op yet, so this create is refused and the stick stays plain.
		assertHas(run("give alice STICK", "alice /lpt create 5 say hi"), "You don't have permission to create Limited PowerTools.");
		// op is refused in either case, and the stick in hand still has no name, so the failed
		// creates left it unchanged.
		assertHas(run("op alice", "alice /lpt create five say hi", "alice /lpt create 5 op", "alice /lpt create 5 OP", "alice hand"),
				"Error: Second argument must be an integer.", "Error: That command (op) is not permitted.", "(OP) is not permitted.", "alice hand: STICK x1\n");
		// A second create on a tool is refused and keeps its 5 charges.
		assertHas(run("alice /lpt create 5 say hi", "alice /lpt create 3 say hi", "alice hand"),
				"is already a Limited PowerTool.", "[5/5] Unnamed Spell");
	}

	@Test
	void changesNeedAToolAndPermission() {
		// Slot 0 holds a plain stick and slot 5 is empty, so every change fails; the issued lines
		// show that alice was an op when she sent them.
		assertHas(run("op alice", "give alice STICK", "alice /lpt uses set 3", "alice /lpt recharge", "hold alice 5", "alice /lpt remove"),
				"alice: Error: That item must be a Limited PowerTool. Try /lpt create.\nalice issued /lpt recharge (op)\nalice: Error: That item must be",
				"alice issued /lpt remove (op)\nalice: Error: That item must be");
		// Once alice is deopped, each refusal names its own permission node, and the unchanged
		// 1.0s shows that the cooldown change never took effect.
		assertHas(lpt("deop alice", "alice /lpt cooldown 3", "alice /lpt recharge", "alice /lpt remove", "alice hand"),
				"(lpt.modify)", "(lpt.recharge)", "(lpt.remove)", "Cooldown: 1.0s");
	}

	@Test
	void usesSetOrAdd() {
		// set 3 gives [3/5], then add 1 gives [4/5]; any other verb is refused.
		assertHas(lpt("alice /lpt uses set 3", "alice hand", "alice /lpt uses add 1", "alice hand", "alice /lpt uses double 2"),
				"STICK x1 \"[3/5]", "STICK x1 \"[4/5]", "Error: Expected 'set' or 'add', found double");
	}

	@Test
	void maxUsesSetOrAdd() {
		// Only the maximum changes: 5 stays, the maximum goes to 8, then 8 + 2 = 10.
		assertHas(lpt("alice /lpt maxuses set 8", "alice hand", "alice /lpt maxuses add 2", "alice hand"), "[5/8]", "[5/10]");
	}

	@Test
	void cooldownInTicksShowsInSeconds() {
		// 40 ticks / 20 = 2.0 seconds.
		assertHas(lpt("alice /lpt cooldown 40", "alice hand"), "Cooldown: 2.0s");
	}

	@Test
	void commandBindsToClicks() {
		// The left add of OP alice is refused, so left keeps tp; set without a side word replaces
		// the binding made by create, which is why say hi is gone.
		String hand = lpt("alice /lpt command add right say bye", "alice /lpt command set left tp", "alice /lpt command add left OP alice",
				"alice /lpt command set say x", "alice hand");
		assertHas(hand, "  L: Runs /tp \n  R: Runs /say bye \n  B: Runs /say x \n");
		assertFalse(hand.contains("say hi"), hand);
	}

	@Test
	void renameKeepsTheChargesAndColours() {
		// The &b turns into a colour code that the server strips when printing, while the charge
		// prefix stays in front of the new name.
		assertHas(lpt("alice /lpt rename &bFire Wand", "alice hand"), "alice hand: STICK x1 \"[5/5] Fire Wand \"");
	}

	@Test
	void soundPlaysOnUse() {
		// The right click shows a title with the stack size and the charges left, 4 of 5, then
		// plays the sound just set.
		assertHas(lpt("alice /lpt sound FIZZ", "alice hand", "alice right"), "Plays FIZZ on use.", "alice title:   / [1x 4/5]\nalice hears FIZZ");
	}

	@Test
	void rechargeRefillsTheCharges() {
		// From 1 charge, recharge fills back up to the maximum of 5.
		assertHas(lpt("alice /lpt uses set 1", "alice /lpt recharge", "alice hand"), "has been recharged.", "[5/5]");
	}

	@Test
	void removeGivesBackAPlainItem() {
		assertHas(lpt("alice /lpt remove"), "[Unnamed Spell] is no longer an LPT.");
		// The name loses its charge prefix and the lore is replaced by the lines of a used-up
		// token.
		assertEquals(String.join("\n", "alice hand: STICK x1 \"Unnamed Spell\"", "  Once a powerful spell token, its",
				"  magical capability was drained by", "  a dangerous, unstoppable guardian...", ""), run("alice hand"));
	}

	@Test
	void tabCompletion() {
		// co matches two subcommands; the last line ends in a space, so the word being completed
		// is empty and every side is offered.
		assertEquals("alice tab: [cooldown, command]\nalice tab: [sound]\nalice tab: [FIZZ]\nalice tab: [left, right, both]\n",
				run("alice tab /lpt co", "alice tab /lpt s", "alice tab /lpt sound F", "alice tab /lpt command add "));
	}

	@Test
	void useRunsTheCommandsAsOpOnce() {
		// The first use runs say hi as an op although alice was deopped, and her own /say
		// afterwards runs as not op. The second right click falls within the 1 second default
		// cooldown, so it only plays FIZZ.
		assertEquals("alice issued /say hi (op)\nalice title:   / [1x 4/5]\nalice hears ENDERDRAGON_HIT\n"
				+ "alice issued /say hi (not op)\nalice hears FIZZ\n", lpt("deop alice", "alice right", "alice /say hi", "alice right"));
		// With lpt.use denied, the fail sound plays before the error message.
		assertHas(run("perm alice lpt.use false", "alice left"), "alice hears WITHER_HURT\nalice: Error: You don't have permission to use");
	}

	@Test
	void leftAndRightBindingsRunOnTheirClicks() throws Exception {
		// A cooldown of 0 keeps the right click below from being held back.
		lpt("alice /lpt command add left say L", "alice /lpt command add right say R", "alice /lpt cooldown 0");
		// A left click runs the binding for both clicks first, then the left one.
		assertHas(run("alice left"), "/say hi (op)\nalice issued /say L (op)\nalice title");
		Thread.sleep(5);
		assertHas(run("alice right"), "/say hi (op)\nalice issued /say R (op)\nalice title");
	}

	@Test
	void theCooldownHoldsBackASecondUse() throws Exception {
		// A 30 tick cooldown is 1.5s, so the 1.1s wait is longer than the default 1 second but
		// still too short.
		lpt("alice /lpt cooldown 30", "alice right");
		Thread.sleep(1100);
		assertEquals("alice hears FIZZ\n", run("alice right"));
	}

	@Test
	void theLastChargeUsesUpOneItem() {
		// bob's tool is a stack of two sticks with a single charge.
		run("op bob", "give bob STICK 2", "bob /lpt create 1 say hi");
		// alice's single item is used up and leaves air; bob's stack drops to one item, which
		// shows full charges again.
		assertHas(lpt("alice /lpt uses set 1", "alice right", "alice hand", "bob right", "bob hand"),
				"alice title:   / [1x 0/5]", "alice hand: AIR\n", "bob title:   / [1x 1/1]", "bob hand: STICK x1 \"[1/1]");
	}

	@Test
	void stackByClick() {
		// This leaves two sticks at [3/5] in slot 0, and two at [4/5] on the cursor after the
		// click takes slot 1.
		run("op alice", "give alice STICK 2", "alice /lpt create 5 say hi", "alice /lpt uses set 3",
				"hold alice 1", "give alice STICK 2", "alice /lpt create 5 say hi", "alice /lpt uses set 4", "alice click 1 left");
		// A shift click leaves both stacks as they were.
		assertHas(run("alice click 0 shift_left", "alice inv"), "slot 0: STICK x2 \"[3/5]", "cursor: STICK x2 \"[4/5]");
		// A right click moves one item from the cursor into slot 0.
		assertHas(run("alice click 0 right", "alice inv"), "slot 0: STICK x3 \"[2/5]", "cursor: STICK x1 \"[4/5]");
		// A left click moves the rest, which leaves the cursor empty.
		assertHas(run("alice click 0 left", "alice inv"), "slot 0: STICK x4 \"[1/5]", "cursor: AIR");
		// A tool with a different maximum of 6 is refused and stays on the cursor.
		assertHas(run("hold alice 2", "give alice STICK", "alice /lpt create 6 say hi", "alice click 2 left", "alice click 0 left", "alice inv"),
				"alice: You cannot stack those Limited PowerTools.", "slot 0: STICK x4 \"[1/5]", "cursor: STICK x1 \"[6/6]");
		// The first click puts the 6/6 tool back in slot 2; a tool with the same charges but
		// another command is refused as well.
		assertHas(run("alice click 2 left", "hold alice 3", "give alice STICK", "alice /lpt create 5 say bye", "alice click 3 left",
				"alice click 0 left", "alice inv"),
				"alice: You cannot stack those Limited PowerTools.", "slot 0: STICK x4 \"[1/5]", "cursor: STICK x1 \"[5/5]");
	}

	@Test
	void stackByDrag() {
		// The stack of three becomes a tool and moves onto the cursor.
		run("op alice", "give alice STICK 3", "alice /lpt create 5 say hi", "alice click 0 left");
		assertHas(run("alice drag 1 2", "alice inv"), "slot 1: STICK x2 \"[5/5]", "slot 2: STICK x2 \"[5/5]", "cursor: STICK x1 \"[5/5]");
	}
}
