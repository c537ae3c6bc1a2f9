import javax.microedition.lcdui.Graphics;

/** The first logo and the exit screens (更多游戏, 退出游戏); their keys are handled in MainCanvas.keyPressed. */
public final class Intro {

	static void init() {
		// Loads the image into the renderer's cache ahead of its first use, so painting does not
		// wait on loading it.
		GameRenderer.getCachedImage(ResourceNames.RES_MONTERNET);
	}

	// state -3: the first logo, moving on by itself as MainCanvas.paintSplash does for it
	static void paintLogo(Graphics g) {
		MainCanvas.instance.paintSplash(g, MainCanvas.stateFirstLogo);
	}

	/**
	 * Any key skips the first logo: the key code is ignored.
	 */
	static void handleKey(int keyCode) {
		MainCanvas.changeState(MainCanvas.stateSpLogo);
	}

	// state 70: L-soft goes back, R-soft goes on to the exit prompt
	static void paintExitConfirm(Graphics g) {
		paintQuestion(g, "确定退出游戏?", "返回", "退出");
	}

	// state 71: L-soft visits more games and quits, R-soft only quits
	static void paintExitPrompt(Graphics g) {
		paintQuestion(g, "退出前访问更多游戏?", "是", "否");
	}

	// state 73: L-soft leaves the game for more games, R-soft back to the main menu
	static void paintMoreGames(Graphics g) {
		paintQuestion(g, "访问更多游戏将退出本游戏", "确定", "返回");
	}

	private static void paintQuestion(Graphics g, String text, String left, String right) {
		// Clears to colour 0 first, because the queued text below does not cover what the previous
		// screen left.
		MainCanvas.clearScreen(g, 0);
		// Offset from the camera origin, so the text lands at 120, 150 on screen wherever the
		// stage camera stands.
		SpriteDraw.addTextEntry((byte) 4, text, StageScene.cameraX + 120, StageScene.cameraY + 150,
				Graphics.HCENTER | Graphics.TOP, 0xFFEA5F, 50);
		MainCanvas.instance.drawSoftKeyLabels(left, right);
	}
}
