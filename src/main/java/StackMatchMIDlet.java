/*
 * Creates the GameScreen at construction, then shows and starts it on the first startApp only.
 * destroyApp stops the game, and exitApp calls destroyApp and then ends the MIDlet. loadImage
 * reads a PNG from the root of the application's resources.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class StackMatchMIDlet extends MIDlet {
	private GameScreen game;
	private boolean started = false;
	public boolean paused = false;
	
	
	
	public StackMatchMIDlet() {
		started = false;
		paused = false;
		
		game = new GameScreen(this, Display.getDisplay(this));
	}

	protected void startApp() throws MIDletStateChangeException {
		// startApp can be called again after a pause, and this guard keeps the game from being
		// started twice.
		if (!started) {
			started = true;
			paused = false;

			Display.getDisplay(this).setCurrent(game);
			game.start();
			
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		if (game != null) {
			game.stop();
		}
	}
	
	final void exitApp() {
		destroyApp(true);
		notifyDestroyed();
	}
	
	
	protected static Image loadImage(String name) {
		Image image = null;
		try {
			// For example, a name of "tiles" loads "/tiles.png".
			image = Image.createImage("/" + name + ".png");
		}
		catch(IOException exception) {
			// On an IOException the caller receives null.
			System.out.println("Image " + name + " could not be loaded.");
		}
		return image;
	}
	
}
