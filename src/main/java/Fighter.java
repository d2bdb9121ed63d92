/**
 * One fighter on the field: the hero, an enemy or a boss. stats holds, in order, hit points, the
 * most hit points, attack, reach, speed and magic pots, so stats[0] is what the HUD bar shows.
 */
final class Fighter {

	static final int HP = 0;
	static final int MAX_HP = 1;
	static final int ATTACK = 2;
	static final int REACH = 3;
	static final int SPEED = 4;
	static final int POTS = 5;

	final int kind;
	final int[] stats;
	int x;
	int y;
	int facing = 1;
	int jumpFrames;//空中剩余帧数
	int attackFrames;//出招剩余帧数
	int cooldown;//出招冷却
	int hurtFrames;//受伤闪白

	Fighter(int kind, int hp, int attack, int reach, int speed, int pots) {
		this.kind = kind;
		this.stats = new int[] {hp, hp, attack, reach, speed, pots};
	}

	boolean alive() {
		return stats[HP] > 0;
	}

	void hurt(int damage) {
		stats[HP] -= damage;
		hurtFrames = 2;
	}
}
