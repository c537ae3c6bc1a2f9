/*
 * Runs the game's whole screen flow as one state machine on a fixed 240x320 full-screen canvas.
 * Each paint call bumps tickCounter and branches on currentState to a painter, most of which queue
 * image, region, text and shape entries through SpriteDraw. The queue is then sorted by layer and
 * drawn, and the story dialog box is drawn straight onto Graphics after that, so it sits on top.
 * keyPressed branches on the same state and usually only moves a cursor or latches actionPressed,
 * so the next paint carries out the choice. changeState is the common switch point and zeroes the
 * per-state timers.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The constructor stores the single instance in the static instance field. Most game state is
 * static, so changeState and the static drawing helpers can use it without an instance.
 */
public final class MainCanvas extends Canvas {
	public static byte spareFlag = 0;
	public static final int screenWidth = 240;
	public static final int screenHeight = 320;
	/**
	 * Face 0, style 0 and size 8 are the MIDP system face, plain style and small size.
	 */
	protected static final Font smallFont = Font.getFont(0, 0, 8);
	/**
	 * Negative device codes for the arrow, fire and soft keys. keyPressed and keyToBit compare raw
	 * key codes against these values.
	 */
	public static final int keyUp = -1, keyDown = -2, keyLeft = -3,
			keyRight = -4, keySoftLeft = -6, keySoftRight = -7, keyFire = -5;
	/**
	 * Digit keys are their character codes, 48 for 0 up to 57 for 9, with 42 for star and 35 for
	 * pound.
	 */
	public static final byte key0 = 48, key1 = 49, key2 = 50, key3 = 51,
			key4 = 52, key5 = 53, key6 = 54, key7 = 55, key8 = 56, key9 = 57,
			KEY_STAR = 42, keyPound = 35;
	/**
	 * State ids stored in currentState and returnState. The values have gaps, and the negative
	 * ones are the logo and splash screens shown before the menus. statePaused and stateBackToMenu
	 * are declared further down.
	 */
	protected static final byte stateFirstLogo = -3, stateSpLogo = -2,
			stateSplash = -1, stateNone = 0, stateBattleLoading = 1, stateMainMenu = 2,
			statePauseMenu = 3, stateSettings = 4, stateHelp = 5,
			stateAbout = 6, stateGameplay = 7, stateRetryMenu = 8,
			stateDeath = 9, stateStoryDialog = 10, stateMinimap = 13,
			stateWipeIn = 14, stateBattleEnd = 15, stateOpening = 17,
			stateEnding = 18, stateContinuePrompt = 20, stateReturnPrompt = 21,
			stateStatus = 24, stateTutorialHint = 31, stateWorldMap = 32,
			stateStartupLoading = 34, stateMessage = 40, stateResultPopup = 37,
			stateDeathStagePrompt = 41, stateWipeOut = 42, stateGameplayNoMenu = 43,
			stateStartMenu = 44, stateRanking = 45, stateShop = 46,
			stateSmithy = 47, stateWeapon = 48, stateArmor = 49,
			stateJade = 51, stateAreaLoading = 52, stateBattleStats = 53,
			stateDeathStageStats = 54, stateExitConfirm = 70, stateExitPrompt = 71,
			stateMoreGames = 73;
	/**
	 * returnState is where help, about, settings, the exit confirm and the return prompt go back
	 * to. paint sets it whenever the main menu, the pause menu or gameplay is shown.
	 */
	static byte currentState = stateFirstLogo, returnState = stateFirstLogo;
	/**
	 * frameCounter is the per-state timer that most painters increment and changeState zeroes. In
	 * help and about it holds the current page, and in the retry menu it is the cursor. menuIndex
	 * is the highlighted item of the menu on screen.
	 */
	static int frameCounter = 0, menuIndex = 0;
	/**
	 * Counts every paint call and is never reset here. Looping animations use tickCounter % 3 or
	 * tickCounter / 2 % 2 to pick a frame.
	 */
	public static int tickCounter = 0;
	public static boolean hasSave = false, musicOn = false;
	static GameScene gameData;
	static MainCanvas instance;
	boolean platformUnknown;
	/**
	 * True when the preparation menu was opened from inside a battle by the soft-key tutorial
	 * hint. It hides the world-map soft keys and makes the battle item resume gameplay instead of
	 * loading a new battle.
	 */
	static boolean startMenuFromBattle;
	static ShopPanel shop;
	Font font;
	String[] mainMenuItems = { "故事模式", "继续游戏", "龙虎排行", "更多游戏",
			"游戏信息", "游戏关于", "退出游戏" };
	String[] startMenuItems = { "开始战斗", "商店", "铁匠铺", "人物状态" };
	String[] startMenuHints = {
			"当战前准备完毕后，选择此项进入战场杀敌。",
			"购买强化和恢复道具的商店。",
			"可以进行武器打磨、甲胄加固和玉石镶嵌。",
			"可以观看赵云的属性。" };
	/**
	 * Rows of four ints passed to addEntryFromInts with RES_MAPICON. drawMenuIcon picks a row by
	 * icon number.
	 */
	static int[][] iconRects = { { 2, 7, 34, 24 }, { 43, 3, 28, 31 },
			{ 82, 4, 26, 29 }, { 119, 4, 29, 29 }, { 153, 0, 36, 37 },
			{ 193, 1, 32, 36 }, { 229, 0, 37, 38 } };
	String[] pauseMenuItems = { "返回游戏", "游戏帮助", "游戏关于", "返回菜单" };
	protected static final byte stateBackToMenu = 72, statePaused = 50;
	int titleX, titleY;
	static int killCount;
	String[] hintTexts;
	/**
	 * One entry per tutorial hint: 0 means not yet shown, 1 means on screen and waiting for its
	 * key, 2 means done. resetGame puts all six back to 0.
	 */
	static int[] hintShown = { 0, 0, 0, 0, 0, 0 };
	int hintIndex;
	static int tipIndex = 0;
	static String[] loadingTips = {
			"时刻注意脚下是否有黑色大阴影，小心被石头砸爆头哟！",
			"躲开敌人攻击，才能更好的给他们致命一击",
			"开心教学，友情提示，一定要注意游戏中的教学喔",
			"能量满了就可以释放无双大技能给敌人强烈打击",
			"进入战斗之前最好去铁匠铺看看，有以外收获耶",
			"商店里有很多惊喜等着你来购买哟",
			"打败强大的敌人，不仅攻击要高，坚强的防御也是很重要的",
			"灵活的战术，巧妙的操作可以让你一飞冲天",
			"小心敌人的远程攻击，一不小心会遭到重创哟" };
	/**
	 * Filled by loadDialog: per chapter, the speaker index of each line, paired with dialogTexts
	 * at the same indices.
	 */
	byte[][] dialogSpeakers;
	String[][] dialogTexts;
	public static final String[] characterNames = { "赵云", "文丑", "公孙瓒", "小兵",
			"张郃", "袁绍", "诸葛亮", "曹操", "韩德", "夏侯惇", "刘备", "徐晃", "关羽", "陆逊",
			"黄忠" };
	public static final int speakerZhaoYun = 0, speakerWenChou = 1, speakerGongSunZan = 2,
			speakerSoldier = 3, speakerZhangHe = 4, speakerYuanShao = 5, speakerZhuGeLiang = 6,
			speakerCaoCao = 7, speakerHanDe = 8, speakerXiaHouDun = 9, speakerLiuBei = 10,
			speakerXuHuang = 11, speakerGuanYu = 12, speakerLuXun = 13,
			speakerHuangZhong = 14;
	/**
	 * Characters per dialog row. wrapText splits by character count, not by pixel width.
	 */
	static int dialogWrapWidth = 12;
	static final int DIALOG_LINES = 2;
	/**
	 * Index of the wrapped row shown at the top of the dialog box.
	 */
	static int dialogLine;
	static byte chapterIndex;
	static byte lineIndex;
	/**
	 * Set by a confirm key in the story dialog. While it is true, paintDialogFrame slides the rows
	 * up for up to four frames.
	 */
	boolean dialogScrolling;
	static final byte ENABLED = 1;
	static boolean cutscenePlaying;
	/**
	 * Latched by confirm keys and consumed by the next paint of the menu on screen. On the world
	 * map it instead marks that a locked battle was picked and the banner is playing.
	 */
	static boolean actionPressed;
	/**
	 * While true, keys on the main menu are ignored.
	 */
	static boolean inputLocked;
	/**
	 * Tile wipe geometry for paintBattleEnd. The constructor derives tile size, row count and
	 * frame count from these values.
	 */
	byte wipeColumns;
	byte wipeRowDelay;
	byte tileSpare;
	int wipeTileSize;
	int wipeRows;
	int[] wipeRowSizes;
	int wipeFrames;
	static String[] helpTexts = { "【描述】",
			"东汉末年，诸侯争雄，平静的中原再次迎来战争。然后张角之乱刚刚平息，和平却早已荡然无存。诸侯为争夺城池，相互厮杀。此时一位英雄也由次诞生，他，就是常山赵子龙。。。",
			"【规则】", "消灭敌人，平息战乱!", "【操作】", "方向键左右:左右移动",
			"方向键上:上方移动", "方向键下:下方移动", "数字键5:攻击/传送",
			"数字键1:必杀1", "数字键3:必杀2", "数字键9:终极必杀", "数字键0:查看小地图" };
	static String[] aboutTexts = { "  关于", "示例互动", "娱乐工作室", "客服电话:",
			"10000000000", "客服邮箱:", "support_demo", "@sina.com" };
	/**
	 * Written by paintHelp on every frame and read by keyPressed to wrap the page number.
	 */
	private int pageCount;
	int lastCameraDepth;
	boolean soundOn;
	byte pausedState;
	boolean leftArrowActive;
	boolean rightArrowActive;
	int lastKey;
	public static final byte TAB_WEAPON_UPGRADE = 0, TAB_ARMOR_UPGRADE = 1,
			TAB_JADE_ATTACH = 2, TAB_STAT_VIEW = 3;
	int[] rankColors;
	/**
	 * State that the message panel or the result popup switches to when it closes.
	 */
	static byte closeState;
	static String[] messageLines;
	static int resultImage, resultSrcX, resultSrcY, resultWidth, resultHeight;
	static boolean showWeaponEffect, showArmorEffect;
	int spareValue;
	int spareCount;
	byte[] spareBytes;
	static byte[] battleIds = { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
	/**
	 * Unlock level per battle slot. The world map starts a battle only when its value is at least
	 * 1, and shows the unlocked marker when it is above 0. resetGame replaces this array.
	 */
	static byte[] levels = { 2, 0, 2, 0, 0, 0, 0, 0, 0 };
	final String[] battleNames;
	/**
	 * Map marker coordinates per battle, added to the camera position. paintBattleEnd also derives
	 * the player's position from them.
	 */
	final short[][] stagePositions;
	int selectedBattle;
	String[] battleTexts;
	/**
	 * Scroll state for the battle description: the text starts at listTop and rises three pixels
	 * per listTicks.
	 */
	int listTop;
	int listOffset;
	int listTicks;
	/**
	 * Each row is a rotation of the three strip rectangles. Indexing with tickCounter % 3 makes
	 * the strip images cycle.
	 */
	byte[][] stripOrder;
	int[][] stripRects;
	static String[] rankNames = { "犀利爷", "阿风他爹", "浮容大妈", "曾哥哥", "兽兽姐", "春春" };
	static byte rank;
	static byte lastRank;
	static int rankScore;
	/**
	 * Rank per battle index, -1 while not finished. paintBattleStats writes it and paintRanking
	 * reads it.
	 */
	static byte[] rankRecords = { -1, -1, -1, -1, -1, -1, -1, -1, -1 };
	/**
	 * Bitmask of keys held down, one bit per key as given by keyToBit.
	 */
	static int heldKeys;

	/**
	 * Derives the wipe grid. 240 / 8 gives 30-pixel tiles. 320 / 30 + 1 gives 11 rows, so the
	 * partial bottom row is covered. 11 * 1 + 15 + 2 gives 28 frames, enough for the last row to
	 * start and reach full size.
	 */
	public MainCanvas() {
		titleX = GameScene.sceneView.cameraX + 32;
		titleY = GameScene.sceneView.cameraY + 50;
		hintTexts = new String[] { "1键施放技能:玄武龙闪", "3键施放技能:大回转蹴", "9键施放技能:红炎天舞",
				"按0键开启小地图", "使用右软键进入游戏菜单，选择铁匠铺进行装备强化",
				"走至传送点，按5键传送至下一关卡(需杀死当前关卡全部敌人)" };
		wipeColumns = 8;
		wipeRowDelay = 1;
		tileSpare = 3;
		wipeTileSize = screenWidth / wipeColumns;
		wipeRows = screenHeight / wipeTileSize + 1;
		wipeRowSizes = new int[wipeRows];
		wipeFrames = wipeRows * wipeRowDelay + wipeTileSize / 2 + 2;
		lastCameraDepth = 0;
		lastKey = 0;
		rankColors = new int[] { 0, 0x5B85EC, 0x8166, 0xA70009 };
		battleNames = new String[] { "青州之战 ", "博望坡之战 ", "长坂坡之战 ", "华容道之战 ",
				"夷陵之战 ", "定军山之战 ", "凤鸣山之战 ", "长安之战 ", "建业之战 " };
		stagePositions = new short[][] { { 150, 70 }, { 165, 110 },
				{ 100, 140 }, { 135, 110 }, { 135, 150 }, { 70, 110 },
				{ 45, 150 }, { 100, 90 }, { 175, 155 } };
		battleTexts = new String[] {
				"初平二年，赵云受常山郡人民推举，率领本郡义从吏兵投奔公孙瓒。公孙瓒与袁绍交战，派遣青州刺史田 楷占据山东附近的土地，袁绍亦派数万大军前来争地，公孙瓒便上表将刘备提升为别部司马，派刘备前去 帮助田楷抵抗袁绍，赵云随刘备出征，为刘备掌管骑兵。",
				"建安七年，刘备投靠刘表，屯兵于新野，曹操派夏侯惇、于禁等领军进攻刘备，双方战于博望。",
				"建安十三年，刘备兵败，向南逃往江陵，曹操派麾下精骑快马追赶，终于在当阳长阪附近追上了刘备。为了营救刘备妻儿只身一人深入曹营，此役乃赵云威名远扬之战役。",
				"赤壁之战曹操大败，从华容道向北方逃窜，赵云遵照诸葛军师的命令设下埋伏，准备迎击曹敌。",
				"章武元年，刘备称帝，欲进攻东吴，以报孙权伐取荆州、杀害关羽之仇，然而在夷陵被陆逊火烧连营，赵云接到诸葛军师命令前往营救主公。",
				"建安二十四年，刘备率军进攻汉中，次年黄忠在定军山斩夏侯渊，于是曹操亲自率领大军来争夺汉中。黄忠认为可趁机夺取这些军粮，不想中了埋伏，赵云为救黄老将军只身一人杀入敌营。",
				"建兴五年，在平定南中并和东吴结盟之后，诸葛亮率领诸将进驻汉中准备北伐，赵云随诸葛亮转驻汉中。次年，诸葛亮出兵北伐，宣称将由斜谷道出兵，并令赵云、邓芝为疑军，占据箕谷，魏大将军曹真率领大军阻挡，诸葛亮令赵云、邓芝在斜谷道阻挡曹军而自己率领蜀军主力进攻祁山。",
				"此役乃是平定北方之战役，为了统一之大业，赵云踏上最后的征途。",
				"此役乃是平定南方之战役，为了统一之大业，赵云踏上最后的征途" };
		stripOrder = new byte[][] { { 0, 1, 2 }, { 1, 2, 0 }, { 2, 0, 1 } };
		stripRects = new int[][] { { 0, 0, 75, 58 }, { 75, 5, 83, 53 },
				{ 157, 21, 81, 37 } };
		setFullScreenMode(true);
		// instance and gameData are set before ShopPanel is built, because the panel is
		// constructed with gameData.
		instance = this;
		gameData = new GameScene();
		shop = new ShopPanel(gameData);
		platformUnknown = false;
		font = Font.getFont(0x20, 1, 8);
		// platformUnknown is true only when the system property "platform" is absent.
		if (System.getProperty("platform") == null)
			platformUnknown = true;
		Intro.init();
	}

	/**
	 * All state switches go through here, so per-state timers start at zero and menus open on
	 * their first item. Entering battle loading picks a loading tip from randomRange(0, 4).
	 * Entering the main menu or gameplay zeroes every entry of ShopPanel.selection.
	 */
	public static void changeState(byte s) {
		gameData.stateTimer = 0;
		frameCounter = 0;
		menuIndex = 0;
		if (s == stateBattleLoading)
			tipIndex = gameData.randomRange(0, 4);
		currentState = s;
		if (s == stateMainMenu || s == stateGameplay)
			for (int i = 0; i < ShopPanel.selection.length; i++)
				ShopPanel.selection[i] = 0;
	}

	/**
	 * Anchor 3 is HCENTER | VCENTER in Graphics terms, so the backdrop is centred on the screen at
	 * layer 10.
	 */
	private void drawBackdrop() {

		SpriteDraw.addImageEntry(ResourceNames.RES_MENUBG2, 120, 160, 3, (byte) 0, 10);

	}

	/**
	 * Queues the common background of the preparation screens around (x, y), which callers pass as
	 * the screen centre. It adds the gold display, then extras chosen by currentState.
	 */
	public static void drawPrepScreen(int x, int y) {

		SpriteDraw.addImageEntry(ResourceNames.RES_MENUBG, GameScene.sceneView.cameraX,
				GameScene.sceneView.cameraY, 20, (byte) 0, 0);

		SpriteDraw.addImageEntry(ResourceNames.RES_STARTMENUBG3, x - 105, y, 20, (byte) 0, 1);

		SpriteDraw.addImageEntry(ResourceNames.RES_STARTMENUBG5, x - 50, y + 100, 20, (byte) 0, 1);
		shop.drawGoldIcon(x - 45, y + 102, 60);
		switch (currentState) {

		case stateStartMenu:

			byte[] iconOrder = { 3, 0, 1, 2 };
			// Lays the four icons on a 2x2 grid. i % 2 picks a column 90 pixels to the left and i
			// / 2 a row 70 pixels up. For example, i = 3 lands at (x - 70, y - 125). iconOrder
			// picks which icon each cell shows.
			for (int i = 0; i < 4; i++) {
				SpriteDraw.addImageEntry(ResourceNames.RES_STARTMENUBG1, x - 90 * (i / 1 % 2) + 20, y - 70
						* (i / 2) - 55, 20, (byte) 0, 1);

				drawMenuIcon(x - 90 * (i / 1 % 2) + 45, y - 70 * (i / 2)
						- 30, iconOrder[i], 50);

			}
			break;

		case stateShop:

			byte[] slotIds = { 6, 7, 8, 9, 10, 11 };
			// The loop runs three times, so only ids 6, 7 and 8 are drawn. i / 3 stays 0, so all
			// three sit in one row 40 pixels apart.
			for (int i = 0; i < 3; i++) {
				shop.drawItemSlot(x + 40 * (i % 3) - 53, y + 40 * (i / 3) - 70,
						10, slotIds[i]);
			}

			break;

		case stateSmithy:
			SpriteDraw.addImageEntry(ResourceNames.RES_STARTMENUBG1, x - 27, y - 85, 20, (byte) 0, 1);

			// On every third tick the left hammer shifts 3 pixels left and the mirrored right one
			// 3 pixels right, giving a striking twitch.
			SpriteDraw.addImageEntry(ResourceNames.RES_STARTMENUBG7, x - 42
					- (tickCounter % 3 == 0 ? 3 : 0), y - 70, 20, (byte) 0, 1);
			SpriteDraw.addImageEntry(ResourceNames.RES_STARTMENUBG7, x + 28
					- (tickCounter % 3 == 0 ? -3 : 0), y - 70, 20, (byte) 1, 1);

			break;

		case stateWeapon:

			SpriteDraw.addImageEntry(ResourceNames.RES_QIANGTOU, GameScene.sceneView.cameraX + 120
					- 75, GameScene.sceneView.cameraY + 160 - 120, 20,
					(byte) 0, 1);

			// A level above 3 adds one overlay and a level above 6 adds another at the same spot,
			// queued after the first.
			if (shop.weaponLevel > 3)
				SpriteDraw.addImageEntry(ResourceNames.RES_QIANGTOU3, GameScene.sceneView.cameraX + 120
						- 75, GameScene.sceneView.cameraY + 160 - 95, 20,
						(byte) 0, 1);

			if (shop.weaponLevel > 6)
				SpriteDraw.addImageEntry(ResourceNames.RES_QIANGTOU4, GameScene.sceneView.cameraX + 120
						- 75, GameScene.sceneView.cameraY + 160 - 95, 20,
						(byte) 0, 1);

			break;

		case stateArmor:

			SpriteDraw.addImageEntry(ResourceNames.RES_YIFU, GameScene.sceneView.cameraX + 120
					- 75, GameScene.sceneView.cameraY + 160 - 120, 20,
					(byte) 0, 1);

			if (shop.armorLevel > 3)
				SpriteDraw.addImageEntry(ResourceNames.RES_YIFU3, GameScene.sceneView.cameraX + 120
						- 40, GameScene.sceneView.cameraY + 160 - 106, 20,
						(byte) 0, 1);

			if (shop.armorLevel > 6)
				SpriteDraw.addImageEntry(ResourceNames.RES_YIFU4, GameScene.sceneView.cameraX + 120
						- 40, GameScene.sceneView.cameraY + 160 - 106, 20,
						(byte) 0, 1);

			break;
		case stateJade:

			byte[] chestIds = { 9, 10, 11 };
			for (int j = 0; j < 3; j++) {
				shop.drawItemSlot(x + 40 * (j % 3) - 53, y + 40 * (j / 3) - 27,
						10, chestIds[j]);
			}

			// Five sockets in one row, 20 pixels apart; k / 5 is always 0 here.
			for (int k = 0; k < 5; k++) {
				SpriteDraw.addImageEntry(ResourceNames.RES_KONG, x + 20 * (k % 5) - 37, y + 20
						* (k / 5) - 94, 20, (byte) 0, 10);
			}
			SpriteDraw.addImageEntry(ResourceNames.RES_QIANGTOU, x - 75, y - 140, 20, (byte) 0, 1);

			break;

		default:
			break;

		}
	}

	/**
	 * The array maps menuIndex to a row of the menu word strip and skips row 2, so item 2 shows
	 * row 3. Choices are carried out here in paint, one frame after keyPressed latched
	 * actionPressed.
	 */
	public void paintMainMenu(Graphics g) {
		clearScreen(g, 0x000000);
		byte[] array = { 0, 1, 3, 4, 5, 6, 7 };
		drawBackdrop();
		drawMenuBar(120, 280, array[menuIndex], 10);

		if (actionPressed) {
			switch (menuIndex) {
			// New game: frees cached images, restores defaults and opens the world map.
			case 0:
				GameRenderer.clearImageCache();
				resetGame();
				changeState(stateWorldMap);
				break;

			case 1:
				// resetGame runs before loadGame, so loaded values overwrite the defaults. The
				// player is then reset for the loaded stage.
				resetGame();
				shop.loadGame();
				changeState(stateWorldMap);
				gameData.player.reset(gameData.stage);
				break;

			case 2:
				changeState(stateRanking);
				break;

			case 3:
				changeState(stateMoreGames);
				break;

			case 4:
				changeState(stateHelp);
				break;

			case 5:
				changeState(stateAbout);
				break;

			case 6:
				changeState(stateExitConfirm);
				break;

			default:
				break;
			}

			// Cleared after acting, so one press triggers one action.
			menuIndex = 0;
			actionPressed = false;
		}
	}

	public void paintStartMenu(Graphics g) {
		clearScreen(g, 0x000000);
		drawPrepScreen(GameScene.sceneView.cameraX + 120,
				GameScene.sceneView.cameraY + 160);

		// Maps menuIndex through {3, 2, 1, 0} to the hint and highlight index. menuIndex 0 shows
		// hint 3, the status item, and menuIndex 3 shows hint 0, start battle, matching the cases
		// below.
		byte[] array = { 3, 2, 1, 0 };
		drawStartMenuHint(GameScene.sceneView.cameraX + 120 - 70,
			GameScene.sceneView.cameraY + 160 + 20, array[menuIndex], 50);
		
		if (!actionPressed)
			return;
		switch (menuIndex) {
		case 0:
			changeState(stateStatus);
			break;

		case 1:
			changeState(stateSmithy);
			break;

		case 2:
			changeState(stateShop);
			break;

		case 3:
			// Opened from a battle, the item just resumes play. Otherwise it loads the battle
			// chosen on the world map.
			if (startMenuFromBattle)
				changeState(stateGameplay);
			else {
				changeState(stateBattleLoading);
				gameStarted = true;
			}
			break;

		default:
			break;
		}

		menuIndex = 0;
		actionPressed = false;
	}

	boolean gameStarted;

	/**
	 * The highlight frame uses the same 2x2 grid as the icons in drawPrepScreen: index % 2 picks
	 * the column 90 pixels apart and index / 2 the row 70 pixels apart. The title comes from
	 * 15-pixel rows of RES_MAPWORD. The hint is wrapped every 10 characters, with rows 25 pixels
	 * apart.
	 */
	public void drawStartMenuHint(int x, int y, int index, int layer) {

		byte[] array = { 6, 0, 1, 2 };
		SpriteDraw.addImageEntry(ResourceNames.RES_STARTMENUBG9, x - 90 * (index % 2) + 116, y - 70
				* (index / 2) - 27, 33, (byte) 0, layer);
		SpriteDraw.addRegionEntry(ResourceNames.RES_MAPWORD, x + 38, y + 4, 0, array[index] * 15, 57,
				15, 36, (byte) 0, layer);
		Vector vector = wrapText(startMenuHints[index], 10);
		for (int i = 0; i < vector.size(); i++) {
			SpriteDraw.addTextEntry((byte) 4, (String) vector.elementAt(i),
					120 + x - 150, y + i * 25 + 30, 36, 0x9CCCE8, layer);
		}
	}

	public static void drawMenuIcon(int x, int y, int index, int layer) {

		SpriteDraw.addEntryFromInts(ResourceNames.RES_MAPICON, x, y + 14, iconRects[index], 33, (byte) 0,
				layer);
	}

	/**
	 * Queues the selection bar with row index * 16 of RES_MENUWORD, and two arrows that twitch 3
	 * pixels outward on every third tick. It also queues a bottom strip of three 80-pixel columns
	 * one layer higher, whose images rotate with tickCounter % 3.
	 */
	public void drawMenuBar(int x, int y, int index, int layer) {
		SpriteDraw.addImageEntry(ResourceNames.RES_MENU2, x, y + 20, 33, (byte) 0, layer);

		SpriteDraw.addRegionEntry(ResourceNames.RES_MENUWORD, x, y + 8, 0, index * 16, 92, 16, 33,
				(byte) 0, layer);
		SpriteDraw.addImageEntry(ResourceNames.RES_MENU3, x - 80 - (tickCounter % 3 == 0 ? 3 : 0),
				y + 10, 33, (byte) 0, layer);
		SpriteDraw.addImageEntry(ResourceNames.RES_MENU3, x + 80 - (tickCounter % 3 == 0 ? -3 : 0),
				y + 10, 33, (byte) 1, layer);
		for (int j = 0; j < stripOrder.length; j++) {
			SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN3,
					GameScene.sceneView.cameraX + 80 * j,
					320 + GameScene.sceneView.cameraY,
					stripRects[stripOrder[tickCounter % 3][j]], 36, (byte) 0,
					layer + 1);
		}
		// Both arrow flags are cleared on every call.
		leftArrowActive = false;
		rightArrowActive = false;
	}

