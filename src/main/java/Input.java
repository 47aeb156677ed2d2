/**
 * Key state, one frame's snapshot at a time. Bits: 1 up, 2 down, 4 left, 8 right, 16384 fire,
 * 16 key 1, 32 key 3, 64 key 7.
 */
final class Input {

	private static int down, latched, now, before, pressedKeys, tappedKeys, frame;

	private static int[] lastPress = new int[15];

	static void press(int keys) {
		down |= keys;
		latched |= keys;
	}

	static void release(int keys) {
		down &= ~keys;
	}

	/** Takes the next frame's snapshot: a press and release inside one frame still counts once. */
	static void next() {
		frame++;
		before = now;
		now = down | latched;
		pressedKeys = latched;
		latched = 0;
		tappedKeys = 0;
		for (int bit = 0; bit < lastPress.length; bit++) {
			if ((pressedKeys & 1 << bit) != 0) {
				if (lastPress[bit] != 0 && frame - lastPress[bit] <= 8) {
					tappedKeys |= 1 << bit;
				}
				lastPress[bit] = frame;
			}
		}
	}

	/** Went down since the last frame. */
	static boolean pressed(int k) {
		return (pressedKeys & k) != 0;
	}

	/** Down now and already down the frame before. */
	static boolean held(int k) {
		return (now & before & k) != 0;
	}

	/** Pressed again within 8 frames of the previous press of the same key. */
	static boolean tapped(int k) {
		return (tappedKeys & k) != 0;
	}

	static boolean anyKeyDown() {
		return now != 0;
	}

	/** Forgets all keys: the current press is not seen again. */
	static void clear() {
		down = latched = now = before = pressedKeys = tappedKeys = 0;
		lastPress = new int[15];
	}
}
