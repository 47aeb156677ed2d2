import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: shows the canvas and runs its frame loop.
 */
public final class Main extends MIDlet {

	private Game game;

	protected void startApp() {
		if (game == null) {
			Game.newGame();
			game = new Game();
			Display.getDisplay(this).setCurrent(game);
			new Thread(game).start();
		}
		Game.setPaused(false);
	}

	protected void pauseApp() {
		Game.setPaused(true);
	}

	protected void destroyApp(boolean unconditional) {
		if (game != null) {
			game.stop();
		}
	}
}
