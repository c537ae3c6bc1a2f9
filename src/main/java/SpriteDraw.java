import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Queues sprite, text and shape entries into the SpriteDraw2 draw lists, with screen culling, and draws image regions. */
public final class SpriteDraw {
    // Each frame part takes five entries: glyph index, x offset, y offset, mirrored x offset, transform.
    public static void drawShortFrames(int imageIndex, int x, int y, boolean mirror, short[] src, byte[][] glyph, int type) {
        for (int i = 0; i < src.length; i += 5) {
            addRegionEntry(imageIndex, x + src[i + (mirror ? 3 : 1)], y + src[i + 2], toUnsigned(glyph[src[i]][0]), toUnsigned(glyph[src[i]][1]),
                toUnsigned(glyph[src[i]][2]), toUnsigned(glyph[src[i]][3]), 36, mirror ? (src[i + 4] == 0 ? (byte) 1 : (byte) 0) : (src[i + 4] == 0 ? (byte) 0 : (byte) 1), type);
        }
    }

    public static void drawByteFramesFlipped(int imageIndex, int x, int y, boolean mirror, short[][] glyph, byte[] src, int type) {
        for (int i = 0; i < src.length; i += 5) {
            addRegionEntry(imageIndex, x + src[i + (mirror ? 3 : 1)], y + src[i + 2], glyph[toUnsigned(src[i])][0], glyph[toUnsigned(src[i])][1], glyph[toUnsigned(src[i])][2], glyph[toUnsigned(src[i])][3], 36, mirror ? (byte) (src[i + 4] ^ 1) : src[i + 4], type);
        }
    }

    public static void drawShortFramesFlipped(int imageIndex, int x, int y, boolean mirror, byte[][] glyph, short[] src, int type) {
        for (int i = 0; i < src.length; i += 5) {
            addRegionEntry(imageIndex, x + src[i + (mirror ? 3 : 1)], y + src[i + 2], toUnsigned(glyph[src[i]][0]), toUnsigned(glyph[src[i]][1]), toUnsigned(glyph[src[i]][2]), toUnsigned(glyph[src[i]][3]), 36, mirror ? (byte) (src[i + 4] ^ 1) : (byte) src[i + 4], type);
        }
    }

    public static void drawByteFrames(int imageIndex, int x, int y, boolean mirror, byte[][] glyph, byte[] src, int type) {
        for (int i = 0; i < src.length; i += 5) {
            addRegionEntry(imageIndex, x + src[i + (mirror ? 3 : 1)], y + src[i + 2], toUnsigned(glyph[src[i]][0]), toUnsigned(glyph[src[i]][1]), toUnsigned(glyph[src[i]][2]), toUnsigned(glyph[src[i]][3]), 36, mirror ? (byte) (src[i + 4] ^ 1) : src[i + 4], type);
        }
    }

    public static void drawShortFramesAlt(int imageIndex, int x, int y, boolean mirror, byte[][] glyph, short[] src, int type) {
        for (int i = 0; i < src.length; i += 5) {
            addRegionEntry(imageIndex, x + src[i + (mirror ? 3 : 1)], y + src[i + 2], toUnsigned(glyph[src[i]][0]), toUnsigned(glyph[src[i]][1]), toUnsigned(glyph[src[i]][2]), toUnsigned(glyph[src[i]][3]), 36, mirror ? (byte) (src[i + 4] ^ 1) : (byte) src[i + 4], type);
        }
    }

    public static void drawByteFramesIndirect(int imageIndex, int x, int y, boolean mirror, byte[][] glyph, byte[] src, int type) {
        for (int i = 0; i < src.length; i += 5) {
            addRegionEntry(imageIndex, x + src[i + (mirror ? 3 : 1)], y + src[i + 2], toUnsigned(glyph[toUnsigned(src[i])][0]), toUnsigned(glyph[toUnsigned(src[i])][1]), toUnsigned(glyph[toUnsigned(src[i])][2]), toUnsigned(glyph[toUnsigned(src[i])][3]), 36, mirror ? (byte) (src[i + 4] ^ 1) : src[i + 4], type);
        }
    }

