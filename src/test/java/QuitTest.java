/*
 * 退出游戏 asks twice: 返回 goes back, and 退出 followed by 否 ends the MIDlet without visiting more games.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** 退出游戏 asks twice, then the MIDlet ends. */
public class QuitTest {

	@Test
	public void quitConfirmsThenEndsTheMidlet() {
		GameDriver.start();
		GameDriver.choose(6, MainCanvas.stateExitConfirm);
		// OK is 返回 on the confirm screen. LEFT and FIRE then reach 退出游戏 again.
		GameDriver.press(GameDriver.OK);
		GameDriver.waitFor(MainCanvas.stateMainMenu, 3000);
		GameDriver.press(GameDriver.LEFT);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitFor(MainCanvas.stateExitConfirm, 3000);
		GameDriver.press(GameDriver.BACK);
		GameDriver.waitFor(MainCanvas.stateExitPrompt, 3000);
		// R-soft answers 否 and quits at once, so exitAction stays -1 and no page is requested.
		GameDriver.onDisplay(() -> MainCanvas.instance.keyPressed(GameDriver.BACK));
		assertFalse(GameMIDlet.running);
		assertEquals(-1, GameMIDlet.exitAction);
	}
}
