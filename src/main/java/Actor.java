import javax.microedition.lcdui.Graphics;

/**
 * The base of every actor: position and velocity in 1/256 pixel, two flag words, the animation of
 * its sprite with the boxes of the current frame, movement with tile collision, and combat.
 * Frame data rows are {frames, loop, driveX, driveY, body l, t, r, b, first and last strike
 * frame, strike l, t, r, b}; a drive of 99 leaves that velocity as it is.
 */
class Actor {

	static final int FREE = 99;

	static short[] tmpBox = new short[4];

	static short[] tmpBox2 = new short[4];

	private static short[] work = new short[4];

	private static short[] work2 = new short[4];

	// The environment of the actor last checked (adjustBox).
	static boolean onFloor, underCeiling, inWater, nearWater, canSwimUp, inDeathZone, pushBlocked, canGrab,
			onLadder, ladderBelow, edgeAhead, switchNearby, canSlideLeft, canSlideRight, ledgeTop, cameraLocked;

	static int grabX, grabY, edgeX, switchX, switchY, switchDir, climbX, climbY, camTargetX, camTargetY, camMinX,
			camMaxX;

	int posX, posY, velX, velY, accelX, accelY, pushOffset, prevX, prevY;

	int state, prevState, stateTime, anim, frame, frameStep, spriteIndex, type, invulnerable, cameraMode,
			cameraOverride, properties;

	short[] stats = new short[16];

	int[] vars = new int[4];

	/** The current frame's boxes relative to pos, 4 shorts a box: 0 and 1 the body, 2 the strike. */
	short[] box = new short[12];

	Actor relativeMisc;

	// bit 30 of a flag selects the first word, bit 31 the second
	private int flags, flags2;

	private int hold, loops, delta, animTime, landedAnim = -1, landedFrame;

	/** The last contact reported with relativeMisc: 3 on its top, 1 at its side. */
	private int contact;

	void init() {
		setFlag(1073750016);
		setAnim(0);
	}

	final boolean hasFlag(int f) {
		return (((f & 0x40000000) != 0 ? flags : flags2) & f & 0x3fffffff) != 0;
	}

	final void setFlag(int f) {
		if ((f & 0x40000000) != 0) {
			flags |= f & 0x3fffffff;
		} else {
			flags2 |= f & 0x3fffffff;
		}
	}

	final void clearFlag(int f) {
		if ((f & 0x40000000) != 0) {
			flags &= ~(f & 0x3fffffff);
		} else {
			flags2 &= ~(f & 0x3fffffff);
		}
	}

	final int getFacing() {
		return hasFlag(-2147483647) ? -1 : 1;
	}

	final void setFacing(int d) {
		if (d < 0) {
			setFlag(-2147483647);
		} else {
			clearFlag(-2147483647);
		}
	}

	final void turn() {
		setFacing(-getFacing());
	}

	/**
	 * Refuses a state the actor has no animations for.
	 */
	boolean setState(int s) {
		if (s < 0 || s >= Anims.ids.length || Anims.ids[s].length == 0) {
			return false;
		}
		prevState = state;
		state = s;
		stateTime = 0;
		return true;
	}

	final boolean isInState(int s) {
		return state == s;
	}

	void update() {
		applyMovement();
	}

	void updateCamera() {
		Game.setCamera(posX >> 8, posY >> 8);
	}

	void render(Graphics g) {
		Game.sprites[spriteIndex].draw(g, anim, frame, (posX >> 8) - Game.cameraX, (posY >> 8) - Game.cameraY,
				hasFlag(-2147483647), null);
	}

	void onContact(int type, Actor other) {
		relativeMisc = type == 4 || type == 2 ? null : other;
	}

	/**
	 * Stands the actor on relativeMisc when its feet are at that actor's top.
	 */
	final void onRelativeChanged() {
		if (relativeMisc == null) {
			return;
		}
		getBox(0, work);
		relativeMisc.getBox(0, work2);
		if (work[0] < work2[2] && work2[0] < work[2] && Math.abs(work[3] + 1 - work2[1]) <= 4) {
			posY = work2[1] - 1 << 8;
			velY = 0;
		}
	}

	boolean damage(int amount) {
		stats[0] -= amount;
		return true;
	}

	void onAttacked(Actor attacker) {
		setFacing(attacker.posX < posX ? -1 : 1);
	}

	final void spawnSplash(int x, int y) {
		Game.spawnParticles(false, x - 12, y, 0, 1, 12, 4, 20, 4, 255, 2, 2, 1);
	}

	final int getProperty(int id) {
		for (int i = 0; i < Game.propertyCount; i += 2) {
			if (Game.properties[i] == id) {
				return Game.properties[i + 1];
			}
		}
		return 0;
	}