    public static int toUnsigned(byte value) {
        int unsigned = (int) value;
        if (value < 0) {
            unsigned = 256 + value;
        }
        return unsigned;
    }

    public static void storeNamedEntry(byte kind, String text, int x, int y, int height, int anchor, int opacity) {
        SpriteDraw2.spriteText[SpriteDraw2.ringIndex] = text;
        SpriteDraw2.spriteKind[SpriteDraw2.ringIndex] = kind;
        SpriteDraw2.spriteX[SpriteDraw2.ringIndex] = (short) x;
        SpriteDraw2.spriteY[SpriteDraw2.ringIndex] = (short) y;
        SpriteDraw2.spriteFlags[SpriteDraw2.ringIndex] = height;
        SpriteDraw2.spriteColor[SpriteDraw2.ringIndex] = anchor;
        SpriteDraw2.spriteFrame[SpriteDraw2.ringIndex] = (short) opacity;
        SpriteDraw2.recordCase();
    }

    public static void storeNamedEntryExtended(byte kind, String text, int x, int y, int height, int anchor, int opacity, int layout, int direction, int maxWidth, int line) {
        SpriteDraw2.spriteText[SpriteDraw2.ringIndex] = text;
        SpriteDraw2.spriteKind[SpriteDraw2.ringIndex] = kind;
        SpriteDraw2.spriteX[SpriteDraw2.ringIndex] = (short) x;
        SpriteDraw2.spriteY[SpriteDraw2.ringIndex] = (short) y;
        SpriteDraw2.spriteFlags[SpriteDraw2.ringIndex] = height;
        SpriteDraw2.spriteColor[SpriteDraw2.ringIndex] = anchor;
        SpriteDraw2.spriteFrame[SpriteDraw2.ringIndex] = (short) opacity;
        SpriteDraw2.clipX[SpriteDraw2.ringIndex] = (short) layout;
        SpriteDraw2.clipY[SpriteDraw2.ringIndex] = (short) direction;
        SpriteDraw2.clipWidth[SpriteDraw2.ringIndex] = (short) maxWidth;
        SpriteDraw2.clipHeight[SpriteDraw2.ringIndex] = (short) line;
        SpriteDraw2.recordCase();
    }

    public static void addVisibleEntry(byte kind, int x, int y, int width, int height, int mode, int direction, boolean stretch, int layout, int anchor, int opacity) {
        if (isOnScreen(x, y, width, height, layout)) {
            SpriteDraw2.spriteKind[SpriteDraw2.ringIndex] = kind;
            SpriteDraw2.spriteX[SpriteDraw2.ringIndex] = (short) x;
            SpriteDraw2.spriteY[SpriteDraw2.ringIndex] = (short) y;
            SpriteDraw2.spriteWidth[SpriteDraw2.ringIndex] = (short) width;
            SpriteDraw2.spriteHeight[SpriteDraw2.ringIndex] = (short) height;
            SpriteDraw2.arcWidth[SpriteDraw2.ringIndex] = (short) mode;
            SpriteDraw2.arcHeight[SpriteDraw2.ringIndex] = (short) direction;
            SpriteDraw2.spriteFilled[SpriteDraw2.ringIndex] = stretch;
            SpriteDraw2.spriteFlags[SpriteDraw2.ringIndex] = layout;
            SpriteDraw2.spriteColor[SpriteDraw2.ringIndex] = anchor;
            SpriteDraw2.spriteFrame[SpriteDraw2.ringIndex] = (short) opacity;
            SpriteDraw2.recordCase();
        }
    }