	private void paintPauseMenu(Graphics g, int x, int y) {
		// Maps the pause menu cursor to word rows 8, 5, 6 and 9 of the menu strip.
		byte[] iconIds = { 8, 5, 6, 9 };
		clearScreen(g, 0x000000);
		SpriteDraw.addImageEntry(ResourceNames.RES_MENUBG1, GameScene.sceneView.cameraX + 120,
				GameScene.sceneView.cameraY + 160, 3, (byte) 0, 10);
		drawMenuBar(x + 120, y + 320 - 40, iconIds[menuIndex], 10);
		if (!actionPressed)
			return;
		switch (menuIndex) {

		case 0:
			changeState(stateGameplay);
			break;

		case 1:
			changeState(stateHelp);
			break;

		case 2:
			changeState(stateAbout);
			break;

		case 3:
			// Returning to the main menu first goes through a yes/no confirmation state.
			changeState(stateBackToMenu);
			break;

		default:
			break;
		}
		menuIndex = 0;
		actionPressed = false;
	}

	private void paintBackConfirm(Graphics graphics) {
		SpriteDraw.addTextEntry((byte) 4, "是否返回菜单",
				GameScene.sceneView.cameraX + 120, GameScene.sceneView.cameraY
						+ 50, 33, 0xFFFFFF, 0);
		drawSoftKeyLabels("是", "否");

	}