	final void lockCamera() {
		Actor.cameraLocked = true;
	}

	final boolean isSuspended() {
		int x = (posX >> 8) - Game.cameraX;
		int y = (posY >> 8) - Game.cameraY;
		return x < -240 || x > 480 || y < -320 || y > 640;
	}

	// ---- animation

	public byte[][] getFrames() {
		return null;
	}

	private byte[] frameData(int id) {
		byte[][] table = getFrames();
		if (table == null) {
			table = Game.sprites[spriteIndex].anims;
		}
		return id >= 0 && id < table.length ? table[id] : null;
	}

	boolean setAnim(int id) {
		byte[] a = frameData(id);
		if (a == null) {
			return false;
		}
		playAnim(id, 0, a[1] != 0 ? -1 : 1);
		return true;
	}

	/**
	 * hold > 0 holds the first frame that many extra frames; loops -1 plays forever, n plays n
	 * times and stops on the last frame.
	 */
	final void playAnim(int id, int hold, int loops) {
		anim = id;
		frame = 0;
		animTime = 0;
		frameStep = 1;
		this.hold = hold;
		this.loops = loops;
		landedAnim = -1;
		clearFlag(1140850688);
		setBoxes();
		drive(frameData(id));
	}

	/** An animation's drive sets the velocity for the next movement; 99 leaves it as it is. */
	private void drive(byte[] a) {
		if (a != null && a[2] != FREE) {
			velX = a[2] * getFacing() << 8;
		}
		if (a != null && a[3] != FREE) {
			velY = a[3] << 8;
		}
	}

	/**
	 * Advances the animation one tick; the frame step calls it after every actor's update. The end
	 * flag is set each time the last frame completes.
	 */
	final void animate() {
		delta = 0;
		byte[] a = frameData(anim);
		drive(a);
		if (a == null || frameStep < 0) {
			return;
		}
		if (hold > 0) {
			hold--;
			return;
		}
		animTime++;
		if (loops == 0) {
			return;
		}
		frame += frameStep;
		delta = frameStep;
		if (frame >= a[0]) {
			setFlag(1140850688);
			if (loops > 0) {
				loops--;
			}
			frame = loops != 0 ? 0 : a[0] - 1;
		}
		setBoxes();
	}

	final int frameDelta() {
		return delta;
	}

	final boolean idleFor(int n) {
		return animTime >= n;
	}

	private void setBoxes() {
		byte[] a = frameData(anim);
		if (a == null) {
			return;
		}
		boolean strike = frame >= a[8] && frame <= a[9];
		for (int i = 0; i < 4; i++) {
			box[i] = box[i + 4] = a[4 + i];
			box[i + 8] = strike ? a[10 + i] : 0;
		}
	}

	/** Box i relative to pos, mirrored for the facing. */
	final void getHitBox(int i, short[] out) {
		i <<= 2;
		if (hasFlag(-2147483647)) {
			out[0] = (short) -box[i + 2];
			out[2] = (short) -box[i];
		} else {
			out[0] = box[i];
			out[2] = box[i + 2];
		}
		out[1] = box[i + 1];
		out[3] = box[i + 3];
	}

	/** Box i in world pixels: left and top inclusive, right exclusive, bottom inclusive. */
	final void getBox(int i, short[] out) {
		getHitBox(i, out);
		out[0] += posX >> 8;
		out[2] += posX >> 8;
		out[1] += posY >> 8;
		out[3] += posY >> 8;
	}

	// ---- movement

	final void applyMovement() {
		prevX = posX;
		prevY = posY;
		byte[] a = frameData(anim);
		boolean driveY = a != null && a[3] != FREE;
		getBox(0, work);
		if (!driveY && floorAt(work[0], work[2] - 1, work[3] + 1, this)) {
			// a floor holds the actor: leaving it takes a lift or a drive
			velY = 0;
		} else if (!driveY && hasFlag(1073750016)) {
			velY = Math.min(velY + (TileMap.gravity << 8), 3072);
		}
		velX += accelX;
		velY += accelY;
		move(velY, true);
		move(velX + pushOffset, false);
		pushOffset = 0;
	}

	/** Moves along one axis pixel by pixel until a solid tile, or downward a floor, stops it. */
	private void move(int d, boolean vertical) {
		int target = (vertical ? posY : posX) + d;
		int steps = (target >> 8) - ((vertical ? posY : posX) >> 8);
		int step = steps < 0 ? -1 : 1;
		getHitBox(0, work);
		for (int i = step; i - step != steps; i += step) {
			int x = (posX >> 8) + (vertical ? 0 : i);
			int y = (posY >> 8) + (vertical ? i : 0);
			if (TileMap.solid(x + work[0], y + work[1], x + work[2] - 1, y + work[3])
					|| vertical && step > 0 && floorAt(x + work[0], x + work[2] - 1, y + work[3], this)) {
				if (vertical) {
					posY = y - step << 8;
					velY = 0;
				} else {
					posX = x - step << 8;
				}
				return;
			}
		}
		if (vertical) {
			posY = target;
		} else {
			posX = target;
		}
	}

