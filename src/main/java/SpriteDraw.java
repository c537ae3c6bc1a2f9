/*
 * Turns sprite frames, whole images, image regions, text and shapes into entries in GameRenderer's
 * parallel per-slot arrays, and also draws a single image region directly onto a Graphics. Each
 * add method writes its fields at GameRenderer.nextSlot and then calls GameRenderer.queueSlot, so
 * every field of an entry is set before that call. Most adders first cull against a 240 by 320
 * view offset by StageScene.cameraX and cameraY through isOnScreen; the two text adders and
 * addEntryWithFlag skip culling. The frame methods walk packed five-value records and hand each
 * part to addRegionEntry with bottom-left anchoring. drawImageRegion maps a stored transform code
 * to a Sprite constant and clamps the source rectangle to the image before drawing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Queues sprite, text and shape entries into GameRenderer's draw queue, with screen culling, and draws image regions. */
public final class SpriteDraw {
    // Each frame part takes five entries: glyph index, x offset, y offset, mirrored x offset, transform.
    public static void drawShortFrames(int imageIndex, int x, int y, boolean mirror, short[] src, byte[][] glyph, int type) {
        // Each glyph row holds srcX, srcY, width and height as bytes read unsigned, so values up
        // to 255 survive. The transform is collapsed to 0 or 1: unmirrored, any nonzero code
        // becomes 1; mirrored, 0 becomes 1 and any nonzero code becomes 0. A code of 4 therefore
        // draws as 0 when mirrored.
        for (int i = 0; i < src.length; i += 5) {
            addRegionEntry(imageIndex, x + src[i + (mirror ? 3 : 1)], y + src[i + 2], toUnsigned(glyph[src[i]][0]), toUnsigned(glyph[src[i]][1]),
                toUnsigned(glyph[src[i]][2]), toUnsigned(glyph[src[i]][3]), 36, mirror ? (src[i + 4] == 0 ? (byte) 1 : (byte) 0) : (src[i + 4] == 0 ? (byte) 0 : (byte) 1), type);
        }
    }

    /**
     * Glyph rows are shorts used as they are, and the glyph index byte is read unsigned, so
     * indices 0 to 255 reach the table. Offsets stay signed bytes, giving -128 to 127 pixels.
     * Mirroring XORs the transform with 1, which in drawImageRegion's mapping swaps code 0 (none)
     * with 1 (horizontal mirror) and 2 with 3.
     */
    public static void drawByteFramesFlipped(int imageIndex, int x, int y, boolean mirror, short[][] glyph, byte[] src, int type) {
        for (int i = 0; i < src.length; i += 5) {
            addRegionEntry(imageIndex, x + src[i + (mirror ? 3 : 1)], y + src[i + 2], glyph[toUnsigned(src[i])][0], glyph[toUnsigned(src[i])][1], glyph[toUnsigned(src[i])][2], glyph[toUnsigned(src[i])][3], 36, mirror ? (byte) (src[i + 4] ^ 1) : src[i + 4], type);
        }
    }

    /**
     * The glyph index is a signed short used directly, so it must be non-negative. Unlike
     * drawShortFrames, mirroring toggles only the low bit of the transform, so codes above 1 keep
     * their rotation.
     */
    public static void drawShortFramesFlipped(int imageIndex, int x, int y, boolean mirror, byte[][] glyph, short[] src, int type) {
        for (int i = 0; i < src.length; i += 5) {
            addRegionEntry(imageIndex, x + src[i + (mirror ? 3 : 1)], y + src[i + 2], toUnsigned(glyph[src[i]][0]), toUnsigned(glyph[src[i]][1]), toUnsigned(glyph[src[i]][2]), toUnsigned(glyph[src[i]][3]), 36, mirror ? (byte) (src[i + 4] ^ 1) : (byte) src[i + 4], type);
        }
    }

    /**
     * Both the glyph index and the offsets are signed bytes here, so only indices 0 to 127 can
     * address glyph rows.
     */
    public static void drawByteFrames(int imageIndex, int x, int y, boolean mirror, byte[][] glyph, byte[] src, int type) {
        for (int i = 0; i < src.length; i += 5) {
            addRegionEntry(imageIndex, x + src[i + (mirror ? 3 : 1)], y + src[i + 2], toUnsigned(glyph[src[i]][0]), toUnsigned(glyph[src[i]][1]), toUnsigned(glyph[src[i]][2]), toUnsigned(glyph[src[i]][3]), 36, mirror ? (byte) (src[i + 4] ^ 1) : src[i + 4], type);
        }
    }

