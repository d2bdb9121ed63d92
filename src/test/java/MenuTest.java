/*
 * Starts the real MIDlet once in MicroEmulator and walks the main menu through Phone, waiting on
 * the canvas's private fields after each key. The tests run in name order and share one running
 * game: each one starts on the main menu and leaves it there, and the last one exits. The tests
 * check the art load and the first save, the cursor wrapping, the sound, help and info screens,
 * and exit.
 */
import static javax.microedition.lcdui.Canvas.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The start and the main menu's entries. Exit runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

	@BeforeClass
	public static void startMidlet() {
		// Starts the emulator and returns once the main menu is up.
		Phone.start();
	}

	@Test
	public void test01StartShowsMenuAndMakesSave() throws Exception {
		// Image 12 must be loaded at start.
		assertNotNull("the art is read from power60.c", GameCanvas.images[12]);
		assertEquals(0, Phone.get("cursor"));
		RecordStore save = RecordStore.openRecordStore("save", false);
		byte[] record = save.getRecord(1);
		save.closeRecordStore();
		// The save is one 17-byte record, with byte 0 set for stage 0.
		assertEquals(17, record.length);
		assertEquals("stage 0 is open from the start", 1, record[0]);
	}

	@Test
	public void test02MenuCyclesBothWays() {
		// 2 steps back and 8 forward through six entries, wrapping both ways.
		Phone.press(KEY_NUM2, "wrap below 0", () -> Phone.get("cursor") == 5);
		Phone.press(KEY_NUM8, "wrap past 5", () -> Phone.get("cursor") == 0);
		// -4 and -3 are taken here as right and left arrows, one entry each.
		Phone.press(-4, "right arrow", () -> Phone.get("cursor") == 1);
		Phone.press(-3, "left arrow", () -> Phone.get("cursor") == 0);
	}

	@Test
	public void test03SoundOffAndOn() {
		// Entry 2 opens the sound screen with its cursor on the current setting: 6 for on, 7 for
		// off.
		Phone.cursorTo(2);
		Phone.press(KEY_NUM5, "the sound screen", () -> Phone.get("subMode") == 1 && Phone.get("cursor") == 6);
		Phone.press(KEY_NUM2, "the off row", () -> Phone.get("cursor") == 7);
		Phone.press(KEY_NUM5, "back to the menu", () -> Phone.get("subMode") == 0);
		assertFalse(GameCanvas.sfxEnabled);
		Phone.cursorTo(2);
		Phone.press(KEY_NUM5, "the sound screen on off", () -> Phone.get("subMode") == 1 && Phone.get("cursor") == 7);
		Phone.press(KEY_NUM8, "the on row", () -> Phone.get("cursor") == 6);
		// Leaving the sound screen puts the cursor back on entry 0.
		Phone.press(KEY_NUM5, "back to the menu", () -> Phone.get("subMode") == 0 && Phone.get("cursor") == 0);
		assertTrue(GameCanvas.sfxEnabled);
	}

	@Test
	public void test04HelpPagesBothWaysAndBack() {
		Phone.cursorTo(3);
		Phone.press(KEY_NUM5, "help", () -> Phone.get("subMode") == 2 && Phone.get("helpPage") == 0);
		Phone.press(KEY_NUM6, "page 2", () -> Phone.get("helpPage") == 1);
		Phone.press(KEY_NUM6, "page 1 again", () -> Phone.get("helpPage") == 0);
		Phone.press(KEY_NUM4, "page 2 backwards", () -> Phone.get("helpPage") == 1);
		// The BACK soft key leaves help for the menu with the cursor on 0.
		Phone.press(Phone.BACK, "the menu", () -> Phone.get("subMode") == 0 && Phone.get("cursor") == 0);
	}

	@Test
	public void test05InfoAndBack() {
		Phone.cursorTo(4);
		Phone.press(KEY_NUM5, "info", () -> Phone.get("subMode") == 3);
		Phone.press(Phone.BACK, "the menu", () -> Phone.get("subMode") == 0 && Phone.get("cursor") == 0);
	}

	@Test
	public void test06ExitEndsMidlet() {
		// Read before exit, since the canvas is gone afterwards.
		final Thread loop = (Thread) Phone.field("thread");
		Phone.press(KEY_NUM2, "the exit entry", () -> Phone.get("cursor") == 5);
		// Pressed without a release or a state wait, as the loop may end before any state shows.
		Phone.canvas().keyPressed(KEY_NUM5);
		Phone.waitFor("the game loop to end", () -> !loop.isAlive());
		// Once the loop ends, the current MIDlet is no longer the game.
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof AxeMIDlet);
	}
}
