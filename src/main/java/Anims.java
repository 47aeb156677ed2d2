/**
 * The player sprite's animations: ids[state][variant] is the id Player plays, and frames[id] its
 * placeholder frame data (see Actor). Ids from 64 up are given in order; 34 is the leap, 40 to 42
 * and 61 to 63 the combo strikes.
 */
final class Anims {

	private static final int F = Actor.FREE;

	/** The variants of states 0 to 49; a state with none has no animation. */
	private static final byte[] COUNTS = {3, 1, 1, 1, 7, 12, 1, 2, 10, 1, 1, 2, 2, 4, 3, 1, 1, 0, 2, 4, 1, 0, 0, 4, 5,
			0, 4, 1, 7, 1, 11, 0, 0, 0, 2, 1, 4, 0, 0, 0, 0, 0, 0, 0, 0, 3, 1, 0, 2, 1};

	/**
	 * state, variant, frames, loop, driveX, driveY (pixels a frame, forward; F keeps the velocity),
	 * crouched, first and last strike frame. Animations not listed play 4 frames once, standing,
	 * holding X still and leaving Y to gravity.
	 */
	private static final int[] SPEC = {
			0, 0, 6, 1, 0, F, 0, -1, -1,
			0, 1, 8, 0, 0, F, 0, -1, -1,
			0, 2, 6, 1, 0, F, 0, -1, -1,
			1, 0, 6, 1, 4, F, 0, -1, -1,
			2, 0, 4, 1, 8, F, 0, -1, -1,
			3, 0, 3, 0, 0, F, 0, -1, -1,
			4, 0, 4, 1, 0, F, 1, -1, -1,
			4, 1, 6, 0, 8, F, 1, -1, -1,
			4, 2, 4, 1, 2, F, 1, -1, -1,
			4, 3, 4, 0, 0, F, 1, 1, 2,
			4, 4, 4, 0, 0, F, 1, -1, -1,
			4, 5, 2, 0, 0, F, 1, -1, -1,
			4, 6, 2, 0, 0, F, 1, -1, -1,
			5, 0, 3, 0, F, -7, 0, -1, -1,
			5, 1, 3, 0, F, -7, 0, -1, -1,
			5, 3, 2, 0, F, F, 0, -1, -1,
			5, 5, 3, 0, 6, -7, 0, -1, -1,
			5, 6, 2, 0, F, F, 0, -1, -1,
			6, 0, 4, 1, F, F, 0, -1, -1,
			7, 0, 2, 0, 0, F, 0, -1, -1,
			8, 0, 5, 0, 0, F, 0, 2, 2,
			8, 1, 5, 0, 0, F, 0, 2, 2,
			8, 2, 6, 0, 0, F, 0, 2, 3,
			8, 5, 5, 0, 4, F, 0, 2, 2,
			8, 7, 8, 0, 0, F, 0, 2, 5,
			8, 8, 10, 0, 0, F, 0, 2, 7,
			8, 9, 90, 0, 0, F, 0, 0, 89,
			9, 0, 5, 0, 0, F, 0, 2, 2,
			11, 0, 6, 0, 0, F, 0, -1, -1,
			11, 1, 8, 0, 0, F, 0, -1, -1,
			12, 0, 3, 0, 16, -8, 0, -1, -1,
			12, 1, 3, 0, 0, 0, 0, -1, -1,
			13, 0, 4, 1, 0, 0, 0, -1, -1,
			13, 1, 4, 1, 0, 0, 0, -1, -1,
			13, 2, 4, 0, 0, 0, 0, -1, -1,
			13, 3, 3, 0, 0, 0, 0, -1, -1,
			14, 0, 4, 1, 0, F, 0, -1, -1,
			14, 1, 4, 0, 4, F, 0, -1, -1,
			19, 0, 4, 0, 4, 0, 0, -1, -1,
			19, 1, 4, 1, 0, 0, 0, -1, -1,
			19, 2, 4, 0, 0, 0, 0, -1, -1,
			19, 3, 4, 0, 0, 0, 0, 1, 2,
			20, 0, 4, 1, 4, 0, 0, 0, 3,
			23, 0, 4, 0, 0, 0, 0, -1, -1,
			23, 1, 4, 1, 0, 0, 0, -1, -1,
			23, 2, 4, 1, 0, -2, 0, -1, -1,
			23, 3, 4, 1, 0, 2, 0, -1, -1,
			24, 0, 4, 1, F, 0, 0, -1, -1,
			24, 1, 4, 1, F, 0, 0, -1, -1,
			24, 2, 4, 1, F, 0, 0, -1, -1,
			24, 3, 4, 1, F, 0, 0, -1, -1,
			24, 4, 4, 1, F, 0, 0, -1, -1,
			26, 0, 4, 1, 0, F, 0, -1, -1,
			26, 1, 4, 1, 0, F, 0, -1, -1,
			26, 2, 4, 1, 2, F, 0, -1, -1,
			26, 3, 4, 1, -2, F, 0, -1, -1,
			27, 0, 4, 0, 0, 0, 0, -1, -1,
			28, 0, 4, 1, 0, F, 0, -1, -1,
			28, 1, 3, 0, 0, 0, 0, -1, -1,
			28, 2, 3, 0, 0, 0, 0, -1, -1,
			28, 3, 4, 0, 0, 0, 0, 1, 2,
			28, 4, 4, 1, 0, 8, 0, 0, 3,
			28, 5, 3, 0, 6, 0, 0, -1, -1,
			29, 0, 4, 0, 0, F, 0, 1, 2,
			30, 0, 4, 1, 0, 0, 0, -1, -1,
			30, 1, 4, 1, 3, 0, 0, -1, -1,
			30, 2, 4, 0, 0, 0, 0, -1, -1,
			30, 3, 4, 0, 0, 0, 0, -1, -1,
			30, 4, 4, 1, 0, 0, 0, -1, -1,
			30, 5, 4, 0, 0, 0, 0, -1, -1,
			30, 6, 4, 0, 0, 0, 0, -1, -1,
			30, 7, 4, 1, 0, 0, 0, -1, -1,
			30, 8, 4, 1, 3, 0, 0, -1, -1,
			30, 9, 4, 0, 0, 0, 0, -1, -1,
			30, 10, 4, 0, 0, 0, 0, -1, -1,
			34, 1, 4, 1, 0, F, 0, -1, -1,
			35, 0, 12, 0, 0, F, 0, 0, 11,
			36, 1, 4, 1, 0, F, 0, -1, -1,
			45, 1, 4, 1, 0, F, 0, -1, -1,
			45, 2, 6, 0, 0, F, 0, -1, -1,
			48, 0, 6, 0, 0, F, 0, -1, -1,
			48, 1, 8, 0, 0, F, 0, 2, 5};

