/*
 * Drives GameWorld directly, without a canvas, by setting its level, phase and key tables and
 * calling update once a frame. Each test starts from a new story game with every level row loaded.
 * The tests check the route-dependent level order, the hits both ways, the no-damage flag, magic,
 * the end of a level, the dragon and the chase time limit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The world's own rules, run frame by frame and fed keys as GameCanvas feeds them. */
public class GameWorldTest {

	private GameWorld world;

	@Before
	public void newGame() {
		GameCanvas.sfxEnabled = false;
		// A null Graphics is enough here, since no paint method runs.
		world = new GameWorld(176, 208, 176, 208, null, false);
		world.prepare(false);
		// 25 steps cover the 24 the level table needs and the 7 kinds.
		for (int step = 0; step < 25; step++) {
			world.loadResources(step);
		}
		world.finishLoading();
		world.initStage();
	}

	/** Lays out level as a pick on the stage map does. */
	private void play(int level, boolean story) {
		world.level = level;
		world.hasStory = story;
		// Phase 3 makes the next update lay the level out, as the canvas does.
		world.phase = 3;
		world.update();
	}

	private void frames(int count) {
		for (int i = 0; i < count; i++) {
			world.update();
		}
	}

	/** One press of keypad digit slot for one frame, then its release, as updateKeys and releaseKey do. */
	private void press(int slot) {
		// The slot is down for exactly one update, so keyFrames reaches 1 and pressed fires once;
		// the release matches dropKey's state.
		world.activeKey = slot;
		world.keyStates[slot] = 0;
		world.update();
		world.keyStates[slot] = 10;
		world.keyFrames[slot] = 0;
		world.activeKey = -1;
	}

	@Test
	public void nextLevelAndStageEndsOnBothRoutes() {
		// Each pair is a stage's last level and the level after it on either route.
		int[][] stageEnds = {{4, 5}, {9, 10}, {12, 16}, {15, 20}, {19, 25}, {24, 25}, {29, 30}, {35, 36}, {40, 42}, {41, 42}};
		for (int level = 0; level < 46; level++) {
			int next = level + 1;
			boolean sameStage = true;
			for (int i = 0; i < stageEnds.length; i++) {
				if (stageEnds[i][0] == level) {
					next = stageEnds[i][1];
					sameStage = false;
				}
			}
			assertEquals("after level " + level, next, world.nextLevel(level));
			assertEquals("level " + level, sameStage, world.hasNextStage(level));
		}
		assertFalse(world.hasNextStage(46));

		play(9, true);
		assertNotNull(world.pendingData);
		// Sixty frames in talk: moveEnemy never runs, so the hero keeps 120.
		frames(60);
		assertEquals("no fighting while the dialogue is up", 120, world.hero.stats[0]);
		// 6 picks the second route and 5 closes the dialogue, which stores the pick.
		press(6);
		press(5);
		assertNull(world.pendingData);
		assertEquals(13, world.nextLevel(9));
		play(35, true);
		press(6);
		press(5);
		assertEquals(41, world.nextLevel(35));
		play(9, true);
		press(6);
		press(4);
		press(5);
		assertEquals(10, world.nextLevel(9));
	}

	@Test
	public void hitsBothWaysThenTheHeroFalls() {
		play(0, false);
		// Strikes in place until the first enemy walks into reach.
		for (int i = 0; i < 100 && world.targetIndex < 0; i++) {
			press(5);
		}
		assertEquals("the hero struck the first enemy", 0, world.targetIndex);
		frames(20);
		assertTrue("the enemy struck back", world.hero.stats[0] < 120);
		// With 1 hit point left, the next enemy strike ends the game.
		world.hero.stats[0] = 1;
		for (int i = 0; i < 40 && !world.gameOver; i++) {
			world.update();
		}
		assertTrue(world.gameOver);
	}

	@Test
	public void flagEightTakesNoDamage() {
		play(0, false);
		// Bit 8 blocks every enemy hit; clearing it lets the hits through again.
		world.flags = 8;
		frames(100);
		assertEquals(120, world.hero.stats[0]);
		world.flags = 0;
		frames(20);
		assertTrue(world.hero.stats[0] < 120);
	}

	@Test
	public void magicSpendsAPotOnEnemiesOnScreen() {
		play(1, false);
		world.hero.stats[Fighter.POTS] = 1;
		press(7);
		assertEquals(0, world.hero.stats[Fighter.POTS]);
		assertEquals("the enemy on screen was hurt", 0, world.targetIndex);
		world.targetIndex = -1;
		press(7);
		assertEquals("no pot, no magic", -1, world.targetIndex);
	}

	@Test
	public void levelEndsWithAllBeatenAtTheRightEndAndTheNextKeepsTheHero() {
		play(0, false);
		// 340 is within 24 px of the 352 end, but living enemies keep the level going.
		world.hero.x = 340;
		frames(1);
		assertFalse("enemies still stand", world.levelFinished);
		// At x 180 both enemies, placed at 150 and 221, are on screen, and two 30-point magics
		// beat 30 and 45 hit points.
		world.hero.x = 180;
		frames(1);
		press(7);
		press(7);
		world.hero.x = 340;
		frames(1);
		assertTrue(world.levelFinished);

		// stageCleared makes the next frame lay out level 1; the 50 hit points and the one pot
		// left carry over.
		world.hero.stats[0] = 50;
		world.clearStage();
		world.stageCleared = true;
		world.level = 1;
		frames(1);
		assertFalse(world.stageCleared);
		assertFalse(world.levelFinished);
		assertEquals(50, world.hero.stats[0]);
		assertEquals(1, world.hero.stats[Fighter.POTS]);
	}

	@Test
	public void dragonFromLevelThirteenMountedAndLeftBackToTheCodeForm() {
		play(12, false);
		// Level 12 has no dragon, so key 9 leaves the form at 0.
		press(9);
		assertEquals("no dragon before level 13", 0, world.heroForm);
		world.cheatEnabled = true;
		// prepare reads cheatEnabled, so form 4 applies only from this call.
		world.prepare(false);
		play(13, false);
		assertEquals(4, world.heroForm);
		press(9);
		assertEquals(1, world.heroForm);
		press(9);
		assertEquals(4, world.heroForm);
	}

	@Test
	public void chaseLevelsAloneAreLostPastTheirTime() {
		play(10, false);
		// 59 s back gives 59 elapsed, under the limit; two more make 61.
		world.startTime -= 59000;
		frames(1);
		assertFalse(world.gameOver);
		world.startTime -= 2000;
		frames(1);
		assertTrue(world.gameOver);
		world.prepare(false);
		// Level 13 has no limit, so time never ends it.
		play(13, false);
		world.startTime -= 61000;
		frames(1);
		assertFalse(world.gameOver);
	}
}
