import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Job 8: 退出游戏 asks twice, then the MIDlet ends. */
public class QuitTest {

	@Test
	public void quitConfirmsThenEndsTheMidlet() {
		GameDriver.start();
		GameDriver.choose(6, 70);
		GameDriver.press(GameDriver.OK);
		GameDriver.waitFor(2, 3000);
		GameDriver.press(GameDriver.LEFT);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitFor(70, 3000);
		GameDriver.press(GameDriver.BACK);
		GameDriver.waitFor(71, 3000);
		GameDriver.onDisplay(() -> MainCanvas.instance.keyPressed(GameDriver.BACK));
		assertFalse(GameMIDlet.running);
		assertEquals(-1, GameMIDlet.exitAction);
	}
}
