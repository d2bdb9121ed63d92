/*
 * Runs the game field of a side-scrolling brawler: each update reads the one active keypad slot,
 * moves the hero, walks the living enemies and raises gameOver or levelFinished for the canvas to
 * act on. Setup runs in order. prepare makes a fresh hero, the loadResources steps fill the level
 * table and the pick figures, and finishLoading sets the field width. The canvas then sets phase
 * 3, and the next update lays the level out. A story level may open in the talk phase, where only
 * the dialogue keys count and the clock stands still. The paint methods read the same state and
 * draw it scrolled by camX.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;

/**
 * The game itself: the hero, the enemies and the dragon of a story level, or the two fighters of
 * a versus round. GameCanvas runs update once a frame in play and idle every other frame, and
 * draws through paintGame, drawVersusMenu and paintVersusOver, which all draw on graphics.
 */
public final class GameWorld {

	// phase: 3 is set by the canvas when a stage or a fighter is picked, the rest are the world's
	private static final int PHASE_ENDED = 0;
	private static final int PHASE_FIGHT = 1;
	private static final int PHASE_TALK = 2;
	private static final int PHASE_LAYOUT = 3;

	/**
	 * A bit in flags; while it is set, enemy strikes do no damage.
	 */
	private static final int FLAG_NO_DAMAGE = 8;
	/**
	 * The heroForm value while on the dragon; footForm is the form given back when the hero gets
	 * off.
	 */
	private static final int FORM_RIDING = 1;

	private static final int FIELD_WIDTH = 352;//关卡场地长度
	private static final int GROUND_TOP = 96;
	private static final int GROUND_BOTTOM = 184;
	/**
	 * Works out to 140, the lane where the hero, the bosses and the dragon start.
	 */
	private static final int GROUND_MIDDLE = (GROUND_TOP + GROUND_BOTTOM) / 2;
	private static final int HERO_START = 20;
	private static final int SIGHT = 150;//敌人发现主角的距离
	private static final int JUMP_FRAMES = 6;
	/**
	 * A dash moves this many pixels at once, before moveHero clamps the hero to the field.
	 */
	private static final int DASH = 40;
	/**
	 * The number of frames an enemy waits between strikes, since update runs once a frame.
	 */
	private static final int STRIKE_FRAMES = 8;
	private static final int MAGIC_DAMAGE = 30;
	private static final int CHASE_SECONDS = 60;//追击关时限

	/**
	 * These ids go to Manager.playTone as the note, so they are tone numbers.
	 */
	private static final int SOUND_HIT = 76;
	private static final int SOUND_MAGIC = 88;
	private static final int SOUND_FALL = 52;

	private static final int TEXT_COLOR = 0x91d0c8;

	/**
	 * Indexed by Fighter.kind, in step with the rows of KINDS.
	 */
	private static final String[] KIND_NAMES = {"达莎", "小恶魔", "爪牙士兵", "女妖", "龙骑士", "邪士统领", "魔王弗里克"};
	/**
	 * Hit points, attack, reach, speed and colour of each fighter kind. 0 is the heroine, 1 to 3
	 * the enemies and 4 to 6 the bosses, 6 the strongest.
	 */
	private static final int[][] KINDS = {
		{120, 12, 26, 4, 0xf0c040},
		{30, 5, 18, 3, 0xa04040},
		{45, 7, 22, 2, 0x808080},
		{40, 9, 30, 3, 0x9060c0},
		{150, 12, 30, 3, 0x40a060},
		{180, 14, 40, 2, 0x4040c0},
		{300, 18, 32, 3, 0xc02020}};

	/** The levels that open with a dialogue, in step with STORY. */
	private static final byte[] STORY_LEVELS = {0, 5, 9, 10, 13, 16, 20, 24, 25, 30, 35, 36, 41, 42};
	/**
	 * drawDialogue draws each entry one string to a row, so a longer entry makes a taller box.
	 */
	private static final String[][] STORY = {
		{"达莎：爪牙部队攻占了", "尤恩城，先拿下奥林镇", "的前哨！"},
		{"达莎：小恶魔们还霸着", "尤恩城，把它们赶走！"},
		{"暗魔法师：密函要送往", "国王阵营，龙骑兵却在", "森林边上。走哪条路？"},
		{"达莎：密函不能落到", "敌人手里，限时送到！"},
		{"达莎：狂傲的龙骑士，", "你的龙归我了！"},
		{"达莎：照暗魔法师说的", "路线，穿过灵魂森林。"},
		{"达莎：林中有埋伏，", "杀出去见国王！"},
		{"国王：达莎，来得正好，", "女妖森林就在前方。"},
		{"达莎：女妖吓不倒光明", "之火护佑的人！"},
		{"达莎：冤魂们，我来", "为你们讨回公道！"},
		{"国王：弗里克就在邪士堡，", "从哪边攻进去？"},
		{"达莎：从东门杀进去！"},
		{"达莎：从西门杀进去！"},
		{"弗里克：这里就是你的", "坟墓！", "达莎：决战吧！"}};
	/** The two routes offered at levels 9 and 35. */
	private static final String[][] ROUTES = {{"护送信使", "迎战龙骑兵"}, {"攻东门", "攻西门"}};