	/** A solid tile, a ladder's top or a platform actor's top in pixel row y. */
	private static boolean floorAt(int x0, int x1, int y, Actor self) {
		if (TileMap.solid(x0, y, x1, y)) {
			return true;
		}
		for (int col = x0 >> 4; (y & 15) == 0 && col <= x1 >> 4; col++) {
			if (TileMap.tileAt(col, y >> 4) == TileMap.LADDER && TileMap.tileAt(col, (y >> 4) - 1) != TileMap.LADDER) {
				return true;
			}
		}
		for (int i = Game.firstActor; i != -1; i = Game.nextActor[i]) {
			Actor a = Game.actors[i];
			if (a != self && a.hasType(4)) {
				a.getBox(0, work2);
				if (work2[1] == y && x0 < work2[2] && work2[0] <= x1) {
					return true;
				}
			}
		}
		return false;
	}

	final void syncPosition() {
		prevX = posX;
		prevY = posY;
	}

	final boolean hasType(int mask) {
		return (Game.typeFlags[type] & mask) != 0;
	}

	/**
	 * Contacts with platform and pushable actors (3 standing on one, 1 touching its side, within 4
	 * pixels; when a contact ends, 4 after standing and 2 after touching), then the environment
	 * statics for this actor.
	 */
	final void checkCollisions() {
		for (int i = Game.firstActor; i != -1; i = Game.nextActor[i]) {
			Actor other = Game.actors[i];
			if (other == this || !other.hasType(20)) {
				continue;
			}
			getBox(0, work);
			other.getBox(0, work2);
			boolean across = work[0] < work2[2] && work2[0] < work[2];
			if (across && work[3] + 1 == work2[1]) {
				contact = 3;
				onContact(3, other);
			} else if (work[1] <= work2[3] && work2[1] <= work[3] && (Math.abs(work[2] - work2[0]) <= 4
					|| Math.abs(work2[2] - work[0]) <= 4)) {
				contact = 1;
				onContact(1, other);
			} else if (other == relativeMisc) {
				onContact(contact == 3 ? 4 : 2, other);
			}
		}
		getBox(0, work);
		adjustBox(work, getFacing());
		pushBlocked = false;
		if (relativeMisc != null && relativeMisc.hasType(16)) {
			// a wall right beyond the box, or right behind this actor
			relativeMisc.getBox(0, work2);
			int side = relativeMisc.posX > posX ? 1 : -1;
			int x = side > 0 ? work2[2] : work2[0] - 1;
			int back = side > 0 ? work[0] - 1 : work[2];
			pushBlocked = TileMap.solid(x, work2[1], x, work2[3]) || TileMap.solid(back, work[1], back, work[3]);
		}
	}