	static final int[][] ids = new int[COUNTS.length][];

	static final byte[][] frames = new byte[200][];

	static {
		int next = 64;
		for (int s = 0; s < COUNTS.length; s++) {
			ids[s] = new int[COUNTS[s]];
			for (int v = 0; v < COUNTS[s]; v++) {
				ids[s][v] = next++;
			}
		}
		ids[16][0] = 34;
		ids[8][0] = 40;
		ids[8][1] = 41;
		ids[8][2] = 42;
		// the fall after a forward take-off is the plain fall
		ids[5][2] = ids[5][4];
		for (int s = 0; s < COUNTS.length; s++) {
			for (int v = 0; v < COUNTS[s]; v++) {
				frames[ids[s][v]] = row(4, 0, 0, F, 0, -1, -1);
			}
		}
		for (int i = 0; i < SPEC.length; i += 9) {
			frames[ids[SPEC[i]][SPEC[i + 1]]] = row(SPEC[i + 2], SPEC[i + 3], SPEC[i + 4], SPEC[i + 5], SPEC[i + 6],
					SPEC[i + 7], SPEC[i + 8]);
		}
		for (int i = 0; i < 3; i++) {
			frames[61 + i] = frames[40 + i];
		}
		// in the air, and the leap, the horizontal velocity carries on
		int[] carry = {ids[5][4], ids[5][7], ids[5][8], ids[5][9], ids[5][10], ids[5][11], ids[16][0]};
		for (int i = 0; i < carry.length; i++) {
			frames[carry[i]][2] = F;
		}
	}

	static byte[] row(int count, int loop, int driveX, int driveY, int crouched, int strikeFrom, int strikeTo) {
		return new byte[] {(byte) count, (byte) loop, (byte) driveX, (byte) driveY, -8,
				(byte) (crouched != 0 ? -13 : -27), 8, 0, (byte) strikeFrom, (byte) strikeTo, 6, -24, 28, -4};
	}
}
