import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/** Starts the real GameMIDlet in MicroEmulator (one per test JVM) and plays it through its keys. */
final class GameDriver {
	/**
	 * The left soft key acts as OK and the right soft key as BACK.
	 */
	static final int OK = MainCanvas.keySoftLeft, BACK = MainCanvas.keySoftRight, FIRE = MainCanvas.keyFire,
			LEFT = MainCanvas.keyLeft, RIGHT = MainCanvas.keyRight, UP = MainCanvas.keyUp, DOWN = MainCanvas.keyDown;

	/** The states the game passed through while starting, in order. */
	static final java.util.List<Integer> startStates = new java.util.ArrayList<>();

	static synchronized void start() {
		// Only one MIDlet runs per JVM. Later calls do nothing, so each test class inherits the
		// screen the previous class left.
		if (GameMIDlet.instance == null) {
			// The record store lives in memory, so saves last only as long as this JVM.
			Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "GameMIDlet" });
			long end = System.currentTimeMillis() + 60000;
			// States are sampled about every 5 ms, so a state that lasts less than one poll may
			// never be recorded.
			while (startStates.isEmpty() || startStates.get(startStates.size() - 1) != MainCanvas.stateMainMenu) {
				if (System.currentTimeMillis() > end)
					throw new AssertionError("start stopped at " + startStates);
				if (startStates.isEmpty() || startStates.get(startStates.size() - 1) != MainCanvas.currentState)
					startStates.add((int) MainCanvas.currentState);
				sleep();
			}
		}
	}

	/** Moves right through a menu, then OK on what is selected: the screen it opens. */
	static void choose(int moves, int screen) {
		for (int i = 0; i < moves; i++)
			press(RIGHT);
		press(FIRE);
		waitFor(screen, 3000);
	}

	/** From the main menu: 故事模式, to the world map. */
	static void newGame() {
		waitFor(MainCanvas.stateMainMenu, 5000);
		press(FIRE);
		waitFor(MainCanvas.stateWorldMap, 5000);
	}

	/** From the world map: the selected battle's start menu, then 开始战斗 into gameplay. */
	static void startBattle() {
		press(FIRE);
		waitFor(MainCanvas.stateStartMenu, 5000);
		press(LEFT);
		press(FIRE);
		waitFor(MainCanvas.stateGameplay, 20000);
	}

	/** Runs on the display's event thread, between two frames, as a phone's key events do. */
	static void onDisplay(Runnable action) {
		final Throwable[] failure = { null };
		final boolean[] done = { false };
		// callSerially runs the action between two frames, so game state never changes in the
		// middle of a frame.
		Display.getDisplay(GameMIDlet.instance).callSerially(() -> {
			try {
				action.run();
			} catch (Throwable t) {
				failure[0] = t;
			}
			synchronized (done) {
				done[0] = true;
				done.notifyAll();
			}
		});
		synchronized (done) {
			long end = System.currentTimeMillis() + 5000;
			while (!done[0] && System.currentTimeMillis() < end)
				try {
					// The 100 ms wait re-checks done, so a missed notify costs at most one
					// interval. The whole wait gives up after 5 s.
					done.wait(100);
				} catch (InterruptedException e) {
				}
		}
		// Errors, assert failures included, are rethrown as they are. Anything else is wrapped in
		// an AssertionError.
		if (failure[0] instanceof Error)
			throw (Error) failure[0];
		if (failure[0] != null)
			throw new AssertionError(failure[0]);
		if (!done[0])
			throw new AssertionError("the display did not run it");
	}

	static void press(int key) {
		onDisplay(() -> {
			// Press and release happen in one callback, so the game sees a single tap. The two
			// frames after it let the game react.
			MainCanvas.instance.keyPressed(key);
			MainCanvas.instance.keyReleased(key);
		});
		frames(2);
	}

	static void hold(int key, int n) {
		// The key stays down for n frames, for movement and attacks that act while a key is held.
		onDisplay(() -> MainCanvas.instance.keyPressed(key));
		frames(n);
		onDisplay(() -> MainCanvas.instance.keyReleased(key));
		frames(1);
	}

	// the key each tutorial card (MainCanvas.hintShown) waits for
	static final int[] HINT_KEYS = { MainCanvas.key1, MainCanvas.key3, MainCanvas.key9, MainCanvas.key0, BACK, MainCanvas.key5 };

	/** Answers what the battle asks on the way: skips dialogs, answers tutorial cards, comes back from menus. */
	static boolean answer() {
		switch (MainCanvas.currentState) {
		case MainCanvas.stateStoryDialog:
			press(MainCanvas.key0);
			return true;
		case MainCanvas.stateTutorialHint:
			int h = 0;
			// This finds the card that is showing. If none is at 1, the loop runs off the array
			// and throws.
			while (MainCanvas.hintShown[h] != 1)
				h++;
			press(HINT_KEYS[h]);
			return true;
		case MainCanvas.stateMinimap:
			press(MainCanvas.key0);
			return true;
		// A start menu met on the way is answered with 开始战斗.
		case MainCanvas.stateStartMenu:
			press(LEFT);
			press(FIRE);
			return true;
		}
		return false;
	}

	static void until(java.util.function.BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("state " + MainCanvas.currentState + " timed out");
			// Answering counts as progress. Otherwise one frame passes before the next check.
			if (!answer())
				frames(1);
		}
	}

	/** Walks the hero until it stands within reach of x, y. */
	static void walkTo(int x, int y, int reach) {
		Player hero = GameScene.player;
		until(() -> {
			int dx = x - hero.posX, dy = y - hero.posY;
			// The vertical reach is always 6, whatever reach is.
			if (Math.abs(dx) <= reach && Math.abs(dy) <= 6)
				return true;
			if (MainCanvas.currentState == MainCanvas.stateGameplay)
				hold(Math.abs(dx) > reach ? (dx > 0 ? RIGHT : LEFT) : (dy > 0 ? DOWN : UP), 1);
			return false;
		}, 30000);
	}

	/** Fights every enemy of the area until all are down (curAnim 19). */
	static void clearArea() {
		fight(() -> false);
	}

	/** Walks to the first enemy still up and attacks it, until done or all are down. */
	static void fight(java.util.function.BooleanSupplier done) {
		until(() -> {
			Player target = null;
			for (int i = 0; i < MainCanvas.gameData.enemies.length; i++)
				if (MainCanvas.gameData.enemies[i].curAnim != 19 && target == null)
					target = MainCanvas.gameData.enemies[i];
			if (target == null || done.getAsBoolean())
				return true;
			if (MainCanvas.currentState == MainCanvas.stateGameplay) {
				Player hero = GameScene.player;
				// The hero closes to 30 horizontally and 6 vertically, then holds 5 for two frames
				// to attack.
				if (Math.abs(target.posX - hero.posX) > 30)
					hold(target.posX > hero.posX ? RIGHT : LEFT, 1);
				else if (Math.abs(target.posY - hero.posY) > 6)
					hold(target.posY > hero.posY ? DOWN : UP, 1);
				else
					hold(MainCanvas.key5, 2);
			}
			return false;
		}, 120000);
	}

	static void frames(int n) {
		int end = MainCanvas.tickCounter + n;
		// The limit is 10 s plus 200 ms per frame: 6 frames give 11.2 s. On timeout it returns
		// without failing.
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
		// The delay is set again on every poll, so the game keeps running at a fast frame rate
		// while a test waits.
		GameMIDlet.frameDelay = 10;
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
		}
	}
}
