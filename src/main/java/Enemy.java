/**
 * A foot soldier. It walks toward a player it sees ahead, strikes when close after standing 10
 * frames (not while the player's respawn grace runs), is hurt by hits and dies at 0 health. Its
 * states are 0 idle, 1 walk, 8 strike, 10 hurt and 11 dead.
 */
final class Enemy extends Actor {

	/** idle, walk, strike, hurt, dead */
	static final byte[][] frames = {Anims.row(4, 1, 0, FREE, 0, -1, -1), Anims.row(4, 1, 2, FREE, 0, -1, -1),
			Anims.row(6, 0, 0, FREE, 0, 3, 3), Anims.row(4, 0, 0, FREE, 0, -1, -1),
			Anims.row(6, 0, 0, FREE, 1, -1, -1)};

	final void init() {
		super.init();
		stats[0] = 40;
		setFlag(-2147483640);
		setFacing(-1);
		setState(0);
	}

	final void update() {
		applyMovement();
		if (state == 11) {
			return;
		}
		Player player = Game.player;
		int dx = (player.posX - posX) >> 8;
		boolean near = player.stats[0] > 0 && Math.abs(dx) < 80 && Math.abs(player.posY - posY) < 32 << 8;
		if (near) {
			if (dx < 0) {
				player.primaryTarget = this;
			} else {
				player.secondaryTarget = this;
			}
		}
		if (state == 8) {
			if (canAttack() && overlaps(player) && Game.respawnTimer == 0) {
				player.damage(10);
				onHitLanded();
			}
			if (hasFlag(1140850688)) {
				setState(0);
				setAnim(0);
			}
		} else if (state == 10) {
			if (hasFlag(1140850688)) {
				setState(0);
				setAnim(0);
			}
		} else if (near && dx * getFacing() > 0 && Math.abs(dx) > 22) {
			if (state != 1) {
				setState(1);
				setAnim(1);
			}
		} else if (near && dx * getFacing() > 0 && state == 0 && idleFor(10)) {
			setState(8);
			setAnim(2);
		} else if (state != 0) {
			setState(0);
			setAnim(0);
		}
	}

	final boolean damage(int amount) {
		if (stats[0] <= 0) {
			return false;
		}
		stats[0] -= amount;
		if (stats[0] <= 0) {
			clearFlag(-2147483640);
			setState(11);
			setAnim(4);
		} else {
			setState(10);
			setAnim(3);
		}
		return true;
	}
}