    /**
     * Computes exactly the same entries as drawShortFramesFlipped for the same arguments.
     */
    public static void drawShortFramesAlt(int imageIndex, int x, int y, boolean mirror, byte[][] glyph, short[] src, int type) {
        for (int i = 0; i < src.length; i += 5) {
            addRegionEntry(imageIndex, x + src[i + (mirror ? 3 : 1)], y + src[i + 2], toUnsigned(glyph[src[i]][0]), toUnsigned(glyph[src[i]][1]), toUnsigned(glyph[src[i]][2]), toUnsigned(glyph[src[i]][3]), 36, mirror ? (byte) (src[i + 4] ^ 1) : (byte) src[i + 4], type);
        }
    }

    /**
     * Same as drawByteFrames except the glyph index is read unsigned, letting byte values 128 to
     * 255 address rows 128 to 255.
     */
    public static void drawByteFramesIndirect(int imageIndex, int x, int y, boolean mirror, byte[][] glyph, byte[] src, int type) {
        for (int i = 0; i < src.length; i += 5) {
            addRegionEntry(imageIndex, x + src[i + (mirror ? 3 : 1)], y + src[i + 2], toUnsigned(glyph[toUnsigned(src[i])][0]), toUnsigned(glyph[toUnsigned(src[i])][1]), toUnsigned(glyph[toUnsigned(src[i])][2]), toUnsigned(glyph[toUnsigned(src[i])][3]), 36, mirror ? (byte) (src[i + 4] ^ 1) : src[i + 4], type);
        }
    }

    /**
     * Widens a byte to 0..255, for example -1 becomes 255 and -128 becomes 128; non-negative
     * values pass unchanged.
     */
    public static int toUnsigned(byte value) {
        int unsigned = value;
        if (value < 0) {
            unsigned = 256 + value;
        }
        return unsigned;
    }

    /**
     * Text entries are queued without culling, and coordinates and layer are truncated to short,
     * so values outside -32768..32767 wrap.
     */
    public static void addTextEntry(byte kind, String text, int x, int y, int anchor, int color, int layer) {
        GameRenderer.spriteText[GameRenderer.nextSlot] = text;
        GameRenderer.spriteKind[GameRenderer.nextSlot] = kind;
        GameRenderer.spriteX[GameRenderer.nextSlot] = (short) x;
        GameRenderer.spriteY[GameRenderer.nextSlot] = (short) y;
        GameRenderer.spriteAnchor[GameRenderer.nextSlot] = anchor;
        GameRenderer.spriteColor[GameRenderer.nextSlot] = color;
        GameRenderer.spriteLayer[GameRenderer.nextSlot] = (short) layer;
        GameRenderer.queueSlot();
    }

    /**
     * Like addTextEntry but also stores a clip rectangle in the slot's clip arrays, truncated to
     * short.
     */
    public static void addClippedTextEntry(byte kind, String text, int x, int y, int anchor, int color, int layer, int clipX, int clipY, int clipWidth, int clipHeight) {
        GameRenderer.spriteText[GameRenderer.nextSlot] = text;
        GameRenderer.spriteKind[GameRenderer.nextSlot] = kind;
        GameRenderer.spriteX[GameRenderer.nextSlot] = (short) x;
        GameRenderer.spriteY[GameRenderer.nextSlot] = (short) y;
        GameRenderer.spriteAnchor[GameRenderer.nextSlot] = anchor;
        GameRenderer.spriteColor[GameRenderer.nextSlot] = color;
        GameRenderer.spriteLayer[GameRenderer.nextSlot] = (short) layer;
        GameRenderer.clipX[GameRenderer.nextSlot] = (short) clipX;
        GameRenderer.clipY[GameRenderer.nextSlot] = (short) clipY;
        GameRenderer.clipWidth[GameRenderer.nextSlot] = (short) clipWidth;
        GameRenderer.clipHeight[GameRenderer.nextSlot] = (short) clipHeight;
        GameRenderer.queueSlot();
    }

    /**
     * Culled with the shape's own width and height, so only anchors 20 and 36 can reject it; any
     * other anchor always queues.
     */
    public static void addShapeEntry(byte kind, int x, int y, int width, int height, int arcWidth, int arcHeight, boolean filled, int anchor, int color, int layer) {
        if (isOnScreen(x, y, width, height, anchor)) {
            GameRenderer.spriteKind[GameRenderer.nextSlot] = kind;
            GameRenderer.spriteX[GameRenderer.nextSlot] = (short) x;
            GameRenderer.spriteY[GameRenderer.nextSlot] = (short) y;
            GameRenderer.spriteWidth[GameRenderer.nextSlot] = (short) width;
            GameRenderer.spriteHeight[GameRenderer.nextSlot] = (short) height;
            GameRenderer.arcWidth[GameRenderer.nextSlot] = (short) arcWidth;
            GameRenderer.arcHeight[GameRenderer.nextSlot] = (short) arcHeight;
            GameRenderer.spriteFilled[GameRenderer.nextSlot] = filled;
            GameRenderer.spriteAnchor[GameRenderer.nextSlot] = anchor;
            GameRenderer.spriteColor[GameRenderer.nextSlot] = color;
            GameRenderer.spriteLayer[GameRenderer.nextSlot] = (short) layer;
            GameRenderer.queueSlot();
        }
    }

