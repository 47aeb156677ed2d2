/*
 * Runs the game: run calls step and then repaints about every 66 ms, and key events become input
 * bits. loadSection turns a text resource into the tile map, zones, level properties and actors.
 * step first hands the zones to the player, then calls update on every actor and only afterwards
 * animate on every actor, then moves the camera, timers, particles and stamina. Actors sit in the
 * actors array with the player in slot 0, chained from firstActor through nextActor, and step and
 * paint walk that chain in the same order.
 */
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game canvas and its frame loop, about 15 frames a second. The game's state is static, so
 * the frame step (step) runs without a canvas.
 */
public final class Game extends Canvas implements Runnable {

	/**
	 * firstActor -1 is an empty chain. gameState 4 freezes step and shows GAME OVER, 1001 passes
	 * to nextMode on the next step, and 18 falls back to 0 when a shake ends.
	 */
	static int gameState, nextMode, scene, scriptIndex = -1, respawnTimer, specialLevel, stamina, cameraX, cameraY,
			shakeType, shakeTime, firstActor = -1;

	static boolean shaking, reloaded, paused;

	static Actor scriptActor;

	/** 0 lives, 1 special items */
	static byte[] inventory = new byte[2];

	/** 3 kills */
	static int[] statistics = new int[8];

	static Actor[] actors = new Actor[32];

	/**
	 * nextActor[i] is the slot after slot i in the chain, and -1 ends it.
	 */
	static int[] nextActor = new int[32];

	/** By actor type (0 player, 1 enemy, 2 box): 1 can be hit, 4 platform, 16 pushable. */
	static int[] typeFlags = {0, 1, 20};

	/**
	 * Indexed by an actor's spriteIndex: 0 player, 1 enemy, 2 box, and 3 the hit effect through
	 * spriteIds[51]. The box has one looping frame, both drives FREE, a body 32 pixels wide and 15
	 * high, and no strike frames.
	 */
	static Sprite[] sprites = {new Sprite(Anims.frames, 0x40c040), new Sprite(Enemy.frames, 0xe04020),
			new Sprite(new byte[][] {{1, 1, Actor.FREE, Actor.FREE, -16, -15, 16, 0, -1, -1, 0, 0, 0, 0}}, 0xb08040),
			new Sprite(null, 0xffff00)};

	/** 51: the hit effect's sprite */
	static short[] spriteIds = new short[52];

	static Player player;

	static String hud = "";

	static int[] switches = new int[32];

	/** Level properties, id and value pairs. */
	static int[] properties = new int[16];

	static int propertyCount;

	/** Zones, 8 ints each: kind (0 act, 1 rope, 2 cam), x, y, w, h in pixels, then its values. */
	private static int[] zones = new int[256];

	/**
	 * Counts ints, not zones, so it moves in steps of 8.
	 */
	private static int zoneCount;

	/** Particles, 8 ints each: x, y, velX, velY, frames left, colour, size, gravity. */
	private static int[] particles = new int[64 * 8];

	private boolean running = true;

	static {
		spriteIds[51] = 3;
	}

	Game() {
		setFullScreenMode(true);
	}

	/** Starts a new game on section 1. */
	static void newGame() {
		gameState = 0;
		nextMode = 0;
		scriptIndex = -1;
		respawnTimer = 0;
		stamina = 100;
		shakeTime = 0;
		shaking = false;
		reloaded = false;
		paused = false;
		inventory[0] = 3;
		inventory[1] = 2;
		statistics = new int[8];
		// With no player kept, loadSection builds a new one from the section's P cell.
		player = null;
		Input.clear();
		stopParticles();
		loadSection(1);
		// updateHud reads the player, so it must follow loadSection.
		updateHud();
	}

