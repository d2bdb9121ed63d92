/*
 * Plays one versus round from the fighter pick to the result and back to a new pick, all through
 * the Phone helper, in fixed name order on one shared MIDlet. The second test makes the game loop
 * throw during a round and checks the error screen, the report it keeps and that the MIDlet is no
 * longer running.
 */
import static javax.microedition.lcdui.Canvas.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * A versus round from the pick to the result, and on to the next round's pick; then an error in the
 * game loop, which ends the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VersusTest {

	@BeforeClass
	public static void startMidlet() {
		Phone.start();
	}

	@Test
	public void test01PickFightResultAndNewRound() {
		Phone.cursorTo(1);
		Phone.press(KEY_NUM5, "the fighter pick", () -> Phone.mode() == 2 && Phone.world().versusMode);
		GameWorld world = Phone.world();
		// The index wraps at both ends of 0 to 6: from 0, key 4 gives 6 and key 6 then gives 0.
		Phone.press(KEY_NUM4, "wrap below 0", () -> world.fighterIndex == 6);
		Phone.press(KEY_NUM6, "wrap past 6", () -> world.fighterIndex == 0);
		Phone.press(KEY_NUM6, "the next fighter", () -> world.fighterIndex == 1);
		// The pick screen draws its fighter in the middle of the screen.
		Phone.waitFor("the fighter drawn", () -> Phone.paintsIn(84, 95, 92, 105));
		Phone.press(KEY_NUM5, "the round", () -> Phone.mode() == 3);
		Phone.fight();
		Phone.waitFor("one fighter down", () -> Phone.mode() == 4);
		assertTrue(world.gameOver);
		Phone.waitFor("who won", () -> Phone.paintsIn(20, 80, 156, 125));
		// BACK on the result goes to a fresh pick with gameOver cleared, not to the menu.
		Phone.press(Phone.BACK, "a new round's pick", () -> Phone.mode() == 2 && world.versusMode && !world.gameOver);
		Phone.press(Phone.BACK, "the menu", () -> Phone.mode() == 6);
		Phone.waitForMenu();
	}

	@Test
	public void test02ErrorInTheLoopShowsItsScreenAndEnds() {
		Phone.cursorTo(1);
		Phone.press(KEY_NUM5, "the fighter pick", () -> Phone.mode() == 2 && Phone.world().versusMode);
		Phone.press(KEY_NUM5, "the round laid out", () -> Phone.mode() == 3 && Phone.world().phase != 3);
		GameCanvas canvas = Phone.canvas();
		Thread loop = (Thread) Phone.field("thread");
		// A null hero makes the next frame throw, which ends the loop thread.
		canvas.world.hero = null;
		Phone.waitFor("the game loop to end", () -> !loop.isAlive());
		// Mode 99 is the error screen named in the test, and the report must record mode 3, the
		// round being played.
		assertEquals(99, Phone.field(canvas, "screenMode"));
		assertTrue(canvas.lastErrorReport, canvas.lastErrorReport.indexOf(";game_state=3;") > 0);
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof AxeMIDlet);
	}
}
