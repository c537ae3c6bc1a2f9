/*
 * Walks a new game through the world map, the start menu, the shop, the smithy and jade, as one
 * chain that NAME_ASCENDING keeps in letter order. Each test begins on the screen the previous one
 * left. Tests set ShopPanel.gold directly to reach the case they check. The constants are source
 * rows in image 44, 14 px apart, that MainCanvas.resultSrcY selects for the result popup.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A new game, the world map and the screens before a battle. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PreparationTest {
	// ShopPanel's result messages: a row of image 44
	static final int BOUGHT = 0, WEAPON_DONE = 28, ARMOUR_DONE = 14, JADE_DONE = 42, NO_GOLD = 56, MAXIMUM = 70, OWNED = 84;

	@BeforeClass
	public static void start() {
		GameDriver.start();
		GameDriver.newGame();
	}

	/** OK on the current screen, then the result popup that returns to it. */
	static void buy(int screen) {
		// FIRE buys the selected item. The result popup then returns by itself to the screen it
		// came from.
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitFor(MainCanvas.stateResultPopup, 3000);
		GameDriver.waitFor(screen, 3000);
	}

	@Test
	public void a_newGameResetsTheHeroAndOpensOnlyTheFirstBattle() {
		assertEquals(MainCanvas.stateWorldMap, MainCanvas.currentState);
		assertEquals(10000, ShopPanel.gold);
		assertEquals(100, ShopPanel.weaponPower);
		assertEquals(50, ShopPanel.armorPower);
		// A level of 2 marks a battle as open and 0 as locked. ProgressTest shows that a finished
		// battle becomes 1, so only battle 0 is open.
		assertArrayEquals(new byte[] { 2, 0, 0, 0, 0, 0, 0, 0, 0 }, MainCanvas.levels);
		assertEquals(1, GameScene.player.level);
		// The expected strength is the sum 30 + 15 + 100, where 100 matches the starting
		// weaponPower.
		assertEquals(30 + 15 + 100, GameScene.player.strength);
		assertEquals(GameScene.player.maxHitPoints, GameScene.player.hitPoints);
	}

	@Test
	public void b_aLockedBattleIsRefusedAndAnOpenOneShowsTheStartMenu() {
		// Battle 1 is locked, so FIRE stays on the map and raises actionPressed for the 本地图未开通
		// notice, which clears within 20 frames.
		GameDriver.press(GameDriver.RIGHT);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.frames(5);
		assertEquals(MainCanvas.stateWorldMap, MainCanvas.currentState);
		assertTrue("本地图未开通 shows", MainCanvas.actionPressed);
		GameDriver.frames(20);
		assertFalse(MainCanvas.actionPressed);
		GameDriver.press(GameDriver.LEFT);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitFor(MainCanvas.stateStartMenu, 3000);
		assertEquals(0, GameScene.stage);
	}

	@Test
	public void c_statusOpensAndGoesBack() {
		// Start menu entries counted from the first: 0 opens status, 1 the smithy and 2 the shop.
		GameDriver.choose(0, MainCanvas.stateStatus);
		GameDriver.frames(3);
		assertEquals(MainCanvas.stateStatus, MainCanvas.currentState);
		GameDriver.press(GameDriver.BACK);
		GameDriver.waitFor(MainCanvas.stateStartMenu, 3000);
	}

	@Test
	public void d_shopRefusesWhatGoldCannotPayAndSellsTheScroll() {
		GameDriver.choose(2, MainCanvas.stateShop);
		buy(MainCanvas.stateShop);
		// The first item costs more than 10000 gold, so the shop refuses it and charges nothing.
		assertEquals(NO_GOLD, MainCanvas.resultSrcY);
		assertEquals(10000, ShopPanel.gold);
		GameDriver.press(GameDriver.LEFT);
		buy(MainCanvas.stateShop);
		assertEquals(BOUGHT, MainCanvas.resultSrcY);
		// The item left of it costs exactly 10000 (10000 → 0) and raises the hero from level 1 to
		// 2.
		assertEquals(0, ShopPanel.gold);
		assertEquals(2, GameScene.player.level);
	}

	@Test
	public void e_shopSellsEachPermanentBonusOnce() {
		ShopPanel.gold = 200000;
		// RIGHT returns to the item refused in d_. At 200000 gold it costs 50000 (200000 →
		// 150000), and a second purchase is refused as owned, with no charge.
		GameDriver.press(GameDriver.RIGHT);
		buy(MainCanvas.stateShop);
		assertEquals(BOUGHT, MainCanvas.resultSrcY);
		assertEquals(150000, ShopPanel.gold);
		buy(MainCanvas.stateShop);
		assertEquals(OWNED, MainCanvas.resultSrcY);
		assertEquals(150000, ShopPanel.gold);
		GameDriver.press(GameDriver.BACK);
		GameDriver.waitFor(MainCanvas.stateStartMenu, 3000);
	}

	@Test
	public void f_weaponUpgradeRaisesAttackByAFifthForItsPrice() {
		ShopPanel.gold = 1500;
		GameDriver.choose(1, MainCanvas.stateSmithy);
		GameDriver.choose(0, MainCanvas.stateWeapon);
		// 1500 gold pays the first upgrade of 1000 (→ 500). Power rises by a fifth, 100 → 120, and
		// the level goes from 1 to 2.
		buy(MainCanvas.stateWeapon);
		assertEquals(WEAPON_DONE, MainCanvas.resultSrcY);
		assertEquals(120, ShopPanel.weaponPower);
		assertEquals(2, ShopPanel.weaponLevel);
		assertEquals(500, ShopPanel.gold);
		// The 500 gold left does not pay the next upgrade, so power and level stay unchanged.
		buy(MainCanvas.stateWeapon);
		assertEquals(NO_GOLD, MainCanvas.resultSrcY);
		assertEquals(120, ShopPanel.weaponPower);
		assertEquals(2, ShopPanel.weaponLevel);
		ShopPanel.gold = 1000000;
		// At level 10 the smithy refuses with MAXIMUM and charges nothing, even with 1000000 gold.
		ShopPanel.weaponLevel = 10;
		buy(MainCanvas.stateWeapon);
		assertEquals(MAXIMUM, MainCanvas.resultSrcY);
		assertEquals(1000000, ShopPanel.gold);
		GameDriver.press(GameDriver.BACK);
		GameDriver.waitFor(MainCanvas.stateSmithy, 3000);
	}

	@Test
	public void g_armourUpgradeRaisesArmourByAFifth() {
		ShopPanel.gold = 1000;
		// From the smithy, one move right opens the armour.
		GameDriver.choose(1, MainCanvas.stateArmor);
		buy(MainCanvas.stateArmor);
		assertEquals(ARMOUR_DONE, MainCanvas.resultSrcY);
		// 1000 gold pays exactly. Armour rises by a fifth, 50 → 60, at level 2, and the gold ends
		// at 0.
		assertEquals(60, ShopPanel.armorPower);
		assertEquals(2, ShopPanel.armorLevel);
		assertEquals(0, ShopPanel.gold);
		GameDriver.press(GameDriver.BACK);
		GameDriver.waitFor(MainCanvas.stateSmithy, 3000);
	}

	@Test
	public void h_jadeFillsTheFreeSocketsUntilFull() {
		ShopPanel.gold = 100000;
		GameDriver.choose(2, MainCanvas.stateJade);
		for (int i = 0; i < 5; i++) {
			// Each jade costs 5000 and fills one socket: -1 marks a free socket and 0 a filled
			// one. Five jades cost 100000 → 75000.
			buy(MainCanvas.stateJade);
			assertEquals(JADE_DONE, MainCanvas.resultSrcY);
		}
		assertArrayEquals(new int[] { 0, 0, 0, 0, 0 }, ShopPanel.gemSlots);
		assertEquals(75000, ShopPanel.gold);
		int bonus = ShopPanel.gemAttackBonus;
		// With no free socket, a sixth jade is refused as MAXIMUM without charge.
		buy(MainCanvas.stateJade);
		assertEquals(MAXIMUM, MainCanvas.resultSrcY);
		assertEquals(75000, ShopPanel.gold);
		// A freed socket with no gold stays free, and the attack bonus stays where it was.
		ShopPanel.gemSlots[4] = -1;
		ShopPanel.gold = 0;
		buy(MainCanvas.stateJade);
		assertEquals(NO_GOLD, MainCanvas.resultSrcY);
		assertEquals(-1, ShopPanel.gemSlots[4]);
		assertEquals("no bonus without the jade", bonus, ShopPanel.gemAttackBonus);
	}
}
