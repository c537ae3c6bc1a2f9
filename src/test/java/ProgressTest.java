/*
 * Takes battle 0 through to its end and then the later steps, as a chain that NAME_ASCENDING runs
 * in letter order. clearBattle does not fight: it sets the last area's cleared flag and the last
 * script's done flag on the display thread and lets checkBattleCleared act as if play had reached
 * them. The later tests cover the death stage, the save in the "moshou" record store, Continue,
 * battle 5's ending and battle 8.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Finishing battles, the death stage, the save and the ending. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProgressTest {

	@BeforeClass
	public static void start() {
		GameDriver.start();
		GameDriver.newGame();
		GameDriver.startBattle();
		// Lets GameDriver.answer skip dialogs and answer the tutorial cards until the last card is
		// answered and play resumes.
		GameDriver.until(() -> MainCanvas.hintShown[5] == 2 && MainCanvas.currentState == MainCanvas.stateGameplay, 60000);
	}

	/** What the battle's screens set once they are cleared: here battle 0's last area and its last script. */
	static void clearBattle(int lastArea, int lastScript) {
		// Waits until no script is running before the flags are forced.
		GameDriver.until(() -> MainCanvas.currentState == MainCanvas.stateGameplay && !MainCanvas.gameData.scriptRunning, 60000);
		GameDriver.onDisplay(() -> {
			StageScene.areaCleared[lastArea] = 1;
			// A negative script index leaves every script flag as it is, as battle 8 needs.
			if (lastScript >= 0)
				MainCanvas.gameData.scriptDone[lastScript] = 1;
			MainCanvas.gameData.checkBattleCleared();
		});
		// checkBattleCleared opens the statistics at once, on the same display call.
		assertEquals(MainCanvas.stateBattleStats, MainCanvas.currentState);
		GameDriver.frames(2);
	}

	@Test
	public void a_finishingABattleRatesItOpensTheNextAndSaves() throws Exception {
		clearBattle(3, 7);
		// Finishing battle 0 marks it 1 (finished) and opens battle 1 with 2.
		assertEquals(1, MainCanvas.levels[0]);
		assertEquals(2, MainCanvas.levels[1]);
		assertTrue(MainCanvas.rankRecords[0] >= 0);
		GameDriver.press(GameDriver.BACK);
		GameDriver.waitFor(MainCanvas.stateBattleEnd, 3000);
		GameDriver.waitFor(MainCanvas.stateDeathStagePrompt, 10000);
		RecordStore store = RecordStore.openRecordStore("moshou", false);
		// Record 1 holds the save, 148 bytes long.
		assertEquals(148, store.getRecord(1).length);
		store.closeRecordStore();
	}

	@Test
	public void b_theDeathStagePaysForItsKills() {
		// OK accepts the death stage, which loads as stage 55.
		GameDriver.press(GameDriver.OK);
		GameDriver.waitFor(MainCanvas.stateAreaLoading, 3000);
		GameDriver.waitFor(MainCanvas.stateGameplay, 5000);
		assertEquals(55, GameScene.stage);
		GameDriver.fight(() -> MainCanvas.killCount > 0 || MainCanvas.currentState == MainCanvas.stateDeathStageStats);
		// If the fight scored a kill but did not end, the hero dies so that the statistics appear.
		if (MainCanvas.currentState != MainCanvas.stateDeathStageStats) {
			Player hero = GameScene.player;
			GameDriver.onDisplay(() -> hero.hitPoints = 0);
		}
		GameDriver.waitFor(MainCanvas.stateDeathStageStats, 20000);
		int gold = ShopPanel.gold, kills = MainCanvas.killCount;
		assertTrue(kills > 0);
		GameDriver.press(GameDriver.BACK);
		// Leaving the statistics pays 100 gold a kill. For example, 3 kills add 300.
		assertEquals(gold + kills * 100, ShopPanel.gold);
		GameDriver.waitFor(MainCanvas.stateWorldMap, 10000);
	}

	@Test
	public void c_continueLoadsTheSavedGame() {
		int gold = ShopPanel.gold;
		GameDriver.press(GameDriver.BACK);
		GameDriver.waitFor(MainCanvas.stateMainMenu, 3000);
		// Spoils gold, battle 1's level and the hero's x after the save, so Continue, main menu
		// entry 1, must restore them from the record.
		ShopPanel.gold = 1;
		MainCanvas.levels[1] = 0;
		Player hero = GameScene.player;
		hero.posX = 999;
		GameDriver.press(GameDriver.RIGHT);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitFor(MainCanvas.stateWorldMap, 3000);
		assertEquals(gold, ShopPanel.gold);
		assertEquals(2, MainCanvas.levels[1]);
		assertEquals(1, MainCanvas.levels[0]);
		assertEquals(2, MainCanvas.hintShown[5]);
		assertFalse(hero.dead);
		assertEquals(30, hero.posX);
		assertEquals(220, hero.posY);
	}

	@Test
	public void d_clearingTheLastStoryBattleShowsTheEnding() {
		// Opens battle 5 by hand. Five RIGHT moves from battle 0 select it.
		MainCanvas.levels[5] = 2;
		for (int i = 0; i < 5; i++)
			GameDriver.press(GameDriver.RIGHT);
		GameDriver.startBattle();
		assertEquals(5, GameScene.stage);
		clearBattle(6, 19);
		// After the last story battle, BACK leads to the ending, which returns to the main menu by
		// itself.
		GameDriver.press(GameDriver.BACK);
		GameDriver.waitFor(MainCanvas.stateEnding, 10000);
		GameDriver.waitFor(MainCanvas.stateMainMenu, 20000);
	}

	@Test
	public void e_clearingTheLastBattleOnTheMapShowsItsStatistics() {
		GameDriver.press(GameDriver.RIGHT);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitFor(MainCanvas.stateWorldMap, 3000);
		MainCanvas.levels[8] = 2;
		// LEFT from the map's selection reaches battle 8, as the check on GameScene.stage
		// confirms.
		GameDriver.press(GameDriver.LEFT);
		GameDriver.startBattle();
		assertEquals(8, GameScene.stage);
		clearBattle(6, -1);
		// A battle with no last script still finishes with level 1 once its area is cleared.
		assertEquals(1, MainCanvas.levels[8]);
	}
}
