/*
 * Loads images and packed binary resources, and draws queued sprite entries relative to the
 * camera. Resource images are cached by index on first use. Map images come from a pack and are
 * kept in two sets that getMapImage addresses as one flat index. Frame tables are turned into
 * region entries that SpriteDraw queues, and drawShape later renders one slot of the parallel
 * per-slot arrays against StageScene's camera on a 240x320 view. Rectangle tests here take y as
 * the bottom edge and subtract the height to find the top.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameRenderer {

	// 引用描点
	public static final int ANCHOR_TOP = 20;
	public static final int ANCHOR_LEFT = 10;
	/**
	 * Divisor that getMapImage uses to split a flat map-image index into a set and an entry, so
	 * each set can address at most 250 images.
	 */
	public static final int MAP_STRIDE = 250;
	public static final int ANCHOR_TOP_LEFT = 20;
	public static final int ANCHOR_BOTTOM = 36;
	/**
	 * One lazily filled slot per entry in ResourceNames.resourceNames, indexed the same way.
	 */
	private static Image[] imageCache = new Image[ResourceNames.resourceNames.length];
	/**
	 * Two independent map-image sets, each replaced as a whole by loadMapImages.
	 */
	private static Image[][] mapImages = new Image[2][];

	// 图片变换
	public static final byte TRANS_NONE = 0;
	public static final byte TRANS_MIRROR = 1;
	public static final byte TRANS_FLIP_V = 2;
	public static final byte TRANS_MIRROR_FLIP = 3;
	public static final byte TRANS_ROT90 = 4;
	public static final byte TRANS_ROT270 = 5;
	public static final byte TRANS_ROT180 = 6;
	public static final byte TRANS_MIRROR_ROT90 = 7;
	public static final byte ORIENT_NONE = 0;
	public static final byte ORIENT_UP = 1;
	public static final byte ORIENT_DOWN = 2;
	public static final byte ORIENT_LEFT = 3;
	public static final byte ORIENT_RIGHT = 4;
	public static final byte ORIENT_FRONT = 5;
	public static final byte ORIENT_BACK = 6;
	public static final byte ORIENT_ALL = 7;

	static int[] cachedIndices = null;
	static int[][] spanTables = new int[10][];
	static int[] emptySlots = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };

	/**
	 * Capacity shared by the draw queue and every per-slot array below; queueSlot wraps its slot
	 * counter at this value.
	 */
	public static final int MAX_SPRITES = 600;
	static int nextSlot = 0;
	public static int[] drawQueue = new int[MAX_SPRITES];
	public static short queuedCount = 0;

	/**
	 * The arrays from here on are parallel: index i of each holds one field of the entry in slot
	 * i, and drawShape reads them by that index.
	 */
	static short[] clipX = new short[MAX_SPRITES];
	static short[] clipY = new short[MAX_SPRITES];
	static short[] clipWidth = new short[MAX_SPRITES];
	static short[] clipHeight = new short[MAX_SPRITES];

	static short[] spriteX = new short[MAX_SPRITES];
	static short[] spriteY = new short[MAX_SPRITES];

	static short[] spriteWidth = new short[MAX_SPRITES];
	static short[] spriteHeight = new short[MAX_SPRITES];
	static short[] arcWidth = new short[MAX_SPRITES];
	static short[] arcHeight = new short[MAX_SPRITES];

	static short[] spriteLayer = new short[MAX_SPRITES];
	static short[] spriteImage = new short[MAX_SPRITES];

	static int[] spriteAnchor = new int[MAX_SPRITES];
	static byte[] spriteTrans = new byte[MAX_SPRITES];

	static boolean[] spriteFilled = new boolean[MAX_SPRITES];

	static int[] spriteColor = new int[MAX_SPRITES];

	static String[] spriteText = new String[MAX_SPRITES];
	/**
	 * Selects the branch in drawShape: 0 rounded rect, 1 rect, 2 arc, 4 text, 5 image region, 7
	 * clipped text.
	 */
	static short[] spriteKind = new short[MAX_SPRITES];

	public static final byte LAYER_15 = 15;
	public static final byte LAYER_14 = 14;
	public static final byte LAYER_13 = 13;
	public static final byte LAYER_12 = 12;
	public static final byte LAYER_11 = 11;
	public static final byte LAYER_10 = 10;
	public static final byte LAYER_9 = 9;
	public static final byte LAYER_8 = 8;
	public static final byte LAYER_7 = 7;
	public static final byte LAYER_6 = 6;
	public static final byte LAYER_5 = 5;
	public static final byte LAYER_4 = 4;
	public static final byte LAYER_3 = 3;
	public static final byte LAYER_2 = 2;
	public static final byte LAYER_1 = 1;
	public static final byte LAYER_0 = 0;

	// 将有符号字节转为无符号整数
	public static int toUnsignedByte(byte b1) {
		// Adds 256 to negative bytes, so -1 becomes 255 and the result is always in 0..255.
		int value = b1;
		if (b1 < 0) {
			value = b1 + 256;
		}
		return value;
	}

    public static void drawByteFrames(int imageIndex, int x, int y, boolean mirror, byte[][] rects,
			byte[] parts, int layer) {
		// Parts come in groups of five: rect index, x offset, y offset, x offset used when
		// mirrored, transform. For a mirrored frame the group's fourth value replaces its second,
		// and the low bit of the transform is flipped, so with this class's constants 0 and 1
		// swap, as do 2 and 3. Each rect row supplies four bytes that are read as unsigned.
		for (int i = 0; i < parts.length; i += 5) {
			SpriteDraw.addRegionEntry(imageIndex, x
					+ parts[(i + (mirror ? 3 : 1))], y
					+ parts[(i + 2)],
					toUnsignedByte(rects[toUnsignedByte(parts[i])][0]),
					toUnsignedByte(rects[toUnsignedByte(parts[i])][1]),
					toUnsignedByte(rects[toUnsignedByte(parts[i])][2]),
					toUnsignedByte(rects[toUnsignedByte(parts[i])][3]),
					ANCHOR_BOTTOM, mirror ? (byte) (parts[(i + 4)] ^ 0x1)
							: parts[(i + 4)], layer);
		}
	}

	public static void drawShortFrames(int imageIndex, int x, int y,
			boolean mirror, byte[][] rects, short[] parts,
			int layer) {
		// Same layout as drawByteFrames, but the rect index is used as a signed short, with no
		// unsigned conversion.
		for (int i = 0; i < parts.length; i += 5) {
			SpriteDraw.addRegionEntry(imageIndex, x + parts[(i + (mirror ? 3 : 1))],
					y + parts[(i + 2)],
					toUnsignedByte(rects[parts[i]][0]),
					toUnsignedByte(rects[parts[i]][1]),
					toUnsignedByte(rects[parts[i]][2]),
					toUnsignedByte(rects[parts[i]][3]),
					ANCHOR_BOTTOM, mirror ? (byte) (parts[(i + 4)] ^ 0x1)
							: (byte) parts[(i + 4)], layer);
		}
	}

	public static Image loadImage(String img) {
		// Returns null on any load failure, so callers must check for it.
		try {
			return Image.createImage("/images/" + img + ".png");
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("imgName:" + img);
		}
		return null;
	}

	public static Image getCachedImage(int idx) {
		Image temp = imageCache[idx];
		// A failed load leaves the slot null, so the next call for this index tries to load the
		// image again.
		if (temp == null) {
			imageCache[idx] = loadImage(ResourceNames.resourceNames[idx]);
			temp = imageCache[idx];
		}
		return temp;
	}

	// 每个字节减去由条目数推出的密钥来解码
	public static final byte[][] loadEncryptedPack(String filename) {
		byte[][] frames = null;
		try {
			DataInputStream is = new DataInputStream("".getClass()
					.getResourceAsStream(new StringBuffer().append("/")
							.append(filename).toString()));
			// Pack layout is a count, then for each entry an unsigned 16-bit length followed by
			// that many bytes.
			short imgNum = is.readShort();
			frames = new byte[imgNum][];
			// The key comes from the entry count. For example, 3 entries give key 7, and each
			// stored byte has 7 subtracted from it, with the result wrapping within the byte.
			int key = (imgNum << 1) + 1;
			for (int i = 0; i < imgNum; ++i) {
				int stringLen = toUnsignedShort(is.readShort());
				frames[i] = new byte[stringLen];
				is.readFully(frames[i]);
				for (int j = stringLen - 1; j >= 0; --j) {
					frames[i][j] -= key;
				}

			}

			is.close();
			return frames;
		} catch (IOException localIOException) {
		}
		// If an IOException occurs, this returns null, or a partly filled array when the failure
		// comes after the count was read.
		return frames;
	}

	public static int toUnsignedShort(short s1) {
		int value = s1;
		if (s1 < 0) {
			// Adds 65536 to negative shorts, so -1 becomes 65535.
			value = s1 + 65536;
		}
		return value;
	}

	public static Image mirrorImage(Image image) {
		// Passes transform 2 to Image.createImage. In MIDP's Sprite constants this is a horizontal
		// mirror.
		return Image.createImage(image, 0, 0, image.getWidth(),
				image.getHeight(), 2);
	}

	public static Image flipImage(Image image) {
		// Transform 1 is MIDP's mirror combined with a 180-degree rotation, which has the effect
		// of a vertical flip.
		return Image.createImage(image, 0, 0, image.getWidth(),
				image.getHeight(), 1);
	}

	public static Image rotateImage180(Image image) {
		// Transform 3 is MIDP's 180-degree rotation.
		return Image.createImage(image, 0, 0, image.getWidth(),
				image.getHeight(), 3);
	}

	public static Image getMapImage(int idx) {
		// For example, index 253 selects set 1, entry 3.
		int div = idx / MAP_STRIDE;
		int mod = idx % MAP_STRIDE;
		return mapImages[div][mod];
	}

	/**
	 * Loads the images listed in names from /m.pak into set mapIndex, keeping the order of names.
	 * The pack starts with a short tag 'A' and a count. After that come length-prefixed UTF-8
	 * names, then pairs of unsigned shorts giving each entry's start and end, then the image data.
	 */
	public static void loadMapImages(String[] names, int mapIndex) {
		DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream("/m.pak"));
		String[] mapNames = null;
		short mapNumber = 0;
		try {
			char c = (char) readPakShort(dis);
			if (c != 'A') {
				System.out.println("map file format error");
				dis.close();
				return;
			}
			mapNumber = readPakShort(dis);

			mapNames = new String[mapNumber];
			for (int i = 0; i < mapNames.length; i++) {
				int strLen = dis.read();
				byte[] b = new byte[strLen];
				dis.readFully(b);
				mapNames[i] = new String(b, "UTF-8");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		mapImages[mapIndex] = null;
		mapImages[mapIndex] = new Image[names.length];
		int[] order = new int[names.length];
		int[] index = new int[names.length];
		for (int i = 0; i < names.length; i++) {
			// Matches requested names against the pack's names to find each one's entry number.
			// index keeps that number at the request position, while order is sorted below.
			for (int j = 0; j < mapNames.length; j++) {
				if (names[i].equals(mapNames[j])) {
					index[i] = j;
					order[i] = j;
				}
			}
		}
		// 按在包中的位置排序，以便顺序读取
		for (int i = 0; i < order.length; i++) {
			for (int j = i + 1; j < order.length; j++) {
				if (order[i] > order[j]) {
					order[i] ^= order[j];
					order[j] ^= order[i];
					order[i] ^= order[j];
				}
			}
		}
		// The pairs are read after the name list, so this block depends on the stream position the
		// first try block left behind.
		try {
			int[] offsets = new int[mapNumber << 1];
			for (int i = 0; i < offsets.length; i++) {
				offsets[i] = toUnsignedShort(readPakShort(dis));
			}
			int pre = 0;
			for (int i = 0; i < order.length; i++) {
				// Offsets count from the end of the offset table. Skipping offset minus pre moves
				// forward from where the previous read stopped, which only works because order is
				// ascending; the stream cannot rewind.
				int offset = offsets[(order[i] * 2)];
				int len = offsets[(order[i] * 2 + 1)] - offset;
				int skip = offset - pre;
				byte[] images = new byte[len];
				dis.skipBytes(skip);
				dis.readFully(images, 0, len);
				// Stores the decoded image at the first request position whose entry matches, then
				// stops.
				for (int j = 0; j < index.length; j++) {
					if (index[j] == order[i]) {
						mapImages[mapIndex][j] = Image.createImage(images, 0,
								images.length);
						break;
					}
				}
				pre = offset + len;
			}
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				dis.close();
			} catch (Exception ignored) {
			}
		}
	}

	public static Image createBlankImage(int width, int height) {
		return Image.createImage(width, height);
	}

	public static void clearCachedImage(int idx) {
		imageCache[idx] = null;
	}

	public static void clearImageCache() {
		for (int i = 0; i < imageCache.length; ++i) {
			GameRenderer.clearCachedImage(i);
		}
	}

	public static boolean rectsOverlap(int x1, int y1, int w1, int h1,
			int x2, int y2, int w2, int h2) {
		// y is the bottom edge, so the top is y minus h. Edges that touch count as overlap:
		// (0,10,5,5) and (5,10,5,5) overlap.
		int top1 = y1 - h1;
		int top2 = y2 - h2;
		return x1 <= x2 + w2 && x2 <= x1 + w1 && top1 <= top2 + h2
				&& top2 <= top1 + h1;
	}

	public static boolean rectsIntersect(JavaTokenKinds r1, JavaTokenKinds r2) {
		return GameRenderer.rectsOverlap(r1.posX, r1.posY, r1.width, r1.height, r2.posX, r2.posY,
				r2.width, r2.height);
	}

	public static int[] computeBoxRect(byte[] spriteBox, int boxIndex, boolean useSecondBox,
			boolean flip) {
		// Each box record is 8 bytes: four bytes for the first box, then four for the second,
		// which base 4 selects.
		int base = 0;
		if (useSecondBox) {
			base = 4;
		}
		int[] result = new int[4];
		// The width is |b0-b2| and the height is |b1-b3|. When not flipped, x becomes -(b0+width).
		// For example, b0=2, b2=10, b1=-20, b3=0 with no flip gives x -10, y 0, width 8, height
		// 20.
		result[0] = spriteBox[(base + boxIndex * 8)]
				+ (flip ? 0 : Math.abs(spriteBox[(base + boxIndex * 8 + 0)]
						- spriteBox[(base + boxIndex * 8 + 2)]));
		result[1] = spriteBox[(base + boxIndex * 8 + 3)];
		result[2] = Math.abs(spriteBox[(base + boxIndex * 8 + 0)]
				- spriteBox[(base + boxIndex * 8 + 2)]);
		result[3] = Math.abs(spriteBox[(base + boxIndex * 8 + 1)]
				- spriteBox[(base + boxIndex * 8 + 3)]);
		if (!flip) {
			result[0] = (-result[0]);
		}
		return result;
	}

	public static void drawBoxOutline(byte[] spriteBox, int px, int py, int boxIndex,
			boolean flip) {
		int[] firstRect = GameRenderer.computeBoxRect(spriteBox, boxIndex, false, flip);
		// Queues outlines of both boxes of the record in two different colours, using bottom
		// anchoring.
		SpriteDraw.addVisibleFlaggedEntry((byte) 1, px + firstRect[0], py + firstRect[1], firstRect[2],
				firstRect[3], false, ANCHOR_BOTTOM, 10092339, 800);
		int[] secondRect = GameRenderer.computeBoxRect(spriteBox, boxIndex, true, flip);
		SpriteDraw.addVisibleFlaggedEntry((byte) 1, px + secondRect[0], py + secondRect[1], secondRect[2],
				secondRect[3], false, ANCHOR_BOTTOM, 16711680, 800);
	}

	public static boolean boxOverlaps(byte[] spriteBox, int px, int py, int boxIndex,
			int otherX, int otherY, int otherWidth, int otherHeight) {
		// Only the first box is tested, always unflipped, whatever way the sprite faces.
		int[] rect = GameRenderer.computeBoxRect(spriteBox, boxIndex, false, false);
		if (GameRenderer.rectsOverlap(px + rect[0], py + rect[1], rect[2], rect[3], otherX,
				otherY, otherWidth, otherHeight)) {
			return true;
		}
		return false;

	}

	public static boolean rectOverlapsArea(JavaTokenKinds obj, int x, int y, int width,
			int height) {
		if (GameRenderer.rectsOverlap(obj.posX, obj.posY, obj.width, obj.height, x, y, width, height)) {
			return true;
		}
		return false;
	}

	public static void queueSlot() {
		// nextSlot cycles through 0..599 and each call appends the current slot to drawQueue.
		// queuedCount has no bound here, so callers must reset it before 600 entries are queued.
		drawQueue[queuedCount++] = nextSlot;
		nextSlot++;
		if (nextSlot == 600) {
			nextSlot = 0;
		}
	}

	public static void drawShape(Graphics g, int idx) {
		int x1;
		int y1;
		switch (spriteKind[idx]) {
		case 0:// 圆角矩形
			x1 = spriteX[idx] - StageScene.cameraX;
			y1 = spriteY[idx] - StageScene.cameraY;
			// With any anchor other than 20, the stored y is treated as the bottom edge and moved
			// up by the height before drawing.
			if (spriteAnchor[idx] != 20) {
				y1 -= spriteHeight[idx];
			}
			g.setColor(spriteColor[idx]);
			if (spriteFilled[idx]) {
				g.fillRoundRect(x1, y1, spriteWidth[idx], spriteHeight[idx],
						arcWidth[idx], arcHeight[idx]);
			} else {
				g.drawRoundRect(x1, y1, spriteWidth[idx], spriteHeight[idx],
						arcWidth[idx], arcHeight[idx]);
			}
			break;
		case 1:// 仅仅画方框
			x1 = spriteX[idx] - StageScene.cameraX;
			y1 = spriteY[idx] - StageScene.cameraY;
			if (spriteAnchor[idx] != 20) {
				y1 -= spriteHeight[idx];
			}
			g.setColor(spriteColor[idx]);
			if (spriteFilled[idx]) {
				g.fillRect(x1, y1, spriteWidth[idx], spriteHeight[idx]);
			} else {
				g.drawRect(x1, y1, spriteWidth[idx], spriteHeight[idx]);
			}
			break;
		case 2:// 圆弧
			x1 = spriteX[idx] - StageScene.cameraX;
			y1 = spriteY[idx] - StageScene.cameraY;
			if (spriteAnchor[idx] != 20) {
				y1 -= spriteHeight[idx];
			}
			g.setColor(spriteColor[idx]);
			if (spriteFilled[idx]) {
				g.fillArc(x1, y1, spriteWidth[idx], spriteHeight[idx],
						arcWidth[idx], arcHeight[idx]);
			} else {
				g.drawArc(x1, y1, spriteWidth[idx], spriteHeight[idx],
						arcWidth[idx], arcHeight[idx]);
			}
			break;
		case 5:
			x1 = spriteX[idx] - StageScene.cameraX;
			y1 = spriteY[idx] - StageScene.cameraY;
			SpriteDraw.drawImageRegion(g, spriteImage[idx], x1, y1,
					clipX[idx], clipY[idx], clipWidth[idx], clipHeight[idx],
					spriteAnchor[idx], spriteTrans[idx]);
			break;
		case 4:
			x1 = spriteX[idx] - StageScene.cameraX;
			y1 = spriteY[idx] - StageScene.cameraY;
			SpriteDraw.drawText(g, spriteText[idx], x1, y1, spriteAnchor[idx],
					spriteColor[idx]);
			// Text is drawn once, and the slot's string reference is cleared afterwards.
			spriteText[idx] = null;
			break;
		case 7:
			x1 = spriteX[idx] - StageScene.cameraX;
			y1 = spriteY[idx] - StageScene.cameraY;

			// The clip is set for this text alone and then reset to the full 240x320 view, so
			// later draws are not clipped.
			g.setClip(clipX[idx], clipY[idx], clipWidth[idx], clipHeight[idx]);
			SpriteDraw.drawText(g, spriteText[idx], x1, y1, spriteAnchor[idx],
					spriteColor[idx]);
			g.setClip(0, 0, 240, 320);

			spriteText[idx] = null;
			break;
		}
	}

	public static boolean isBitSet(short value, byte idx) {
		// For example, value 5 (binary 101) with idx 2 returns true.
		if ((value >> idx & 1) == 1)
			return true;
		return false;

	}

	public static final short readPakShort(InputStream is) throws Exception {
		// Reads a big-endian 16-bit value one byte at a time.
		int ch1 = is.read();
		int ch2 = is.read();
		return (short) ((ch1 << 8) | ch2);
	}

	public static byte[] loadPakEntry(String filename) {
		String[] names = new String[0];
		int index = 0;
		// If no name matches, index stays at 0.
		for (int i = 0; i < names.length; i++) {
			if (filename.equals(names[i])) {
				index = i;
				break;
			}
		}
		return GameRenderer.loadMapEntry("/all.pak", index);
	}

	/**
	 * Returns the bytes of entry index in a pack tagged 'B'. The table holds start/end pairs and
	 * is rewritten as start/length pairs, with offsets counted from the end of the table. For
	 * example, a start of 100 and an end of 160 read 60 bytes after skipping 100. Returns null on
	 * a tag mismatch or any error.
	 */
	public static byte[] loadMapEntry(String paksPath, int index) {
		DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream(paksPath));
		int offset = 0;
		int len = 0;
		byte[] result = null;
		try {
			char c = (char) readPakShort(dis);
			if (c != 'B') {
				System.out.println("map file format error");
				dis.close();
				return null;
			}
			short mapNumber = readPakShort(dis);

			short[] offsets = new short[mapNumber << 1];
			for (int i = 0; i < offsets.length / 2; ++i) {
				offsets[(i * 2 + 0)] = readPakShort(dis);
				offsets[(i * 2 + 1)] = (short) (readPakShort(dis) - offsets[(i * 2 + 0)]);
			}
			offset = toUnsignedShort(offsets[(index * 2 + 0)]);
			len = toUnsignedShort(offsets[(index * 2 + 1)]);

			result = new byte[len];

			dis.skipBytes(offset);
			dis.readFully(result, 0, len);
			dis.close();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				dis.close();
			} catch (Exception ignored) {
			}
		}
		return null;
	}

	public static final boolean isOnScreen(int x, int y, int width, int height,
			int anchor) {
		// Anchor 20 tests a top-left rectangle against the 240x320 view, and ANCHOR_BOTTOM tests
		// one whose y is its bottom edge. Every other anchor counts as visible.
		switch (anchor) {
		case 20:
			if (x - StageScene.cameraX > -width && x - StageScene.cameraX < 240
					&& y - StageScene.cameraY > -height
					&& y - StageScene.cameraY < 320) {
				return true;
			}
			break;
		case ANCHOR_BOTTOM:
			if (x - StageScene.cameraX > -width && x - StageScene.cameraX < 240
					&& y - StageScene.cameraY > 0
					&& y - StageScene.cameraY < 320 + height) {
				return true;
			}
			break;
		default:
			return true;
		}
		return false;
	}

	public static Image loadPakImage(byte index) {
		// Fails with an exception if loadPakBytes returns null.
		byte[] data = loadPakBytes("/i.pak", index);
		return Image.createImage(data, 0, data.length);
	}

	public static byte[] loadPakBytes(String paks, byte index) {
		InputStream in = "".getClass().getResourceAsStream(paks);
		byte[] images = null;
		DataInputStream dis = new DataInputStream(in);
		try {
			// The leading short is read and ignored. After it come a count and then int start/end
			// pairs, with offsets counted from the end of the table.
			dis.readShort();
			int[] offsets = new int[dis.readShort() * 2];
			for (int i = 0; i < offsets.length; ++i) {
				offsets[i] = dis.readInt();
			}
			int offset = offsets[(index * 2 + 0)];
			int len = offsets[(index * 2 + 1)] - offset;
			images = new byte[len];
			dis.skipBytes(offset);
			dis.readFully(images, 0, len);
			in.close();
			dis.close();
			return images;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				dis.close();
			} catch (Exception ignored) {
			}
		}
		return images;
	}
}