	public Graphics graphics;
	public int level;
	/**
	 * Holds one of the PHASE_ values.
	 */
	public int phase;
	public boolean stageCleared;
	public int counter;
	/**
	 * The keypad slot 0 to 9 that is down, or -1 for none. dropKey sets it to -9999, which matches
	 * no slot.
	 */
	public int activeKey = -1;
	/**
	 * keyStates[k] is 0 while slot k is held and 10 once it is dropped; held accepts only 0.
	 */
	public int[] keyStates = new int[10];
	/**
	 * Counts the frames slot k has been held. pressed fires only on frame 1, so holding a key acts
	 * once.
	 */
	public int[] keyFrames = new int[10];
	/**
	 * The enemy whose bar the HUD shows, or -1 for none. The last hit or magic sets it.
	 */
	public int targetIndex = -1;
	public int flags;
	/**
	 * Holds the dialogue lines while one is up; when it is non-null, drawDialogue paints over the
	 * field.
	 */
	public Object pendingData;
	public boolean hasStory;
	public boolean cheatEnabled;
	public int heroForm;
	public Fighter hero;
	/**
	 * update moves startTime forward during talk, so elapsedSeconds picks up where it stopped.
	 */
	public long startTime;
	public int elapsedSeconds;
	/**
	 * The tone to play at the end of this frame, or -1 for none; the last one set in a frame wins.
	 */
	public int soundId = -1;
	public boolean gameOver;
	public boolean levelFinished;
	public boolean allCleared;
	public boolean backToMenu;
	public boolean versusMode;
	/**
	 * The kind the player picked for versus; layOut makes the hero of this kind.
	 */
	public byte fighterIndex;

	private final int screenWidth;
	private final int screenHeight;
	/**
	 * Fallen enemies stay in the vector, so indices such as targetIndex stay valid until
	 * clearStage.
	 */
	private final Vector enemies = new Vector(8);
	private final Random random = new Random();
	/** One row a level: enemy count, boss kind (-1 none), dragon (1 or 0), time limit (0 none). */
	private byte[][] levelTable = new byte[47][];
	/** The figures of each kind, two lines each, for the versus pick screen. */
	private String[][] kindInfo = new String[KINDS.length][];
	private int footForm;//下龙后回到的形态
	private int fieldWidth = FIELD_WIDTH;
	/**
	 * The left edge of the view in field pixels; every draw subtracts it.
	 */
	private int camX;
	/**
	 * Stays at -1 on levels without a dragon.
	 */
	private int dragonX = -1;
	private int dragonY;
	/**
	 * Frames left for the magic rings drawn around the hero.
	 */
	private int magicFrames;
	/**
	 * The animation counter for strides and the bob on the pick screen; it runs both in play and
	 * in idle.
	 */
	private int frame;
	private int choice;//对话中选择的路线
	private final int[] routes = new int[2];//第9关和第35关选择的路线
	/**
	 * Kept for the end screen after the round.
	 */
	private int opponentKind;