    /**
     * No culling here. The width argument is stored in clipX, not spriteWidth, and the asset byte
     * is widened signed, so negative bytes stay negative indices.
     */
    public static void addEntryWithFlag(byte kind, byte asset, int x, int y, int width, int anchor, byte flip, int layer) {
        GameRenderer.spriteImage[GameRenderer.nextSlot] = (short) asset;
        GameRenderer.spriteX[GameRenderer.nextSlot] = (short) x;
        GameRenderer.spriteY[GameRenderer.nextSlot] = (short) y;
        GameRenderer.clipX[GameRenderer.nextSlot] = (short) width;
        GameRenderer.spriteAnchor[GameRenderer.nextSlot] = anchor;
        GameRenderer.spriteTrans[GameRenderer.nextSlot] = flip;
        GameRenderer.spriteLayer[GameRenderer.nextSlot] = (short) layer;
        GameRenderer.spriteKind[GameRenderer.nextSlot] = kind;
        GameRenderer.queueSlot();
    }

    /**
     * Same as addShapeEntry without arc sizes or the filled flag.
     */
    public static void addVisibleEntrySimple(byte kind, int x, int y, int width, int height, int anchor, int color, int layer) {
        if (isOnScreen(x, y, width, height, anchor)) {
            GameRenderer.spriteKind[GameRenderer.nextSlot] = kind;
            GameRenderer.spriteX[GameRenderer.nextSlot] = (short) x;
            GameRenderer.spriteY[GameRenderer.nextSlot] = (short) y;
            GameRenderer.spriteWidth[GameRenderer.nextSlot] = (short) width;
            GameRenderer.spriteHeight[GameRenderer.nextSlot] = (short) height;
            GameRenderer.spriteAnchor[GameRenderer.nextSlot] = anchor;
            GameRenderer.spriteColor[GameRenderer.nextSlot] = color;
            GameRenderer.spriteLayer[GameRenderer.nextSlot] = (short) layer;
            GameRenderer.queueSlot();
        }
    }

    /**
     * Same as addShapeEntry without arc sizes.
     */
    public static void addVisibleFlaggedEntry(byte kind, int x, int y, int width, int height, boolean filled, int anchor, int color, int layer) {
        if (isOnScreen(x, y, width, height, anchor)) {
            GameRenderer.spriteKind[GameRenderer.nextSlot] = kind;
            GameRenderer.spriteX[GameRenderer.nextSlot] = (short) x;
            GameRenderer.spriteY[GameRenderer.nextSlot] = (short) y;
            GameRenderer.spriteWidth[GameRenderer.nextSlot] = (short) width;
            GameRenderer.spriteHeight[GameRenderer.nextSlot] = (short) height;
            GameRenderer.spriteAnchor[GameRenderer.nextSlot] = anchor;
            GameRenderer.spriteColor[GameRenderer.nextSlot] = color;
            GameRenderer.spriteFilled[GameRenderer.nextSlot] = filled;
            GameRenderer.spriteLayer[GameRenderer.nextSlot] = (short) layer;
            GameRenderer.queueSlot();
        }
    }

    /**
     * The cached image's own size drives both the cull test and the source rectangle, so the whole
     * image is queued as kind 5 with clip origin 0,0.
     */
    public static void addImageEntry(int imgIndex, int x, int y, int anchor, byte transform, int layer) {
        if (isOnScreen(x, y, GameRenderer.getCachedImage(imgIndex).getWidth(), GameRenderer.getCachedImage(imgIndex).getHeight(), anchor)) {
            GameRenderer.spriteImage[GameRenderer.nextSlot] = (short) imgIndex;
            GameRenderer.spriteX[GameRenderer.nextSlot] = (short) x;
            GameRenderer.spriteY[GameRenderer.nextSlot] = (short) y;
            GameRenderer.clipX[GameRenderer.nextSlot] = 0;
            GameRenderer.clipY[GameRenderer.nextSlot] = 0;
            GameRenderer.clipWidth[GameRenderer.nextSlot] = (short) GameRenderer.getCachedImage(imgIndex).getWidth();
            GameRenderer.clipHeight[GameRenderer.nextSlot] = (short) GameRenderer.getCachedImage(imgIndex).getHeight();
            GameRenderer.spriteAnchor[GameRenderer.nextSlot] = anchor;
            GameRenderer.spriteTrans[GameRenderer.nextSlot] = transform;
            GameRenderer.spriteLayer[GameRenderer.nextSlot] = (short) layer;
            GameRenderer.spriteKind[GameRenderer.nextSlot] = 5;
            GameRenderer.queueSlot();
        }
    }

