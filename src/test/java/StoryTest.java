/*
 * Plays the story mode through the Phone helper as a run of key presses, each followed by a wait
 * on a labelled condition over the canvas mode, named canvas fields or the world's own fields. The
 * tests run in name order against one MIDlet started once, and each hands the next one the main
 * menu. Later levels are reached by writing world.level and calling Phone.finishLevel, so the
 * canvas takes its normal end-of-level path. Save checks read the record store directly, so they
 * see only what the game itself wrote.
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

/**
 * The story as a player runs it. Each test starts and ends on the main menu.
 * Where a test needs a later level, it sets the world's level during play and has the world end
 * the level, as a player who got that far would; the canvas does the rest.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest {

	@BeforeClass
	public static void startMidlet() {
		// Runs once for the class, so every test shares one running MIDlet and its static state,
		// which is why the method order is fixed.
		Phone.start();
	}

	private static byte[] save() throws Exception {
		// With false, openRecordStore throws rather than create the store, so a test calling this
		// fails if the game never wrote its save.
		RecordStore store = RecordStore.openRecordStore("save", false);
		// Tests read single bytes of record 1; closing the store afterwards keeps its open count
		// balanced with the game's own use of it.
		byte[] record = store.getRecord(1);
		store.closeRecordStore();
		return record;
	}

	/** From play: the level ends, the next stage's map is shown, 5 opens that stage's first level. */
	private static void toNextStage(int lastLevel, int firstLevel) {
		GameWorld world = Phone.world();
		// Writing the level just before finishLevel makes the canvas treat the ending level as
		// lastLevel; toNextStage(4, 5), for example, ends level 4 and expects the info screen to
		// show level 5.
		world.level = lastLevel;
		Phone.finishLevel();
		Phone.waitFor("the next stage's map", () -> Phone.mode() == 14);
		Phone.press(KEY_NUM5, "the next stage's info", () -> Phone.mode() == 12 && world.level == firstLevel);
		// A non-null pendingData is the dialogue waiting at the stage start; closing it leaves the
		// caller in plain play.
		Phone.tap(KEY_NUM5, "play with its dialogue", () -> Phone.mode() == 3 && world.pendingData != null);
		Phone.closeDialogue();
	}

	@Test
	public void test01CodeGivesFormFourAndKeyZero() {
		Phone.openStageMap();
		Phone.press(Phone.BACK, "the menu", () -> Phone.mode() == 6);
		Phone.waitForMenu();
		// Row 2 is the one whose 5 opens the sound screen, where the code below is typed.
		Phone.cursorTo(2);
		Phone.press(KEY_NUM5, "the sound screen", () -> Phone.get("subMode") == 1);
		// Each key must raise cheatStep by exactly one, so a wrong key stalls the wait and fails
		// the test at that step.
		for (int key : new int[] {KEY_NUM1, KEY_NUM2, KEY_NUM2, KEY_NUM6, KEY_NUM0, KEY_NUM7}) {
			int step = Phone.get("cheatStep");
			Phone.press(key, "the next step of the code", () -> Phone.get("cheatStep") == step + 1);
		}
		assertTrue(Phone.world().cheatEnabled);
		Phone.press(Phone.BACK, "the menu", () -> Phone.get("subMode") == 0);
		Phone.waitForMenu();
		Phone.openStageMap();
		Phone.playFirstStage();
		GameWorld world = Phone.world();
		assertEquals(4, world.heroForm);
		// With the code on, key 0 in play sets the hero's hit points to 1000; the test then
		// expects flags to read 8.
		Phone.press(KEY_NUM0, "1000 hit points", () -> world.hero.stats[0] == 1000);
		assertEquals(8, world.flags);
		Phone.quitToMenu();
	}

	@Test
	public void test02MapMovesBetweenUnlockedStagesOnly() {
		Phone.openStageMap();
		assertEquals(0, Phone.get("stageIndex"));
		// Only stage 2 is unlocked, so stage 1 stays locked and 6 must jump from 0 straight to 2.
		GameCanvas.unlockedStages[2] = true;
		try {
			Phone.press(KEY_NUM6, "the next unlocked stage", () -> Phone.get("stageIndex") == 2);
			// With nothing unlocked past 2, the press is only awaited until keyPending clears, and
			// the index must still be 2.
			Phone.press(KEY_NUM6, "no stage further on", () -> Phone.get("keyPending") == 0);
			assertEquals(2, Phone.get("stageIndex"));
			Phone.press(KEY_NUM4, "back to stage 0", () -> Phone.get("stageIndex") == 0);
		} finally {
			// Restored in finally so later tests see the map as before, even if a wait above
			// fails.
			GameCanvas.unlockedStages[2] = false;
		}
		Phone.press(Phone.BACK, "the menu", () -> Phone.mode() == 6);
		Phone.waitForMenu();
	}

	@Test
	public void test03IntroScrollsBackAndSkips() {
		Phone.openStageMap();
		Phone.press(KEY_NUM5, "the intro story", () -> Phone.mode() == 10);
		GameWorld world = Phone.world();
		// The counter serves as the scroll position: it must grow by more than 4 with no key, then
		// fall by more than 4 below its value when 8 is pressed.
		int start = world.counter;
		Phone.waitFor("the text to scroll by itself", () -> world.counter > start + 4);
		int at = world.counter;
		Phone.press(KEY_NUM8, "the text to scroll back", () -> world.counter < at - 4);
		Phone.tap(KEY_NUM5, "the stage info", () -> Phone.mode() == 12);
		Phone.tap(KEY_NUM5, "play", () -> Phone.mode() == 3);
		Phone.quitToMenu();
	}

	@Test
	public void test04StageInfoWaitsForFive() {
		Phone.openStageMap();
		Phone.press(KEY_NUM5, "the intro story", () -> Phone.mode() == 10);
		Phone.tap(KEY_NUM5, "the stage info", () -> Phone.mode() == 12);
		GameWorld world = Phone.world();
		// Over ten frames pass with no key and the mode must still be 12, so this info screen only
		// moves on with 5, unlike level 1's info in test05.
		Phone.waitFor("some frames of stage info", () -> world.counter > 10);
		assertEquals(12, Phone.mode());
		Phone.tap(KEY_NUM5, "play", () -> Phone.mode() == 3);
		assertTrue(world.hasStory);
		Phone.quitToMenu();
	}

	@Test
	public void test05PlayLevelZeroToTheNextLevel() {
		Phone.openStageMap();
		Phone.playFirstStage();
		GameWorld world = Phone.world();
		Fighter hero = world.hero;
		int x = hero.x;
		Phone.press(KEY_NUM6, "a walk right", () -> hero.x > x + 8);
		Phone.press(KEY_NUM1, "a jump", () -> hero.jumpFrames > 0);
		int before = hero.x;
		// The dash is measured from where the jump left the hero, so it must cover at least 40 on
		// its own.
		Phone.press(KEY_NUM3, "a dash", () -> hero.x >= before + 40);
		Phone.press(KEY_NUM7, "magic", () -> hero.stats[Fighter.POTS] == 2);
		Phone.fight();
		assertTrue("the enemies fought back", hero.stats[0] < hero.stats[Fighter.MAX_HP]);
		Phone.waitFor("the next level, whose info passes by itself", () -> Phone.mode() == 3 && world.level == 1);
		// Potions are still 2 after the level change and hasStory is false, so a level inside a
		// stage has no story.
		assertTrue(hero.stats[Fighter.POTS] == 2 && !world.hasStory);
		Phone.quitToMenu();
	}

	@Test
	public void test06RoutePickedInDialogueLeadsTheNextStage() {
		Phone.openStageMap();
		Phone.playFirstStage();
		GameWorld world = Phone.world();
		world.level = 8;
		Phone.finishLevel();
		Phone.waitFor("level 9's dialogue", () -> Phone.mode() == 3 && world.level == 9 && world.pendingData != null);
		// The choice made here picks the route: with it, ending level 9 leads to level 13 and
		// stage 3, while test07, which makes no choice, reaches level 10.
		Phone.act(6);
		Phone.closeDialogue();
		toNextStage(9, 13);
		assertEquals(3, Phone.get("stageIndex"));
		Phone.quitToMenu();
	}

	@Test
	public void test07ChaseLevelLostPastItsTimeLimit() {
		Phone.openStageMap();
		Phone.playFirstStage();
		GameWorld world = Phone.world();
		toNextStage(9, 10);
		assertFalse(world.gameOver);
		// Moving the start 61 seconds back makes the elapsed time pass the limit the test expects
		// for this chase level, with no waiting.
		world.startTime -= 61000;
		Phone.waitFor("the game lost", () -> Phone.mode() == 4);
		Phone.press(Phone.BACK, "the menu", () -> Phone.mode() == 6);
		Phone.waitForMenu();
	}

	@Test
	public void test08PauseResumeHelpSoundAndHidden() {
		Phone.openStageMap();
		Phone.playFirstStage();
		GameWorld world = Phone.world();
		Phone.press(Phone.SELECT, "the pause menu", () -> Phone.mode() == 7 && Phone.get("cursor") == 8);
		long pausedAt = System.currentTimeMillis();
		int played = world.elapsedSeconds;
		// The help row is cursor 10 and the sound row 11; leaving sound with BACK puts the cursor
		// back on 8.
		Phone.press(KEY_NUM8, "the help row", () -> Phone.get("cursor") == 10);
		Phone.press(KEY_NUM5, "help", () -> Phone.mode() == 6 && Phone.get("subMode") == 2);
		Phone.press(Phone.BACK, "the pause menu", () -> Phone.mode() == 7);
		Phone.press(KEY_NUM8, "the sound row", () -> Phone.get("cursor") == 11);
		Phone.press(KEY_NUM5, "sound", () -> Phone.mode() == 6 && Phone.get("subMode") == 1);
		Phone.press(Phone.BACK, "the pause menu", () -> Phone.mode() == 7 && Phone.get("cursor") == 8);
		// Three seconds are spent in the pause menu; on resuming, elapsedSeconds may grow by at
		// most one, so paused time must be left out of the count.
		Phone.waitFor("a pause of three seconds", () -> System.currentTimeMillis() - pausedAt > 3000);
		Phone.press(KEY_NUM5, "play again", () -> Phone.mode() == 3);
		int frame = Phone.get("frameCount");
		Phone.waitFor("a frame of play", () -> Phone.get("frameCount") > frame + 1);
		assertTrue("paused time is not counted", world.elapsedSeconds <= played + 1);
		// Called directly to act as the system hiding the app; the mode must already be 7 when the
		// call returns.
		Phone.canvas().hideNotify();
		assertEquals(7, Phone.mode());
		Phone.press(KEY_NUM5, "play again", () -> Phone.mode() == 3);
		Phone.quitToMenu();
	}

	@Test
	public void test09BackPromptAndBackAgain() {
		Phone.openStageMap();
		Phone.playFirstStage();
		GameWorld world = Phone.world();
		Phone.press(Phone.BACK, "the back prompt", () -> Phone.mode() == 15);
		int shown = Phone.get("frameCount");
		Phone.waitFor("a frame of the prompt", () -> Phone.get("frameCount") > shown + 1);
		int played = world.elapsedSeconds;
		// The start is moved a minute back while the prompt is shown; after two frames of play,
		// elapsedSeconds may still grow by at most one, so leaving the prompt must undo the shift.
		world.startTime -= 60000;
		Phone.press(Phone.BACK, "play again", () -> Phone.mode() == 3);
		int frame = Phone.get("frameCount");
		Phone.waitFor("a frame of play", () -> Phone.get("frameCount") > frame + 1);
		assertTrue("a minute at the prompt is not counted", world.elapsedSeconds <= played + 1);
		Phone.quitToMenu();
	}

	@Test
	public void test10FallSavesAndReturnsToMenu() throws Exception {
		Phone.openStageMap();
		Phone.playFirstStage();
		GameWorld world = Phone.world();
		// Not put back; the 9 written here is what the test expects to find in byte 11 of the save
		// once the hero falls.
		GameCanvas.stageLimits[0][0] = 9;
		world.hero.stats[0] = 1;
		Phone.waitFor("the hero to fall", () -> Phone.mode() == 4);
		assertEquals("the fall wrote the save", 9, save()[11]);
		Phone.press(Phone.BACK, "the menu", () -> Phone.mode() == 6);
		Phone.waitForMenu();
	}

	@Test
	public void test11MapAfterMidStageQuitShowsThePlayedStage() {
		Phone.openStageMap();
		Phone.playFirstStage();
		Phone.finishLevel();
		Phone.waitFor("level 1", () -> Phone.mode() == 3 && Phone.world().level == 1);
		Phone.quitToMenu();
		Phone.openStageMap();
		assertEquals(0, Phone.get("stageIndex"));
		// Quitting at level 1 leaves the map on stage 0, and 5 starts it over from its intro
		// story, mode 10.
		Phone.press(KEY_NUM5, "stage 0 again", () -> Phone.mode() == 10);
		Phone.tap(KEY_NUM5, "the stage info", () -> Phone.mode() == 12);
		Phone.tap(KEY_NUM5, "play", () -> Phone.mode() == 3);
		Phone.quitToMenu();
	}

	@Test
	public void test12UnlockSavesAndNextStartReadsIt() throws Exception {
		Phone.openStageMap();
		Phone.playFirstStage();
		toNextStage(4, 5);
		assertTrue(GameCanvas.unlockedStages[1]);
		// Unlocking stage 1 must also write byte 1 of the save before any quit.
		assertEquals(1, save()[1]);
		Phone.quitToMenu();
		// The loop thread is read before exiting, since only its end shows that the MIDlet has
		// stopped.
		Thread loop = (Thread) Phone.field("thread");
		Phone.press(KEY_NUM2, "the exit entry", () -> Phone.get("cursor") == 5);
		// Sent straight to the canvas, as there is no screen left to wait for; the wait is on the
		// loop thread ending instead.
		Phone.canvas().keyPressed(KEY_NUM5);
		Phone.waitFor("the MIDlet to end", () -> !loop.isAlive());
		Phone.restart();
		// After the restart only the save can set this, so a true value proves it was read at
		// start.
		assertTrue("read from the save", GameCanvas.unlockedStages[1]);
		Phone.openStageMap();
		Phone.press(KEY_NUM6, "stage 1 on the map", () -> Phone.get("stageIndex") == 1);
		Phone.press(KEY_NUM5, "stage 1's info", () -> Phone.mode() == 12 && Phone.world().level == 5);
		Phone.tap(KEY_NUM5, "play", () -> Phone.mode() == 3);
		Phone.quitToMenu();
	}

	@Test
	public void test13FullClearEndsOnTheMenu() {
		Phone.openStageMap();
		Phone.playFirstStage();
		// Ending level 46 leads to the ending screen, mode 11, and from there to congratulations
		// and the loading bar.
		Phone.world().level = 46;
		Phone.finishLevel();
		Phone.waitFor("the ending", () -> Phone.mode() == 11);
		Phone.tap(KEY_NUM5, "congratulations", () -> Phone.mode() == 5);
		Phone.press(Phone.BACK, "the loading bar", () -> Phone.mode() == 9);
		Phone.waitForMenu();
		assertNotNull(Phone.world());
	}
}
