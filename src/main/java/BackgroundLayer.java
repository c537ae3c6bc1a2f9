/** One scrolling background row of a stage: {imageId, y, factor, layer}. */
public final class BackgroundLayer {
	GameScene game;
	short[] row;

	public BackgroundLayer(GameScene game, short[] row) {
		this.game = game;
		this.row = row;
	}

	public void scroll() {
		StageScene.drawScrollingRow((byte) row[0], row[1], row[2], row[3]);
	}
}
