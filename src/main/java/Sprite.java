import javax.microedition.lcdui.Graphics;

/**
 * Placeholder art: every frame is drawn as filled rectangles of its boxes, the body in the
 * sprite's colour and a strike in white.
 */
final class Sprite {

	final byte[][] anims;

	final int color;

	Sprite(byte[][] anims, int color) {
		this.anims = anims;
		this.color = color;
	}

	void draw(Graphics g, int anim, int frame, int x, int y, boolean flip, int[] clip) {
		if (anims == null || anim < 0 || anim >= anims.length || anims[anim] == null) {
			return;
		}
		byte[] a = anims[anim];
		g.setColor(color);
		fill(g, a, 4, x, y, flip);
		if (frame >= a[8] && frame <= a[9]) {
			g.setColor(0xffffff);
			fill(g, a, 10, x, y, flip);
		}
	}

	private static void fill(Graphics g, byte[] a, int i, int x, int y, boolean flip) {
		int left = flip ? -a[i + 2] : a[i];
		int right = flip ? -a[i] : a[i + 2];
		g.fillRect(x + left, y + a[i + 1], right - left, a[i + 3] - a[i + 1] + 1);
	}
}
