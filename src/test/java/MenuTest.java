/*
 * Checks the boot sequence and the main menu's pages on one shared game. Every test begins and
 * ends on the main menu, so the tests do not depend on their order. GameDriver.choose counts RIGHT
 * moves from the first entry, so the tests rely on the menu coming back with that entry selected.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** The start and the main menu's pages. */
public class MenuTest {

	@BeforeClass
	public static void start() {
		GameDriver.start();
	}

	@Test
	public void startGoesFromTheLogosThroughLoadingToTheMainMenu() {
		// GameDriver.start records each distinct state while booting: two logo states, two loading
		// states, then the main menu. The table sizes confirm that loading finished: 71 hero
		// frames, 16 rows and 35 dialog chapters.
		assertEquals(Arrays.asList(-3, -2, 34, 17, 2), GameDriver.startStates);
		assertEquals(71, DataResourceLoader.zhujiaoFrames.length);
		assertEquals(16, DataResourceLoader.e4fTable.length);
		assertEquals(35, MainCanvas.instance.dialogTexts.length);
	}

	@Test
	public void continueWithNothingSavedKeepsTheFreshGame() {
		// Runs twice, to show that a second Continue with no save still leaves the first jade
		// socket empty (-1).
		for (int i = 0; i < 2; i++) {
			GameDriver.choose(1, MainCanvas.stateWorldMap);
			assertEquals(-1, ShopPanel.gemSlots[0]);
			GameDriver.press(GameDriver.BACK);
			GameDriver.waitFor(MainCanvas.stateMainMenu, 3000);
		}
	}

	@Test
	public void rankingListsEveryBattleAndGoesBack() {
		GameDriver.choose(2, MainCanvas.stateRanking);
		// One record for each of the 9 battles, as many as MainCanvas.levels holds.
		assertEquals(9, MainCanvas.rankRecords.length);
		GameDriver.press(GameDriver.BACK);
		GameDriver.waitFor(MainCanvas.stateMainMenu, 3000);
	}

	@Test
	public void helpTurnsItsPagesBothWays() {
		GameDriver.choose(4, MainCanvas.stateHelp);
		GameDriver.press(GameDriver.RIGHT);
		assertEquals(1, MainCanvas.frameCounter);
		GameDriver.press(GameDriver.LEFT);
		assertEquals(0, MainCanvas.frameCounter);
		GameDriver.press(GameDriver.LEFT);
		// frameCounter is the page index: RIGHT goes to page 1, LEFT back to 0, and LEFT again
		// wraps to the last page.
		assertTrue("the last page", MainCanvas.frameCounter > 0);
		GameDriver.press(GameDriver.BACK);
		GameDriver.waitFor(MainCanvas.stateMainMenu, 3000);
	}

	@Test
	public void aboutShowsItsPageAndGoesBack() {
		GameDriver.choose(5, MainCanvas.stateAbout);
		// Three frames pass, and the page must still be showing rather than closing by itself.
		GameDriver.frames(3);
		assertEquals(MainCanvas.stateAbout, MainCanvas.currentState);
		GameDriver.press(GameDriver.BACK);
		GameDriver.waitFor(MainCanvas.stateMainMenu, 3000);
	}
}
