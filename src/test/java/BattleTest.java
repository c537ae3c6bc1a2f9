import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 10 and 16–22, 25 and 27: battle 0 played from its start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {

	@BeforeClass
	public static void start() {
		GameDriver.start();
		GameDriver.newGame();
	}

	@Test
	public void a_startingABattleLoadsItAndShowsTheHud() {
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitFor(44, 3000);
		GameDriver.press(GameDriver.LEFT);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitFor(1, 3000);
		GameDriver.waitFor(14, 10000);
		GameDriver.waitFor(7, 10000);
		assertTrue(MainCanvas.gameData.hudVisible);
		assertEquals(0, StageScene.areaIndex);
	}

	@Test
	public void c_storyDialogGoesOnWith5AndIsSkippedWith0() {
		GameDriver.waitFor(10, 10000);
		assertFalse("the HUD is hidden", MainCanvas.gameData.hudVisible);
		int line = MainCanvas.lineIndex, row = MainCanvas.dialogLine;
		GameDriver.press(MainCanvas.key5);
		GameDriver.frames(6);
		assertTrue(MainCanvas.currentState != 10 || MainCanvas.lineIndex != line || MainCanvas.dialogLine != row);
		GameDriver.waitFor(10, 10000);
		GameDriver.press(MainCanvas.key0);
		assertEquals(7, MainCanvas.currentState);
		assertTrue(MainCanvas.gameData.hudVisible);
	}

	@Test
	public void b_anInterruptionWhileTheHudIsHiddenPausesUntilAKey() {
		GameDriver.waitFor(10, 10000);
		GameDriver.onDisplay(() -> MainCanvas.instance.hideNotify());
		assertEquals(50, MainCanvas.currentState);
		GameDriver.frames(3);
		assertEquals(50, MainCanvas.currentState);
		GameDriver.press(MainCanvas.key2);
		assertEquals(10, MainCanvas.currentState);
	}

	@Test
	public void d_tutorialCardsWaitForTheirOwnKey() {
		GameDriver.until(() -> MainCanvas.currentState == 31, 60000);
		assertEquals(1, MainCanvas.hintShown[0]);
		GameDriver.press(MainCanvas.key5);
		assertEquals(31, MainCanvas.currentState);
		GameDriver.press(MainCanvas.key1);
		assertEquals(2, MainCanvas.hintShown[0]);
		GameDriver.until(() -> MainCanvas.hintShown[5] == 2 && MainCanvas.currentState == 7, 60000);
	}

	@Test
	public void e_fightingKillsTheEnemiesForExperience() {
		Player hero = GameScene.player;
		int xp = hero.xp, level = hero.level;
		GameDriver.clearArea();
		for (int i = 0; i < MainCanvas.gameData.enemies.length; i++)
			assertTrue(MainCanvas.gameData.enemies[i].hitPoints <= 0);
		assertEquals(1, StageScene.areaCleared[StageScene.areaIndex]);
		assertTrue("experience or a level", hero.xp > xp || hero.level > level);
	}

	@Test
	public void f_minimapScrollsAndCloses() {
		GameDriver.press(MainCanvas.key0);
		assertEquals(13, MainCanvas.currentState);
		int offset = StageScene.layoutOffsetX;
		GameDriver.hold(GameDriver.RIGHT, 3);
		assertTrue(StageScene.layoutOffsetX < offset);
		GameDriver.hold(GameDriver.LEFT, 3);
		assertEquals(offset, StageScene.layoutOffsetX);
		GameDriver.press(GameDriver.BACK);
		assertEquals(7, MainCanvas.currentState);
	}

	@Test
	public void g_pauseMenuAsksBeforeReturningToTheMenu() {
		GameDriver.press(GameDriver.OK);
		assertEquals(3, MainCanvas.currentState);
		for (int i = 0; i < 3; i++)
			GameDriver.press(GameDriver.RIGHT);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitFor(72, 3000);
		GameDriver.press(GameDriver.BACK);
		GameDriver.waitFor(3, 3000);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitFor(7, 3000);
	}

	@Test
	public void h_theStartMenuMidBattleResumesIt() {
		int x = GameScene.player.posX;
		GameDriver.press(GameDriver.BACK);
		assertEquals(44, MainCanvas.currentState);
		GameDriver.press(GameDriver.LEFT);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitFor(7, 3000);
		assertEquals(x, GameScene.player.posX);
		assertEquals(0, StageScene.areaIndex);
	}

	@Test
	public void i_theExitMarkerLeadsToTheNextArea() {
		short[] exit = GameScene.sceneView.areaExits[0][0];
		GameDriver.walkTo(exit[0] + 10, exit[1], 8);
		GameDriver.press(MainCanvas.key5);
		GameDriver.waitFor(52, 3000);
		GameDriver.waitFor(7, 5000);
		assertEquals(exit[2], StageScene.areaIndex);
	}

	@Test
	public void j_aDeadHeroMayContinueWhereHeFell() {
		Player hero = GameScene.player;
		GameDriver.onDisplay(() -> hero.hitPoints = 0);
		GameDriver.waitFor(15, 10000);
		GameDriver.waitFor(20, 10000);
		GameDriver.press(GameDriver.OK);
		assertEquals(7, MainCanvas.currentState);
		assertEquals(hero.maxHitPoints, hero.hitPoints);
		assertEquals(9, hero.curAnim);
		assertFalse(hero.dead);
		assertEquals(30, hero.posX);
		GameDriver.onDisplay(() -> hero.hitPoints = 0);
		GameDriver.waitFor(20, 20000);
		GameDriver.press(GameDriver.BACK);
		assertEquals(2, MainCanvas.currentState);
	}
}