    public static void addEntryWithFlag(byte kind, byte asset, int x, int y, int width, int height, byte flip, int opacity) {
        SpriteDraw2.spriteImage[SpriteDraw2.ringIndex] = (short) asset;
        SpriteDraw2.spriteX[SpriteDraw2.ringIndex] = (short) x;
        SpriteDraw2.spriteY[SpriteDraw2.ringIndex] = (short) y;
        SpriteDraw2.clipX[SpriteDraw2.ringIndex] = (short) width;
        SpriteDraw2.spriteFlags[SpriteDraw2.ringIndex] = height;
        SpriteDraw2.spriteTrans[SpriteDraw2.ringIndex] = flip;
        SpriteDraw2.spriteFrame[SpriteDraw2.ringIndex] = (short) opacity;
        SpriteDraw2.spriteKind[SpriteDraw2.ringIndex] = kind;
        SpriteDraw2.recordCase();
    }

    public static void addVisibleEntrySimple(byte kind, int x, int y, int width, int height, int anchor, int opacity, int layout) {
        if (isOnScreen(x, y, width, height, anchor)) {
            SpriteDraw2.spriteKind[SpriteDraw2.ringIndex] = kind;
            SpriteDraw2.spriteX[SpriteDraw2.ringIndex] = (short) x;
            SpriteDraw2.spriteY[SpriteDraw2.ringIndex] = (short) y;
            SpriteDraw2.spriteWidth[SpriteDraw2.ringIndex] = (short) width;
            SpriteDraw2.spriteHeight[SpriteDraw2.ringIndex] = (short) height;
            SpriteDraw2.spriteFlags[SpriteDraw2.ringIndex] = anchor;
            SpriteDraw2.spriteColor[SpriteDraw2.ringIndex] = opacity;
            SpriteDraw2.spriteFrame[SpriteDraw2.ringIndex] = (short) layout;
            SpriteDraw2.recordCase();
        }
    }

    public static void addVisibleFlaggedEntry(byte kind, int x, int y, int width, int height, boolean stretch, int anchor, int opacity, int layout) {
        if (isOnScreen(x, y, width, height, anchor)) {
            SpriteDraw2.spriteKind[SpriteDraw2.ringIndex] = kind;
            SpriteDraw2.spriteX[SpriteDraw2.ringIndex] = (short) x;
            SpriteDraw2.spriteY[SpriteDraw2.ringIndex] = (short) y;
            SpriteDraw2.spriteWidth[SpriteDraw2.ringIndex] = (short) width;
            SpriteDraw2.spriteHeight[SpriteDraw2.ringIndex] = (short) height;
            SpriteDraw2.spriteFlags[SpriteDraw2.ringIndex] = anchor;
            SpriteDraw2.spriteColor[SpriteDraw2.ringIndex] = opacity;
            SpriteDraw2.spriteFilled[SpriteDraw2.ringIndex] = stretch;
            SpriteDraw2.spriteFrame[SpriteDraw2.ringIndex] = (short) layout;
            SpriteDraw2.recordCase();
        }
    }

    public static void addImageEntry(int imgIndex, int x, int y, int anchor, byte kind, int opacity) {
        if (isOnScreen(x, y, SpriteDraw2.getCachedImage(imgIndex).getWidth(), SpriteDraw2.getCachedImage(imgIndex).getHeight(), anchor)) {
            SpriteDraw2.spriteImage[SpriteDraw2.ringIndex] = (short) imgIndex;
            SpriteDraw2.spriteX[SpriteDraw2.ringIndex] = (short) x;
            SpriteDraw2.spriteY[SpriteDraw2.ringIndex] = (short) y;
            SpriteDraw2.clipX[SpriteDraw2.ringIndex] = 0;
            SpriteDraw2.clipY[SpriteDraw2.ringIndex] = 0;
            SpriteDraw2.clipWidth[SpriteDraw2.ringIndex] = (short) SpriteDraw2.getCachedImage(imgIndex).getWidth();
            SpriteDraw2.clipHeight[SpriteDraw2.ringIndex] = (short) SpriteDraw2.getCachedImage(imgIndex).getHeight();
            SpriteDraw2.spriteFlags[SpriteDraw2.ringIndex] = anchor;
            SpriteDraw2.spriteTrans[SpriteDraw2.ringIndex] = kind;
            SpriteDraw2.spriteFrame[SpriteDraw2.ringIndex] = (short) opacity;
            SpriteDraw2.spriteKind[SpriteDraw2.ringIndex] = 5;
            SpriteDraw2.recordCase();
        }
    }