    /**
     * Kind 5 marks an image-region entry; the clip arrays carry the source rectangle inside the
     * image, not a screen clip.
     */
    public static void addRegionEntry(int imageIndex, int x, int y, int srcX, int srcY, int width, int height, int anchor, byte transform, int layer) {
        if (isOnScreen(x, y, width, height, anchor)) {
            GameRenderer.spriteImage[GameRenderer.nextSlot] = (short) imageIndex;
            GameRenderer.spriteX[GameRenderer.nextSlot] = (short) x;
            GameRenderer.spriteY[GameRenderer.nextSlot] = (short) y;
            GameRenderer.clipX[GameRenderer.nextSlot] = (short) srcX;
            GameRenderer.clipY[GameRenderer.nextSlot] = (short) srcY;
            GameRenderer.clipWidth[GameRenderer.nextSlot] = (short) width;
            GameRenderer.clipHeight[GameRenderer.nextSlot] = (short) height;
            GameRenderer.spriteAnchor[GameRenderer.nextSlot] = anchor;
            GameRenderer.spriteTrans[GameRenderer.nextSlot] = transform;
            GameRenderer.spriteLayer[GameRenderer.nextSlot] = (short) layer;
            GameRenderer.spriteKind[GameRenderer.nextSlot] = 5;
            GameRenderer.queueSlot();
        }
    }

    /**
     * Layout holds srcX, srcY, width, height as signed bytes, so a stored 200 arrives as -56.
     */
    public static void addEntryFromBytes(int imageIndex, int x, int y, byte[] layout, int anchor, byte transform, int layer) {
        if (isOnScreen(x, y, layout[2], layout[3], anchor)) {
            GameRenderer.spriteImage[GameRenderer.nextSlot] = (short) imageIndex;
            GameRenderer.spriteX[GameRenderer.nextSlot] = (short) x;
            GameRenderer.spriteY[GameRenderer.nextSlot] = (short) y;
            GameRenderer.clipX[GameRenderer.nextSlot] = (short) layout[0];
            GameRenderer.clipY[GameRenderer.nextSlot] = (short) layout[1];
            GameRenderer.clipWidth[GameRenderer.nextSlot] = (short) layout[2];
            GameRenderer.clipHeight[GameRenderer.nextSlot] = (short) layout[3];
            GameRenderer.spriteAnchor[GameRenderer.nextSlot] = anchor;
            GameRenderer.spriteTrans[GameRenderer.nextSlot] = transform;
            GameRenderer.spriteLayer[GameRenderer.nextSlot] = (short) layer;
            GameRenderer.spriteKind[GameRenderer.nextSlot] = 5;
            GameRenderer.queueSlot();
        }
    }

    /**
     * Layout holds srcX, srcY, width, height as shorts copied without conversion.
     */
    public static void addEntryFromShorts(int imageIndex, int x, int y, short[] layout, int anchor, byte transform, int layer) {
        if (isOnScreen(x, y, layout[2], layout[3], anchor)) {
            GameRenderer.spriteImage[GameRenderer.nextSlot] = (short) imageIndex;
            GameRenderer.spriteX[GameRenderer.nextSlot] = (short) x;
            GameRenderer.spriteY[GameRenderer.nextSlot] = (short) y;
            GameRenderer.clipX[GameRenderer.nextSlot] = layout[0];
            GameRenderer.clipY[GameRenderer.nextSlot] = layout[1];
            GameRenderer.clipWidth[GameRenderer.nextSlot] = layout[2];
            GameRenderer.clipHeight[GameRenderer.nextSlot] = layout[3];
            GameRenderer.spriteAnchor[GameRenderer.nextSlot] = anchor;
            GameRenderer.spriteTrans[GameRenderer.nextSlot] = transform;
            GameRenderer.spriteLayer[GameRenderer.nextSlot] = (short) layer;
            GameRenderer.spriteKind[GameRenderer.nextSlot] = 5;
            GameRenderer.queueSlot();
        }
    }