	public GameWorld(int viewWidth, int viewHeight, int screenWidth, int screenHeight, Graphics graphics, boolean versus) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.graphics = graphics;
		this.versusMode = versus;
		// Clears the key tables, so no key counts as held before the first frame.
		resume();
	}

	/**
	 * The level after l: the next one inside a stage, or the first of the next stage, which at
	 * levels 9 and 35 is the route picked in their dialogue.
	 */
	public int nextLevel(int l) {
		// At 9 the picked route decides: route 0 goes to 10 and route 1 to 13. The jumps at 12,
		// 15, 19 and 40 skip the levels of the other route, so 12 goes to 16 past 13 to 15.
		switch (l) {
			case 9:
				return routes[0] == 0 ? 10 : 13;
			case 12:
				return 16;
			case 15:
				return 20;
			case 19:
				return 25;
			case 35:
				return routes[1] == 0 ? 36 : 41;
			case 40:
				return 42;
			default:
				return l + 1;
		}
	}

	public boolean hasNextStage(int l) {
		// True when l is below 46 and GameCanvas.indexOfStage gives -1 for the level after it.
		// Stage ends, such as 4 going to 5, give false.
		return l < 46 && GameCanvas.indexOfStage(nextLevel(l)) == -1;
	}

	/** Every new game: a fresh hero and no outcome yet. Nothing runs until a pick sets phase 3. */
	public void prepare(boolean versus) {
		versusMode = versus;
		// Form 4 gets a lighter colour in paintGame; the hero starts in footForm and goes back to
		// it after the dragon.
		footForm = cheatEnabled ? 4 : 0;
		heroForm = footForm;
		// A new game gets three pots. Later levels keep this Fighter, so hit points and pots carry
		// over.
		hero = newFighter(0, 3);
		routes[0] = 0;
		routes[1] = 0;
		gameOver = false;
		levelFinished = false;
		stageCleared = false;
		allCleared = false;
		backToMenu = false;
		pendingData = null;
		// update does nothing in PHASE_ENDED until the canvas sets phase 3.
		phase = PHASE_ENDED;
	}

	/**
	 * One loading step: steps 0 to 6 set up the figures of fighter kind step for the versus pick,
	 * and each step two rows of the level table, so steps 0 to 23 fill levels 0 to 46.
	 */
	public void loadResources(int step) {
		// Only the first KINDS.length steps fill a row of kindInfo.
		if (step < KINDS.length) {
			kindInfo[step] = new String[] {"生命 " + KINDS[step][0] + "  攻击 " + KINDS[step][1],
					"距离 " + KINDS[step][2] + "  速度 " + KINDS[step][3]};
		}
		// Each step fills levels step*2 and step*2+1. Step 23 fills only 46 because the table
		// stops at 47 rows.
		for (int l = step * 2; l < step * 2 + 2 && l < levelTable.length; l++) {
			int boss = -1;
			// A boss stands on a stage's last level: kind 4 before level 25, kind 5 from 25, and
			// kind 6 at 46.
			if (!hasNextStage(l)) {
				boss = l == 46 ? 6 : (l < 25 ? 4 : 5);
			}
			// The enemy count is 2 plus l/10, so 2 at level 0 and 6 at 46. A dragon appears from
			// level 13, and levels 10 to 12 have the 60 s limit.
			levelTable[l] = new byte[] {(byte) (2 + l / 10), (byte) boss, (byte) (l >= 13 ? 1 : 0),
					(byte) (l >= 10 && l <= 12 ? CHASE_SECONDS : 0)};
		}
	}

	/** Loading is done: the field is one screen for a versus arena, or a story level's length. */
	public void finishLoading() {
		fieldWidth = versusMode ? screenWidth : FIELD_WIDTH;
	}

	/**
	 * Puts the hero at the start of an emptied field and leaves phase alone, so nothing plays
	 * until layOut.
	 */
	public void initStage() {
		clearStage();
		targetIndex = -1;
		hero.x = HERO_START;
		hero.y = GROUND_MIDDLE;
		camX = 0;
		counter = 0;
	}

	public void update() {
		// Layout runs first, so a phase 3 or stageCleared set by the canvas builds the level in
		// the same frame that then plays it.
		if (phase == PHASE_LAYOUT || stageCleared) {
			layOut();
		}
		if (phase == PHASE_ENDED || backToMenu) {
			return;
		}
		frame++;
		// keyFrames counts how long the key has been held, so pressed sees 1 only on the key's
		// first frame.
		if (activeKey >= 0) {
			keyFrames[activeKey]++;
		}
		if (phase == PHASE_TALK) {
			talk();
			// The clock stands still while the dialogue is up.
			startTime = System.currentTimeMillis() - elapsedSeconds * 1000L;
			return;
		}
		// Counts whole seconds, with the rest dropped. A 60 s limit is lost once 61 have passed.
		elapsedSeconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
		if (timeLimit() > 0 && elapsedSeconds > timeLimit()) {
			gameOver = true;
		}
		moveHero();
		// Stays true only if no enemy is alive, so a level without enemies counts as beaten at
		// once.
		boolean beaten = true;
		for (int i = 0; i < enemies.size(); i++) {
			Fighter e = (Fighter) enemies.elementAt(i);
			if (e.alive()) {
				moveEnemy(e);
				beaten = false;
			}
		}
		// In versus the round ends with either side down; paintVersusOver names the winner from
		// hero.alive.
		if (!hero.alive() || versusMode && beaten) {
			gameOver = true;
			soundId = SOUND_FALL;
		} else if (!versusMode && beaten && hero.x >= fieldWidth - 24) {
			levelFinished = true;
		}
		// Plays the last tone set this frame, then clears soundId.
		playSound();
	}

	/** Lays out level (or the versus arena) anew; the story hero keeps its hit points and pots. */
	private void layOut() {
		// Cleared first, so the next update does not lay the level out again.
		stageCleared = false;
		clearStage();
		// Keys held into a new level are dropped, so the 5 that left the stage info does not
		// also close the dialogue.
		resume();
		dropKey();
		magicFrames = 0;
		if (versusMode) {
			hero = newFighter(fighterIndex, 3);
			// Always another kind. With fighterIndex 2 and a draw of 0 to 5, the sum is 3 to 8,
			// and mod 7 gives 3 to 6, 0 or 1, never 2.
			opponentKind = (fighterIndex + 1 + random.nextInt(KINDS.length - 1)) % KINDS.length;
			addEnemy(newFighter(opponentKind, 0), screenWidth - 40, GROUND_MIDDLE);
			targetIndex = 0;
		} else {
			byte[] row = levelTable[level];
			// From level 10 on, kind 3 joins kinds 1 and 2.
			int kinds = level < 10 ? 2 : 3;
			for (int i = 0; i < row[0]; i++) {
				// (i + level) % kinds cycles the kinds: at level 0, enemies 0 and 1 are kinds 1
				// and 2.
				Fighter e = newFighter(1 + (i + level) % kinds, 0);
				// Enemies grow with the level: up to twice the hit points at level 46.
				e.stats[Fighter.HP] = e.stats[Fighter.MAX_HP] = e.stats[Fighter.HP] * (46 + level) / 46;
				// Attack gains 1 for every 10 levels, so 4 more at level 46.
				e.stats[Fighter.ATTACK] += level / 10;
				// Spread from x 150 toward the right end: level 0 puts its 2 enemies at 150 and
				// 150 + 142/2 = 221. The lane is random within the ground band.
				addEnemy(e, 150 + i * (fieldWidth - 210) / row[0], GROUND_TOP + random.nextInt(GROUND_BOTTOM - GROUND_TOP));
			}
			if (row[1] >= 0) {
				addEnemy(newFighter(row[1], 0), fieldWidth - 40, GROUND_MIDDLE);
			}
			if (row[2] == 1) {
				// The dragon waits 24 px ahead of the start, just within reach of key 9.
				dragonX = HERO_START + 24;
				dragonY = GROUND_MIDDLE;
			}
			targetIndex = -1;
		}
		hero.x = versusMode ? 40 : HERO_START;
		hero.y = GROUND_MIDDLE;
		hero.facing = 1;
		camX = 0;
		// A dialogue shows only in story mode, on a level listed in STORY_LEVELS; otherwise the
		// fight starts at once.
		pendingData = versusMode || !hasStory ? null : story(level);
		phase = pendingData == null ? PHASE_FIGHT : PHASE_TALK;
		choice = 0;
		// The clock starts from this layout.
		startTime = System.currentTimeMillis();
		elapsedSeconds = 0;
	}

	private Fighter newFighter(int kind, int pots) {
		int[] k = KINDS[kind];
		return new Fighter(kind, k[0], k[1], k[2], k[3], pots);
	}

	private void addEnemy(Fighter e, int x, int y) {
		e.x = x;
		e.y = y;
		e.facing = -1;
		// With a full cooldown, a new enemy cannot strike in its first STRIKE_FRAMES frames.
		e.cooldown = STRIKE_FRAMES;
		enemies.addElement(e);
	}

	private static String[] story(int level) {
		// Gives null for a level without a dialogue, which layOut reads as no talk phase.
		for (int i = 0; i < STORY_LEVELS.length; i++) {
			if (STORY_LEVELS[i] == level) {
				return STORY[i];
			}
		}
		return null;
	}

	/** The seconds this level may take: its chase limit, 0 for none (never in versus). */
	private int timeLimit() {
		return versusMode ? 0 : levelTable[level][3];
	}

	/** Which route the dialogue of this level offers: 0 at level 9, 1 at level 35, else -1. */
	private int routeAt(int l) {
		return l == 9 ? 0 : (l == 35 ? 1 : -1);
	}

	private boolean held(int key) {
		// A key counts only while it is the active slot and its state is 0, so at most one key
		// acts in a frame.
		return activeKey == key && keyStates[key] == 0;
	}

	private boolean pressed(int key) {
		return held(key) && keyFrames[key] == 1;
	}

	/** Forgets the key that is down and has the canvas drop it too. */
	private void dropKey() {
		if (activeKey >= 0) {
			// State 10 makes held false for this slot even if the player keeps it down.
			keyStates[activeKey] = 10;
			keyFrames[activeKey] = 0;
		}
		activeKey = -9999;
	}

	private void talk() {
		int route = routeAt(level);
		// 4 and 6 pick the left or right route only on levels that offer one. 5 stores the pick
		// and starts the fight.
		if (route >= 0 && pressed(4)) {
			choice = 0;
		} else if (route >= 0 && pressed(6)) {
			choice = 1;
		} else if (pressed(5)) {
			if (route >= 0) {
				routes[route] = choice;
			}
			pendingData = null;
			phase = PHASE_FIGHT;
			// The press that closed the dialogue has to be let go before any key acts again.
			dropKey();
		}
	}

	private void moveHero() {
		Fighter h = hero;
		boolean riding = heroForm == FORM_RIDING;
		// Riding adds 2 to speed, so the heroine's 4 becomes 6.
		int speed = h.stats[Fighter.SPEED] + (riding ? 2 : 0);
		if (h.jumpFrames > 0) h.jumpFrames--;
		if (h.attackFrames > 0) h.attackFrames--;
		if (h.hurtFrames > 0) h.hurtFrames--;
		if (magicFrames > 0) magicFrames--;
		// The else-if chain allows one action a frame. Moves act while held; the rest act only on
		// the first frame of a press.
		if (held(4)) {
			h.facing = -1;
			h.x -= speed;
		} else if (held(6)) {
			h.facing = 1;
			h.x += speed;
		} else if (held(2)) {
			// Up and down move speed/2 + 1, which is 3 a frame on foot at speed 4.
			h.y -= speed / 2 + 1;
		} else if (held(8)) {
			h.y += speed / 2 + 1;
		} else if (pressed(1) && h.jumpFrames == 0) {
			h.jumpFrames = JUMP_FRAMES;
		} else if (pressed(3)) {
			// A dash moves DASH px the way the hero faces; the clamp below keeps the hero on the
			// field.
			h.x += h.facing * DASH;
		} else if (pressed(5) && h.attackFrames == 0) {
			attack();
		} else if (pressed(7) && h.stats[Fighter.POTS] > 0) {
			magic();
		} else if (pressed(9)) {
			// Key 9 leaves the dragon where it stands, or mounts it when it is within 24 px across
			// and 16 px up or down.
			if (riding) {
				heroForm = footForm;
			} else if (dragonX >= 0 && Math.abs(dragonX - h.x) <= 24 && Math.abs(dragonY - h.y) <= 16) {
				heroForm = FORM_RIDING;
			}
		}
		// Keeps the hero 8 px inside both ends of the field and within the ground band.
		h.x = Math.max(8, Math.min(fieldWidth - 8, h.x));
		h.y = Math.max(GROUND_TOP, Math.min(GROUND_BOTTOM, h.y));
		// The view centres on the hero but stops at both ends. At x 340 on a 352 field with a 176
		// screen, camX is min(176, 252) = 176.
		camX = Math.max(0, Math.min(fieldWidth - screenWidth, h.x - screenWidth / 2));
		if (heroForm == FORM_RIDING) {
			// The ridden dragon follows the hero, so it stays where it was left when the hero gets
			// off.
			dragonX = h.x;
			dragonY = h.y;
		}
	}

	/** Strikes every enemy in front within reach; riding a dragon doubles both. */
	private void attack() {
		Fighter h = hero;
		boolean riding = heroForm == FORM_RIDING;
		// Riding adds 16 px of reach and doubles the damage below.
		int reach = h.stats[Fighter.REACH] + (riding ? 16 : 0);
		h.attackFrames = 2;
		for (int i = 0; i < enemies.size(); i++) {
			Fighter e = (Fighter) enemies.elementAt(i);
			// The distance in the facing direction, positive in front. It may be as low as -4, so
			// an enemy overlapping the hero is still hit.
			int ahead = (e.x - h.x) * h.facing;
			if (e.alive() && ahead >= -4 && ahead <= reach && Math.abs(e.y - h.y) <= 12) {
				e.hurt(h.stats[Fighter.ATTACK] * (riding ? 2 : 1));
				// Each hit knocks the enemy 6 px back the way the hero faces.
				e.x += h.facing * 6;
				// One strike can hit several enemies; the HUD then shows the last one in vector
				// order.
				targetIndex = i;
				soundId = SOUND_HIT;
			}
		}
	}

	/** One pot: hurts every enemy on screen. */
	private void magic() {
		// The caller has already checked that at least one pot is left.
		hero.stats[Fighter.POTS]--;
		magicFrames = 4;
		soundId = SOUND_MAGIC;
		for (int i = 0; i < enemies.size(); i++) {
			Fighter e = (Fighter) enemies.elementAt(i);
			// Only enemies between camX and camX + screenWidth are hit, 30 each, whatever their
			// lane.
			if (e.alive() && e.x >= camX && e.x <= camX + screenWidth) {
				e.hurt(MAGIC_DAMAGE);
				targetIndex = i;
			}
		}
	}

	/** An enemy walks to the hero once it sees it, and strikes in reach. */
	private void moveEnemy(Fighter e) {
		if (e.hurtFrames > 0) e.hurtFrames--;
		if (e.attackFrames > 0) e.attackFrames--;
		if (e.cooldown > 0) e.cooldown--;
		int dx = hero.x - e.x;
		int dy = hero.y - e.y;
		// Beyond SIGHT, 150 px, the enemy only counts down its timers.
		if (Math.abs(dx) > SIGHT) {
			return;
		}
		e.facing = dx < 0 ? -1 : 1;
		// The enemy closes in until it is within its reach less 4, so a reach-18 kind stops at 14
		// px.
		if (Math.abs(dx) > e.stats[Fighter.REACH] - 4) {
			e.x += e.facing * e.stats[Fighter.SPEED];
		}
		// The enemy first lines up 2 px a frame, and strikes only within 2 px of the hero's lane.
		if (Math.abs(dy) > 2) {
			e.y += dy > 0 ? 2 : -2;
		} else if (Math.abs(dx) <= e.stats[Fighter.REACH] && e.cooldown == 0) {
			// The cooldown restarts even when a jump dodges the hit.
			e.cooldown = STRIKE_FRAMES;
			e.attackFrames = 2;
			// No hits are taken while up in a jump, or with the code's no-damage flag.
			if (hero.jumpFrames == 0 && (flags & FLAG_NO_DAMAGE) == 0) {
				hero.hurt(e.stats[Fighter.ATTACK]);
				soundId = SOUND_HIT;
			}
		}
	}

	private void playSound() {
		if (soundId >= 0 && GameCanvas.sfxEnabled) {
			try {
				// Plays note soundId for 120 ms at volume 80. Any exception is caught and ignored.
				Manager.playTone(soundId, 120, 80);
			} catch (Exception e) {
			}
		}
		soundId = -1;
	}

	/** Every frame outside play: only the animation moves on. */
	public void idle() {
		frame++;
	}

	/** A level's end: its enemies and dragon are gone. */
	public void clearStage() {
		enemies.removeAllElements();
		dragonX = -1;
		// Leaving a level also takes the hero off the dragon.
		heroForm = footForm;
		levelFinished = false;
	}

	public void endGame() {
		phase = PHASE_ENDED;
		pendingData = null;
	}

	public void reset() {
		gameOver = false;
		allCleared = false;
		stageCleared = false;
		levelFinished = false;
		resume();
	}

	/** Forgets the keys held before. */
	public void resume() {
		activeKey = -1;
		for (int i = 0; i < keyStates.length; i++) {
			// 10 is the released state that held rejects.
			keyStates[i] = 10;
			keyFrames[i] = 0;
		}
	}

	/**
	 * Afterwards the world has no hero, graphics or tables, so update and the paint methods must
	 * not run again.
	 */
	public void release() {
		enemies.removeAllElements();
		hero = null;
		graphics = null;
		pendingData = null;
		levelTable = null;
		kindInfo = null;
	}

	public void paintGame() {
		Graphics g = graphics;
		// Sky above the ground band, then ground from 10 px above GROUND_TOP down to the bottom of
		// the screen.
		g.setColor(versusMode ? 0x402030 : 0x5078b0);
		g.fillRect(0, 0, screenWidth, GROUND_TOP - 10);
		g.setColor(0x4a6a30);
		g.fillRect(0, GROUND_TOP - 10, screenWidth, screenHeight - GROUND_TOP + 10);
		// Posts every 64 px show the field scrolling; the gate marks its right end.
		g.setColor(0x2a4a20);
		// -(camX % 64) is the first post's screen x: at camX 100 it is -36, then 28, 92 and so on.
		for (int x = -(camX % 64); x < screenWidth; x += 64) {
			g.fillRect(x, GROUND_TOP - 18, 4, 10);
		}
		if (!versusMode) {
			g.setColor(0xc0a060);
			g.fillRect(fieldWidth - 16 - camX, GROUND_TOP - 30, 6, GROUND_BOTTOM - GROUND_TOP + 34);
		}
		if (dragonX >= 0) {
			// A lone dragon faces right; a ridden one turns with the hero.
			drawDragon(dragonX - camX, dragonY, heroForm == FORM_RIDING ? hero.facing : 1);
		}
		for (int i = 0; i < enemies.size(); i++) {
			Fighter e = (Fighter) enemies.elementAt(i);
			if (e.alive()) {
				drawFighter(e, e.x - camX, e.y, KINDS[e.kind][4]);
			}
		}
		// A rider is drawn 10 px higher, on the dragon's back, and form 4 swaps the kind's colour
		// for a lighter one.
		drawFighter(hero, hero.x - camX, hero.y - (heroForm == FORM_RIDING ? 10 : 0),
				heroForm == 4 ? 0xfff0c0 : KINDS[hero.kind][4]);
		if (magicFrames > 0) {
			g.setColor(0xffffa0);
			for (int r = 20; r < 200; r += 30) {
				// Six rings with radius 20 to 170; they shift 8 px left each frame as magicFrames
				// counts down from 4.
				g.drawArc(hero.x - camX - r + magicFrames * 8, hero.y - 20 - r / 2, r * 2, r, 0, 360);
			}
		}
		drawHud();
		if (pendingData != null) {
			// Drawn last, over the field and the HUD.
			drawDialogue((String[]) pendingData);
		}
	}

	private void drawHud() {
		Graphics g = graphics;
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, 16);
		g.setColor(TEXT_COLOR);
		g.drawString("生命", 2, 1, Graphics.LEFT | Graphics.TOP);
		drawBar(30, 5, 46, hero.stats[Fighter.HP], hero.stats[Fighter.MAX_HP], 0x30d030);
		g.setColor(TEXT_COLOR);
		g.drawString("药" + hero.stats[Fighter.POTS], 82, 1, Graphics.LEFT | Graphics.TOP);
		int limit = timeLimit();
		// With a limit the clock counts down and stops at 0; without one it counts up.
		int seconds = limit > 0 ? Math.max(0, limit - elapsedSeconds) : elapsedSeconds;
		// Shown as m:ss, so 65 seconds draws 1:05.
		g.drawString((limit > 0 ? "剩" : "") + seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60,
				screenWidth - 2, 1, Graphics.RIGHT | Graphics.TOP);
		// The index is checked against the vector before use.
		if (targetIndex >= 0 && targetIndex < enemies.size()) {
			Fighter t = (Fighter) enemies.elementAt(targetIndex);
			if (t.alive()) {
				g.setColor(TEXT_COLOR);
				g.drawString(KIND_NAMES[t.kind], 2, 17, Graphics.LEFT | Graphics.TOP);
				drawBar(70, 21, 80, t.stats[Fighter.HP], t.stats[Fighter.MAX_HP], 0xd03030);
			}
		}
	}

	/** The bar is capped at full, so the code's 1000 hit points still fit. */
	private void drawBar(int x, int y, int width, int value, int max, int color) {
		graphics.setColor(0x404040);
		graphics.fillRect(x, y, width, 6);
		graphics.setColor(color);
		// The fill is width * value / max: 60 of 120 on a 46 px bar gives 23 px, and a value below
		// zero draws nothing. max must not be 0.
		graphics.fillRect(x, y, width * Math.max(0, Math.min(value, max)) / max, 6);
	}

	private void drawDialogue(String[] lines) {
		Graphics g = graphics;
		int route = routeAt(level);
		int rows = lines.length + (route >= 0 ? 1 : 0);
		// The box grows upward from 26 px above the bottom, 16 px a row, with one more row when a
		// route is offered.
		int top = screenHeight - 26 - 16 * rows;
		g.setColor(0x102040);
		g.fillRect(4, top, screenWidth - 8, 20 + 16 * rows);
		g.setColor(TEXT_COLOR);
		g.drawRect(4, top, screenWidth - 9, 20 + 16 * rows);
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], 10, top + 3 + 16 * i, Graphics.LEFT | Graphics.TOP);
		}
		if (route >= 0) {
			for (int i = 0; i < 2; i++) {
				g.setColor(choice == i ? 0xffff00 : 0x808080);
				// The two routes sit at a quarter and at three quarters of the width; the picked
				// one is yellow.
				g.drawString((i == 0 ? "4 " : "6 ") + ROUTES[route][i], screenWidth / 4 + i * screenWidth / 2,
						top + 3 + 16 * lines.length, Graphics.HCENTER | Graphics.TOP);
			}
		}
		g.setColor(TEXT_COLOR);
		g.drawString("按5键继续", screenWidth - 10, top + 18 + 16 * rows, Graphics.RIGHT | Graphics.BOTTOM);
	}

	private void drawFighter(Fighter f, int sx, int y, int color) {
		// The jump lift is jumpFrames*(6-jumpFrames)*2, which gives 10, 16, 18, 16 and 10 px as
		// jumpFrames counts 5 down to 1, while the shadow stays on the ground. Kinds 4 and up are
		// drawn big, and a hurt fighter is drawn white.
		drawFigure(f.kind >= 4, sx, y, y - f.jumpFrames * (JUMP_FRAMES - f.jumpFrames) * 2, f.facing,
				f.hurtFrames > 0 ? 0xffffff : color, f.attackFrames > 0 ? f.stats[Fighter.REACH] : 0);
	}

	/** A fighter standing at sx with its feet at feet (its shadow at ground); reach > 0 swings. */
	private void drawFigure(boolean big, int sx, int ground, int feet, int facing, int color, int reach) {
		Graphics g = graphics;
		int w = big ? 14 : 10;
		int h = big ? 30 : 22;
		g.setColor(0x203018);
		g.fillArc(sx - w, ground - 3, w * 2, 6, 0, 360);
		g.setColor(color);
		g.fillRect(sx - w / 2, feet - h, w, h - 6);
		// The legs swap every two frames for a walking stride.
		int stride = frame % 4 < 2 ? 1 : -1;
		g.fillRect(sx - w / 2 + stride, feet - 6, 3, 6);
		g.fillRect(sx + w / 2 - 3 - stride, feet - 6, 3, 6);
		g.setColor(0xf0c8a0);
		g.fillArc(sx - 4, feet - h - 8, 9, 9, 0, 360);
		g.setColor(0xe0e0e0);
		// A swing draws the blade out to reach; otherwise the blade is held up beside the body.
		if (reach > 0) {
			g.drawLine(sx + facing * w / 2, feet - h + 6, sx + facing * reach, feet - h / 2);
		} else {
			g.drawLine(sx + facing * w / 2, feet - h + 8, sx + facing * (w / 2 + 6), feet - h - 4);
		}
	}

	private void drawDragon(int sx, int y, int facing) {
		Graphics g = graphics;
		g.setColor(0x30a050);
		g.fillArc(sx - 18, y - 16, 36, 14, 0, 360);
		// The head and the eye sit on the facing side.
		g.fillRect(sx + facing * 14 - 4, y - 26, 8, 12);
		g.fillRect(sx - 10, y - 4, 4, 4);
		g.fillRect(sx + 6, y - 4, 4, 4);
		g.setColor(0xffe040);
		g.fillRect(sx + facing * 16 - 1, y - 24, 2, 2);
	}

	/** The versus pick: the kind at fighterIndex, its name and figures; picked lights the name. */
	public void drawVersusMenu(boolean picked) {
		Graphics g = graphics;
		int k = fighterIndex;
		g.setColor(TEXT_COLOR);
		g.drawString("选择角色", screenWidth / 2, 6, Graphics.HCENTER | Graphics.TOP);
		g.drawString("<", 24, 70, Graphics.HCENTER | Graphics.TOP);
		g.drawString(">", screenWidth - 24, 70, Graphics.HCENTER | Graphics.TOP);
		// The feet lift 2 px for three of every six frames, so the figure bobs.
		drawFigure(k >= 4, screenWidth / 2, 100, 100 - (frame % 6 < 3 ? 0 : 2), 1, KINDS[k][4], 0);
		g.setColor(picked ? 0xffff00 : TEXT_COLOR);
		g.drawString(KIND_NAMES[k] + "  " + (k + 1) + "/" + KINDS.length, screenWidth / 2, 112, Graphics.HCENTER | Graphics.TOP);
		g.setColor(TEXT_COLOR);
		// loadResources steps 0 to 6 must have run, or this row is null.
		g.drawString(kindInfo[k][0], screenWidth / 2, 132, Graphics.HCENTER | Graphics.TOP);
		g.drawString(kindInfo[k][1], screenWidth / 2, 150, Graphics.HCENTER | Graphics.TOP);
	}

	/** The end of a versus round: who won, and both kinds. */
	public void paintVersusOver() {
		Graphics g = graphics;
		g.setColor(TEXT_COLOR);
		// The hero's kind wins if the hero is still alive; otherwise the opponent's kind wins.
		g.drawString(KIND_NAMES[hero.alive() ? hero.kind : opponentKind] + " 胜！", screenWidth / 2, 70,
				Graphics.HCENTER | Graphics.TOP);
		g.drawString(KIND_NAMES[hero.kind] + " 对 " + KIND_NAMES[opponentKind], screenWidth / 2, 100,
				Graphics.HCENTER | Graphics.TOP);
	}
}
