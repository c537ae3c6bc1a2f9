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
        GameRenderer.spriteText[GameRenderer.ringIndex] = text;
        GameRenderer.spriteKind[GameRenderer.ringIndex] = kind;
        GameRenderer.spriteX[GameRenderer.ringIndex] = (short) x;
        GameRenderer.spriteY[GameRenderer.ringIndex] = (short) y;
        GameRenderer.spriteFlags[GameRenderer.ringIndex] = height;
        GameRenderer.spriteColor[GameRenderer.ringIndex] = anchor;
        GameRenderer.spriteFrame[GameRenderer.ringIndex] = (short) opacity;
        GameRenderer.recordCase();
    }

    public static void storeNamedEntryExtended(byte kind, String text, int x, int y, int height, int anchor, int opacity, int layout, int direction, int maxWidth, int line) {
        GameRenderer.spriteText[GameRenderer.ringIndex] = text;
        GameRenderer.spriteKind[GameRenderer.ringIndex] = kind;
        GameRenderer.spriteX[GameRenderer.ringIndex] = (short) x;
        GameRenderer.spriteY[GameRenderer.ringIndex] = (short) y;
        GameRenderer.spriteFlags[GameRenderer.ringIndex] = height;
        GameRenderer.spriteColor[GameRenderer.ringIndex] = anchor;
        GameRenderer.spriteFrame[GameRenderer.ringIndex] = (short) opacity;
        GameRenderer.clipX[GameRenderer.ringIndex] = (short) layout;
        GameRenderer.clipY[GameRenderer.ringIndex] = (short) direction;
        GameRenderer.clipWidth[GameRenderer.ringIndex] = (short) maxWidth;
        GameRenderer.clipHeight[GameRenderer.ringIndex] = (short) line;
        GameRenderer.recordCase();
    }

    public static void addVisibleEntry(byte kind, int x, int y, int width, int height, int mode, int direction, boolean stretch, int layout, int anchor, int opacity) {
        if (isOnScreen(x, y, width, height, layout)) {
            GameRenderer.spriteKind[GameRenderer.ringIndex] = kind;
            GameRenderer.spriteX[GameRenderer.ringIndex] = (short) x;
            GameRenderer.spriteY[GameRenderer.ringIndex] = (short) y;
            GameRenderer.spriteWidth[GameRenderer.ringIndex] = (short) width;
            GameRenderer.spriteHeight[GameRenderer.ringIndex] = (short) height;
            GameRenderer.arcWidth[GameRenderer.ringIndex] = (short) mode;
            GameRenderer.arcHeight[GameRenderer.ringIndex] = (short) direction;
            GameRenderer.spriteFilled[GameRenderer.ringIndex] = stretch;
            GameRenderer.spriteFlags[GameRenderer.ringIndex] = layout;
            GameRenderer.spriteColor[GameRenderer.ringIndex] = anchor;
            GameRenderer.spriteFrame[GameRenderer.ringIndex] = (short) opacity;
            GameRenderer.recordCase();
        }
    }

    public static void addEntryWithFlag(byte kind, byte asset, int x, int y, int width, int height, byte flip, int opacity) {
        GameRenderer.spriteImage[GameRenderer.ringIndex] = (short) asset;
        GameRenderer.spriteX[GameRenderer.ringIndex] = (short) x;
        GameRenderer.spriteY[GameRenderer.ringIndex] = (short) y;
        GameRenderer.clipX[GameRenderer.ringIndex] = (short) width;
        GameRenderer.spriteFlags[GameRenderer.ringIndex] = height;
        GameRenderer.spriteTrans[GameRenderer.ringIndex] = flip;
        GameRenderer.spriteFrame[GameRenderer.ringIndex] = (short) opacity;
        GameRenderer.spriteKind[GameRenderer.ringIndex] = kind;
        GameRenderer.recordCase();
    }

    public static void addVisibleEntrySimple(byte kind, int x, int y, int width, int height, int anchor, int opacity, int layout) {
        if (isOnScreen(x, y, width, height, anchor)) {
            GameRenderer.spriteKind[GameRenderer.ringIndex] = kind;
            GameRenderer.spriteX[GameRenderer.ringIndex] = (short) x;
            GameRenderer.spriteY[GameRenderer.ringIndex] = (short) y;
            GameRenderer.spriteWidth[GameRenderer.ringIndex] = (short) width;
            GameRenderer.spriteHeight[GameRenderer.ringIndex] = (short) height;
            GameRenderer.spriteFlags[GameRenderer.ringIndex] = anchor;
            GameRenderer.spriteColor[GameRenderer.ringIndex] = opacity;
            GameRenderer.spriteFrame[GameRenderer.ringIndex] = (short) layout;
            GameRenderer.recordCase();
        }
    }

    public static void addVisibleFlaggedEntry(byte kind, int x, int y, int width, int height, boolean stretch, int anchor, int opacity, int layout) {
        if (isOnScreen(x, y, width, height, anchor)) {
            GameRenderer.spriteKind[GameRenderer.ringIndex] = kind;
            GameRenderer.spriteX[GameRenderer.ringIndex] = (short) x;
            GameRenderer.spriteY[GameRenderer.ringIndex] = (short) y;
            GameRenderer.spriteWidth[GameRenderer.ringIndex] = (short) width;
            GameRenderer.spriteHeight[GameRenderer.ringIndex] = (short) height;
            GameRenderer.spriteFlags[GameRenderer.ringIndex] = anchor;
            GameRenderer.spriteColor[GameRenderer.ringIndex] = opacity;
            GameRenderer.spriteFilled[GameRenderer.ringIndex] = stretch;
            GameRenderer.spriteFrame[GameRenderer.ringIndex] = (short) layout;
            GameRenderer.recordCase();
        }
    }

    public static void addImageEntry(int imgIndex, int x, int y, int anchor, byte kind, int opacity) {
        if (isOnScreen(x, y, GameRenderer.getCachedImage(imgIndex).getWidth(), GameRenderer.getCachedImage(imgIndex).getHeight(), anchor)) {
            GameRenderer.spriteImage[GameRenderer.ringIndex] = (short) imgIndex;
            GameRenderer.spriteX[GameRenderer.ringIndex] = (short) x;
            GameRenderer.spriteY[GameRenderer.ringIndex] = (short) y;
            GameRenderer.clipX[GameRenderer.ringIndex] = 0;
            GameRenderer.clipY[GameRenderer.ringIndex] = 0;
            GameRenderer.clipWidth[GameRenderer.ringIndex] = (short) GameRenderer.getCachedImage(imgIndex).getWidth();
            GameRenderer.clipHeight[GameRenderer.ringIndex] = (short) GameRenderer.getCachedImage(imgIndex).getHeight();
            GameRenderer.spriteFlags[GameRenderer.ringIndex] = anchor;
            GameRenderer.spriteTrans[GameRenderer.ringIndex] = kind;
            GameRenderer.spriteFrame[GameRenderer.ringIndex] = (short) opacity;
            GameRenderer.spriteKind[GameRenderer.ringIndex] = 5;
            GameRenderer.recordCase();
        }
    }

    public static void addRegionEntry(int imageIndex, int x, int y, int srcX, int srcY, int width, int height, int anchor, byte transform, int layer) {
        if (isOnScreen(x, y, width, height, anchor)) {
            GameRenderer.spriteImage[GameRenderer.ringIndex] = (short) imageIndex;
            GameRenderer.spriteX[GameRenderer.ringIndex] = (short) x;
            GameRenderer.spriteY[GameRenderer.ringIndex] = (short) y;
            GameRenderer.clipX[GameRenderer.ringIndex] = (short) srcX;
            GameRenderer.clipY[GameRenderer.ringIndex] = (short) srcY;
            GameRenderer.clipWidth[GameRenderer.ringIndex] = (short) width;
            GameRenderer.clipHeight[GameRenderer.ringIndex] = (short) height;
            GameRenderer.spriteFlags[GameRenderer.ringIndex] = anchor;
            GameRenderer.spriteTrans[GameRenderer.ringIndex] = transform;
            GameRenderer.spriteFrame[GameRenderer.ringIndex] = (short) layer;
            GameRenderer.spriteKind[GameRenderer.ringIndex] = 5;
            GameRenderer.recordCase();
        }
    }

    public static void addEntryFromBytes(int imageIndex, int x, int y, byte[] layout, int anchor, byte transform, int layer) {
        if (isOnScreen(x, y, layout[2], layout[3], anchor)) {
            GameRenderer.spriteImage[GameRenderer.ringIndex] = (short) imageIndex;
            GameRenderer.spriteX[GameRenderer.ringIndex] = (short) x;
            GameRenderer.spriteY[GameRenderer.ringIndex] = (short) y;
            GameRenderer.clipX[GameRenderer.ringIndex] = (short) layout[0];
            GameRenderer.clipY[GameRenderer.ringIndex] = (short) layout[1];
            GameRenderer.clipWidth[GameRenderer.ringIndex] = (short) layout[2];
            GameRenderer.clipHeight[GameRenderer.ringIndex] = (short) layout[3];
            GameRenderer.spriteFlags[GameRenderer.ringIndex] = anchor;
            GameRenderer.spriteTrans[GameRenderer.ringIndex] = transform;
            GameRenderer.spriteFrame[GameRenderer.ringIndex] = (short) layer;
            GameRenderer.spriteKind[GameRenderer.ringIndex] = 5;
            GameRenderer.recordCase();
        }
    }

    public static void addEntryFromShorts(int imageIndex, int x, int y, short[] layout, int anchor, byte transform, int layer) {
        if (isOnScreen(x, y, layout[2], layout[3], anchor)) {
            GameRenderer.spriteImage[GameRenderer.ringIndex] = (short) imageIndex;
            GameRenderer.spriteX[GameRenderer.ringIndex] = (short) x;
            GameRenderer.spriteY[GameRenderer.ringIndex] = (short) y;
            GameRenderer.clipX[GameRenderer.ringIndex] = layout[0];
            GameRenderer.clipY[GameRenderer.ringIndex] = layout[1];
            GameRenderer.clipWidth[GameRenderer.ringIndex] = layout[2];
            GameRenderer.clipHeight[GameRenderer.ringIndex] = layout[3];
            GameRenderer.spriteFlags[GameRenderer.ringIndex] = anchor;
            GameRenderer.spriteTrans[GameRenderer.ringIndex] = transform;
            GameRenderer.spriteFrame[GameRenderer.ringIndex] = (short) layer;
            GameRenderer.spriteKind[GameRenderer.ringIndex] = 5;
            GameRenderer.recordCase();
        }
    }

    public static void addEntryFromInts(int imageIndex, int x, int y, int[] layout, int anchor, byte transform, int layer) {
        if (isOnScreen(x, y, layout[2], layout[3], anchor)) {
            GameRenderer.spriteImage[GameRenderer.ringIndex] = (short) imageIndex;
            GameRenderer.spriteX[GameRenderer.ringIndex] = (short) x;
            GameRenderer.spriteY[GameRenderer.ringIndex] = (short) y;
            GameRenderer.clipX[GameRenderer.ringIndex] = (short) layout[0];
            GameRenderer.clipY[GameRenderer.ringIndex] = (short) layout[1];
            GameRenderer.clipWidth[GameRenderer.ringIndex] = (short) layout[2];
            GameRenderer.clipHeight[GameRenderer.ringIndex] = (short) layout[3];
            GameRenderer.spriteFlags[GameRenderer.ringIndex] = anchor;
            GameRenderer.spriteTrans[GameRenderer.ringIndex] = transform;
            GameRenderer.spriteFrame[GameRenderer.ringIndex] = (short) layer;
            GameRenderer.spriteKind[GameRenderer.ringIndex] = 5;
            GameRenderer.recordCase();
        }
    }

    public static void drawImageRegion(Graphics graphics, int imgIndex, int x, int y, int srcX, int srcY, int width, int height, int anchor, int type) {
        graphics.setClip(0, 0, 240, 320);
        Image image = (imgIndex >= 250) ? GameRenderer.getMapImage(imgIndex) : GameRenderer.getCachedImage(imgIndex);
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
                if (x - StageScene.cameraX > -w && x - StageScene.cameraX < 240 && y - StageScene.cameraY > -h && y - StageScene.cameraY < 320) {
                    return true;
                }
                return false;
            case 36:
                if (x - StageScene.cameraX > -w && x - StageScene.cameraX < 240 && y - StageScene.cameraY > 0 && y - StageScene.cameraY < 320 + h) {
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