	/** Loads tiles, zones and actors of section n; an existing player is kept where it is. */
	static void loadSection(int n) {
		scene = n;
		String text = read("/section" + n + ".txt");
		int rows = 0;
		zoneCount = 0;
		propertyCount = 0;
		byte[][] map = new byte[64][];
		// A kept player ignores the section's P cell, keeps its position and is not initialised
		// again.
		boolean keep = player != null;
		if (keep) {
			// the old section's camera zones no longer hold the view
			player.cameraOverride = 0;
		}
		// Slot 0 is held for the player, so the other actors start at 1.
		int count = 1;
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			String line = text.substring(start, end).trim();
			start = end + 1;
			if (line.length() == 0) {
				continue;
			}
			// A lowercase first letter marks a data line. For act zones v[0] is the value and
			// v[1..4] are x, y, w, h in tiles; other zones start with the box and carry their
			// value in v[4]. Example: act 3 2 5 4 1 -1 gives value 3, x 32, y 80, w 64, h 16 and
			// zones[i + 6] = -1.
			if (line.charAt(0) >= 'a' && line.charAt(0) <= 'z') {
				int[] v = numbers(line);
				if (line.startsWith("prop")) {
					properties[propertyCount++] = v[0];
					properties[propertyCount++] = v[1];
				} else {
					zones[zoneCount] = line.startsWith("act") ? 0 : line.startsWith("rope") ? 1 : 2;
					int first = zones[zoneCount] == 0 ? 1 : 0;
					for (int i = 0; i < 4; i++) {
						zones[zoneCount + 1 + i] = v[first + i] << 4;
					}
					zones[zoneCount + 5] = zones[zoneCount] == 0 ? v[0] : v[4];
					zones[zoneCount + 6] = v[5];
					zones[zoneCount + 7] = v[6];
					zoneCount += 8;
				}
				continue;
			}
			// Any other line is a tile row; actor letters leave an empty tile behind them.
			map[rows] = new byte[line.length()];
			for (int col = 0; col < line.length(); col++) {
				char c = line.charAt(col);
				map[rows][col] = (byte) (c == '#' ? TileMap.SOLID : c == 'H' ? TileMap.LADDER : c == '~'
						? TileMap.WATER : c == '^' ? TileMap.SPIKES : 0);
				Actor actor = null;
				if (c == 'P' && !keep) {
					actor = player = new Player();
				} else if (c == 'E') {
					actor = new Enemy();
					actor.type = 1;
					actor.spriteIndex = 1;
				} else if (c == 'B') {
					actor = new Actor();
					actor.type = 2;
					actor.spriteIndex = 2;
					actor.stats[0] = 1;
				}
				if (actor != null) {
					// Fixed point, 256 units a pixel. posY is the bottom pixel row of the cell,
					// where bodies end. The box is shifted 16 so its 32-pixel body covers this
					// cell and the next. Example: an E at column 3, row 5 gets posX 56 << 8 and
					// posY 95 << 8.
					actor.posX = (col << 4) + (c == 'B' ? 16 : 8) << 8;
					actor.posY = (rows << 4) + 15 << 8;
					if (actor != player) {
						actors[count++] = actor;
					}
				}
			}
			rows++;
		}
		// Trims the map to the rows actually read.
		TileMap.map = new byte[rows][];
		System.arraycopy(map, 0, TileMap.map, 0, rows);
		actors[0] = player;
		firstActor = 0;
		if (!keep) {
			player.startX = player.posX;
			player.startY = player.posY;
		}
		// Links the slots in order; a kept player in slot 0 skips init so its state carries over.
		for (int i = 0; i < count; i++) {
			nextActor[i] = i + 1 < count ? i + 1 : -1;
			if (i > 0 || !keep) {
				actors[i].init();
			}
		}
	}

	private static String read(String name) {
		StringBuffer text = new StringBuffer();
		try {
			InputStream in = Game.class.getResourceAsStream(name);
			// Each byte becomes one char, so only single-byte text reads as written.
			for (int c = in.read(); c >= 0; c = in.read()) {
				text.append((char) c);
			}
			in.close();
		} catch (IOException e) {
			Debug.check(false, "cannot read " + name);
		}
		return text.toString();
	}

	/**
	 * Collects up to 8 signed integers; any other character ends a number and unused slots stay 0.
	 * A minus sign makes the digits after it negative: -12 goes 0, then -1, then -12.
	 */
	private static int[] numbers(String line) {
		int[] v = new int[8];
		int n = -1;
		boolean inNumber = false;
		int sign = 1;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '-' || c >= '0' && c <= '9') {
				if (!inNumber) {
					n++;
					inNumber = true;
					sign = 1;
				}
				if (c == '-') {
					sign = -1;
				} else {
					v[n] = v[n] * 10 + sign * (c - '0');
				}
			} else {
				inNumber = false;
			}
		}
		return v;
	}

	/**
	 * One frame: the zones, every actor's update and animation, the camera, then the timers.
	 */
	static void step() {
		Input.next();
		// Input still advances while the world is frozen.
		if (paused || gameState == 4) {
			return;
		}
		if (gameState == 1001) {
			gameState = nextMode;
			return;
		}
		applyZones(player);
		// Every update runs before any animate, so movement uses the drive and boxes left by the
		// previous frame's animation.
		for (int i = firstActor; i != -1; i = nextActor[i]) {
			actors[i].update();
		}
		for (int i = firstActor; i != -1; i = nextActor[i]) {
			actors[i].animate();
		}
		player.updateCamera();
		if (respawnTimer > 0) {
			respawnTimer--;
		}
		if (shakeTime > 0 && --shakeTime == 0) {
			shaking = false;
			if (gameState == 18) {
				gameState = 0;
			}
		}
		for (int i = 0; i < particles.length; i += 8) {
			if (particles[i + 4] > 0) {
				particles[i + 4]--;
				// Gravity is added to the vertical speed before moving, so particles rise and then
				// fall back.
				particles[i + 3] += particles[i + 7];
				particles[i] += particles[i + 2];
				particles[i + 1] += particles[i + 3];
			}
		}
		// Drains 1 a frame while the player is in state 2, refills 1 otherwise, kept within 0 to
		// 100.
		stamina = player.state == 2 ? Math.max(stamina - 1, 0) : Math.min(stamina + 1, 100);
		updateHud();
	}

	/** Hands the zones the player's body overlaps (or stands on) to the player. */
	private static void applyZones(Player p) {
		p.getBox(0, Actor.tmpBox);
		short[] b = Actor.tmpBox;
		for (int i = 0; i < zoneCount; i += 8) {
			int x = zones[i + 1], y = zones[i + 2], w = zones[i + 3], h = zones[i + 4];
			// Box rights are exclusive. A zone whose top is the row just under the feet still
			// counts, so standing on it works.
			if (b[0] >= x + w || x >= b[2] || b[1] >= y + h || y > b[3] + 1) {
				continue;
			}
			if (zones[i] == 0) {
				// While falling, only act type 3 is taken.
				if (p.velY > 0 && zones[i + 5] != 3) {
					// hands catch a bar or a hook reaching up, not falling past it
					continue;
				}
				p.actionQueued = true;
				p.actionType = zones[i + 5];
				// The target is the zone's horizontal centre, one pixel above its top edge.
				p.targetX = x + w / 2 << 8;
				p.targetY = y - 1 << 8;
				p.targetDir = zones[i + 6];
				p.minX = x << 8;
				p.maxX = x + w << 8;
				p.minY = y - 1 << 8;
			} else if (zones[i] == 1) {
				p.ropeInReach = true;
				if (p.state == 24) {
					// a rope keeps the length it was given while the player swings on it
					continue;
				}
				p.homeX = x + w / 2 << 8;
				p.homeY = y << 8;
				p.ropeLength = zones[i + 5];
				p.maxRopeLength = zones[i + 6];
				p.ropeAdjustable = zones[i + 7] != 0;
			} else {
				// Each overlapping camera zone overwrites the last, so the latest in the list
				// wins.
				p.cameraOverride = zones[i + 5];
				Actor.camTargetX = x + w / 2;
				Actor.camTargetY = y + h / 2;
				Actor.camMinX = x;
				Actor.camMaxX = x + w;
			}
		}
	}

	static void setMode(int m) {
		gameState = m;
	}

	/** Centres the view on cx, cy. */
	static void setCamera(int cx, int cy) {
		// The offsets are half of a 240 by 320 view.
		cameraX = cx - 120;
		cameraY = cy - 160;
	}

	static void updateHud() {
		hud = "HP " + player.stats[0] + "  L" + inventory[0] + "  S" + inventory[1] + "  G" + player.stats[13] + "  K"
				+ statistics[3];
	}

	static void setPaused(boolean b) {
		paused = b;
	}

	static void setSwitch(int value, int index) {
		switches[index] = value;
	}

	/**
	 * count particles from x, y spaced size apart, each rising at speed plus up to spread pixels
	 * (dirY up), drifting dirX, falling back with gravity for life frames.
	 */
	static void spawnParticles(boolean behind, int x, int y, int dirX, int dirY, int count, int spread, int life,
			int speed, int color, int gravity, int size, int layer) {
		// Fills free slots until count are placed or all 64 are checked, so fewer may appear.
		// Example: spawnSplash with speed 4 and spread 4 gives vertical speeds -4 to -7, with
		// particles 2 pixels apart.
		for (int i = 0, n = 0; i < particles.length && n < count; i += 8) {
			if (particles[i + 4] <= 0) {
				particles[i] = x + n * size;
				particles[i + 1] = y;
				particles[i + 2] = dirX;
				particles[i + 3] = -dirY * (speed + n % spread);
				particles[i + 4] = life;
				particles[i + 5] = color;
				particles[i + 6] = size;
				particles[i + 7] = gravity;
				n++;
			}
		}
	}

	static void stopParticles() {
		for (int i = 0; i < particles.length; i += 8) {
			particles[i + 4] = 0;
		}
	}

	static boolean particlesDone() {
		for (int i = 0; i < particles.length; i += 8) {
			if (particles[i + 4] > 0) {
				return false;
			}
		}
		return true;
	}

	// ---- the canvas

	public void run() {
		while (running) {
			long start = System.currentTimeMillis();
			step();
			repaint();
			serviceRepaints();
			// When a frame overruns 66 ms it still sleeps 1 ms.
			long wait = 66 - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 0 ? wait : 1);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	void stop() {
		running = false;
	}

	protected void keyPressed(int code) {
		Input.press(keyBits(code));
	}

	protected void keyReleased(int code) {
		Input.release(keyBits(code));
	}

	/** The arrow keys or 2 8 4 6, FIRE or 5, and keys 1, 3 and 7. */
	private int keyBits(int code) {
		// Digit keys are matched before game actions; bits are 1 up, 2 down, 4 left, 8 right and
		// 16384 fire.
		switch (code) {
			case KEY_NUM1:
				return 16;
			case KEY_NUM3:
				return 32;
			case KEY_NUM7:
				return 64;
			case KEY_NUM2:
				return 1;
			case KEY_NUM8:
				return 2;
			case KEY_NUM4:
				return 4;
			case KEY_NUM6:
				return 8;
			case KEY_NUM5:
				return 16384;
			default:
				break;
		}
		switch (getGameAction(code)) {
			case UP:
				return 1;
			case DOWN:
				return 2;
			case LEFT:
				return 4;
			case RIGHT:
				return 8;
			case FIRE:
				return 16384;
			default:
				return 0;
		}
	}

	protected void paint(Graphics g) {
		g.setColor(0x203048);
		g.fillRect(0, 0, getWidth(), getHeight());
		// The world shifts by shakeType pixels, alternating sides with shakeTime. The HUD is drawn
		// after the shift is undone, so it stays still.
		int shift = shaking ? ((shakeTime & 1) == 0 ? shakeType : -shakeType) : 0;
		g.translate(shift, 0);
		for (int row = cameraY >> 4; row <= cameraY + getHeight() >> 4; row++) {
			for (int col = cameraX >> 4; col <= cameraX + getWidth() >> 4; col++) {
				// Covers views past the map's edges and rows of different lengths.
				if (row < 0 || row >= TileMap.map.length || col < 0 || col >= TileMap.map[row].length) {
					continue;
				}
				int tile = TileMap.map[row][col];
				if (tile != 0) {
					g.setColor(tile == TileMap.SOLID ? 0x808890 : tile == TileMap.LADDER ? 0xc08030
							: tile == TileMap.WATER ? 0x2050d0 : 0xff3030);
					// A ladder is drawn as an 8-pixel strip centred in its tile.
					g.fillRect((col << 4) - cameraX + (tile == TileMap.LADDER ? 4 : 0), (row << 4) - cameraY,
							tile == TileMap.LADDER ? 8 : 16, 16);
				}
			}
		}
		for (int i = firstActor; i != -1; i = nextActor[i]) {
			if (actors[i] != player) {
				actors[i].render(g);
			}
		}
		// The player is drawn after the other actors, so it stays on top.
		player.render(g);
		for (int i = 0; i < particles.length; i += 8) {
			if (particles[i + 4] > 0) {
				g.setColor(particles[i + 5]);
				g.fillRect(particles[i] - cameraX, particles[i + 1] - cameraY, particles[i + 6], particles[i + 6]);
			}
		}
		g.translate(-shift, 0);
		g.setColor(0xffffff);
		g.drawString(hud, 2, 2, Graphics.TOP | Graphics.LEFT);
		if (gameState == 4) {
			g.drawString("GAME OVER", getWidth() / 2, getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
		}
	}
}
