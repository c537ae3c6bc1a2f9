/** One scrolling background row of a stage: {imageId, y, factor, layer}. */
public final class BackgroundLayer {
	short[] row;

	public BackgroundLayer(GameScene game, short[] row) {
		this.row = row;
	}

	public void scroll() {
		StageScene.drawScrollingRow((byte) row[0], row[1], row[2], row[3]);
	}
}
