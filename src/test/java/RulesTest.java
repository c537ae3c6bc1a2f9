/*
 * Tests single rules of the booted game directly, apart from menu navigation. Any work that
 * touches game state goes through GameDriver.onDisplay, so it runs between two frames. Some tests
 * change shared state: experienceFromAKillLevelsTheHeroUp leaves 破书 bought and the hero at level
 * 2.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the game rests on: the draw queue, the hit tests, the shipped resources, an enemy's damage and stats, level-ups. */
public class RulesTest {

	@BeforeClass
	public static void start() {
		GameDriver.start();
	}

	/** Queues two overlapping filled rectangles and flushes the queue into an image: the colour on top. */
	static int topColour(int firstColour, int firstZ, int secondColour, int secondZ) {
		// The pixel is read inside the display call and returned through this array.
		int[] pixel = new int[1];
		GameDriver.onDisplay(() -> {
			try {
				Image image = Image.createImage(20, 20);
				// Queued at the camera's position, which the flush places at the image's origin,
				// so pixel (10, 10) lies inside both rectangles.
				int x = StageScene.cameraX, y = StageScene.cameraY;
				SpriteDraw.addVisibleFlaggedEntry((byte) 1, x, y, 20, 20, true, Graphics.TOP | Graphics.LEFT, firstColour, firstZ);
				SpriteDraw.addVisibleFlaggedEntry((byte) 1, x, y, 20, 20, true, Graphics.TOP | Graphics.LEFT, secondColour, secondZ);
				// flushDrawQueue is private and is reached by reflection.
				Method flush = MainCanvas.class.getDeclaredMethod("flushDrawQueue", Graphics.class);
				flush.setAccessible(true);
				flush.invoke(MainCanvas.instance, image.getGraphics());
				assertEquals("the queue is emptied", 0, GameRenderer.queuedCount);
				image.getRGB(pixel, 0, 1, 10, 10, 1, 1);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
		// Drops the alpha byte, leaving only RGB.
		return pixel[0] & 0xFFFFFF;
	}

	@Test
	public void theDrawQueueDrawsInTheOrderOfItsZ() {
		// The higher z is on top whatever the queue order: z 5 covers z 1, and z 9 covers z 5.
		assertEquals(0xFF0000, topColour(0xFF0000, 5, 0x0000FF, 1));
		assertEquals(0x0000FF, topColour(0xFF0000, 5, 0x0000FF, 9));
	}

	@Test
	public void boxesAreMirroredWithTheSpriteAndOverlapFromTheirBottom() {
		byte[] boxes = { -10, -50, 20, 0, -40, -50, 40, 0 };
		// The same box data gives a different rect depending on each of the two flags.
		assertArrayEquals(new int[] { -20, 0, 30, 50 }, GameRenderer.computeBoxRect(boxes, 0, false, false));
		assertArrayEquals(new int[] { -10, 0, 30, 50 }, GameRenderer.computeBoxRect(boxes, 0, false, true));
		assertArrayEquals(new int[] { -40, 0, 80, 50 }, GameRenderer.computeBoxRect(boxes, 0, true, false));
		// Edges that meet count as overlap: x 30 meets 0 + 30, but x 31 does not. Likewise y 150
		// meets 100 + 50, but y 161 does not.
		assertTrue(GameRenderer.rectsOverlap(0, 100, 30, 50, 30, 150, 10, 50));
		assertFalse(GameRenderer.rectsOverlap(0, 100, 30, 50, 31, 100, 10, 50));
		assertFalse(GameRenderer.rectsOverlap(0, 100, 30, 50, 0, 161, 10, 10));
		assertTrue(GameRenderer.boxOverlaps(boxes, 0, 100, 0, -20, 100, 5, 10));
	}

	@Test
	public void theShippedResourcesReadBackInTheirLayouts() {
		for (String name : new String[] { "zhujiao", "zhujiao2", "bubing", "eff1", "eff2", "boss1", "boss2", "boss3", "boss4",
				"jiangling", "nvcike", "shanzei", "gongshou" }) {
			// A frame set is an Object[]: an empty short[] at index 0, 71 frames at index 1 and
			// box bytes at index 2. Frame 70's mirrored box is 80 wide.
			Object[] set = DataResourceLoader.readFrameSet(name + ".dat");
			assertEquals(name, 71, ((short[][]) set[1]).length);
			assertEquals(name, 0, ((short[]) set[0]).length);
			byte[] boxes = (byte[]) set[2];
			assertEquals(GameRenderer.computeBoxRect(boxes, 70, true, false)[2], 80);
		}
		assertEquals(16, DataResourceLoader.readShortFrames("e4f.dat").length);
		assertEquals(16, DataResourceLoader.readScaledByteTable("e7f.dat").length);
		assertEquals(0, DataResourceLoader.readByteTable4("e4c.dat").length);
		// These two files ship empty.
		assertEquals(0, GameScene.sceneView.loadDecorationFile("siwang.dat").length);
		for (int chapter = 0; chapter < 35; chapter++) {
			assertTrue(MainCanvas.instance.dialogTexts[chapter].length > 0);
			// Each of the 35 chapters has text, and its first speaker indexes characterNames.
			byte speaker = MainCanvas.instance.dialogSpeakers[chapter][0];
			assertTrue(speaker >= 0 && speaker < MainCanvas.characterNames.length);
		}
		// Every listed image name must load.
		for (int i = 0; i < ResourceNames.resourceNames.length; i++)
			assertNotNull(ResourceNames.resourceNames[i], GameRenderer.loadImage(ResourceNames.resourceNames[i]));
	}

	@Test
	public void anEnemyLosesTheDamageItShowsAndABossKeepsItsStrength() {
		Player enemy = new Player(MainCanvas.gameData);
		GameDriver.onDisplay(() -> {
			boolean critical = false;
			// Resets hit points, cooldown and animation before each hit, so that every call lands.
			// It tries up to 500 hits to see one critical, marked by 15 in entry 3 of the effect.
			for (int i = 0; i < 500 && !critical; i++) {
				GameScene.effects.removeAllElements();
				enemy.hitPoints = 10000;
				enemy.cooldown = 0;
				enemy.curAnim = 0;
				enemy.takeHit(false, 100);
				int[] shown = (int[]) GameScene.effects.elementAt(0);
				critical = shown[3] == 15;
				// Entry 6 of the effect holds the damage shown, which must equal the hit points
				// lost.
				assertEquals(shown[6], 10000 - enemy.hitPoints);
			}
			assertTrue(critical);
			enemy.spawn(new short[] { 100, 200, 9, 0, 2, 0 });
			// The expected values are 120 + 2·20 = 160 strength and 2·5 + 40 = 50 defense.
			assertEquals(120 + 2 * 20, enemy.strength);
			assertEquals(2 * 5 + 40, enemy.defense);
		});
	}

	@Test
	public void experienceFromAKillLevelsTheHeroUp() {
		Player hero = GameScene.player;
		Player enemy = new Player(MainCanvas.gameData);
		GameDriver.onDisplay(() -> {
			// Sets the level to 1 and then rebuilds the stats for it.
			hero.initStats(hero.level = 1);
			enemy.xp = 4;
			hero.xp = 0;
			enemy.giveExperience(hero);
			assertEquals(4, hero.xp);
			ShopPanel.chestBought[1] = 1;
			enemy.giveExperience(hero);
			// With 破书 the kill gives 8, so 4 + 8 = 12.
			assertEquals("破书 doubles it", 12, hero.xp);
			hero.hitPoints = 1;
			enemy.giveExperience(hero);
			// A third kill takes xp to 20, enough for level 2. Xp resets to 0, max hit points
			// become 150 + 60 = 210 and fill, and the next level needs 10 + 20 = 30.
			assertEquals(2, hero.level);
			assertEquals(0, hero.xp);
			assertEquals(150 + 2 * 30, hero.maxHitPoints);
			assertEquals(hero.maxHitPoints, hero.hitPoints);
			assertEquals(10 + 5 * 2 * 2, hero.xpNeeded);
		});
	}
}
