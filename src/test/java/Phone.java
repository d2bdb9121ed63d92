/*
 * Drives the real MIDlet from JUnit: it starts MicroEmulator headless, finds the GameCanvas on the
 * display, and reads private fields of the canvas and the world by reflection. Every key step
 * first waits until no key is pending, then presses, then polls the state until the expected
 * change shows or 60 s run out. The menu helpers are built on press and tap, and the play helpers
 * on act, which feeds the world one keypad slot for one frame. fight plays a level by reading the
 * enemies and choosing one key at a time.
 */
import static javax.microedition.lcdui.Canvas.*;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs AxeMIDlet in MicroEmulator, as its Headless launcher starts it, and presses keys on the
 * running canvas. The game loop runs on its own thread, so every step waits for a state.
 */
final class Phone {

	/**
	 * Soft key codes passed to keyPressed.
	 */
	static final int SELECT = -6;
	static final int BACK = -7;

	private static final long TIMEOUT = 60000;

	static void start() {
		// The system class loader makes the MIDlet use the classes the tests load, so GameCanvas
		// statics read here are the game's own.
		Headless.main(new String[] {"--appclassloader", "system", "AxeMIDlet"});
		waitForMenu();
	}

	/**
	 * Starts the MIDlet again in the same emulator, as a player opens it once more. A phone gives
	 * it a fresh VM, so the statics it would find new are set back first; the save stays.
	 */
	static void restart() {
		GameCanvas.images = null;
		Arrays.fill(GameCanvas.unlockedStages, false);
		GameCanvas.unlockedStages[0] = true;
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		waitForMenu();
	}

	static void waitForMenu() {
		// Mode 6 with subMode 0 is the main menu; the wait also needs at least 40 ticks.
		waitFor("the main menu", () -> canvas() != null && mode() == 6 && get("subMode") == 0 && canvas().tick >= 40);
	}

	static GameCanvas canvas() {
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		// Null when no MIDlet runs or another Displayable shows.
		Object current = midlet == null ? null : Display.getDisplay(midlet).getCurrent();
		return current instanceof GameCanvas ? (GameCanvas) current : null;
	}

	static GameWorld world() {
		return canvas().world;
	}

	static int mode() {
		return get("screenMode");
	}

	/** Reads one of the canvas's private int, byte or boolean (1 or 0) fields. */
	static int get(String name) {
		Object value = field(name);
		// Booleans read as 1 or 0 and numbers as ints; any other type fails the cast.
		return value instanceof Boolean ? (((Boolean) value).booleanValue() ? 1 : 0) : ((Number) value).intValue();
	}

	static Object field(String name) {
		return field(canvas(), name);
	}

	static Object field(GameCanvas canvas, String name) {
		try {
			Field f = GameCanvas.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(canvas);
		} catch (Exception e) {
			// Any reflection failure fails the test.
			throw new AssertionError(e);
		}
	}

	/**
	 * Paints the current screen on an image of the test's own, as MicroEmulator hands paint a new
	 * Graphics each frame, and tells whether anything but black shows in the box.
	 */
	static boolean paintsIn(int left, int top, int right, int bottom) {
		Image image = Image.createImage(176, 220);
		canvas().paint(image.getGraphics());
		int[] rgb = new int[(right - left) * (bottom - top)];
		// The scanlength is the box width, so the rows pack end to end in rgb.
		image.getRGB(rgb, 0, right - left, left, top, right - left, bottom - top);
		for (int i = 0; i < rgb.length; i++) {
			// Alpha is masked off, so only colour counts.
			if ((rgb[i] & 0xffffff) != 0) {
				return true;
			}
		}
		return false;
	}

	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + TIMEOUT;
		// Polls every 5 ms; past the timeout it fails and names the screen mode when a canvas
		// shows.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what + (canvas() == null ? "" : " (screenMode " + mode() + ")"));
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until no key is pending and, in play, the canvas has dropped any key the world asked it to. */
	static void waitForNoKey() {
		// Outside mode 3 the world's key is not checked.
		waitFor("no key pending", () -> get("keyPending") == 0 && (mode() != 3 || world().activeKey != -9999));
	}

	/**
	 * Holds key down until the game shows what it should do, then lets it go. Menus take a key
	 * only between their cool-downs, and a key let go before that is lost.
	 */
	static void press(int key, String what, BooleanSupplier until) {
		GameCanvas canvas = canvas();
		// Waiting first keeps a new press from merging with one the canvas still holds.
		waitForNoKey();
		canvas.keyPressed(key);
		try {
			waitFor(what, until);
		} finally {
			// finally lets the key go even when the wait fails, so no key stays down for the next
			// step.
			canvas.keyReleased(key);
		}
	}