    public static void addRegionEntry(int imageIndex, int x, int y, int srcX, int srcY, int width, int height, int anchor, byte transform, int layer) {
        if (isOnScreen(x, y, width, height, anchor)) {
            SpriteDraw2.spriteImage[SpriteDraw2.ringIndex] = (short) imageIndex;
            SpriteDraw2.spriteX[SpriteDraw2.ringIndex] = (short) x;
            SpriteDraw2.spriteY[SpriteDraw2.ringIndex] = (short) y;
            SpriteDraw2.clipX[SpriteDraw2.ringIndex] = (short) srcX;
            SpriteDraw2.clipY[SpriteDraw2.ringIndex] = (short) srcY;
            SpriteDraw2.clipWidth[SpriteDraw2.ringIndex] = (short) width;
            SpriteDraw2.clipHeight[SpriteDraw2.ringIndex] = (short) height;
            SpriteDraw2.spriteFlags[SpriteDraw2.ringIndex] = anchor;
            SpriteDraw2.spriteTrans[SpriteDraw2.ringIndex] = transform;
            SpriteDraw2.spriteFrame[SpriteDraw2.ringIndex] = (short) layer;
            SpriteDraw2.spriteKind[SpriteDraw2.ringIndex] = 5;
            SpriteDraw2.recordCase();
        }
    }

    public static void addEntryFromBytes(int imageIndex, int x, int y, byte[] layout, int anchor, byte transform, int layer) {
        if (isOnScreen(x, y, layout[2], layout[3], anchor)) {
            SpriteDraw2.spriteImage[SpriteDraw2.ringIndex] = (short) imageIndex;
            SpriteDraw2.spriteX[SpriteDraw2.ringIndex] = (short) x;
            SpriteDraw2.spriteY[SpriteDraw2.ringIndex] = (short) y;
            SpriteDraw2.clipX[SpriteDraw2.ringIndex] = (short) layout[0];
            SpriteDraw2.clipY[SpriteDraw2.ringIndex] = (short) layout[1];
            SpriteDraw2.clipWidth[SpriteDraw2.ringIndex] = (short) layout[2];
            SpriteDraw2.clipHeight[SpriteDraw2.ringIndex] = (short) layout[3];
            SpriteDraw2.spriteFlags[SpriteDraw2.ringIndex] = anchor;
            SpriteDraw2.spriteTrans[SpriteDraw2.ringIndex] = transform;
            SpriteDraw2.spriteFrame[SpriteDraw2.ringIndex] = (short) layer;
            SpriteDraw2.spriteKind[SpriteDraw2.ringIndex] = 5;
            SpriteDraw2.recordCase();
        }
    }

