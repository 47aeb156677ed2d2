import org.junit.Before;

/**
 * Plays the game as it is joined: section 1 loaded, keys given through Input, the frame step run.
 */
abstract class Play {

	Player player;

	@Before
	public void start() {
		Game.newGame();
		player = Game.player;
		frames(1);
	}

	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			Game.step();
		}
	}

	/** Holds keys for n frames, then lets go. */
	static void hold(int keys, int n) {
		Input.press(keys);
		frames(n);
		Input.release(keys);
	}

	static void tap(int keys) {
		hold(keys, 1);
	}

	/** Stands the player in tile col, row (feet on the tile's last pixel row) and lets it settle. */
	void at(int col, int row) {
		player.posX = (col << 4) + 8 << 8;
		player.posY = (row << 4) + 15 << 8;
		player.velX = player.velY = 0;
		player.syncPosition();
		frames(8);
	}

	int x() {
		return player.posX >> 8;
	}

	int y() {
		return player.posY >> 8;
	}

	boolean playing(int state, int variant) {
		return player.anim == Anims.ids[state][variant];
	}

	/** Frames until the player is in the state, at most n; -1 when it never is. */
	int until(int state, int n) {
		for (int i = 0; i < n; i++) {
			if (player.state == state) {
				return i;
			}
			frames(1);
		}
		return player.state == state ? n : -1;
	}
}
