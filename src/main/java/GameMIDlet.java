import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The start: shows MainCanvas and runs the game clock that repaints it every frameDelay ms. */
public class GameMIDlet extends MIDlet implements Runnable {
	static GameMIDlet instance;
	static int frameDelay = 100;
	// how the player left: 0 from 更多游戏, 1 from the exit prompt, -1 not set
	static int exitAction = -1;
	static boolean running;
	Thread clock;

	protected void startApp() {
		instance = this;
		if (MainCanvas.instance == null)
			new MainCanvas();
		Display.getDisplay(this).setCurrent(MainCanvas.instance);
		if (clock == null) {
			running = true;
			clock = new Thread(this);
			clock.start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		running = false;
	}

	public void run() {
		while (running) {
			MainCanvas.instance.repaint();
			MainCanvas.instance.serviceRepaints();
			try {
				Thread.sleep(frameDelay);
			} catch (InterruptedException e) {
			}
		}
	}

	static void setExitAction(int action) {
		exitAction = action;
	}

	static void quit() {
		running = false;
		if (exitAction != -1) {
			// the operator's games page, as the JAD or manifest gives it
			String url = instance.getAppProperty("MIDlet-Info-URL");
			if (url != null) {
				try {
					instance.platformRequest(url);
				} catch (ConnectionNotFoundException e) {
				}
			}
		}
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}
}