	/**
	 * Fills the fixed 240x320 area directly rather than through the queue. Because paint flushes
	 * the queue afterwards, everything queued in the same frame lands on top of this fill.
	 */
	public static void clearScreen(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0, 0, 240, 320);
	}

	private void paintEnding() {
		frameCounter++;
		// Text rises 5 pixels per frame from the bottom edge and stops at -20. For example, frame
		// 10 gives 270 and frame 68 reaches -20. After frame 100 the game returns to the main
		// menu.
		int y = 320 - frameCounter * 5;
		if (y < -20)
			y = -20;
		if (frameCounter > 100) {
			changeState(stateMainMenu);
		} else {

			String[] arr = { "恭喜通关", "", "", "", "", "", "", "", "" };
			for (int i = 0; i < arr.length; i++) {
				SpriteDraw
						.addTextEntry((byte) 4, arr[i], 120, y + i * 20, 33,
								0xFFFFFF, 0);
			}
		}
	}

	/**
	 * Shows the image for the chosen logo state on white for frames 1 to 19. On frame 20 it calls
	 * keyPressed(key0) itself, so the state advances exactly as a key press would.
	 */
	void paintSplash(Graphics g, int state) {
		Image img = null;
		switch (state) {
		case stateSplash:
			img = GameRenderer.getCachedImage(ResourceNames.RES_CP);
			break;
		case stateSpLogo:
			img = GameRenderer.getCachedImage(ResourceNames.RES_SP);
			break;
		case stateFirstLogo:
			img = GameRenderer.getCachedImage(ResourceNames.RES_MONTERNET);
			break;
		default:
			break;
		}

		frameCounter++;
		if (frameCounter < 20) {
			clearScreen(g, 0xFFFFFF);
			g.drawImage(img, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
		} else
			keyPressed(key0);
	}

	/**
	 * Shows a text line at a very high layer and quits the MIDlet once 20 frames have passed.
	 */
	private void paintPhoneHint(Graphics g) {

		clearScreen(g, 0x000000);
		SpriteDraw.addTextEntry((byte) 4, "请在手机上游戏",
				GameScene.sceneView.cameraX + 120, GameScene.sceneView.cameraY
						+ 160, 33, 0xFFFFFF, 90000);
		if (++frameCounter >= 20)
			GameMIDlet.quit();
	}

	/**
	 * Per-frame entry point. Painters mostly queue entries, and the queue is sorted and drawn at
	 * the end, so the order of the queue calls inside a frame does not set the stacking. Layers
	 * do.
	 */
	protected void paint(Graphics g) {
		tickCounter++;
		g.setFont(font);
		// The title anchor is recomputed each frame because the camera can move between frames.
		titleX = GameScene.sceneView.cameraX + 32;
		titleY = GameScene.sceneView.cameraY + 50;
		switch (currentState) {

		case stateFirstLogo:
			Intro.paintLogo(g);
			break;
		case stateSpLogo:
			paintSplash(g, stateSpLogo);
			break;

		case stateSplash:
			paintSplash(g, stateSplash);
			break;

		case stateNone:
			paintSplash(g, stateNone);
			break;

		case stateBattleLoading:
			paintBattleLoading(g);
			break;

		case stateMainMenu:
			// The main menu resets the camera, so camera-relative layouts line up with screen
			// coordinates.
			GameScene.sceneView.setCamera(0, 0);
			returnState = stateMainMenu;
			clearScreen(g, 0);
			paintMainMenu(g);
			break;

		case statePauseMenu:
			returnState = statePauseMenu;
			paintPauseMenu(g, GameScene.sceneView.cameraX,
					GameScene.sceneView.cameraY);
			break;

		case stateSettings:
			clearScreen(g, 0);
			paintSettings(g, titleX, titleY);
			break;

		case stateHelp:
			clearScreen(g, 0);
			paintHelp(g, GameScene.sceneView.cameraX,
					GameScene.sceneView.cameraY, helpTexts);
			break;

		case stateAbout:
			clearScreen(g, 0);
			paintAbout(g, GameScene.sceneView.cameraX,
					GameScene.sceneView.cameraY);
			break;

		case stateGameplay:
			returnState = stateGameplay;
			gameData.update();
			gameData.paint(g, true);
			// Tutorial hints are checked only in stage 0.
			if (gameData.stage == 0) {
				GameScene.canvas.checkTutorialHint();
			}
			break;

		case stateStoryDialog:
			gameData.paint(g, true);
			break;

		case stateMinimap:
			StageScene.drawMinimap(GameScene.sceneView.cameraX,
					GameScene.sceneView.cameraY);

			// minimapScroll 3 moves the layout 8 pixels right and 4 moves it 8 pixels left;
			// keyPressed sets these and keyReleased clears them. The offset is then clamped to the
			// range -layoutWidth to 0.
			if (GameScene.sceneView.minimapScroll == 3)
				GameScene.sceneView.layoutOffsetX += 8;
			if (GameScene.sceneView.minimapScroll == 4)
				GameScene.sceneView.layoutOffsetX -= 8;
			if (GameScene.sceneView.layoutOffsetX <= -GameScene.sceneView.layoutWidth)
				GameScene.sceneView.layoutOffsetX = -GameScene.sceneView.layoutWidth;
			if (GameScene.sceneView.layoutOffsetX >= 0)
				GameScene.sceneView.layoutOffsetX = 0;
			break;

		case stateWipeIn:
			gameData.update();
			gameData.paint(g, true);
			frameCounter++;
			paintWipeIn(g);
			break;

		case stateBattleEnd:
			paintBattleEnd(g);
			break;

		case stateOpening:
			paintIntroAnim(g);
			break;

		case stateEnding:
			clearScreen(g, 0);
			paintEnding();
			break;

		case stateContinuePrompt:
			clearScreen(g, 0);
			paintContinueConfirm(g);
			break;

		case stateReturnPrompt:
			clearScreen(g, 0);
			paintReturnMenu(g);
			break;

		case stateStatus:

			clearScreen(g, 0);
			shop.drawStatusPanel(GameScene.sceneView.cameraX,
					GameScene.sceneView.cameraY);

			drawSoftKeyBar(2);

			break;

		case stateTutorialHint:
			drawHintCard(GameScene.sceneView.cameraX + 24,
					GameScene.sceneView.cameraY + 60);
			break;

		case stateWorldMap:
			shop.drawMenuWord(120, 160, 0);

			paintWorldMap(g);
			drawSoftKeyBar(0);
			break;

		case stateStartupLoading:
			paintStartupLoading(g);
			break;

		case stateResultPopup:
			paintResultPopup(GameScene.sceneView.cameraX + 120 - 40,
					GameScene.sceneView.cameraY + 160);
			break;

		case stateMessage:

			paintMessagePanel(titleX, titleY + 50);
			break;

		case stateDeathStagePrompt:
			clearScreen(g, 0);
			paintDeathStagePrompt(g);
			break;

		case stateWipeOut:
			paintWipeOut(g);
			break;

		case stateGameplayNoMenu:
			gameData.update();
			gameData.paint(g, true);
			break;

		case stateStartMenu:
			paintStartMenu(g);

			if (!startMenuFromBattle) {
				shop.drawMenuWord(120, 160, 0);
				drawSoftKeyBar(0);
			}
			break;

		case stateRanking:
			paintRanking(GameScene.sceneView.cameraX,
					GameScene.sceneView.cameraY);
			break;

		case stateShop:
			shop.drawShopPanel(GameScene.sceneView.cameraX + 120,
					GameScene.sceneView.cameraY + 160);
			drawSoftKeyBar(1);
			break;

		case stateSmithy:
			shop.drawSmithy(g);
			drawSoftKeyBar(0);
			break;

		case stateWeapon:
			shop.drawWeaponStats(GameScene.sceneView.cameraX + 120,
					GameScene.sceneView.cameraY + 160);
			drawSoftKeyBar(0);
			break;

		case stateArmor:
			shop.drawArmorStats(GameScene.sceneView.cameraX + 120,
					GameScene.sceneView.cameraY + 160);
			drawSoftKeyBar(0);
			break;

		case statePaused:
			clearScreen(g, 0);
			SpriteDraw.addTextEntry((byte) 4, "暂   停",
					GameScene.sceneView.cameraX + 120,
					GameScene.sceneView.cameraY + 160 - 10, Graphics.TOP
							| Graphics.HCENTER, 0xFFFFFF, 1);
			SpriteDraw.addTextEntry((byte) 4, "按任意键继续",
					GameScene.sceneView.cameraX + 120,
					GameScene.sceneView.cameraY + 160 + 20, Graphics.TOP
							| Graphics.HCENTER, 0xFFFFFF, 1);
			break;

		case stateJade:

			shop.drawJadePanel(GameScene.sceneView.cameraX + 120,
					GameScene.sceneView.cameraY + 160);
			drawSoftKeyBar(0);
			break;

		case stateAreaLoading:
			clearScreen(g, 0);
			SpriteDraw.addTextEntry((byte) 4, "加 载 中",
					GameScene.sceneView.cameraX + 120,
					GameScene.sceneView.cameraY + 160 - 20, Graphics.TOP
							| Graphics.HCENTER, 0xFF0000, 1);
			frameCounter++;
			// Frame 1 only paints the loading label, so it is on screen before the heavy work on
			// frame 2.
			if (frameCounter == 2) {
				GameRenderer.clearCachedImage(ResourceNames.RES_DITU1);
				GameRenderer.clearCachedImage(ResourceNames.RES_DITU2);
				GameRenderer.clearCachedImage(ResourceNames.RES_DITU3);
				GameRenderer.clearCachedImage(ResourceNames.RES_DITU4);
				GameRenderer.clearCachedImage(ResourceNames.RES_DITU5);
				GameRenderer.clearCachedImage(ResourceNames.RES_BEI1);
				GameRenderer.clearCachedImage(ResourceNames.RES_BEI4);
				GameRenderer.clearCachedImage(ResourceNames.RES_BEIJING1);
				GameRenderer.clearCachedImage(ResourceNames.RES_CAOWU);
				GameRenderer.clearCachedImage(ResourceNames.RES_CHENGQIANG1);
				GameRenderer.clearCachedImage(ResourceNames.RES_CHENGQIANG1_2);
				GameRenderer.clearCachedImage(ResourceNames.RES_CHENGQIANG1_3);
				GameRenderer.clearCachedImage(ResourceNames.RES_CHENGQIANG1_4);
				GameRenderer.clearCachedImage(ResourceNames.RES_CHENGQIANG1_5);
				GameRenderer.clearCachedImage(ResourceNames.RES_CHENGQIANG1_6);
				GameRenderer.clearCachedImage(ResourceNames.RES_KUSHU2);
				GameRenderer.clearCachedImage(ResourceNames.RES_KUSHU1);
				GameRenderer.clearCachedImage(ResourceNames.RES_SHUZHUANG);
				GameRenderer.clearCachedImage(ResourceNames.RES_SHUZHUANG1);

				gameData.initialized = true;
				// areaIndex takes nextArea before the area's decorations and enemies are loaded.
				GameScene.sceneView.areaIndex = GameScene.sceneView.nextArea;
				gameData.resetCoins();
				gameData.player.restorePosition();
				GameScene.sceneView.loadDecorations();
				gameData.spawnEnemies();
				GameScene.sceneView.setCamera(0, 0);
				lastKey = 0;
				gameData.player.setAnim((byte) 9);
				// For stage 55 the stage layout is loaded by number, hitsTaken is cleared, and the
				// setup steps run again for it.
				if (gameData.stage == 55) {
					GameScene.sceneView.loadStage(55);
					gameData.player.hitsTaken = 0;
					gameData.initialized = true;
					gameData.resetCoins();
					GameScene.sceneView.loadDecorations();
					gameData.spawnEnemies();
					gameData.player.setAnim((byte) 9);
				}
			}
			// Two frames after the setup the area starts playing.
			if (frameCounter == 4)
				changeState(stateGameplay);
			break;

		case stateBattleStats:
			paintBattleStats(GameScene.sceneView.cameraX,
					GameScene.sceneView.cameraY);
			break;

		case stateDeathStageStats:
			paintDeathStats(GameScene.sceneView.cameraX,
					GameScene.sceneView.cameraY);
			break;

		case stateExitConfirm:
			Intro.paintExitConfirm(g);
			break;

		case stateExitPrompt:
			Intro.paintExitPrompt(g);
			break;

		case stateBackToMenu:
			clearScreen(g, 0);
			paintBackConfirm(g);
			break;

		case stateMoreGames:
			Intro.paintMoreGames(g);
			break;
		default:
			break;
		}

		// Sorts queued entries by layer, draws them and empties the queue for the next frame.
		flushDrawQueue(g);
		// The dialog frame is drawn directly after the flush, so portrait, box and text cover the
		// scene.
		if (currentState == stateStoryDialog)
			paintDialogFrame(g, 0, 0);

	}

	public void paintContinueConfirm(Graphics g) {
		SpriteDraw.drawText(g, "是否继续游戏", GameScene.sceneView.cameraX + 120,
				GameScene.sceneView.cameraY + 50, Graphics.HCENTER
						| Graphics.TOP, 0xFFFFFF);
		drawSoftKeyLabels("是", "否");

	}

	/**
	 * Soft left enters the death stage and soft right returns to the world map, as keyPressed
	 * handles.
	 */
	public void paintDeathStagePrompt(Graphics g) {
		SpriteDraw.addTextEntry((byte) 4, "是否进入死亡关卡",
				GameScene.sceneView.cameraX + 120, GameScene.sceneView.cameraY
						+ 50, Graphics.HCENTER | Graphics.TOP, 0xFFEA5F, 111);
		SpriteDraw.addTextEntry((byte) 4, "在此可以获得大量金钱",
				GameScene.sceneView.cameraX + 120, GameScene.sceneView.cameraY
						+ 80, Graphics.HCENTER | Graphics.TOP, 0xFFEA5F, 111);
		SpriteDraw.addTextEntry((byte) 4, "(不可获得经验)",
				GameScene.sceneView.cameraX + 120, GameScene.sceneView.cameraY
						+ 110, Graphics.HCENTER | Graphics.TOP, 0xFFEA5F, 111);
		drawSoftKeyLabels("是", "否");

	}

	/**
	 * Gold shown is kills times 100; for example, 37 kills show 3700. The same amount is added to
	 * shop.gold when soft right leaves this screen.
	 */
	public void paintDeathStats(int x, int y) {
		SpriteDraw.addImageEntry(ResourceNames.RES_MENUBG, x, y, 20, (byte) 0, 0);
		SpriteDraw.addTextEntry((byte) 4, "死亡关卡统计", x + 120, y + 25,
				Graphics.HCENTER | Graphics.BOTTOM, 0xFFFFFF, 1);
		SpriteDraw.addVisibleFlaggedEntry((byte) 1,
				GameScene.sceneView.cameraX,
				GameScene.sceneView.cameraY + 30, 240, 1, true, 20,
				0xFF0000, 1);
   
		SpriteDraw.addTextEntry((byte) 4, "攒到足够的金币", x + 120, y + 160
				+ 80, Graphics.HCENTER | Graphics.TOP, 0xFFEA5F, 111);
		SpriteDraw.addTextEntry((byte) 4, "记得去铁匠铺强化装备哟", x + 120, y + 160
				+ 100, Graphics.HCENTER | Graphics.TOP, 0xFFEA5F, 111);
		String[] arr = { "杀兵数量   " + killCount,
				"获得金钱   " + killCount * 100 };
		for (int i = 0; i < arr.length; i++) {
			SpriteDraw.addTextEntry((byte) 4, arr[i], x + 40, y + 100 + i
					* 50, 36, 0xFFFFFF, 1);
		}
		drawSoftKeyLabels("", "继续");

	}

	/**
	 * Runs only while playing, never during the skill animations 11 to 13, animation 20 or a
	 * running script. It then waits 20 frames. Since changeState zeroes frameCounter, each
	 * dismissed hint is followed by another 20-frame wait before the next one.
	 */
	public void checkTutorialHint() {
		if (currentState != stateGameplay)
			return;
		if (gameData.player.curAnim == 12
				|| gameData.player.curAnim == 13
				|| gameData.player.curAnim == 11)
			return;
		if (gameData.player.curAnim == 20
				|| gameData.scriptRunning)
			return;
		frameCounter++;
		if (frameCounter < 20)
			return;
		// show the first tutorial hint that has not been shown yet
		for (int i = 0; i < hintShown.length; i++) {
			// Hints come up strictly in array order, one at a time.
			if (hintShown[i] != 2 && hintShown[i] == 0) {
				showHint(i);
				return;
			}
		}
	}

	/**
	 * Each hint closes only on its own key, and that key also performs the action it teaches. For
	 * example, key 1 ends hint 0 and plays skill animation 12. Hint 3 opens the minimap, hint 4
	 * opens the preparation menu in battle mode, and hint 5 just resumes play.
	 */
	public void handleHintKey(int keyCode) {
		if (hintShown[0] == 1 && keyCode == key1 && keyCode != key5) {
			hintShown[0] = 2;
			changeState(stateGameplay);
			gameData.player.setAnim((byte) 12);
		}
		if (hintShown[1] == 1 && keyCode == key3 && keyCode != key5) {
			hintShown[1] = 2;
			changeState(stateGameplay);
			gameData.player.setAnim((byte) 13);
		}
		if (hintShown[2] == 1 && keyCode == key9 && keyCode != key5) {
			hintShown[2] = 2;
			changeState(stateGameplay);
			gameData.player.setAnim((byte) 11);
		}
		if (hintShown[3] == 1 && keyCode == key0 && keyCode != key5) {
			hintShown[3] = 2;
			changeState(stateGameplay);
			changeState(stateMinimap);
		}
		if (hintShown[4] == 1 && keyCode == keySoftRight) {
			hintShown[4] = 2;
			changeState(stateGameplay);
			startMenuFromBattle = true;
			changeState(stateStartMenu);
		}
		if (hintShown[5] == 1 && keyCode == key5) {
			hintShown[5] = 2;
			changeState(stateGameplay);
		}
	}

	public void showHint(int index) {
		// Only a hint in state 0 opens; it is marked 1 until handleHintKey sets it to 2.
		if (hintShown[index] == 0) {
			hintIndex = index;
			changeState(stateTutorialHint);
			hintShown[index] = 1;
			frameCounter = 0;
		}
	}

	/**
	 * Draws at layer 200 so the card covers the gameplay scene. Hint 4 shows no key icon, and
	 * every index past 4 shows key 5.
	 */
	public void drawHintCard(int x, int y) {
		SpriteDraw.addImageEntry(ResourceNames.RES_STARTMENUBG3, x, y, 20, (byte) 0, 200);

		switch (hintIndex) {

		case 0:
			drawKeyIcon(x + 105, y + 90, 1);
			break;

		case 1:
			drawKeyIcon(x + 105, y + 90, 3);
			break;

		case 2:
			drawKeyIcon(x + 105, y + 90, 9);
			break;

		case 3:
			drawKeyIcon(x + 105, y + 90, 0);
			break;

		case 4:
			break;

		default:
			drawKeyIcon(x + 105, y + 90, 5);
			break;
		}

		Vector vector = wrapText(hintTexts[hintIndex], 10);
		for (int i = 0; i < vector.size(); i++) {
			drawShadowedText((String) vector.elementAt(i), x + 8, y + 10
					+ 20 * i - 1, 20, 200);

		}
		frameCounter++;
	}

	/**
	 * RES_KEY columns are ordered 1, 3, 5, 9, 0; a key not in that list falls back to column 0.
	 * The row toggles between 0 and 18 every two ticks, so the key appears to press and release.
	 */
	public void drawKeyIcon(int x, int y, int key) {
		int column = 0;
		byte[] array = { 1, 3, 5, 9, 0 };
		for (int i = 0; i < array.length; i++) {
			if (array[i] == key) {
				column = i;
				break;
			}
		}
		int j = tickCounter / 2 % 2 * 18;
		SpriteDraw.addRegionEntry(ResourceNames.RES_KEY, x, y, column * 18, j, 18, 18, 33, (byte) 0,
				gameData.player.posY + 10);
	}

	/**
	 * An empty label skips that side. Labels sit 5 pixels in from the bottom corners at layer 50.
	 */
	public void drawSoftKeyLabels(String left, String right) {
		if (left != "")
			SpriteDraw.addTextEntry((byte) 4, left,
					GameScene.sceneView.cameraX + 5,
					GameScene.sceneView.cameraY + 320 - 1, Graphics.BOTTOM
							| Graphics.LEFT, 0xFFEA5F, 50);
		if (right != "")
			SpriteDraw.addTextEntry((byte) 4, right,
					GameScene.sceneView.cameraX + 240 - 5,
					GameScene.sceneView.cameraY + 320 - 1, Graphics.BOTTOM
							| Graphics.RIGHT, 0xFFEA5F, 50);
	}

	/**
	 * Mode 0 shows word cells 26 and 39, mode 1 shows 0 and 39, and mode 2 shows only cell 39 on
	 * the right. The left backing image is skipped on the status screen.
	 */
	public void drawSoftKeyBar(int mode) {
		SpriteDraw.addImageEntry(ResourceNames.RES_STARTMENUBG2, GameScene.sceneView.cameraX + 240 - 40,
				GameScene.sceneView.cameraY + 320 - 20, 20, (byte) 1, 40);
		if (currentState != stateStatus)
			SpriteDraw.addImageEntry(ResourceNames.RES_STARTMENUBG2, GameScene.sceneView.cameraX / 2,
					GameScene.sceneView.cameraY + 320 - 20, 20, (byte) 0, 40);
		if (mode == 0) {
			SpriteDraw.addRegionEntry(ResourceNames.RES_STARTMENUWORD, GameScene.sceneView.cameraX / 2 + 7,
					GameScene.sceneView.cameraY + 320 - 18, 0, 26, 25, 13, 20,
					(byte) 0, 50);
			SpriteDraw.addRegionEntry(ResourceNames.RES_STARTMENUWORD,
					GameScene.sceneView.cameraX + 240 - 33,
					GameScene.sceneView.cameraY + 320 - 18, 0, 39, 25, 13, 20,
					(byte) 0, 50);
		}
		if (mode == 1) {
			SpriteDraw.addRegionEntry(ResourceNames.RES_STARTMENUWORD, GameScene.sceneView.cameraX / 2 + 7,
					GameScene.sceneView.cameraY + 320 - 18, 0, 0, 25, 13, 20,
					(byte) 0, 50);
			SpriteDraw.addRegionEntry(ResourceNames.RES_STARTMENUWORD,
					GameScene.sceneView.cameraX + 240 - 33,
					GameScene.sceneView.cameraY + 320 - 18, 0, 39, 25, 13, 20,
					(byte) 0, 50);
		}
		if (mode == 2) {

			SpriteDraw.addRegionEntry(ResourceNames.RES_STARTMENUWORD,
					GameScene.sceneView.cameraX + 240 - 33,
					GameScene.sceneView.cameraY + 320 - 18, 0, 39, 25, 13, 20,
					(byte) 0, 50);
		}

	}

	/**
	 * The shadow is queued first, 1 pixel down-right, in the same layer. The layer sort keeps
	 * equal layers in queue order, so the white text draws over it.
	 */
	public void drawShadowedText(String text, int x, int y, int anchor, int layer) {
		SpriteDraw.addTextEntry((byte) 4, text, x + 1, y + 1, anchor, 0xE10735,
				layer);
		SpriteDraw.addTextEntry((byte) 4, text, x, y, anchor, 0xFFFFFF, layer);
	}

	/**
	 * loadStep receives frameCounter values 0 to 14, one per frame. The percentage is frameCounter
	 * * 100 / 14, so frame 7 shows 50% and frame 14 shows 100%. The wipe-in starts on the 15th
	 * frame.
	 */
	public void paintBattleLoading(Graphics g) {
		clearScreen(g, 0);
		gameData.loadStep(frameCounter);
		Vector vector = wrapText(loadingTips[tipIndex], 12);
		for (int i = 0; i < vector.size(); i++) {
			SpriteDraw.addTextEntry((byte) 4, (String) vector.elementAt(i),
					120 + GameScene.sceneView.cameraX,
					GameScene.sceneView.cameraY + i * 25 + 320 - 50,
					Graphics.TOP | Graphics.HCENTER, 0xF50707, 200);
		}
		SpriteDraw.addImageEntry(ResourceNames.RES_MENUBG, GameScene.sceneView.cameraX,
				GameScene.sceneView.cameraY, 20, (byte) 0, 20);
		SpriteDraw.addImageEntry(ResourceNames.RES_LOAD1, GameScene.sceneView.cameraX + 120 - 100,
				GameScene.sceneView.cameraY + 160 - 105, 20, (byte) 0, 30);
		SpriteDraw.addTextEntry((byte) 4, "" + frameCounter * 100 / 14 + "%",
				GameScene.sceneView.cameraX + 120,
				GameScene.sceneView.cameraY + 160 - 60, Graphics.HCENTER
						| Graphics.TOP, 0, 40);

		if (++frameCounter >= 15) {
			GameRenderer.clearCachedImage(ResourceNames.RES_LOAD2);

			changeState(stateWipeIn);
		}

	}

	/**
	 * Reads a chapter count as a short. For each chapter it reads an unsigned byte line count,
	 * then per line a speaker byte, a short byte length and that many UTF-8 bytes. Both arrays are
	 * nulled first, so if the read fails they stay null or partly filled, and the error is only
	 * printed.
	 */
	public void loadDialog() {
		InputStream is = getClass().getResourceAsStream("/dat/dialog.dat");
		DataInputStream dis = new DataInputStream(is);
		dialogSpeakers = null;
		dialogTexts = null;
		try {
			short numChapters = dis.readShort();
			dialogSpeakers = new byte[numChapters][];
			dialogTexts = new String[numChapters][];
			for (int currentChapter = 0; currentChapter < numChapters; currentChapter++) {
				final int length = SpriteDraw.toUnsigned(dis.readByte());
				dialogSpeakers[currentChapter] = new byte[length];
				dialogTexts[currentChapter] = new String[length];
				int counter = 0;
				while (counter < length) {
					dialogSpeakers[currentChapter][counter] = dis.readByte();
					final byte[] textBytes = new byte[dis.readShort()];
					dis.readFully(textBytes);
					dialogTexts[currentChapter][counter] = new String(textBytes,
							"UTF-8");
					counter++;
				}
			}
			dis.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			return;

		}
	}

	/**
	 * Cuts the string into pieces of wrapWidth characters, with the rest as a shorter last piece.
	 * For example, 25 characters at width 10 give rows of 10, 10 and 5. An empty string gives an
	 * empty vector.
	 */
	public static Vector wrapText(String s, int wrapWidth) {
		Vector tempVector = new Vector();
		String tempText = s;
		while (!tempText.equals("")) {
			if (tempText.length() > wrapWidth) {
				tempVector.addElement(tempText.substring(0, wrapWidth));
				tempText = tempText.substring(wrapWidth);
			} else {
				tempVector.addElement(tempText);
				tempText = "";
			}
		}
		return tempVector;
	}

	public void paintEmpty(Graphics g, int x3, int y3, int z3) {
	}

	public void paintDialogFrame(Graphics g, int x, int y) {
		// The shown text is the speaker's name, a colon and the line, wrapped at dialogWrapWidth
		// characters.
		drawPortrait(g, x, y + 160, dialogSpeakers[chapterIndex][lineIndex]);
		g.drawImage(GameRenderer.getCachedImage(ResourceNames.RES_BOX), x, y + 320,
				Graphics.BOTTOM | Graphics.LEFT);
		g.setColor(0xFFEA5F);

		Vector v = wrapText(
				characterNames[dialogSpeakers[chapterIndex][lineIndex]] + ":"
						+ dialogTexts[chapterIndex][lineIndex], dialogWrapWidth);

		int arraySize = v.size();

		if (dialogScrolling) {
			// While scrolling, three rows are drawn inside a 50-pixel clip, each shifted up 5
			// pixels per frame, so the next row slides into view.
			g.setClip(x, y + 320 - 52, 240, 50);
			for (int i = dialogLine; i < dialogLine + DIALOG_LINES + 1; i++) {
				if (i <= arraySize - 1)
					g.drawString((String) v.elementAt(i), x + 10, y + 320
							- 52 + (i - dialogLine) * 25 - frameCounter * 5,
							Graphics.TOP | Graphics.LEFT);
			}
			// Before moving, it checks whether the last wrapped row is already at the top. If so,
			// the last entry ends the dialog and any other entry advances lineIndex to the next
			// entry with its top row reset.
			if (lineIndex >= dialogTexts[chapterIndex].length - 1) {
				if (dialogLine + 1 > arraySize - 1) {
					finishDialog();
					dialogScrolling = false;
					return;
				}
			} else if (dialogLine + 1 >= arraySize) {
				lineIndex++;
				dialogLine = 0;
				frameCounter = 0;
				dialogScrolling = false;
				return;
			}
			frameCounter++;

			// After four frames the scroll settles one row down. For example, with three wrapped
			// rows, presses move the top row 0 to 1 to 2, and the next press moves to the next
			// entry.
			if (frameCounter >= 4) {
				dialogScrolling = false;
				if (lineIndex >= dialogTexts[chapterIndex].length - 1) {
					if (dialogLine + 1 > arraySize - 1) {
						finishDialog();
						dialogScrolling = false;
						frameCounter = 0;
						return;
					} else
						dialogLine++;
				} else if (dialogLine + 1 >= arraySize) {
					lineIndex++;
					dialogLine = 0;
					frameCounter = 0;
					dialogScrolling = false;
					return;
				} else
					dialogLine++;
				dialogScrolling = false;
			}

		} else {
			// When idle, two rows from dialogLine are shown 25 pixels apart.
			for (int i = dialogLine; i < dialogLine + DIALOG_LINES; i++) {
				if (i <= arraySize - 1) {
					g.drawString((String) v.elementAt(i), x + 10, y + 320
							- 52 + (i - dialogLine) * 25, Graphics.TOP | Graphics.LEFT);
				}
			}

		}
		return;
	}

	/**
	 * Several speakers share a portrait, and each image is placed either at the left or the right
	 * side. Speakers 11, 12 and 14 have no case and draw no portrait.
	 */
	public void drawPortrait(Graphics g, int x, int y, int speakerId) {
		switch (speakerId) {
		case speakerZhaoYun:
			g.drawImage(GameRenderer.getCachedImage(ResourceNames.RES_ZHAOYUN), x - 20, y + 105,
					Graphics.BOTTOM | Graphics.LEFT);
			break;
		case speakerWenChou:
		case speakerXiaHouDun:
			g.drawImage(GameRenderer.getCachedImage(ResourceNames.RES_WENCHOU), x + 120, y + 105,
					Graphics.BOTTOM | Graphics.LEFT);
			break;
		case speakerGongSunZan:
		case speakerLiuBei:
		case speakerLuXun:
			g.drawImage(GameRenderer.getCachedImage(ResourceNames.RES_GONGSUNZAN), x - 20, y + 105,
					Graphics.BOTTOM | Graphics.LEFT);
			break;
		case speakerSoldier:
			g.drawImage(GameRenderer.getCachedImage(ResourceNames.RES_XIAOBING), x + 120, y + 105,
					Graphics.BOTTOM | Graphics.LEFT);
			break;
		case speakerZhangHe:
			g.drawImage(GameRenderer.getCachedImage(ResourceNames.RES_ZHANGHE), x + 120, y + 105,
					Graphics.BOTTOM | Graphics.LEFT);
			break;
		case speakerYuanShao:
			g.drawImage(GameRenderer.getCachedImage(ResourceNames.RES_JUFUBING), x + 120, y + 105,
					Graphics.BOTTOM | Graphics.LEFT);
			break;

		case speakerZhuGeLiang:
			g.drawImage(GameRenderer.getCachedImage(ResourceNames.RES_KONGMING), x + 120, y + 105,
					Graphics.BOTTOM | Graphics.LEFT);
			break;

		case speakerCaoCao:
			g.drawImage(GameRenderer.getCachedImage(ResourceNames.RES_CHUIBING), x + 120, y + 105,
					Graphics.BOTTOM | Graphics.LEFT);
			break;

		case speakerHanDe:
			g.drawImage(GameRenderer.getCachedImage(ResourceNames.RES_HANDE), x + 120, y + 105,
					Graphics.BOTTOM | Graphics.LEFT);
			break;

		default:
			break;
		}

	}

	/**
	 * Setting hudVisible true also makes hideNotify skip pausing.
	 */
	public void finishDialog() {
		changeState(stateGameplay);
		gameData.hudVisible = true;
		cutscenePlaying = false;

	}

	private void paintBattleEnd(Graphics g) {
		// Tile wipe. Row 0 grows by one per frame, and each row starts one frame after the row
		// above it. Each tile is a square of side min(2 * size, 30) centred in its 30-pixel cell,
		// so a size of 15 fills the cell. The wipe ends when row 0 reaches wipeFrames.
		if (wipeRowSizes[0] < wipeFrames) {
			// each row of tiles shrinks with its own delay
			for (int i = 0; i < wipeRows; i++) {
				for (int j = 0; j < wipeColumns; j++) {
					SpriteDraw.addVisibleFlaggedEntry((byte) 1,
							GameScene.sceneView.cameraX + wipeTileSize / 2 + j * wipeTileSize
									- (wipeRowSizes[i] > wipeTileSize / 2 ? wipeTileSize / 2 : wipeRowSizes[i]),
							GameScene.sceneView.cameraY + wipeTileSize / 2 + i * wipeTileSize
									- (wipeRowSizes[i] > wipeTileSize / 2 ? wipeTileSize / 2 : wipeRowSizes[i]),
							wipeRowSizes[i] * 2 > wipeTileSize ? wipeTileSize : wipeRowSizes[i] * 2,
							wipeRowSizes[i] * 2 > wipeTileSize ? wipeTileSize : wipeRowSizes[i] * 2,
							true, 20, 0, 500);
				}
			}
		} else {
			GameRenderer.clearImageCache();
			// Sizes are zeroed so the next wipe starts from empty tiles.
			for (int i = 0; i < wipeRows; i++)
				wipeRowSizes[i] = 0;
			GameScene.sceneView.setCamera(0, 0);
			// A lost death stage goes to its stats screen. Any other loss restores HP and offers
			// to continue.
			if (gameData.player.hitPoints <= 0) {
				if (gameData.stage == 55) {
					GameRenderer.clearImageCache();
					changeState(stateDeathStageStats);
				} else {
					GameRenderer.clearImageCache();
					gameData.player.hitPoints = gameData.player.maxHitPoints;
					changeState(stateContinuePrompt);
				}
				return;
			}
			// Area 99 loads the next battle. A battleResult of -1 saves, places the player by the
			// selected battle's map marker and offers the death stage, or the ending in stage 5.
			// Result 55 returns from the death stage to the map.
			if (GameScene.sceneView.areaIndex == 99) {
				GameRenderer.clearImageCache();
				gameData.maxCombo = 0;
				changeState(stateBattleLoading);
			} else if (gameData.battleResult == -1) {
				shop.saveGame();
				GameRenderer.clearImageCache();
				gameData.maxCombo = 0;
				changeState(stateDeathStagePrompt);
				gameData.initialized = true;
				gameData.player.posX = stagePositions[selectedBattle][0] + 5 + 35;
				gameData.player.posY = stagePositions[selectedBattle][1] - 15 + 62;
				gameData.player.stepSize = 0;
				if (gameData.stage == 5) {
					shop.saveGame();
					GameRenderer.clearImageCache();
					gameData.maxCombo = 0;
					changeState(stateEnding);
				}
			} else if (gameData.battleResult == 55) {
				shop.saveGame();
				GameRenderer.clearImageCache();
				gameData.maxCombo = 0;
				changeState(stateWorldMap);
			} else {
				shop.saveGame();
				gameData.initialized = true;
				changeState(stateWorldMap);
			}
		}
		frameCounter++;
		wipeRowSizes[0]++;
		// Row i + 1 advances once row i has passed wipeRowDelay, which staggers the rows.
		for (int i = 0; i < wipeRowSizes.length - 1; i++) {
			if (wipeRowSizes[i] > wipeRowDelay)
				wipeRowSizes[i + 1]++;
		}
	}

	/**
	 * paint also increments frameCounter in this state, so the counter rises by two per frame.
	 * Frames draw at 1, 3, 5, 7 and 9, and gameplay resumes at 11. The sweep value (10 -
	 * frameCounter) * 9 shrinks from 81 towards 9 across the four quarters.
	 */
	private void paintWipeIn(Graphics g) {
		if (frameCounter < 10) {
			for (int i = 0; i < 4; i++) {
				SpriteDraw.addShapeEntry((byte) 2,
						GameScene.sceneView.cameraX - 200 + 120,
						GameScene.sceneView.cameraY - 200 + 160, 400, 400, 90
								* i, (10 - frameCounter) * 9, true, 20, 0, 3000);
			}
		} else {
			changeState(stateGameplay);
		}
		frameCounter++;
	}

	/**
	 * The sweep value frameCounter * 9 grows from 0 to 90 across frames 0 to 10, covering each
	 * quarter. Gameplay resumes on frame 11.
	 */
	public void paintWipeOut(Graphics g) {
		if (frameCounter < 11) {
			for (int i = 0; i < 4; i++) {
				SpriteDraw.addShapeEntry((byte) 2,
						GameScene.sceneView.cameraX - 200 + 120,
						GameScene.sceneView.cameraY - 200 + 160, 400, 400, 90
								* i, frameCounter * 9, true, 20, 0, 3000);
			}
		} else {
			changeState(stateGameplay);
		}
		frameCounter++;

	}

	private void paintHelp(Graphics g, int x, int y, String[] helpText) {

		clearScreen(g, 0);
		drawFrame(x, y);

		int textMarginLeft = 20;
		final int wrapWidth = 9;
		// entries are stored in pairs: text followed by its color
		Vector vector = new Vector();
		// Headings 0, 2 and 4 are yellow. Texts 1 and 3 are wrapped at 9 characters in white.
		// Entries from index 5 on are added whole, one row each.
		vector.addElement("" + helpText[0]);
		vector.addElement(Integer.toString(0xFFEA5F));
		Vector temp = wrapText(helpText[1], wrapWidth);
		for (int i = 0; i < temp.size(); i++) {
			vector.addElement("" + (String) temp.elementAt(i));
			vector.addElement(Integer.toString(0xFFFFFF));
		}
		vector.addElement("" + helpText[2]);
		vector.addElement(Integer.toString(0xFFEA5F));
		temp = wrapText(helpText[3], wrapWidth);
		for (int i = 0; i < temp.size(); i++) {
			vector.addElement("" + (String) temp.elementAt(i));
			vector.addElement(Integer.toString(0xFFFFFF));
		}

		vector.addElement("" + helpText[4]);
		vector.addElement(Integer.toString(0xFFEA5F));
		for (int i = 5; i < helpText.length; i++) {
			vector.addElement("" + helpText[i]);
			vector.addElement(Integer.toString(0xFFFFFF));
		}
		// frameCounter is the page. Each page holds 9 rows, which is 18 vector entries, so page 1
		// starts at entry 18.
		int skipLines = frameCounter * 9 * 2;
		// Pages round up. For example, 27 rows give ((27 - 1) / 9) + 1 = 3 pages and 28 rows give
		// 4.
		pageCount = ((vector.size() / 2 - 1) / 9) + 1;

		SpriteDraw.addTextEntry((byte) 4, "游戏帮助",
				GameScene.sceneView.cameraX + 121,
				GameScene.sceneView.cameraY + 20, Graphics.HCENTER
						| Graphics.TOP, 0xFFEA5F, 111);
		for (int i = 0; ((i / 2) < 9) && ((skipLines + i) < vector.size()); i += 2) {
			// The value read into yPos is the pair's colour and is passed as the text colour.
			int yPos = Integer.parseInt((String) vector.elementAt(i + skipLines
					+ 1));
			SpriteDraw.addTextEntry((byte) 4, (String) vector.elementAt(i
					+ skipLines),
					GameScene.sceneView.cameraX + textMarginLeft, GameScene.sceneView.cameraY
							+ 25 * (i / 2) + 50, 0x14, yPos, 30);
		}
		SpriteDraw.addTextEntry((byte) 4,
				(frameCounter + 1) + "/" + pageCount,
				120 + GameScene.sceneView.cameraX, GameScene.sceneView.cameraY + 320 - 10, Graphics.HCENTER
						| Graphics.BOTTOM, 0xFFEA5F, 111);
		drawSoftKeyLabels("", "返回");
	}

	/**
	 * Lines sit 18 pixels apart from the top, centred, inside the frame from drawFrame.
	 */
	private void paintAbout(Graphics g, int x, int y) {
		clearScreen(g, 0);
		drawFrame(x, y);
		g.setFont(smallFont);
		for (int i = 0; i < aboutTexts.length; i++) {
			SpriteDraw.addTextEntry((byte) 4, aboutTexts[i],
					GameScene.sceneView.cameraX + 120,
					GameScene.sceneView.cameraY + 5 + i * 18, 0x10 | Graphics.HCENTER, 0xFFFFFF, 1);

		}
		drawSoftKeyLabels("", "返回");
	}

	/**
	 * Soft left returns to the main menu and soft right to returnState, as keyPressed handles.
	 */
	private void paintReturnMenu(Graphics g) {
		clearScreen(g, 0);
		SpriteDraw.addTextEntry((byte) 4, "是否返回菜单?",
				GameScene.sceneView.cameraX + 120, GameScene.sceneView.cameraY + 160,
				Graphics.HCENTER | Graphics.BOTTOM, 0xFFEA5F, 50);
		drawSoftKeyLabels("是", "否");
	}

	/**
	 * Shows the sound flag; keyPressed toggles soundOn and returns with soft right.
	 */
	private void paintSettings(Graphics g, int x, int y) {
		drawFrame(x, y);
		clearScreen(g, 0);
		SpriteDraw.addTextEntry((byte) 4, "游戏设置", 89 + x, 30 + y,
				Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 1);
		SpriteDraw.addTextEntry((byte) 4, "声音  " + (soundOn ? "开" : "关"),
				88 + x, 90 + y, 0x10 | Graphics.HCENTER, 0xFFFFFF, 1);
		drawSoftKeyLabels("", "返回");
	}

	public void onSoundChanged() {
		if (!soundOn)
			return;
	}

	/**
	 * Every key first goes to gameData.onEvent and is stored in lastKey, then is handled by the
	 * current state.
	 */
	public void keyPressed(int keyCode) {
		gameData.onEvent(keyCode);
		lastKey = keyCode;

		switch (currentState) {
		case stateFirstLogo:
			Intro.handleKey(keyCode);
			break;
		case stateSpLogo:
			GameRenderer.clearCachedImage(ResourceNames.RES_SP);
			changeState(stateStartupLoading);
			break;
		case stateSplash:
			changeState(stateStartupLoading);
			break;
		case stateNone:
			changeState(stateMainMenu);
			break;
		case stateMainMenu:
			// Confirm keys only latch actionPressed here, and paintMainMenu acts on the next
			// frame. Left and right wrap around the seven items.
			if (inputLocked)
				return;
			switch (keyCode) {
			case keySoftLeft:
			case keyFire:
			case key5:
				if (!actionPressed)
					actionPressed = true;
				break;
			case keyRight:
			case key6:
				if (menuIndex < mainMenuItems.length - 1)
					menuIndex++;
				else
					menuIndex = 0;
				break;
			case keyLeft:
			case key4:
				if (menuIndex > 0)
					menuIndex--;
				else
					menuIndex = mainMenuItems.length - 1;
				break;
			}
			break;
		case statePauseMenu:
			switch (keyCode) {
			case keySoftLeft:
			case keyFire:
			case key5:
				if (!actionPressed)
					actionPressed = true;
				break;
			case keyRight:
			case key6:
				if (menuIndex < pauseMenuItems.length - 1)
					menuIndex++;
				else
					menuIndex = 0;
				break;
			case keyLeft:
			case key4:
				if (menuIndex > 0)
					menuIndex--;
				else
					menuIndex = pauseMenuItems.length - 1;
				break;
			}
			break;
		case stateSettings:
			switch (keyCode) {
			case keySoftRight:
				changeState(returnState);
				break;
			case keySoftLeft:
			case keyFire:
			case key5:
				soundOn = !soundOn;
				if (soundOn)
					onSoundChanged();
				break;
			}
			break;
		case stateHelp:
		case stateAbout:
			switch (keyCode) {
			case keySoftRight:
			case keySoftLeft:
				frameCounter = 0;
				changeState(returnState);
				break;
			case keyRight:
			case key6:
				// The page wraps in both directions using the pageCount from the last paint.
				if (frameCounter < pageCount - 1)
					frameCounter++;
				else
					frameCounter = 0;
				break;
			case keyLeft:
			case key4:
				if (frameCounter > 0)
					frameCounter--;
				else
					frameCounter = pageCount - 1;
				break;
			}
			break;
		case stateGameplay:
			gameData.player.onKeyPressed(keyCode);
			break;
		case stateRetryMenu:
			switch (keyCode) {
			case keySoftLeft:
			case keyFire:
				// In the retry menu frameCounter is the cursor: 0 retries the battle, 1 opens the
				// main menu and 2 opens the return prompt. Up and down wrap over the three items.
				switch (frameCounter) {
				case 0:
					changeState(stateBattleLoading);
					break;
				case 1:
					changeState(stateMainMenu);
					break;
				case 2:
					changeState(stateReturnPrompt);
					break;
				}
				break;
			case keyDown:
				frameCounter = frameCounter + 1 >= 3 ? 0 : frameCounter + 1;
				break;
			case keyUp:
				frameCounter = frameCounter - 1 <= -1 ? 2 : frameCounter - 1;
				break;
			}
			break;
		case stateDeath:
			switch (keyCode) {
			case keySoftLeft:
				changeState(stateGameplay);
				break;
			}
			break;
		case stateStoryDialog:
			switch (keyCode) {
			case keyFire:
			case keyDown:
			case key5:
			case key8:
				// A press while a scroll is in progress is ignored, so each press moves at most
				// one row.
				if (!dialogScrolling) {
					dialogScrolling = true;
					frameCounter = 0;
				}
				break;

			case key0:
				finishDialog();
				break;
			}
			break;
		case stateMinimap:
			switch (keyCode) {
			case keySoftRight:
			case key0:
				changeState(stateGameplay);
				break;
			case keyRight:
			case key6:
				GameScene.sceneView.minimapScroll = 4;
				break;
			case keyLeft:
			case key4:
				GameScene.sceneView.minimapScroll = 3;
				break;
			}
			break;
		case stateOpening:
			// Keys are ignored until the opening has run 50 frames.
			if (frameCounter >= 50) {
				GameRenderer.clearImageCache();
				shop.onShow();
				loadDialog();
				changeState(stateMainMenu);
			}
			break;
		case stateContinuePrompt:
			switch (keyCode) {
			case keySoftRight:
				changeState(stateMainMenu);
				GameScene.sceneView.areaIndex = 0;
				break;
			case keySoftLeft:
				// Continuing refills HP and energy and resets the player in the current stage.
				gameData.player.hitPoints = gameData.player.maxHitPoints;
				gameData.player.energy = gameData.player.maxEnergy;
				gameData.player.curAnim = 9;
				gameData.player.reset(gameData.stage);
				changeState(stateGameplay);
				break;
			}
			break;
		case stateReturnPrompt:
			switch (keyCode) {
			case keySoftRight:
				changeState(returnState);
				break;
			case keySoftLeft:
				GameRenderer.clearImageCache();
				changeState(stateMainMenu);
				break;
			}
			break;
		case stateStatus:
			shop.handleStatusKey(keyCode);
			break;
		case stateTutorialHint:
			handleHintKey(keyCode);
			break;
		case stateWorldMap:
			// While the locked-battle banner plays, all keys are ignored. A battle with level at
			// least 1 sets the stage from battleIds, resets the map cursor and kill count, and
			// opens the preparation menu; a locked one starts the banner.
			if (actionPressed)
				return;
			switch (keyCode) {
			case keySoftRight:
				changeState(stateMainMenu);
				break;
			case keySoftLeft:
			case keyFire:
			case key5:
				if (levels[selectedBattle] >= 1) {
					changeState(stateStartMenu);
					gameData.stage = battleIds[selectedBattle];
					selectedBattle = 0;
					killCount = 0;
					actionPressed = false;
					startMenuFromBattle = false;
				} else
					actionPressed = true;
				break;
			case keyRight:
			case keyDown:
			case key6:
			case key8:
				listTicks = 0;
				if (selectedBattle < battleIds.length - 1)
					selectedBattle++;
				else
					selectedBattle = 0;
				break;
			case keyLeft:
			case keyUp:
			case key2:
			case key4:
				listTicks = 0;
				if (selectedBattle > 0)
					selectedBattle--;
				else
					selectedBattle = battleIds.length - 1;
				break;
			}
			break;
		case stateDeathStagePrompt:
			switch (keyCode) {
			case keySoftRight:
				changeState(stateWorldMap);
				break;
			case keySoftLeft:
				// The death stage is stage 55, which the area loader treats specially.
				changeState(stateAreaLoading);
				gameData.stage = 55;
				break;
			}
			break;
		case stateStartMenu:
			switch (keyCode) {
			case keySoftRight:
				if (!startMenuFromBattle)
					changeState(stateWorldMap);
				break;
			case keySoftLeft:
			case keyFire:
			case key5:
				if (!actionPressed)
					actionPressed = true;
				break;
			case keyRight:
			case key6:
				if (menuIndex < startMenuItems.length - 1)
					menuIndex++;
				else
					menuIndex = 0;
				break;
			case keyLeft:
			case key4:
				if (menuIndex > 0)
					menuIndex--;
				else
					menuIndex = startMenuItems.length - 1;
				break;
			// Up and down jump between the two rows of the 2x2 grid: 0 with 2 and 1 with 3.
			case keyDown:
			case key8:
				if (menuIndex < 2)
					menuIndex += 2;
				else
					menuIndex -= 2;
				break;
			case keyUp:
			case key2:
				if (menuIndex > 1)
					menuIndex -= 2;
				else
					menuIndex += 2;
				break;
			}
			break;
		case stateRanking:
			switch (keyCode) {
			case keySoftRight:
				changeState(stateMainMenu);
				break;
			}
			break;
		case stateShop:
			shop.handleShopKey(keyCode);
			break;
		case stateSmithy:
			shop.handleSmithyKey(keyCode);
			break;
		case stateWeapon:
			shop.handleWeaponKey(keyCode);
			break;
		case stateArmor:
			shop.handleArmorKey(keyCode);
			break;
		case statePaused:
			onSoundChanged();
			// Resumes the remembered state directly, not through changeState, so its counters
			// carry on.
			currentState = pausedState;
			hidden = false;
			break;
		case stateJade:
			shop.handleJadeKey(keyCode);
			break;
		case stateBattleStats:
			switch (keyCode) {
			case keySoftRight:
				changeState(stateBattleEnd);
				break;
			}
			break;
		case stateDeathStageStats:
			switch (keyCode) {
			case keySoftRight:
				// HP is restored before the wipe, so paintBattleEnd does not treat this as a loss
				// and instead routes result 55 to the world map. Gold for the kills is credited
				// here.
				gameData.battleResult = 55;
				listTicks = 0;
				gameData.player.hitPoints = gameData.player.maxHitPoints;
				shop.gold += killCount * 100;
				changeState(stateBattleEnd);
				break;
			}
			break;
		case stateExitConfirm:
			switch (keyCode) {
			case keySoftRight:
				changeState(stateExitPrompt);
				break;
			case keySoftLeft:
			case keyFire:
			case key5:
				changeState(returnState);
				break;
			}
			break;
		case stateExitPrompt:
			switch (keyCode) {
			case keySoftRight:
				GameMIDlet.quit();
				break;
			case keySoftLeft:
			case keyFire:
			case key5:
				// Both exit paths quit; soft left first sets exit action 1.
				GameMIDlet.setExitAction(1);
				GameMIDlet.quit();
				break;
			}
			break;
		case stateBackToMenu:
			switch (keyCode) {
			case keySoftRight:
				changeState(statePauseMenu);
				break;
			case keySoftLeft:
				GameRenderer.clearImageCache();
				changeState(stateMainMenu);
				break;
			}
			break;
		case stateMoreGames:
			switch (keyCode) {
			case keySoftRight:
				changeState(stateMainMenu);
				break;
			case keySoftLeft:
				GameMIDlet.setExitAction(0);
				GameMIDlet.quit();
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Ignored while a scene script runs. Otherwise it stops minimap scrolling, releases the player
	 * key in either gameplay state and clears the key's held bit.
	 */
	public void keyReleased(int keyCode) {
		if (gameData.scriptRunning)
			return;
		lastKey = 0;
		if (currentState == stateGameplay || currentState == stateGameplayNoMenu) {
			gameData.player.onKeyReleased(keyCode);
		}
		GameScene.sceneView.minimapScroll = 0;
		releaseKey(keyCode);
	}

	private void flushDrawQueue(Graphics g) {
		// The count is zeroed after drawing, so entries never carry over into the next frame.
		sortDrawQueue();
		for (int i = 0; i < GameRenderer.queuedCount; i++) {
			GameRenderer.drawShape(g,
					GameRenderer.drawQueue[i]);
		}
		GameRenderer.queuedCount = 0;
	}

	// insertion sort of the queued draw entries by layer
	private void sortDrawQueue() {
		// A swap happens only on a strictly lower layer, so entries with equal layers keep their
		// queue order and later ones draw on top. For example, layers 5, 1, 5 become 1, 5, 5.
		for (int i = 1, j; i < GameRenderer.queuedCount; i++) {

			if (GameRenderer.spriteLayer[GameRenderer.drawQueue[i]] < GameRenderer.spriteLayer[GameRenderer.drawQueue[i - 1]]) {
				int temp = GameRenderer.drawQueue[i];
				for (j = i - 1; j >= 0
						&& GameRenderer.spriteLayer[temp] < GameRenderer.spriteLayer[GameRenderer.drawQueue[j]]; j--) {

					GameRenderer.drawQueue[j + 1] = GameRenderer.drawQueue[j];
				}
				GameRenderer.drawQueue[j + 1] = temp;
			}
		}
	}

	boolean hidden;

	public void showNotify() {

	}

	/**
	 * Pausing is skipped while hudVisible is true. The first hide stores the state to resume, and
	 * later hides do not overwrite it with statePaused.
	 */
	public void hideNotify() {
		if (gameData.hudVisible)
			return;
		if (!hidden)
			pausedState = currentState;
		hidden = true;
		currentState = statePaused;

	}

	/**
	 * Five filled rectangles, each inset one pixel more, with alternating colours; the innermost
	 * one is the panel body.
	 */
	public void drawFrame(int x, int y) {
		int width = 240;
		int height = 320;
		SpriteDraw.addShapeEntry((byte) 0, x, y, width, height, 2, 2, true,
				20, 0xDCFFFF, 1);


		SpriteDraw.addShapeEntry((byte) 0, x + 1, y + 1, width - 2,
				height - 2, 2, 2, true, 20, 0x17425B, 1);

		SpriteDraw.addShapeEntry((byte) 0, x + 2, y + 2, width - 4,
				height - 4, 4, 4, true, 20, 0xDCFFFF, 1);

		SpriteDraw.addShapeEntry((byte) 0, x + 3, y + 3, width - 6,
				height - 6, 6, 6, true, 20, 0, 1);

		SpriteDraw.addShapeEntry((byte) 0, x + 4, y + 4, width - 8,
				height - 8, 8, 8, true, 20, 0x10304F, 1);

	}

	/**
	 * drawNumberRightEdge queues every digit with anchor 20, so the anchor argument has no effect
	 * there. The spacing between digits is 2.
	 */
	public static void drawNumberRight(int imageId, int number, int x, int y,
			int digitWidth, int digitHeight, int layer, int anchor) {
		drawNumberRightEdge(imageId, number, x, y, digitWidth, 2, anchor,
				layer, digitHeight, 0);
	}

	// draws "first/second" right-aligned at x; the separator is the cell after the ten digits
	public static void drawNumberPair(int first, int second, int x, int y,
			int digitWidth, int digitHeight, int layer, int anchor) {
		// For example, second = 25 with 8-pixel digits at x = 100 puts 5 at 92 and 2 at 83. The
		// separator goes at 75 from source x 80, and first ends at 76.
		int digits = drawNumberRightEdge(ResourceNames.RES_STARTMENUNUMBER, second, x, y, digitWidth, 1,
				anchor, layer, digitHeight, 0);
		SpriteDraw.addRegionEntry(ResourceNames.RES_STARTMENUNUMBER, x - digitWidth * digits - digitWidth
				- 1, y, digitWidth * 10, 0, digitWidth, digitHeight, anchor,
				(byte) 0, layer);

		drawNumberRightEdge(ResourceNames.RES_STARTMENUNUMBER, first, x - digitWidth * (digits + 1), y,
				digitWidth, 1, anchor, layer, digitHeight, 0);
	}

	/**
	 * The separator cell sits at x. The left number is right-aligned to x - 1 and 10 pixels
	 * higher, and the right number starts just past the separator.
	 */
	public static void drawSpriteGroup(short imageId, int left, int right,
			int x, int y, int digitWidth, int digitHeight, int layer,
			int anchor, int srcY) {
		SpriteDraw.addRegionEntry(imageId, x, y, digitWidth * 10, srcY,
				digitWidth, digitHeight, anchor, (byte) 0, layer);
		drawNumberRight(imageId, left, x - 1, y - 10, digitWidth, digitHeight,
				layer, anchor);
		drawNumberLeft(imageId, right, x + digitWidth + 1, y, digitWidth, 1,
				anchor, layer, digitHeight, srcY);
	}

	public static void drawNumberCentered(int imageId, int first, int second,
			int x, int y, int digitWidth, int digitHeight, int layer,
			int anchor) {
		// Draws first left to right, then the separator two pixels after it, then second. All
		// cells come from source row 121.
		int digits = drawNumberLeft(imageId, first, x, y, digitWidth, 1,
				anchor, layer, digitHeight, 121);
		SpriteDraw.addRegionEntry(imageId, x + digitWidth * digits + 2, y,
				digitWidth * 10, 121, digitWidth, digitHeight, anchor,
				(byte) 0, layer);
		drawNumberLeft(imageId, second, x + digitWidth * (digits + 1) + 3, y,
				digitWidth, 1, anchor, layer, digitHeight, 121);
	}

	/**
	 * Splits the number into digits, least significant first, then queues them from most
	 * significant at x. Digit d comes from source x d * digitWidth + srcXOffset. The digit count
	 * is returned even when draw is false, so callers can measure first.
	 */
	public static int drawNumberSeq(int imageId, int number, int x, int y,
			int digitWidth, int spacing, int anchor, int layer,
			int digitHeight, int srcXOffset, int srcY, boolean draw) {

		int digitCount = 0;
		int[] result = new int[10];

		do {
			result[digitCount] = number % 10;
			number /= 10;
			digitCount++;
		} while (number > 0);
		if (draw) {
			for (int i = 0; i < digitCount; i++)
				SpriteDraw.addRegionEntry(imageId, x + i * (digitWidth + spacing),
						y, result[digitCount - 1 - i] * digitWidth + srcXOffset,
						srcY, digitWidth, digitHeight, anchor, (byte) 0, layer);
			return digitCount;
		}

		return digitCount;
	}

	/**
	 * Places digits right to left so the last digit's right edge is at x. It returns the count,
	 * which callers use to place what comes before.
	 */
	public static int drawNumberRightEdge(int imageId, int number, int x,
			int y, int digitWidth, int spacing, int anchor, int layer,
			int digitHeight, int srcY) {

		int digitCount = 0;
		int[] result = new int[10];

		do {
			result[digitCount] = number % 10;
			number /= 10;
			digitCount++;
		} while (number > 0);

		for (int i = digitCount - 1; i >= 0; i--)
			SpriteDraw.addRegionEntry(imageId, x - (digitCount - 1 - i)
					* (digitWidth + spacing) - digitWidth, y,
					result[digitCount - 1 - i] * digitWidth, srcY, digitWidth,
					digitHeight, 20, (byte) 0, layer);

		return digitCount;
	}

	/**
	 * Shows the lines until paintMessagePanel closes them, then switches to stateOnClose.
	 */
	public static void showMessagePanel(String[] lines, byte stateOnClose) {
		closeState = stateOnClose;
		messageLines = lines;
		changeState(stateMessage);
	}

	/**
	 * Stores the image region for paintResultPopup and the state to return to afterwards.
	 */
	public static void showResultPopup(int imageId, int srcX, int srcY, int width,
			int height, byte stateOnClose) {
		closeState = stateOnClose;
		resultImage = imageId;
		resultSrcX = srcX;
		resultSrcY = srcY;
		resultWidth = width;
		resultHeight = height;
		changeState(stateResultPopup);
	}

	public void paintMessagePanel(int x, int y) {
		drawListBox(x, y, 176, 25 * messageLines.length + 1,
				messageLines, 20);
		// The panel closes on the 11th frame, when the pre-incremented counter passes 10.
		if (++frameCounter > 10)
			changeState(closeState);
	}

	/**
	 * Shows an image region on a card. When a weapon or armour upgrade flag is set, it also
	 * flickers the equipment image every tick and cycles three spark cells on ticks 1 to 3 of each
	 * 4. On tick 0 of each 4 no spark is drawn.
	 */
	public void paintResultPopup(int x, int y) {
		SpriteDraw.addImageEntry(ResourceNames.RES_STARTMENUBG8, x, y, 36, (byte) 0, 10);
		drawRegionAt(resultImage, x + 18, y - 22, resultSrcX, resultSrcY, resultWidth, resultHeight,
				50);

		if (showWeaponEffect) {
			if (tickCounter % 2 == 0)
				SpriteDraw.addImageEntry(ResourceNames.RES_QIANGTOU, GameScene.sceneView.cameraX
						+ 120 - 75, GameScene.sceneView.cameraY + 160 - 120,
						20, (byte) 0, 1);
			else
				SpriteDraw.addImageEntry(ResourceNames.RES_QIANGTOU1, GameScene.sceneView.cameraX
						+ 120 - 75, GameScene.sceneView.cameraY + 160 - 120,
						20, (byte) 0, 1);

			if (tickCounter % 4 == 1)
				SpriteDraw.addRegionEntry(ResourceNames.RES_QIANGTOU2, GameScene.sceneView.cameraX
						+ 120 - 20, GameScene.sceneView.cameraY + 160 - 45, 0,
						0, 47, 46, 36, (byte) 0, 1);
			else if (tickCounter % 4 == 2)
				SpriteDraw.addRegionEntry(ResourceNames.RES_QIANGTOU2, GameScene.sceneView.cameraX
						+ 120 - 15, GameScene.sceneView.cameraY + 160 - 46, 48,
						0, 39, 46, 36, (byte) 0, 1);
			else if (tickCounter % 4 == 3)
				SpriteDraw.addRegionEntry(ResourceNames.RES_QIANGTOU2, GameScene.sceneView.cameraX
						+ 120 - 18, GameScene.sceneView.cameraY + 160 - 47, 87,
						0, 42, 45, 36, (byte) 0, 1);
		}
		if (showArmorEffect) {
			if (tickCounter % 2 == 0)
				SpriteDraw.addImageEntry(ResourceNames.RES_YIFU, GameScene.sceneView.cameraX
						+ 120 - 75, GameScene.sceneView.cameraY + 160 - 120,
						20, (byte) 0, 1);
			else
				SpriteDraw.addImageEntry(ResourceNames.RES_YIFU1, GameScene.sceneView.cameraX
						+ 120 - 75, GameScene.sceneView.cameraY + 160 - 120,
						20, (byte) 0, 1);

			if (tickCounter % 4 == 1)
				SpriteDraw.addRegionEntry(ResourceNames.RES_YIFU2, GameScene.sceneView.cameraX
						+ 120 - 23, GameScene.sceneView.cameraY + 160 - 45, 0,
						0, 47, 46, 36, (byte) 0, 1);
			else if (tickCounter % 4 == 2)
				SpriteDraw.addRegionEntry(ResourceNames.RES_YIFU2, GameScene.sceneView.cameraX
						+ 120 - 18, GameScene.sceneView.cameraY + 160 - 46, 48,
						0, 39, 46, 36, (byte) 0, 1);
			else if (tickCounter % 4 == 3)
				SpriteDraw.addRegionEntry(ResourceNames.RES_YIFU2, GameScene.sceneView.cameraX
						+ 120 - 21, GameScene.sceneView.cameraY + 160 - 47, 87,
						0, 42, 45, 36, (byte) 0, 1);
		}

		// On closing, stats are refreshed before leaving, and both effect flags are cleared so the
		// next popup starts plain.
		if (++frameCounter > 10) {
			shop.refreshStats();
			changeState(closeState);
			showWeaponEffect = false;
			showArmorEffect = false;
		}
	}

	public static void drawRegionAt(int imageId, int x, int y,
			int srcX, int srcY, int width, int height, int layer) {
		SpriteDraw.addRegionEntry(imageId, x, y, srcX, srcY, width, height,
				36, (byte) 0, layer);
	}

	/**
	 * Three stacked fills, each trimmed one pixel at top and bottom, make a two-tone border. Lines
	 * are centred at x + w / 2, 25 pixels apart.
	 */
	public static void drawListBox(int x, int y, int w, int itemW, 
			String[] lines, int layer) {
		int height = 25 * lines.length + 1;

		SpriteDraw.addVisibleFlaggedEntry((byte) 1, x, y, w, height, true, 20,
				0x690000, layer);

		SpriteDraw.addVisibleFlaggedEntry((byte) 1, x, y + 1, w, height - 2, true, 20,
				0xFF6C00, layer);

		SpriteDraw.addVisibleFlaggedEntry((byte) 1, x, y + 2, w, height - 4, true, 20,
				0xA51A24, layer);

		for (int i = 0; i < lines.length; i++) {
			SpriteDraw.addTextEntry((byte) 4,lines[i],
					x + w / 2, y + 3 + 25 * i, Graphics.TOP | Graphics.HCENTER, 0xFEFF00, layer);
		}
	}

	/**
	 * Same digit split as drawNumberSeq, with no source offset and always queued left to right
	 * from x.
	 */
	public static int drawNumberLeft(int imageId, int number, int x, int y,
			int digitWidth, int spacing, int anchor, int layer,
			int digitHeight, int srcY) {

		int digitCount = 0;
		int[] result = new int[10];

		do {
			result[digitCount] = number % 10;
			number /= 10;
			digitCount++;
		} while (number > 0);

		for (int i = 0; i < digitCount; i++)
			SpriteDraw.addRegionEntry(imageId, x + i * (digitWidth + spacing), y,
					result[digitCount - 1 - i] * digitWidth, srcY, digitWidth,
					digitHeight, anchor, (byte) 0, layer);

		return digitCount;
	}

	/**
	 * Shifts the digits left by half their total width. For example, three digits of width 8 with
	 * spacing 1 span 27 pixels and start 13 pixels left of x.
	 */
	public static int drawNumberMid(int imageId, int number, int x, int y,
			int digitWidth, int spacing, int anchor, int layer,
			int digitHeight, int srcY) {

		int digitCount = 0;
		int[] result = new int[10];

		do {
			result[digitCount] = number % 10;
			number /= 10;
			digitCount++;
		} while (number > 0);
		for (int i = 0; i < digitCount; i++)
			SpriteDraw.addRegionEntry(imageId, x + i * (digitWidth + spacing)
					- digitCount * (digitWidth + spacing) / 2, y,
					result[digitCount - 1 - i] * digitWidth, srcY, digitWidth,
					digitHeight, anchor, (byte) 0, layer);

		return digitCount;
	}

	/**
	 * Queues the description of the selected battle and the map. It then queues a marker per
	 * battle, unlocked or locked, and a bobbing pointer over the selected one. The selected marker
	 * cycles its three frames with tickCounter % 3, while the others stay on frame 0.
	 */
	public void paintWorldMap(Graphics g) {
		int[] arr = { 0, 1, 2, 3, 4, 5, 6, 7, 8 };

		int[][] rectB = { { 0, 0, 16, 19 }, { 16, 0, 16, 19 } };
		int[][] rectA = { { 0, 0, 14, 16 }, { 14, 0, 15, 16 },
				{ 29, 0, 15, 16 } };
		drawBattleInfo(50, 230, battleIds[selectedBattle], 50);
		SpriteDraw.addImageEntry(ResourceNames.RES_MENUBG, GameScene.sceneView.cameraX,
				GameScene.sceneView.cameraY, 20, (byte) 0, 0);
		SpriteDraw.addImageEntry(ResourceNames.RES_MAPCHOOSE1, GameScene.sceneView.cameraX + 10,
				GameScene.sceneView.cameraY + 53 - 10, 20, (byte) 0, 0);
		for (int i = 0; i < arr.length; i++) {
			SpriteDraw.addImageEntry(ResourceNames.RES_MAPCHOOSE, GameScene.sceneView.cameraX
					+ stagePositions[i][0], GameScene.sceneView.cameraY
					+ stagePositions[i][1], 3, (byte) 0, 10);
			if (levels[i] > 0)
				SpriteDraw.addEntryFromInts(
						ResourceNames.RES_MAPCHOOSE3,
						GameScene.sceneView.cameraX + stagePositions[i][0] + 6,
						GameScene.sceneView.cameraY + stagePositions[i][1] - 13,
						rectA[i == selectedBattle ? tickCounter % 3 : 0], 3,
						(byte) 0, 5);
			else
				SpriteDraw.addEntryFromInts(
						ResourceNames.RES_MAPCHOOSE3_1,
						GameScene.sceneView.cameraX + stagePositions[i][0] + 6,
						GameScene.sceneView.cameraY + stagePositions[i][1] - 13,
						rectA[i == selectedBattle ? tickCounter % 3 : 0], 3,
						(byte) 0, 5);
		}

		byte[] verticalOffsets = { 0, 3 };

		// Every two ticks the pointer switches cell and moves up 3 pixels, then back.
		SpriteDraw.addEntryFromInts(ResourceNames.RES_MAPCHOOSE2,
				GameScene.sceneView.cameraX + stagePositions[selectedBattle][0],
				GameScene.sceneView.cameraY + stagePositions[selectedBattle][1]
						- 25
						- verticalOffsets[tickCounter / 2 % 2],
				rectB[tickCounter / 2 % 2], 3, (byte) 0, 10);

		SpriteDraw.addImageEntry(ResourceNames.RES_STARTMENUBG3, GameScene.sceneView.cameraX + 120 - 105,
				GameScene.sceneView.cameraY + 160 + 50, 20, (byte) 0, 1);

		// The banner starts after frame 3, with heights 0 to 15 passed in. At frame 20 the lock
		// clears, so keys work again.
		if (actionPressed) {
			if (frameCounter > 3) {
				drawStatusBanner(0, -100,
						frameCounter - 4, "本地图未开通");
			}
			frameCounter++;
			if (frameCounter == 20) {
				actionPressed = false;
				frameCounter = 0;
			}
		}
	}

	/**
	 * The array maps battle number to a row of the title words. The text scrolls up 3 pixels per
	 * call from y 300 and restarts after it has risen its own height plus 50. For example, 4 rows
	 * restart at an offset below 150, which is at listTicks 51.
	 */
	public void drawBattleInfo(int x, int y, int battle, int layer) {
		byte[] arr = { 0, 4, 1, 5, 6, 2, 3, 7, 8 };
		listTop = 300;
		listOffset = listTop - listTicks * 3;
		SpriteDraw.addRegionEntry(ResourceNames.RES_STARTMENUWORD1, x + 38, y + 4, 0, arr[battle] * 16,
				57, 15, 36, (byte) 0, layer);
		Vector vector = wrapText(battleTexts[battle], 10);
		for (int i = 0; i < vector.size(); i++) {
			SpriteDraw.addClippedTextEntry((byte) 7, (String) vector.elementAt(i),
					120 + x - 150, listOffset + i * 25 + 10, 36, 0x9CCCE8,
					layer, 20, 240, 200, 50);
		}

		if (listOffset < listTop - (vector.size() * 25 + 50)) {
			listTicks = 0;
			listOffset = listTop;
		}
		listTicks++;

	}

	/**
	 * Heights 0 to 4 widen a 1-pixel line from the centre by 60 pixels per step until it spans
	 * 241. Heights 5 to 7 grow the bar to 7, 15 and 22 pixels around y + 160. From 8 on, the full
	 * 30-pixel bar carries the text.
	 */
	public void drawStatusBanner(int x, int y, int bannerHeight, String bannerText) {
		int bannerMaxHeight = 30;
		int bannerWidth = 120;
		if (bannerHeight <= 4) {
			SpriteDraw.addVisibleFlaggedEntry((byte) 1, x + bannerWidth - 240
					* bannerHeight / 8, y + 160, 1 + 240 * bannerHeight / 4, 1,
					true, 20, 0x467773, 100);
		} else if (bannerHeight < 8) {
			SpriteDraw.addVisibleFlaggedEntry((byte) 1, x, y + 160
					- (bannerHeight - 4) * bannerMaxHeight / 8, 240, (bannerHeight - 4)
					* bannerMaxHeight / 4, true, 20, 0x467773, 100);
		} else {
			SpriteDraw.addVisibleFlaggedEntry((byte) 1, x, y + 160 - bannerMaxHeight / 2, 240,
					bannerMaxHeight, true, 20, 0x467773, 100);
			SpriteDraw.addTextEntry((byte) 4,bannerText, x + bannerWidth, y + 160
					- bannerMaxHeight / 2 + 3, 0x11, 0x9CCCE8, 100);
		}
	}

	public void paintStartupLoading(Graphics g) {
		clearScreen(g, 0);
		SpriteDraw.addImageEntry(ResourceNames.RES_MENUBG, GameScene.sceneView.cameraX,
				GameScene.sceneView.cameraY, 20, (byte) 0, 20);
		SpriteDraw.addImageEntry(ResourceNames.RES_LOAD1, 20, 55, 20, (byte) 0, 30);
		SpriteDraw.addTextEntry((byte) 4, "" + frameCounter * 100 / 14 + "%",
				GameScene.sceneView.cameraX + 120,
				GameScene.sceneView.cameraY + 160 - 60, Graphics.HCENTER
						| Graphics.TOP, 0, 40);
		// Frame 5 preloads the opening images and initialises the data tables. Frame 15 starts the
		// opening and loads the dialogue file. The percentage reaches 100% at frame 14.
		frameCounter++;
		switch (frameCounter) {
		case 5:
			GameRenderer.getCachedImage(ResourceNames.RES_OPEN1);
			GameRenderer.getCachedImage(ResourceNames.RES_OPEN2);
			GameRenderer.getCachedImage(ResourceNames.RES_OPEN3);
			GameRenderer.getCachedImage(ResourceNames.RES_OPEN4);
			GameRenderer.getCachedImage(ResourceNames.RES_OPEN5);
			GameRenderer.getCachedImage(ResourceNames.RES_OPEN6);
			GameRenderer.getCachedImage(ResourceNames.RES_OPEN7);
			GameRenderer.getCachedImage(ResourceNames.RES_OPEN8);
			GameRenderer.getCachedImage(ResourceNames.RES_OPEN9);
			GameRenderer.getCachedImage(ResourceNames.RES_OPEN10);
			DataResourceLoader.initTables();
			break;
		case 15:
			GameRenderer.clearCachedImage(ResourceNames.RES_LOAD2);
			changeState(stateOpening);
			shop.onShow();
			loadDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Restores new-game values: only battle 0 unlocked, all script flags and hints cleared, gem
	 * slots set to -1, 10000 gold and level-1 equipment. hitPoints is copied from maxHitPoints as
	 * the last step, after refreshStats.
	 */
	public void resetGame() {
		gameData.initialized = false;
		levels = new byte[] { 2, 0, 0, 0, 0, 0, 0, 0, 0 };
		for (int i = 0; i < gameData.scriptDone.length; i++)
			gameData.scriptDone[i] = 0;
		for (int i = 0; i < hintShown.length; i++)
			hintShown[i] = 0;
		for (int i = 0; i < shop.gemSlots.length; i++)
			shop.gemSlots[i] = -1;
		gameData.comboCount = 0;
		gameData.comboTimer = 0;
		selectedBattle = 0;
		lastKey = 0;
		gameData.player.xp = 0;
		gameData.player.level = 1;
		gameData.maxCombo = 0;
		shop.gold = 10000;
		shop.weaponPower = 100;
		shop.armorPower = 50;
		shop.weaponLevel = 1;
		shop.armorLevel = 1;
		shop.gemAttackBonus = 0;
		shop.gemHealthBonus = 0;
		shop.refreshStats();
		gameData.player.hitPoints = gameData.player.maxHitPoints;
	}

	public void paintIntroAnim(Graphics graphics) {
		clearScreen(graphics, 0);
		// frame holds the count from before this call. Frames 1 to 14 play the opening composites,
		// 15 to 20 add overlays and 21 to 23 show full images. Frame 24 flashes red, 26 to 33
		// slide layers in and 34 to 79 loop the title strip. Frames 0 and 25 show only black.
		int frame = frameCounter++;

		int[][] rectA = { { 12, 0, 73, 120 }, { 85, 0, 71, 120 },
				{ 156, 0, 72, 119 }, { 0, 120, 46, 67 }, { 45, 119, 45, 69 },
				{ 89, 120, 49, 69 }, { 138, 120, 38, 50 },
				{ 176, 121, 40, 52 }, { 216, 119, 37, 55 },
				{ 0, 188, 62, 86 }, { 64, 189, 63, 88 }, { 127, 172, 63, 95 },
				{ 190, 173, 34, 31 }, { 191, 204, 35, 31 },
				{ 190, 235, 39, 33 } };

		int[][] rectB = { { 0, 0, 13, 10 }, { 13, 8, 15, 11 },
				{ 27, 0, 70, 39 }, { 178, 85, 57, 12 }, { 94, 83, 84, 14 },
				{ 0, 39, 83, 58 } };
		int[][] rectC = { { 0, 0, 240, 320 }, { 240, 0, 240, 320 },
				{ 0, 320, 239, 320 }, { 240, 320, 240, 320 } };

		int[][] rectD = { { 0, 0, 73, 78 }, { 73, 0, 145, 127 },
				{ 0, 128, 127, 186 } };
		if (frame > 0 && frame < 14) {
			SpriteDraw.addImageEntry(ResourceNames.RES_OPEN6, 120, 160, 3, (byte) 0, 0);
			for (int i = 0; i < stripOrder.length; i++) {
				SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN3, 80 * i, 264,
						stripRects[stripOrder[frame % 3][i]], 36, (byte) 0, 2);
			}
			if (frame >= 1 && frame <= 12) {
				SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN1, 120, 110, rectA[0], 3, (byte) 0, 1);
				if (frame >= 1 && frame <= 2) {
					SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN1, 235, 140, rectA[3], 3, (byte) 0, 1);
					SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN1, 0, 130, rectA[9], 3, (byte) 0, 1);
					SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN1, 8, 255, rectA[6], 3, (byte) 0, 1);
					SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN1, 106, 255, rectA[12], 3, (byte) 0, 1);
				} else if (frame >= 3 && frame <= 4) {
					SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN1, 230, 130, rectA[3], 3, (byte) 0, 1);
					SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN1, 10, 120, rectA[9], 3, (byte) 0, 1);
					SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN1, 12, 252, rectA[6], 3, (byte) 0, 1);
					SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN1, 105, 252, rectA[12], 3, (byte) 0, 1);
				} else if (frame >= 5 && frame <= 6) {
					SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN1, 220, 120, rectA[3], 3, (byte) 0, 1);
					SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN1, 20, 110, rectA[9], 3, (byte) 0, 1);
					SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN1, 12, 245, rectA[6], 3, (byte) 0, 1);
					SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN1, 105, 250, rectA[12], 3, (byte) 0, 1);
				} else if (frame >= 7 && frame <= 8) {
					SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN1, 215, 110, rectA[3], 3, (byte) 0, 1);
					SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN1, 30, 100, rectA[9], 3, (byte) 0, 1);
					SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN1, 10, 240, rectA[6], 3, (byte) 0, 1);
					SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN1, 105, 245, rectA[12], 3, (byte) 0, 1);
				} else if (frame >= 9 && frame <= 10) {
					SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN1, 215, 110, rectA[3], 3, (byte) 0, 1);
					SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN1, 33, 100, rectA[9], 3, (byte) 0, 1);
					SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN1, 10, 235, rectA[6], 3, (byte) 0, 1);
					SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN1, 105, 240, rectA[12], 3, (byte) 0, 1);
				} else if (frame >= 11 && frame <= 12) {
					SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN1, 215, 110, rectA[3], 3, (byte) 0, 1);
					SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN1, 35, 100, rectA[9], 3, (byte) 0, 1);
					SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN1, 10, 235, rectA[6], 3, (byte) 0, 1);
					SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN1, 105, 240, rectA[12], 3, (byte) 0, 1);
					SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN2, 35, 100, rectB[0], 3, (byte) 0, 3);
				}
			} else if (frame == 13) {
				SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN1, 120, 110, rectA[2], 3, (byte) 0, 1);
				SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN1, 120, 130, rectA[0], 3, (byte) 0, 3);
				SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN1, 210, 110, rectA[3], 3, (byte) 0, 1);
				SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN1, 40, 100, rectA[9], 3, (byte) 0, 1);
				SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN1, 10, 235, rectA[6], 3, (byte) 0, 1);
				SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN1, 105, 240, rectA[12], 3, (byte) 0, 1);
				SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN2, 35, 100, rectB[2], 3, (byte) 0, 3);
			} else if (frame == 14) {
				SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN1, 120, 130, rectA[2], 3, (byte) 0, 1);
				SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN1, 120, 160, rectA[2], 3, (byte) 0, 2);
				SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN1, 120, 180, rectA[0], 3, (byte) 0, 3);
				SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN1, 200, 110, rectA[3], 3, (byte) 0, 1);
				SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN1, 45, 100, rectA[9], 3, (byte) 0, 1);
				SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN1, 10, 235, rectA[6], 3, (byte) 0, 1);
				SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN1, 105, 240, rectA[12], 3, (byte) 0, 1);
			}
		} else if (frame == 15)
			SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN2, 200, 110, rectB[0], 3, (byte) 1, 1);
		else if (frame == 16)
			SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN2, 170, 130, rectB[2], 3, (byte) 1, 1);
		else if (frame == 17)
			SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN2, 130, 147, rectB[1], 3, (byte) 1, 1);
		else if (frame == 18)
			SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN2, 213, 190, rectB[3], 3, (byte) 0, 1);
		else if (frame == 19) {
			SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN2, 213, 190, rectB[3], 3, (byte) 0, 1);
			SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN2, 144, 188, rectB[4], 3, (byte) 0, 1);
		} else if (frame == 20) {
			SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN2, 213, 190, rectB[3], 3, (byte) 0, 1);
			SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN2, 144, 188, rectB[4], 3, (byte) 0, 1);
			SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN2, 60, 168, rectB[5], 3, (byte) 0, 1);
		} else if (frame == 21)
			SpriteDraw.addImageEntry(ResourceNames.RES_OPEN7, 120, 160, 3, (byte) 0, 0);
		else if (frame == 22)
			SpriteDraw.addImageEntry(ResourceNames.RES_OPEN8, 120, 160, 3, (byte) 0, 0);
		else if (frame == 23)
			SpriteDraw.addImageEntry(ResourceNames.RES_OPEN9, 120, 160, 3, (byte) 0, 0);
		else if (frame >= 24 && frame < 25) {
			SpriteDraw.addVisibleFlaggedEntry((byte) 1, 0, 55, 240, 210, true,
					20, 0xFF0000, 10);
		} else if (frame >= 26 && frame <= 33) {
			SpriteDraw.addImageEntry(ResourceNames.RES_MENUBG1, 120, 160, 3, (byte) 0, 0);
			SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN4, 120, 160, rectC[3], 3, (byte) 0, 5);

			if (frame >= 26 && frame < 28) {
				SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN4, -10, 160, rectC[0], 3, (byte) 0, 2);
				SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN4, 30, 160, rectC[1], 3, (byte) 0, 3);
				SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN4, 80, 160, rectC[2], 3, (byte) 0, 4);
			} else if (frame >= 28 && frame < 30) {
				SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN4, 60, 160, rectC[0], 3, (byte) 0, 2);
				SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN4, 80, 160, rectC[1], 3, (byte) 0, 3);
				SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN4, 110, 160, rectC[2], 3, (byte) 0, 4);
			} else if (frame >= 30 && frame < 32) {
				SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN4, 100, 160, rectC[0], 3, (byte) 0, 2);
				SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN4, 110, 160, rectC[1], 3, (byte) 0, 3);
				SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN4, 115, 160, rectC[2], 3, (byte) 0, 4);
			}
		} else if (frame >= 34 && frame < 80) {
			SpriteDraw.addImageEntry(ResourceNames.RES_MENUBG1, 120, 160, 3, (byte) 0, 0);
			for (int i = 0; i < stripOrder.length; i++) {
				SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN3, 80 * i, 320,
						stripRects[stripOrder[frame % 3][i]], 36, (byte) 0, 2);
			}
			SpriteDraw.addEntryFromInts(ResourceNames.RES_OPEN4, 120, 160, rectC[3], 3, (byte) 0, 4);
		}
		// Each comparison pre-increments frame. The prompt appears once the stored count reaches
		// 49, and the state changes on its own at 68.
		if (++frame >= 50)
			SpriteDraw.addTextEntry((byte) 4, "按任意键继续", 120, 315,
				Graphics.HCENTER | Graphics.BOTTOM, 0x33FF, 50);
		if (++frame >= 70)
			changeState(stateMainMenu);
	}

	/**
	 * Maps a score to an index into rankNames: 100 and up gives 0, then 95, 80, 70 and 60 are the
	 * lower bounds of 1 to 4, and anything lower gives 5. For example, 96 gives 1.
	 */
	byte rankFromScore(byte score) {
		if (score >= 100)
			return 0;
		else if (score >= 95)
			return 1;
		else if (score >= 80)
			return 2;
		else if (score >= 70)
			return 3;
		else if (score >= 60)
			return 4;
		return 5;
	}

	/**
	 * Uses the same score bands as rankFromScore and returns the rankNames entry at the matching
	 * index.
	 */
	public String rankName(int score) {
		String rank = "";
		if (score <= 59) {
			rank = "春春";
		} else if (score <= 69) {
			rank = "兽兽姐";
		} else if (score <= 79) {
			rank = "曾哥哥";
		} else if (score <= 94) {
			rank = "浮容大妈";
		} else if (score <= 99) {
			rank = "阿风他爹";
		} else {
			rank = "犀利爷";
		}
		return rank;
	}

	void paintBattleStats(int x, int y) {
		SpriteDraw.addImageEntry(ResourceNames.RES_MENUBG, x, y, 20, (byte) 0, 0);
		SpriteDraw.addTextEntry((byte) 4, "关卡统计", x + 120, y + 25,
				Graphics.HCENTER | Graphics.BOTTOM, 0xFFFFFF, 1);
		SpriteDraw.addVisibleFlaggedEntry((byte) 1, GameScene.sceneView.cameraX,
				GameScene.sceneView.cameraY + 30, 240, 1, true, 20,
				0xFF0000, 1);
		int count = 0;
		for (int i = 0; i < GameScene.sceneView.areaCleared.length; i++) {
			if (GameScene.sceneView.areaCleared[i] == 1)
				count++;
		}
		String[] arr = null;
		// score averages remaining health, stage completion and combo (capped at 100)
		if (gameData.maxCombo > 100) { 
			// For example, 50 of 100 HP gives 50, three of four areas cleared gives 75, and a best
			// combo of 30 gives 30. That makes (50 + 75 + 30) / 3 = 51, which is rank 5. A combo
			// above 100 counts as 100.
			rankScore = (gameData.player.hitPoints * 100 / gameData.player.maxHitPoints
					+ count * 100 / GameScene.sceneView.areaCleared.length + 100) / 3;
		} else {
			rankScore = (gameData.player.hitPoints * 100 / gameData.player.maxHitPoints
					+ count * 100 / GameScene.sceneView.areaCleared.length + gameData.maxCombo * 100 / 100) / 3;
		}
		rank = rankFromScore((byte) rankScore);

		// Recomputed and stored on every frame of this screen, indexed by stage, so stage must be
		// within the nine records.
		rankRecords[gameData.stage] = rank;
		arr = new String[] {
				"剩余血量   " + gameData.player.hitPoints * 100 / gameData.player.maxHitPoints + "%",
				"关卡完成   " + count * 100 / GameScene.sceneView.areaCleared.length + "%", "最高连击   " + gameData.maxCombo,
				"评    价    " + rankName(rankScore) };
		for (int i = 0; i < arr.length; i++) {
			SpriteDraw
					.addTextEntry((byte) 4, arr[i], x + 40, y + 100 + i
							* 50, 36, 0xFFFFFF, 1);

		}

		drawSoftKeyLabels("", "继续");

	}

	/**
	 * One row per battle, 30 pixels apart. A record of -1 shows the not-finished label instead of
	 * a rank name.
	 */
	void paintRanking(int x, int y) {
		SpriteDraw.addImageEntry(ResourceNames.RES_MENUBG, x, y, 20, (byte) 0, 0);
		SpriteDraw.addTextEntry((byte) 4, "龙虎排行", x + 120, y + 25,
				Graphics.HCENTER | Graphics.BOTTOM, 0xFFFFFF, 1);
		for (int i = 0; i < battleNames.length; i++) {
			SpriteDraw.addTextEntry((byte) 4, battleNames[i], x + 20,
					y + 60 + i * 30, 0x24, 0xFFFFFF, 1);
			if (rankRecords[i] == -1)
				SpriteDraw.addTextEntry((byte) 4, "未完成", x + 150,
						y + 60 + i * 30, 0x24, 0xFFFFFF, 1);
			else
				SpriteDraw.addTextEntry((byte) 4,
						rankNames[rankRecords[i]], x + 150, y + 60 + i * 30,
						0x24, 0xFFFFFF, 1);
		}
		drawSoftKeyLabels("", "返回");
	}

	/**
	 * Gives each of the 17 handled keys its own bit, from up at bit 0 to key 9 at bit 16. Any
	 * other code gives 0, so holding or releasing it changes nothing and isKeyHeld reports false.
	 */
	public static int keyToBit(int keyCode) {
		switch (keyCode) {
		case keyUp:
			return 1;
		case keyDown:
			return 1 << 1;
		case keyLeft:
			return 1 << 2;
		case keyRight:
			return 1 << 3;
		case keySoftLeft:
			return 1 << 4;
		case keySoftRight:
			return 1 << 5;
		case keyFire:
			return 1 << 6;
		case key0:
			return 1 << 7;
		case key1:
			return 1 << 8;
		case key2:
			return 1 << 9;
		case key3:
			return 1 << 10;
		case key4:
			return 1 << 11;
		case key5:
			return 1 << 12;
		case key6:
			return 1 << 13;
		case key7:
			return 1 << 14;
		case key8:
			return 1 << 15;
		case key9:
			return 1 << 16;
		}
		return 0;
	}

	public static boolean isKeyHeld(int bit) {
		return (heldKeys & keyToBit(bit)) != 0;
	}

	public static void holdKey(int bit) {
		heldKeys |= keyToBit(bit);
	}

	public static void releaseKey(int bit) {
		heldKeys &= ~keyToBit(bit);
	}

	/**
	 * Each frame row holds groups of four shorts: rect index, transform, x offset and y offset.
	 * rectTable holds four shorts per rect. Parts are queued at anchor 20 after converting the
	 * transform and moving the anchor. Any exception is caught and printed with the frame and
	 * image ids.
	 */
	public static final void drawSpriteFrames(int imageId, 
			int animIndex, int x, int y, short[][] animTable,
			short[] rectTable, boolean reverse, boolean alpha,
			int layer) {
		try {

			short[] frame = animTable[animIndex];
			for (int i = 0; i < frame.length; i += 4) {
				// Shifting left by 2 turns the rect index into an offset into rectTable.
				int rectIndex = frame[i] << 2;
				int transform = frame[i + 1];
				short x1 = rectTable[rectIndex];
				short y1 = rectTable[rectIndex + 1];
				short width = rectTable[rectIndex + 2];
				short height = rectTable[rectIndex + 3];

				int modifiedX = x;
				int modifiedY = y;

				// map the stored transform code to the renderer's code
				switch (transform) {
				case 1:
					transform = 2;
					break;
				case 2:
					transform = 1;
					break;
				case 3:
					transform = 3;
					break;
				case 4:
					transform = 6;
					break;
				case 5:
					transform = 4;
					break;
				case 6:
					transform = 7;
					break;
				case 7:
					transform = 5;
					break;
				}

				// Mirroring negates the x offset and XORs the transform with 2. For example,
				// stored 0 becomes 2 and then, in the next switch, x moves left by the width and
				// the queued code is 1.
				if (reverse) {
					modifiedX -= frame[i + 2];
					modifiedY += frame[i + 3];
					transform = transform ^ 2;
				} else {
					modifiedX += frame[i + 2];
					modifiedY += frame[i + 3];
				}

				// shift the anchor for flipped or rotated parts and map back
				switch (transform) {
				case 1:
					modifiedY -= height;
					transform = 2;
					break;
				case 2:
					modifiedX -= width;
					transform = 1;
					break;
				case 4:
					transform = 6;
					break;
				case 6:
					modifiedX -= height;
					transform = 4;
					break;
				case 3:
					modifiedX -= width;
					modifiedY -= height;
					transform = 3;
					break;
				case 7:
					modifiedX -= height;
					modifiedY -= width;
					transform = 5;
					break;
				case 5:
					modifiedY -= width;
					transform = 7;
					break;
				}

				SpriteDraw.addRegionEntry(imageId, modifiedX, modifiedY, x1,
						y1, width, height, 20, (byte) transform, layer);
			}
		} catch (Exception ex) {
			System.out.println("" + animIndex + "   " + imageId);
			ex.printStackTrace();
		}

	}

}