	/** Presses and lets go at once, a tap shorter than a frame, then waits for its effect. */
	static void tap(int key, String what, BooleanSupplier until) {
		GameCanvas canvas = canvas();
		waitForNoKey();
		canvas.keyPressed(key);
		canvas.keyReleased(key);
		waitFor(what, until);
	}

	/** In play: presses keypad digit slot once, so the world acts on it for one frame. */
	static void act(int slot) {
		GameWorld world = world();
		// Done once the world has counted a frame of the key, or play has left mode 3.
		press(KEY_NUM0 + slot, "the world to take key " + slot, () -> world.keyFrames[slot] > 0 || mode() != 3);
		// Then waits until the key is no longer active, so the next act starts a fresh press at
		// keyFrames 1.
		waitFor("key " + slot + " to be let go", () -> mode() != 3 || world.activeKey != slot && get("keyPending") == 0);
	}

	/** In a menu: moves the cursor up one entry at a time until it stands on entry. */
	static void cursorTo(int entry) {
		while (get("cursor") != entry) {
			int from = get("cursor");
			// Each press waits for the cursor to move before checking again.
			press(KEY_NUM8, "the next entry", () -> get("cursor") != from);
		}
	}

	/** From the main menu: the story's stage map. */
	static void openStageMap() {
		press(KEY_NUM5, "the stage map", () -> mode() == 2 && !world().versusMode);
	}

	/** From the stage map, on to stage 0: the intro, the stage info, then play with its dialogue closed. */
	static void playFirstStage() {
		while (get("stageIndex") != 0) {
			int from = get("stageIndex");
			// 4 steps back one stage at a time.
			press(KEY_NUM4, "the stage before", () -> get("stageIndex") != from);
		}
		// Mode 10 is the intro, 12 the stage info and 3 play.
		press(KEY_NUM5, "the intro story", () -> mode() == 10);
		tap(KEY_NUM5, "the stage info", () -> mode() == 12);
		tap(KEY_NUM5, "play with its dialogue", () -> mode() == 3 && world().pendingData != null);
		closeDialogue();
	}

	/** In play: 5 closes the dialogue, and the world drops that key at once. */
	static void closeDialogue() {
		press(KEY_NUM5, "the dialogue to close", () -> world().pendingData == null);
		waitForNoKey();
	}

	/** From play: the pause menu's last row, quit, back to the main menu. */
	static void quitToMenu() {
		press(SELECT, "the pause menu", () -> mode() == 7);
		// Row 9 is quit.
		press(KEY_NUM2, "the quit row", () -> get("cursor") == 9);
		press(KEY_NUM5, "the main menu", () -> mode() == 6);
		waitForMenu();
	}

	/**
	 * In play, as a player who watches the field: line up with the nearest enemy, face it and
	 * strike; with none left, walk on. Returns when play or the level ends.
	 */
	static void fight() {
		GameWorld world = world();
		int level = world.level;
		// Stops once play leaves mode 3 or the level number changes.
		while (mode() == 3 && world.level == level) {
			Fighter hero = world.hero;
			Fighter enemy = null;
			Vector enemies = (Vector) worldField("enemies");
			for (int i = 0; i < enemies.size(); i++) {
				Fighter e = (Fighter) enemies.elementAt(i);
				// Nearest by x alone.
				if (e.alive() && (enemy == null || Math.abs(e.x - hero.x) < Math.abs(enemy.x - hero.x))) {
					enemy = e;
				}
			}
			if (enemy == null) {
				act(6);
			} else if (Math.abs(enemy.y - hero.y) > 8) {
				act(enemy.y < hero.y ? 2 : 8);
			} else if (Math.abs(enemy.x - hero.x) > 20 || enemy.x > hero.x != hero.facing > 0) {
				act(enemy.x > hero.x ? 6 : 4);
			} else {
				// Strikes only once lined up, close and facing.
				act(5);
			}
		}
	}

	static Object worldField(String name) {
		try {
			Field f = GameWorld.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(world());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** In play: the world ends the level as if its last enemy fell at the right end. */
	static void finishLevel() {
		// Sets the flag the world raises at the right end with every enemy down.
		world().levelFinished = true;
	}
}