    public static void addEntryFromShorts(int imageIndex, int x, int y, short[] layout, int anchor, byte transform, int layer) {
        if (isOnScreen(x, y, layout[2], layout[3], anchor)) {
            SpriteDraw2.spriteImage[SpriteDraw2.ringIndex] = (short) imageIndex;
            SpriteDraw2.spriteX[SpriteDraw2.ringIndex] = (short) x;
            SpriteDraw2.spriteY[SpriteDraw2.ringIndex] = (short) y;
            SpriteDraw2.clipX[SpriteDraw2.ringIndex] = layout[0];
            SpriteDraw2.clipY[SpriteDraw2.ringIndex] = layout[1];
            SpriteDraw2.clipWidth[SpriteDraw2.ringIndex] = layout[2];
            SpriteDraw2.clipHeight[SpriteDraw2.ringIndex] = layout[3];
            SpriteDraw2.spriteFlags[SpriteDraw2.ringIndex] = anchor;
            SpriteDraw2.spriteTrans[SpriteDraw2.ringIndex] = transform;
            SpriteDraw2.spriteFrame[SpriteDraw2.ringIndex] = (short) layer;
            SpriteDraw2.spriteKind[SpriteDraw2.ringIndex] = 5;
            SpriteDraw2.recordCase();
        }
    }

    public static void addEntryFromInts(int imageIndex, int x, int y, int[] layout, int anchor, byte transform, int layer) {
        if (isOnScreen(x, y, layout[2], layout[3], anchor)) {
            SpriteDraw2.spriteImage[SpriteDraw2.ringIndex] = (short) imageIndex;
            SpriteDraw2.spriteX[SpriteDraw2.ringIndex] = (short) x;
            SpriteDraw2.spriteY[SpriteDraw2.ringIndex] = (short) y;
            SpriteDraw2.clipX[SpriteDraw2.ringIndex] = (short) layout[0];
            SpriteDraw2.clipY[SpriteDraw2.ringIndex] = (short) layout[1];
            SpriteDraw2.clipWidth[SpriteDraw2.ringIndex] = (short) layout[2];
            SpriteDraw2.clipHeight[SpriteDraw2.ringIndex] = (short) layout[3];
            SpriteDraw2.spriteFlags[SpriteDraw2.ringIndex] = anchor;
            SpriteDraw2.spriteTrans[SpriteDraw2.ringIndex] = transform;
            SpriteDraw2.spriteFrame[SpriteDraw2.ringIndex] = (short) layer;
            SpriteDraw2.spriteKind[SpriteDraw2.ringIndex] = 5;
            SpriteDraw2.recordCase();
        }
    }

    public static void drawImageRegion(Graphics graphics, int imgIndex, int x, int y, int srcX, int srcY, int width, int height, int anchor, int type) {
        graphics.setClip(0, 0, 240, 320);
        Image image = (imgIndex >= 250) ? SpriteDraw2.getMapImage(imgIndex) : SpriteDraw2.getCachedImage(imgIndex);
        // Maps the game's transform codes to Sprite transform constants.
        int i = 0;
        switch (type) {
            case 0:
                i = 0;
                break;
            case 1:
                i = 2;
                break;
            case 2:
                i = 1;
                break;
            case 3:
                i = 3;
                break;
            case 4:
                i = 5;
                break;
            case 5:
                i = 4;
                break;
            case 6:
                i = 7;
                break;
            case 7:
                i = 6;
                break;
        }
        if (srcX + width >= image.getWidth()) {
            width = image.getWidth() - srcX;
        }
        if (srcY + height >= image.getHeight()) {
            height = image.getHeight() - srcY;
        }
        if (width <= 0 || height <= 0 || srcX < 0 || srcY < 0) {
            return;
        }
        graphics.drawRegion(image, srcX, srcY, width, height, i, x, y, anchor);
    }

    public final static boolean isOnScreen(int x, int y, int w, int h, int alig) {
        switch (alig) {
            case 20:
                if (x - World.cameraX > -w && x - World.cameraX < 240 && y - World.cameraY > -h && y - World.cameraY < 320) {
                    return true;
                }
                return false;
            case 36:
                if (x - World.cameraX > -w && x - World.cameraX < 240 && y - World.cameraY > 0 && y - World.cameraY < 320 + h) {
                    return true;
                }
                return false;
        }
        return true;
    }

    public static void drawText(Graphics g, String text, int x, int y, int alig, int color) {
        g.setColor(color);
        g.drawString(text, x, y, alig);
    }
}
