/**
 * The section's tiles, 16 pixels each. Outside the map counts as solid.
 */
final class TileMap {

	static final int LADDER = 1, WATER = 2, SPIKES = 3, SOLID = 10;

	static int gravity = 1;

	static byte[][] map = new byte[0][];

	static int tileAt(int col, int row) {
		if (row < 0 || row >= map.length || col < 0 || col >= map[row].length) {
			return SOLID;
		}
		return map[row][col];
	}

	/** Whether a tile of the code lies in the pixel rectangle (all edges inclusive). */
	static boolean any(int x0, int y0, int x1, int y1, int code) {
		for (int row = y0 >> 4; row <= y1 >> 4; row++) {
			for (int col = x0 >> 4; col <= x1 >> 4; col++) {
				if (tileAt(col, row) == code) {
					return true;
				}
			}
		}
		return false;
	}

	static boolean solid(int x0, int y0, int x1, int y1) {
		return any(x0, y0, x1, y1, SOLID);
	}
}
