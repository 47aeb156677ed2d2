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
		player.setState(0);
		player.setAnim(Anims.ids[0][0]);
		player.syncPosition();
		frames(8);
	}

	/** The other actor nearest to tile column col. */
	static Actor actorAt(int col) {
		Actor nearest = null;
		for (int i = Game.nextActor[Game.firstActor]; i != -1; i = Game.nextActor[i]) {
			if (nearest == null || Math.abs(Game.actors[i].posX - (col << 12)) < Math.abs(nearest.posX - (col << 12))) {
				nearest = Game.actors[i];
			}
		}
		return nearest;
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
