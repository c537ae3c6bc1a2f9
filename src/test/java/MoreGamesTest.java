/*
 * Checks that 更多游戏 returns to the main menu with BACK and that L-soft quits, recording exitAction
 * 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** 更多游戏 goes back with R and leaves the game with L-soft. */
public class MoreGamesTest {

	@Test
	public void moreGamesGoesBackOrLeavesTheGame() {
		GameDriver.start();
		GameDriver.choose(3, MainCanvas.stateMoreGames);
		GameDriver.press(GameDriver.BACK);
		GameDriver.waitFor(MainCanvas.stateMainMenu, 3000);
		assertTrue(GameMIDlet.running);
		GameDriver.choose(3, MainCanvas.stateMoreGames);
		// Sends only the key press, without press's frame waits, because quitting ends
		// GameMIDlet's repaint loop.
		GameDriver.onDisplay(() -> MainCanvas.instance.keyPressed(GameDriver.OK));
		assertFalse(GameMIDlet.running);
		assertEquals(0, GameMIDlet.exitAction);
	}
}