    /**
     * Layout holds srcX, srcY, width, height as ints truncated to short.
     */
    public static void addEntryFromInts(int imageIndex, int x, int y, int[] layout, int anchor, byte transform, int layer) {
        if (isOnScreen(x, y, layout[2], layout[3], anchor)) {
            GameRenderer.spriteImage[GameRenderer.nextSlot] = (short) imageIndex;
            GameRenderer.spriteX[GameRenderer.nextSlot] = (short) x;
            GameRenderer.spriteY[GameRenderer.nextSlot] = (short) y;
            GameRenderer.clipX[GameRenderer.nextSlot] = (short) layout[0];
            GameRenderer.clipY[GameRenderer.nextSlot] = (short) layout[1];
            GameRenderer.clipWidth[GameRenderer.nextSlot] = (short) layout[2];
            GameRenderer.clipHeight[GameRenderer.nextSlot] = (short) layout[3];
            GameRenderer.spriteAnchor[GameRenderer.nextSlot] = anchor;
            GameRenderer.spriteTrans[GameRenderer.nextSlot] = transform;
            GameRenderer.spriteLayer[GameRenderer.nextSlot] = (short) layer;
            GameRenderer.spriteKind[GameRenderer.nextSlot] = 5;
            GameRenderer.queueSlot();
        }
    }

    public static void drawImageRegion(Graphics graphics, int imgIndex, int x, int y, int srcX, int srcY, int width, int height, int anchor, int transform) {
        // Resets the clip to the full 240 by 320 screen so a clip left by earlier drawing cannot
        // hide this region.
        graphics.setClip(0, 0, 240, 320);
        // Indices of 250 and above come from the map image store; lower ones from the image cache.
        Image image = (imgIndex >= 250) ? GameRenderer.getMapImage(imgIndex) : GameRenderer.getCachedImage(imgIndex);
        // Maps the game's transform codes to Sprite transform constants.
        int spriteTransform = 0;
        // Game codes 1 and 2 map to Sprite's mirror and mirror-rotate-180 (a vertical flip), 4 and
        // 7 to rotate 90 and 270, 5 and 6 to the mirrored 270 and 90 forms. Codes outside 0..7
        // leave spriteTransform at 0.
        switch (transform) {
            case 0:
                spriteTransform = 0;
                break;
            case 1:
                spriteTransform = 2;
                break;
            case 2:
                spriteTransform = 1;
                break;
            case 3:
                spriteTransform = 3;
                break;
            case 4:
                spriteTransform = 5;
                break;
            case 5:
                spriteTransform = 4;
                break;
            case 6:
                spriteTransform = 7;
                break;
            case 7:
                spriteTransform = 6;
                break;
        }
        // Trims the region to the image edge; for a 64-wide image, srcX 50 and width 20 give 70,
        // so width becomes 14.
        if (srcX + width >= image.getWidth()) {
            width = image.getWidth() - srcX;
        }
        if (srcY + height >= image.getHeight()) {
            height = image.getHeight() - srcY;
        }
        // Skips any region left empty or starting before the image, since Graphics.drawRegion
        // rejects a source area outside the image.
        if (width <= 0 || height <= 0 || srcX < 0 || srcY < 0) {
            return;
        }
        graphics.drawRegion(image, srcX, srcY, width, height, spriteTransform, x, y, anchor);
    }

    /**
     * Anchor 20 is TOP|LEFT and 36 is BOTTOM|LEFT; any other anchor is treated as visible.
     * Screen-relative x must lie in (-w, 240) for both.
     */
    public final static boolean isOnScreen(int x, int y, int w, int h, int anchor) {
        switch (anchor) {
            case 20:
                // With a top-left anchor, y is the top edge, so the box is visible while the top
                // is above 320 and the bottom, y plus h, is below 0.
                if (x - StageScene.cameraX > -w && x - StageScene.cameraX < 240 && y - StageScene.cameraY > -h && y - StageScene.cameraY < 320) {
                    return true;
                }
                return false;
            case 36:
                // With a bottom anchor, y is the bottom edge: visible while it lies in (0, 320 +
                // h). With h of 32, a bottom at screen y 330 passes because its top at 298 is
                // still on screen.
                if (x - StageScene.cameraX > -w && x - StageScene.cameraX < 240 && y - StageScene.cameraY > 0 && y - StageScene.cameraY < 320 + h) {
                    return true;
                }
                return false;
        }
        return true;
    }

    /**
     * The colour set here stays on the Graphics for any later drawing.
     */
    public static void drawText(Graphics g, String text, int x, int y, int anchor, int color) {
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }
}
