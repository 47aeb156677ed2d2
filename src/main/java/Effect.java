import javax.microedition.lcdui.Graphics;

/**
 * A placeholder effect: an outlined box at a world position showing the hit chain, for a number
 * of frames.
 */
final class Effect {

	private final short sprite;

	private final int x, y, width, height;

	private int framesLeft;

	Effect(short sprite, short anim, int x, int y, int width, int height, int mode, int frames) {
		this.sprite = sprite;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.framesLeft = frames;
	}

	/** Returns true once its frames are used up. */
	boolean draw(Graphics g, int x, int y, boolean flip) {
		g.setColor(Game.sprites[sprite].color);
		g.drawRect(this.x - Game.cameraX, this.y - Game.cameraY, width, height);
		g.drawString(Player.hitCount + " HIT", this.x - Game.cameraX + 2, this.y - Game.cameraY + 2, Graphics.TOP | Graphics.LEFT);
		return --framesLeft <= 0;
	}
}
