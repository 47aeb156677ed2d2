/**
 * Polar offsets with 256 steps a turn; 64 points straight down.
 */
final class Trig {

	static int polarX(int r, int a) {
		return (int) (r * Math.cos(a * Math.PI / 128));
	}

	static int polarY(int r, int a) {
		return (int) (r * Math.sin(a * Math.PI / 128));
	}
}
