/*
 * Plays battle 0 from the world map as one chain of steps on a single shared game. NAME_ASCENDING
 * runs the tests in the order of their letter prefixes, not their order in the file, so b_ runs
 * before c_. Each test starts in the state the previous one left, so renaming or reordering a test
 * breaks the tests after it. Keys go in through GameDriver, which also waits for frames and
 * states.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Battle 0 played from its start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {

	@BeforeClass
	public static void start() {
		// Boots the MIDlet only if no earlier test class in this JVM has done so, then leaves the
		// main menu for the world map.
		GameDriver.start();
		GameDriver.newGame();
	}

	@Test
	public void a_startingABattleLoadsItAndShowsTheHud() {
		// FIRE on the world map opens the selected battle's start menu, and LEFT then FIRE starts
		// it. The battle passes through loading and a wipe-in before gameplay, so the later waits
		// are longer.
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitFor(MainCanvas.stateStartMenu, 3000);
		GameDriver.press(GameDriver.LEFT);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitFor(MainCanvas.stateBattleLoading, 3000);
		GameDriver.waitFor(MainCanvas.stateWipeIn, 10000);
		GameDriver.waitFor(MainCanvas.stateGameplay, 10000);
		assertTrue(MainCanvas.gameData.hudVisible);
		// The battle opens in its first area, index 0.
		assertEquals(0, StageScene.areaIndex);
	}

	@Test
	public void c_storyDialogGoesOnWith5AndIsSkippedWith0() {
		// Runs after b_, which ends by returning to this dialog, so this wait returns at once.
		GameDriver.waitFor(MainCanvas.stateStoryDialog, 10000);
		assertFalse("the HUD is hidden", MainCanvas.gameData.hudVisible);
		int line = MainCanvas.lineIndex, row = MainCanvas.dialogLine;
		GameDriver.press(MainCanvas.key5);
		GameDriver.frames(6);
		// After key 5 and six frames, the test accepts any of three outcomes: the dialog has
		// closed, or its line index or its row has moved on.
		assertTrue(MainCanvas.currentState != MainCanvas.stateStoryDialog || MainCanvas.lineIndex != line || MainCanvas.dialogLine != row);
		GameDriver.waitFor(MainCanvas.stateStoryDialog, 10000);
		GameDriver.press(MainCanvas.key0);
		// Key 0 skips the whole dialog, so gameplay is already current after the press's two
		// frames and the HUD is back.
		assertEquals(MainCanvas.stateGameplay, MainCanvas.currentState);
		assertTrue(MainCanvas.gameData.hudVisible);
	}

	@Test
	public void b_anInterruptionWhileTheHudIsHiddenPausesUntilAKey() {
		GameDriver.waitFor(MainCanvas.stateStoryDialog, 10000);
		// Runs as the platform would when the canvas is hidden. While the HUD is hidden, the game
		// pauses and stays paused across frames until a key brings it back to the dialog.
		GameDriver.onDisplay(() -> MainCanvas.instance.hideNotify());
		assertEquals(MainCanvas.statePaused, MainCanvas.currentState);
		GameDriver.frames(3);
		assertEquals(MainCanvas.statePaused, MainCanvas.currentState);
		GameDriver.press(MainCanvas.key2);
		assertEquals(MainCanvas.stateStoryDialog, MainCanvas.currentState);
	}

	@Test
	public void d_tutorialCardsWaitForTheirOwnKey() {
		GameDriver.until(() -> MainCanvas.currentState == MainCanvas.stateTutorialHint, 60000);
		// A hintShown entry of 1 means its card is showing and 2 means it was answered. Card 0's
		// key is 1 (GameDriver.HINT_KEYS), so key 5 leaves the card up.
		assertEquals(1, MainCanvas.hintShown[0]);
		GameDriver.press(MainCanvas.key5);
		assertEquals(MainCanvas.stateTutorialHint, MainCanvas.currentState);
		GameDriver.press(MainCanvas.key1);
		assertEquals(2, MainCanvas.hintShown[0]);
		// GameDriver.answer presses each later card's own key, until card 5 is answered and play
		// resumes.
		GameDriver.until(() -> MainCanvas.hintShown[5] == 2 && MainCanvas.currentState == MainCanvas.stateGameplay, 60000);
	}

	@Test
	public void e_fightingKillsTheEnemiesForExperience() {
		Player hero = GameScene.player;
		int xp = hero.xp, level = hero.level;
		GameDriver.clearArea();
		for (int i = 0; i < MainCanvas.gameData.enemies.length; i++)
			assertTrue(MainCanvas.gameData.enemies[i].hitPoints <= 0);
		assertEquals(1, StageScene.areaCleared[StageScene.areaIndex]);
		// A level-up resets xp (see RulesTest), so either a rise in xp or a higher level proves
		// that the kills paid experience.
		assertTrue("experience or a level", hero.xp > xp || hero.level > level);
	}

	@Test
	public void f_minimapScrollsAndCloses() {
		GameDriver.press(MainCanvas.key0);
		assertEquals(MainCanvas.stateMinimap, MainCanvas.currentState);
		int offset = StageScene.layoutOffsetX;
		// Holding RIGHT for three frames lowers the offset, and holding LEFT for as many frames
		// restores it exactly.
		GameDriver.hold(GameDriver.RIGHT, 3);
		assertTrue(StageScene.layoutOffsetX < offset);
		GameDriver.hold(GameDriver.LEFT, 3);
		assertEquals(offset, StageScene.layoutOffsetX);
		GameDriver.press(GameDriver.BACK);
		assertEquals(MainCanvas.stateGameplay, MainCanvas.currentState);
	}

	@Test
	public void g_pauseMenuAsksBeforeReturningToTheMenu() {
		GameDriver.press(GameDriver.OK);
		assertEquals(MainCanvas.statePauseMenu, MainCanvas.currentState);
		// Three moves right select the entry that asks before going back to the menu. BACK at that
		// question returns to the pause menu, and FIRE there resumes play.
		for (int i = 0; i < 3; i++)
			GameDriver.press(GameDriver.RIGHT);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitFor(MainCanvas.stateBackToMenu, 3000);
		GameDriver.press(GameDriver.BACK);
		GameDriver.waitFor(MainCanvas.statePauseMenu, 3000);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitFor(MainCanvas.stateGameplay, 3000);
	}

	@Test
	public void h_theStartMenuMidBattleResumesIt() {
		int x = GameScene.player.posX;
		// BACK during gameplay opens the start menu. Starting again from it resumes the same
		// battle without a reload: the hero's x and the area are unchanged.
		GameDriver.press(GameDriver.BACK);
		assertEquals(MainCanvas.stateStartMenu, MainCanvas.currentState);
		GameDriver.press(GameDriver.LEFT);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitFor(MainCanvas.stateGameplay, 3000);
		assertEquals(x, GameScene.player.posX);
		assertEquals(0, StageScene.areaIndex);
	}

	@Test
	public void i_theExitMarkerLeadsToTheNextArea() {
		// Area 0's first exit marker. Its entries 0 and 1 are where it stands, and entry 2 is the
		// area it leads to, as the last assertion checks.
		short[] exit = GameScene.sceneView.areaExits[0][0];
		// Aims 10 px right of the marker with 8 px of slack. Key 5 then takes the exit.
		GameDriver.walkTo(exit[0] + 10, exit[1], 8);
		GameDriver.press(MainCanvas.key5);
		GameDriver.waitFor(MainCanvas.stateAreaLoading, 3000);
		GameDriver.waitFor(MainCanvas.stateGameplay, 5000);
		assertEquals(exit[2], StageScene.areaIndex);
	}

	@Test
	public void j_aDeadHeroMayContinueWhereHeFell() {
		Player hero = GameScene.player;
		// Zero hit points, set between two frames, kill the hero.
		GameDriver.onDisplay(() -> hero.hitPoints = 0);
		GameDriver.waitFor(MainCanvas.stateBattleEnd, 10000);
		GameDriver.waitFor(MainCanvas.stateContinuePrompt, 10000);
		GameDriver.press(GameDriver.OK);
		assertEquals(MainCanvas.stateGameplay, MainCanvas.currentState);
		assertEquals(hero.maxHitPoints, hero.hitPoints);
		assertEquals(9, hero.curAnim);
		assertFalse(hero.dead);
		// OK at the prompt restores full hit points and animation 9 and places the hero at x 30.
		assertEquals(30, hero.posX);
		GameDriver.onDisplay(() -> hero.hitPoints = 0);
		GameDriver.waitFor(MainCanvas.stateContinuePrompt, 20000);
		// After a second death, BACK at the prompt ends the battle on the main menu, which ends
		// the chain.
		GameDriver.press(GameDriver.BACK);
		assertEquals(MainCanvas.stateMainMenu, MainCanvas.currentState);
	}
}
