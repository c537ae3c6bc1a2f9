import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/** Starts the real GameMIDlet in MicroEmulator (one per test JVM) and plays it through its keys. */
final class GameDriver {
	static final int OK = MainCanvas.keySoftLeft, BACK = MainCanvas.keySoftRight, FIRE = MainCanvas.keyFire,
			LEFT = MainCanvas.keyLeft, RIGHT = MainCanvas.keyRight, UP = MainCanvas.keyUp, DOWN = MainCanvas.keyDown;

	/** The states the game passed through while starting, in order. */
	static final java.util.List<Integer> startStates = new java.util.ArrayList<>();

	static synchronized void start() {
		if (GameMIDlet.instance == null) {
			Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "GameMIDlet" });
			long end = System.currentTimeMillis() + 60000;
			while (startStates.isEmpty() || startStates.get(startStates.size() - 1) != 2) {
				if (System.currentTimeMillis() > end)
					throw new AssertionError("start stopped at " + startStates);
				if (startStates.isEmpty() || startStates.get(startStates.size() - 1) != MainCanvas.currentState)
					startStates.add((int) MainCanvas.currentState);
				sleep();
			}
		}
	}

	/** From the main menu: 故事模式, to the world map. */
	static void newGame() {
		waitFor(2, 5000);
		press(FIRE);
		waitFor(32, 5000);
	}

	/** From the world map: the selected battle's start menu (44), then 开始战斗 into gameplay. */
	static void startBattle() {
		press(FIRE);
		waitFor(44, 5000);
		press(LEFT);
		press(FIRE);
		waitFor(7, 20000);
	}

	/** Runs on the display's event thread, between two frames, as a phone's key events do. */
	static void onDisplay(Runnable action) {
		final boolean[] done = { false };
		Display.getDisplay(GameMIDlet.instance).callSerially(() -> {
			action.run();
			synchronized (done) {
				done[0] = true;
				done.notifyAll();
			}
		});
		synchronized (done) {
			long end = System.currentTimeMillis() + 5000;
			while (!done[0] && System.currentTimeMillis() < end)
				try {
					done.wait(100);
				} catch (InterruptedException e) {
				}
		}
	}

	static void press(int key) {
		onDisplay(() -> {
			MainCanvas.instance.keyPressed(key);
			MainCanvas.instance.keyReleased(key);
		});
		frames(2);
	}

	static void frames(int n) {
		int end = MainCanvas.tickCounter + n;
		long limit = System.currentTimeMillis() + 10000 + n * 200L;
		while (MainCanvas.tickCounter < end && System.currentTimeMillis() < limit)
			sleep();
	}

	static void waitFor(int state, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (MainCanvas.currentState != state) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("state " + MainCanvas.currentState + ", waited for " + state);
			sleep();
		}
	}

	private static void sleep() {
		GameMIDlet.frameDelay = 10;
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
		}
	}
}