	/**
	 * Sets the environment statics for a world box and facing.
	 */
	static void adjustBox(short[] b, int facing) {
		int x0 = b[0], y0 = b[1], x1 = b[2] - 1, y1 = b[3];
		int cx = x0 + x1 + 1 >> 1, half = x1 - x0 + 1 >> 1, height = y1 - y0;
		onFloor = floorAt(x0, x1, y1 + 1, null);
		underCeiling = TileMap.solid(x0, y0 - 1, x1, y1 - 1);
		inWater = TileMap.any(x0, y0, x1, y1, TileMap.WATER);
		nearWater = TileMap.any(x0 - 16, y1 - 15, x1 + 16, y1 + 16, TileMap.WATER);
		canSwimUp = inWater && !TileMap.solid(cx, y0 - 1, cx, y0 - 1);
		inDeathZone = TileMap.any(x0, y0, x1, y1, TileMap.SPIKES);
		canSlideLeft = TileMap.solid(x0 - 1, y1 + 1, x0 - 1, y1 + 1);
		canSlideRight = TileMap.solid(x1 + 1, y1 + 1, x1 + 1, y1 + 1);
		// a bank under the front edge, with room ahead to step onto it
		int front = facing > 0 ? x1 : x0;
		ledgeTop = TileMap.solid(front, y1 + 1, front, y1 + 1) && !TileMap.solid(front + facing, y0, front + facing, y1);
		// a ledge corner ahead, its top within reach of the hands; the body hangs flush with it
		int col = (facing > 0 ? x1 + 3 : x0 - 3) >> 4;
		int row = y0 + 8 >> 4;
		canGrab = row << 4 >= y0 - 4 && TileMap.tileAt(col, row) == TileMap.SOLID
				&& TileMap.tileAt(col, row - 1) != TileMap.SOLID;
		if (canGrab) {
			grabX = (facing > 0 ? (col << 4) - half : (col << 4) + 16 + half) << 8;
			grabY = (row << 4) + height - 4 << 8;
		}
		// ladders: the head on a ladder tile, or a ladder's top under the feet
		onLadder = TileMap.tileAt(cx >> 4, y0 >> 4) == TileMap.LADDER;
		ladderBelow = onFloor && TileMap.tileAt(cx >> 4, y1 + 1 >> 4) == TileMap.LADDER;
		if (onLadder || ladderBelow) {
			grabX = (cx & ~15) + 8 << 8;
			grabY = (onLadder ? (y1 | 15) + height : (y1 + 1 | 15) + 16) << 8;
		}
		// a drop of two tiles or more just ahead of the feet (a ladder's top is no drop)
		int floorRow = y1 + 1 >> 4;
		int probe = cx + facing * 12 >> 4;
		edgeAhead = switchNearby = onFloor && TileMap.tileAt(probe, floorRow) == 0
				&& TileMap.tileAt(probe, floorRow + 1) != TileMap.SOLID;
		if (edgeAhead) {
			int edge = facing > 0 ? probe << 4 : (probe << 4) + 16;
			edgeX = edge + facing * 4 << 8;
			switchX = edge + facing * half << 8;
			switchY = (floorRow << 4) + height - 4 << 8;
			switchDir = -facing;
		}
	}

	// ---- blockers and combat

	/** A live actor of typeMask that this actor's body, moved by velX, runs into in direction dir. */
	final Actor findBlocker(int dir, int typeMask) {
		getBox(0, work);
		int dx = velX >> 8;
		for (int i = Game.firstActor; i != -1; i = Game.nextActor[i]) {
			Actor a = Game.actors[i];
			if (a == this || (Game.typeFlags[a.type] & typeMask) == 0 || a.stats[0] <= 0) {
				continue;
			}
			a.getBox(0, work2);
			if (work[0] + dx < work2[2] && work2[0] < work[2] + dx && work[1] <= work2[3] && work2[1] <= work[3]
					&& (a.posX - posX) * dir > 0) {
				return a;
			}
		}
		return null;
	}

	/** The posX at which this actor stands flush against other, on the side it is on now. */
	final int edgeDistance(Actor other) {
		getHitBox(0, work);
		other.getBox(0, work2);
		return (posX < other.posX ? work2[0] - work[2] : work2[2] - work[0]) << 8;
	}

	/** This actor's strike box meets the target's body. */
	final boolean overlaps(Actor target) {
		if (target == null) {
			return false;
		}
		getBox(2, work);
		target.getBox(0, work2);
		return work[0] != work[2] && work[0] < work2[2] && work2[0] < work[2] && work[1] <= work2[3]
				&& work2[1] <= work[3];
	}

	/** The bodies meet and other is on the side this actor faces. */
	final boolean touches(Actor other) {
		getBox(0, work);
		other.getBox(0, work2);
		return work[0] <= work2[2] && work2[0] <= work[2] && work[1] <= work2[3] && work2[1] <= work[3]
				&& (other.posX - posX) * getFacing() > 0;
	}

	/** This actor's body is within range pixels of box b placed at x, y. */
	final boolean inReach(int x, int y, short[] b, int range) {
		getBox(0, work);
		x >>= 8;
		y >>= 8;
		return work[0] < x + b[2] + range && x + b[0] - range < work[2] && work[1] <= y + b[3] && y + b[1] <= work[3];
	}

	/**
	 * An actor of typeMask (in the given state, or any when state is -1) within rangeX of tmpBox, on
	 * either side.
	 */
	final Actor findTarget(int dir, int typeMask, int rangeX, int rangeY, int state) {
		for (int i = Game.firstActor; i != -1; i = Game.nextActor[i]) {
			Actor a = Game.actors[i];
			if (a != this && (Game.typeFlags[a.type] & typeMask) != 0 && (state < 0 || a.state == state)
					&& a.inReach(posX, posY, tmpBox, rangeX)) {
				return a;
			}
		}
		return null;
	}

	/** This strike frame has not landed yet. */
	final boolean canAttack() {
		return anim != landedAnim || frame != landedFrame;
	}

	final void onHitLanded() {
		landedAnim = anim;
		landedFrame = frame;
	}

	final void hit(Actor target, int power) {
		target.damage(power);
	}
}
