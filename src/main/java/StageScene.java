/*
 * Runs the side-scrolling playfield of one stage. loadStage sets the map size, reads the
 * decoration list of the entry area from a resource file and builds the table of exits that link
 * the areas. paint then queues the background row, the decorations and the exit markers through
 * SpriteDraw on each frame. The camera is shared static state: moveCamera and scrollCameraX step
 * it toward a target by 14 pixels per call and clamp it to the map, and updateShake jitters it
 * vertically. checkExits tests the player's box against the current area's exits, switches the
 * MainCanvas state and records the target area and entry point. The static draw methods build a
 * minimap of the stage's areas from areaCleared, areaIndex and layoutPoints.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StageScene {
    /**
     * Sprite numbers as they appear in the third column of a decoration entry; several of these
     * values match case labels in drawDecorations, which switches on the literal numbers.
     */
    public static final short SPRITE_ID_2 = 2;
    public static final short SPRITE_ID_3 = 3;
    public static final short SPRITE_ID_4 = 4;
    public static final short SPRITE_ID_5 = 5;
    public static final short SPRITE_ID_6 = 6;
    public static final short SPRITE_ID_8 = 8;
    public static final short SPRITE_ID_9 = 9;
    public static final short SPRITE_ID_10 = 10;
    public static final byte SPRITE_ID_14 = 14;
    public static final short SPRITE_ID_18 = 18;
    public static final short SPRITE_ID_19 = 19;
    public static final short SPRITE_ID_20 = 20;
    public static final short SPRITE_ID_22 = 22;
    public static final short SPRITE_ID_23 = 23;
    public static final short SPRITE_ID_24 = 24;
    public static final short SPRITE_ID_25 = 25;
    public static final short SPRITE_ID_26 = 26;
    public static final short SPRITE_ID_27 = 27;
    public static final short SPRITE_ID_28 = 28;
    public static final short SPRITE_ID_32 = 32;
    public static final short SPRITE_ID_34 = 34;
    public static final short SPRITE_ID_41 = 41;
    public static final short SPRITE_ID_50 = 50;
    public static final short SPRITE_ID_51 = 51;
    public static final short SPRITE_ID_59 = 59;
    public static final short SPRITE_ID_60 = 60;
    public static final short SPRITE_ID_61 = 61;
    public static final short SPRITE_ID_62 = 62;
    public static final short SPRITE_ID_63 = 63;
    public static final short SPRITE_ID_64 = 64;
    public static final short SPRITE_ID_72 = 72;
    public static final short SPRITE_ID_75 = 75;
    public static final short SPRITE_ID_77 = 77;
    public static final short SPRITE_ID_78 = 78;
    public static final short SPRITE_ID_79 = 79;
    public static final short SPRITE_ID_80 = 80;
    public static final short SPRITE_ID_81 = 81;
    public static final short SPRITE_ID_82 = 82;
    public static final short SPRITE_ID_83 = 83;
    public static final short SPRITE_ID_84 = 84;
    public static final short SPRITE_ID_85 = 85;
    public static final short SPRITE_ID_89 = 89;
    public static final short SPRITE_ID_97 = 97;
    public static final short SPRITE_ID_104 = 104;
    public static final short SPRITE_ID_105 = 105;
    public static final short SPRITE_ID_119 = 119;
    public static final short SPRITE_ID_120 = 120;
    public static final short SPRITE_ID_121 = 121;
    public static final short SPRITE_ID_122 = 122;
    public static final short SPRITE_ID_128 = 128;
    public static final short SPRITE_ID_129 = 129;
    public static final short SPRITE_ID_136 = 136;
    public static final short SPRITE_ID_139 = 139;
    public static final short SPRITE_ID_141 = 141;
    public static final short SPRITE_ID_142 = 142;
    public static final short SPRITE_ID_143 = 143;
    public static final short SPRITE_ID_144 = 144;
    public static final short SPRITE_ID_145 = 145;
    public static final short SPRITE_ID_146 = 146;
    public static final short SPRITE_ID_147 = 147;
    public static final short SPRITE_ID_149 = 149;
    public static final short SPRITE_ID_150 = 150;
    public static final short SPRITE_ID_151 = 151;
    public static final short SPRITE_ID_152 = 152;
    public static final short SPRITE_ID_153 = 153;
    public static final short SPRITE_ID_172 = 172;
    public static final short SPRITE_ID_173 = 173;
    public static final short SPRITE_ID_175 = 175;
    public static final short SPRITE_ID_177 = 177;
    public static final short SPRITE_ID_178 = 178;
    public static final short SPRITE_ID_182 = 182;
    public static final short SPRITE_ID_189 = 189;
    public static final short SPRITE_ID_190 = 190;
    public static final short SPRITE_ID_191 = 191;
    public static final short SPRITE_ID_193 = 193;
    public static final short SPRITE_ID_194 = 194;
    public static final short SPRITE_ID_195 = 195;
    /**
     * Frames of camera shake still to play; updateShake takes one per call and nudges cameraY by 2
     * pixels each time.
     */
    static byte shakeSteps = 0;
    /**
     * Left edge of the view in map pixels. It is static so that static helpers such as
     * drawScrollingRow can read it without an instance.
     */
    static int cameraX;
    static int cameraY;
    static int overlayLevel;
    /**
     * Horizontal gap kept between the camera target and the screen edge the player faces. Facing
     * right, the target settles screenWidth - 80 pixels from the left edge, which is 240 on a
     * 320-wide screen; facing left, it settles 80 pixels from the left edge.
     */
    static int cameraOffsetX = 80;
    /**
     * Vertical distance below cameraY at which moveCamera settles its target, so a target at y 230
     * brings cameraY to 20 before clamping.
     */
    static int cameraOffsetY = 210;
    static final int DEFAULT_FRAME = 0;
    /**
     * Index of the current area within the stage. It indexes areaExits, areaCleared and
     * layoutPoints and selects the decoration file and the background, so it must stay below the
     * area count of the loaded stage.
     */
    static short areaIndex = 0;
    /**
     * Area and exit number the player last left through, written by checkExits together with
     * nextArea.
     */
    short exitArea = 0;
    short exitIndex = 0;
    /**
     * One byte per area, reallocated by loadStage to the exit table's length with every entry
     * zero. A nonzero entry turns on the exits and exit markers of that area, and a value of
     * exactly 1 highlights its minimap node.
     */
    public static byte areaCleared[];
    /**
     * Player icon offsets on the minimap, one {x, y} pair per area, rebuilt by whichever
     * drawLayout method runs.
     */
    static short layoutPoints[][];
    /**
     * Added to the minimap's drawX in drawMinimap, so changing it slides the whole layout
     * sideways.
     */
    static int layoutOffsetX;
    static int layoutOffsetY;
    static int layoutWidth;
    short[] tileIndexMap;
    String[] labelNames;
    short[][] decorations;
    short[][][] areaExits;
    static int viewWidth = 320;
    byte levelId;
    static int minimapScroll = 0;
    /**
     * Three legend strings that drawInfoPanel draws in red. Index 0 sits beside the cleared-node
     * icon, index 1 beside the player icon, and index 2 on its own line below them.
     */
    static String minimapLegend[] = {
            "\u5df2\u901a\u8fc7\u5173\u5361(\u4e0d\u5728\u5237\u602a)",
            "\u4e3b\u89d2\u5f53\u524d\u4f4d\u7f6e", "\u63092,4,6,8\u952e\u79fb\u52a8\u5730\u56fe"
    };
    /**
     * Area number that checkExits picks from column 2 of the exit the player touched.
     */
    short nextArea;
    /**
     * Collision data. While it is null, canMoveTo allows every position; clearCache sets it to
     * null.
     */
    byte[] collisionGrid;
    /**
     * Map size in pixels, set by loadStage to 320 high and either 500 or 800 wide. It bounds the
     * camera in moveCamera and scrollCameraX and sets the value that resetCameraY computes.
     */
    int mapHeight;
    int mapWidth;
    /**
     * Screen size is copied into statics by the constructor so that the camera code and the static
     * drawing helpers share one value.
     */
    static int screenHeight;
    static int screenWidth;
    GameScene game;
    int levelWidthTiles;
    int levelHeightTiles;
    int tileStep;
    int spawnY;
    int tileCount;
    int loadedCount;
    short levelHeight;
    short scrollSpeed;
    boolean stateFlag;
    Image backgroundImage;
    int _dragStartX;
    int _dragStartY;
    short animTick;
    byte zoneByte;
    short[][] spawnPoints;
    short[][] overlayEntries;
    int mapOriginX;
    static byte tileWidth;
    static byte tileHeight;
    /**
     * Used only while clampCamera is true: the camera's left edge is kept at or above cameraMinX
     * and at or below cameraMaxX - 240 before the map bound applies.
     */
    int cameraMinX;
    int cameraMaxX;
    boolean clampCamera;
    static int tick;
    static int scrollOffset;
    int pendingStage;
    boolean isVisible;
    boolean canScroll;
    int pendingX;
    int pendingY;
    /**
     * Set by drawBackground (true in stage 0 areas 0 and 1, false in stage 1). It picks the last
     * argument that drawDecorations passes for sprite 62: the entry's y + 21 when true, y + 31
     * when false. Other stages leave the previous value in place.
     */
    boolean isBonusMode;

    /**
     * Stores the screen size in the shared statics and puts the camera at the map origin before
     * any stage is loaded.
     */
    public StageScene(final int width, final int height, final GameScene game) {
        canScroll = true;
        screenWidth = width;
        screenHeight = height;
        setCamera(0, 0);
        this.game = game;
    }

    /**
     * Drops the collision grid, the decorations and the overlay entries, then asks the VM to
     * collect garbage. Until loadDecorations runs again, drawDecorations draws nothing because
     * decorations is null.
     */
    public void clearCache() {
        collisionGrid = null;
        decorations = null;
        overlayEntries = null;
        System.gc();
    }

    /**
     * Sets the shared camera directly, with no stepping or clamping; the next moveCamera call
     * clamps from here.
     */
    public static void setCamera(final int x, final int y) {
        cameraX = x;
        cameraY = y;
    }

    /**
     * Prepares a stage. The steps run in this order: reset areaIndex to 0, clear the cached data,
     * size the map, load the decorations of area 0, then build the exit table for levelId. The map
     * size and the decorations are keyed on GameScene.stage, while the exit table is keyed on the
     * index passed in.
     */
    public void loadStage(final int index) {
        levelId = (byte) index;
        areaIndex = 0;
        // Old decorations are cleared before the new ones load, so a stage change never draws the
        // previous stage's scenery.
        clearCache();
        game.dropItems = null;
        // Stage 55 gets an 800-pixel-wide map; every other stage gets 500. With a 320-wide screen,
        // the camera's right limit is 480 or 180.
        if (GameScene.stage == 55) {
            mapHeight = 320;
            mapWidth = 800;
        } else {
            mapHeight = 320;
            mapWidth = 500;
        }
        // Runs after areaIndex is reset, so it always loads the decorations of the entry area,
        // area 0.
        loadDecorations();
        // Cleared before the switch. A levelId with no case leaves areaExits null and areaCleared
        // as it was.
        areaExits = null;
        // each exit: x, y, target stage, entry x, entry y
        switch (levelId) {
            // For example, in stage 0 area 1 the first exit sits at (340,198) and leads to area 2
            // with the player placed at (0,232). Area 3's exit has target 99, which checkExits
            // treats as finishing the stage rather than loading an area.
            case 0:
                areaExits = new short[][][]{
                        {{463, 215, 1, 15, 242}},
                        {{340, 198, 2, 0, 232}, {0, 252, 0, 463, 205}},
                        {{257, 300, 3, 15, 233}, {0, 243, 1, 360, 188}},
                        {{466, 243, 99, 30, 200}, {0, 243, 2, 257, 290}}
                };
                // Sized to the number of areas. The new array starts all zero, so every area's
                // exits stay inactive until something marks the area cleared.
                areaCleared = new byte[areaExits.length];
                break;
            case 1:
                // Stage 1 starts with one drop row of eight zero fields; the other stages keep
                // dropItems null from the reset above.
                game.dropItems = new short[][]{{0, 0, 0, 0, 0, 0, 0, 0}};
                // In stage 1, area 4's second exit has target -1, which checkExits handles the
                // same way as 99.
                areaExits = new short[][][]{
                        {{468, 212, 1, 15, 207}},
                        {{0, 217, 0, 486, 202}, {340, 170, 2, 110, 260}},
                        {{95, 260, 1, 358, 160}, {404, 260, 3, 323, 165}},
                        {{308, 175, 2, 422, 260}, {50, 256, 5, 142, 146}, {468, 216, 4, 16, 216}},
                        {{1, 226, 3, 486, 206}, {468, 216, -1, 0, 226}},
                        {{127, 176, 3, 68, 266}}
                };
                areaCleared = new byte[areaExits.length];
                break;
            case 2:
                areaExits = new short[][][]{
                        {{464, 245, 1, 15, 228}},
                        {{0, 238, 0, 482, 235}, {346, 296, 6, 176, 165}, {464, 247, 2, 15, 233}},
                        {{0, 243, 1, 482, 237}, {467, 257, 5, 15, 238}},
                        {{0, 238, 6, 476, 236}, {466, 236, 4, 15, 228}},
                        {{0, 238, 3, 484, 226}, {310, 179, 5, 351, 299}},
                        {{0, 248, 2, 485, 247}, {336, 289, 4, 328, 179}},
                        {{161, 185, 1, 364, 296}, {461, 246, 3, 15, 228}}
                };
                areaCleared = new byte[areaExits.length];
                break;
            case 3:
            // Levels 3 and 7 share one exit table, and levels 4 and 8 share another;
            // loadDecorations and drawBackground group the same stage numbers.
            case 7:
                areaExits = new short[][][]{
                        {{466, 262, 1, 15, 254}},
                        {{0, 264, 0, 484, 252}, {466, 262, 3, 15, 254}},
                        {{0, 254, 4, 480, 236}, {344, 300, 6, 328, 179}},
                        {{0, 264, 1, 484, 252}, {334, 205, 4, 271, 310}, {466, 262, 5, 15, 237}},
                        {{256, 300, 3, 349, 195}, {465, 246, 2, 15, 244}},
                        {{0, 247, 3, 481, 252}, {465, 235, 6, 15, 230}},
                        {{0, 240, 5, 480, 225}, {313, 189, 2, 360, 305}, {465, 229, 7, 15, 236}},
                        {{0, 246, 6, 480, 219},},
                };
                areaCleared = new byte[areaExits.length];
                break;
            case 4:
            case 8:
                areaExits = new short[][][]{
                        {{466, 225, 1, 15, 210}, {403, 260, 2, 321, 165}},
                        {{0, 220, 0, 484, 215}, {249, 260, 3, 360, 165}, {466, 211, 4, 15, 244}},
                        {{306, 175, 0, 421, 250}, {466, 208, 3, 15, 208}},
                        {{0, 218, 2, 484, 198}, {345, 175, 1, 267, 250}, {465, 228, 5, 15, 241}},
                        {{0, 254, 1, 484, 201}, {343, 300, 6, 159, 174}},
                        {{0, 251, 3, 483, 218}, {464, 242, 6, 15, 233}},
                        {{0, 243, 5, 482, 232}, {164, 184, 4, 353, 290}},
                };
                areaCleared = new byte[areaExits.length];
                break;

            case 5:
                areaExits = new short[][][]{
                        {{464, 247, 1, 15, 234}},
                        {{0, 244, 0, 484, 237}, {466, 258, 2, 15, 237}},
                        {{0, 247, 1, 480, 248}, {465, 239, 3, 15, 227}, {339, 300, 4, 360, 163}},
                        {{0, 237, 2, 483, 229}, {360, 280, 5, 363, 165}},
                        {{345, 173, 2, 357, 290}, {0, 224, 6, 450, 207}, {466, 258, 5, 15, 241}},
                        {{0, 251, 4, 484, 248}, {345, 175, 3, 317, 297}},
                        {{464, 217, 4, 18, 214}},
                };
                areaCleared = new byte[areaExits.length];
                break;
            case 6:
                areaExits = new short[][][]{
                        {{252, 307, 1, 345, 215}},
                        {{330, 205, 0, 270, 297}, {466, 251, 2, 15, 211}},
                        {{0, 221, 1, 484, 241}, {345, 171, 3, 52, 254}},
                        {{47, 264, 2, 363, 161}, {464, 214, 4, 15, 208}},
                        {{0, 218, 3, 482, 204}, {466, 227, 5, 15, 239}, {404, 268, 6, 38, 182}},
                        {{0, 249, 4, 484, 217}, {254, 307, 7, 348, 195}},
                        {{23, 192, 4, 422, 258}, {462, 260, 7, 15, 257}},
                        {{333, 205, 5, 272, 297}, {0, 267, 6, 480, 250}},
                };
                areaCleared = new byte[areaExits.length];
                break;
            // One area with a single exit whose target is 55, which checkExits turns into
            // stateBattleEnd instead of an area change.
            case 55:
                areaExits = new short[][][]{
                        {{1500, 217, 55, 18, 214}},
                };
                areaCleared = new byte[areaExits.length];
                break;
        }
    }

    /**
     * Queues an animated sprite at each exit of the current area. The four frames, each 35x84, are
     * chosen by tickCounter % 4, so the animation advances one frame per tick. It uses the same
     * areaCleared and hintShown[5] tests as checkExits, and it also hides the markers while a
     * script runs.
     */
    public void drawExitMarkers(final short[][] markers) {
        final int[][] frames = {
                {0, 0, 35, 84},
                {34, 0, 35, 84},
                {69, 0, 35, 84},
                {105, 0, 35, 84}};
        final byte[] animIndex = {0, 1, 2, 3};
        // Frame 2 is drawn one pixel further left. For example, tickCounter 6 gives 6 % 4 = 2, so
        // the sprite uses rectangle {69,0,35,84} at the exit's x minus 1.
        final byte[] posOffset = {0, 0, 1, 0};
        if (markers == null) {
            return;
        }
        // An area whose areaCleared entry is zero shows no markers, which matches exits that
        // cannot yet be used.
        if (areaCleared[areaIndex] == 0) {
            return;
        }
        if (MainCanvas.hintShown[5] < 2) {
            return;
        }
        if (game.scriptRunning) {
            return;
        }
        for (int j = 0; j < markers.length; ++j) {
            // The exit's y is passed again as the final argument, the same way drawDecorations
            // passes y for most of its entries.
            SpriteDraw.addEntryFromInts(ResourceNames.RES_CHUANSONG, markers[j][0] - posOffset[animIndex[MainCanvas.tickCounter % 4]], markers[j][1],
                    frames[MainCanvas.tickCounter % 4], 36, (byte) 0, markers[j][1]);
        }
    }

    // Changes stage when the player overlaps one of the exits of the current stage
    public void checkExits(final short[][] exits) {
        // Exits are tested only in the gameplay state and only for a non-null list, so loading or
        // menu states never trigger a second transition.
        if (exits != null && MainCanvas.currentState == MainCanvas.stateGameplay) {
            if (areaCleared[areaIndex] == 0) {
                return;
            }
            if (MainCanvas.hintShown[5] < 2) {
                return;
            }
            // The overlap test runs only while the player's frame index is below 55; for any
            // higher frame, no exit fires.
            if (GameScene.player.frameIndex < 55) {
                // Elements 2 and 3 of the rectangle from zhujiaoBoxes give the width and height of
                // the player's box for the current frame.
                final int[] frameRect = GameRenderer.computeBoxRect(DataResourceLoader.zhujiaoBoxes, GameScene.player.frameIndex, false, false);
                for (int i = 0; i < exits.length; ++i) {
                    // The player's box starts 10 pixels left of posX.
                    final int playerX = GameScene.player.posX - 10;
                    // Each exit's trigger box is 35 wide and 11 high, with its top 8 pixels above
                    // the exit's y. For the exit at (463,215), that covers x 463 to 498 and y 207
                    // to 218.
                    if (GameRenderer.rectsOverlap(playerX, GameScene.player.posY, frameRect[2], frameRect[3], exits[i][0], exits[i][1] - 8, 35, 11)) {
                        // Target 99 or -1 leads to stateBattleStats, target 55 leads to
                        // stateBattleEnd, and any other target loads that area. The loop keeps
                        // going after a hit, so if two exits overlap the player, the later one's
                        // values are the ones recorded.
                        if (exits[i][2] != 99 && exits[i][2] != -1) {
                            if (exits[i][2] == 55) {
                                MainCanvas.changeState(MainCanvas.stateBattleEnd);
                            } else {
                                MainCanvas.changeState(MainCanvas.stateAreaLoading);
                                // The entry point in the next area comes from columns 3 and 4. It
                                // is stored on the player here, and the area-loading state reads
                                // it from there.
                                GameScene.player.savedX = exits[i][3];
                                GameScene.player.savedY = exits[i][4];
                                exitArea = areaIndex;
                                exitIndex = (short) i;
                                nextArea = exits[i][2];
                            }
                        } else {
                            MainCanvas.changeState(MainCanvas.stateBattleStats);
                        }
                    }
                }
            }
        }
    }

    /**
     * Per-frame queueing in a fixed order: background row, decorations, exit markers, then drops
     * (skipped while a script runs). areaExits must be non-null and hold an entry for areaIndex.
     */
    public void paint(final Graphics g) {
        drawBackground(g, cameraX, cameraY);
        drawDecorations(decorations);
        drawExitMarkers(areaExits[areaIndex]);
        if (!game.scriptRunning) {
            game.updateDrops(game.dropItems);
        }
    }

    /**
     * Picks a decoration file by GameScene.stage and areaIndex. Stages reuse each other's files in
     * different orders; for example, stage 3 area 0 loads the same file as stage 2 area 2. A stage
     * and area pair with no case leaves decorations as it was before the shift below.
     */
    public void loadDecorations() {
        switch (GameScene.stage) {
            case 0:
                switch (areaIndex) {
                    case 0:
                        decorations = loadDecorationFile("singleData1_1.dat");
                        break;
                    case 1:
                        decorations = loadDecorationFile("singleData1_2.dat");
                        break;
                    case 2:
                        decorations = loadDecorationFile("singleData2_1.dat");
                        break;
                    case 3:
                        decorations = loadDecorationFile("singleData2_2.dat");
                        break;
                }
                break;
            case 1:
                switch (areaIndex) {
                    case 0:
                        decorations = loadDecorationFile("singleData3_1.dat");
                        break;
                    case 1:
                        decorations = loadDecorationFile("singleData3_2.dat");
                        break;
                    case 2:
                        decorations = loadDecorationFile("singleData3_3.dat");
                        break;
                    case 3:
                        decorations = loadDecorationFile("singleData3_4.dat");
                        break;
                    case 4:
                        decorations = loadDecorationFile("singleData3_5.dat");
                        break;
                    case 5:
                        decorations = loadDecorationFile("singleData3_6.dat");
                        break;
                }
                break;
            case 2:
                switch (areaIndex) {
                    case 0:
                        decorations = loadDecorationFile("singleData4_1.dat");
                        break;
                    case 1:
                        decorations = loadDecorationFile("singleData4_2.dat");
                        break;
                    case 2:
                        decorations = loadDecorationFile("singleData4_3.dat");
                        break;
                    case 3:
                        decorations = loadDecorationFile("singleData5_1.dat");
                        break;
                    case 4:
                        decorations = loadDecorationFile("singleData5_2.dat");
                        break;
                    case 5:
                        decorations = loadDecorationFile("singleData5_3.dat");
                        break;
                    case 6:
                        decorations = loadDecorationFile("singleData5_4.dat");
                        break;
                }
                break;
            case 3:
            case 7:
                switch (areaIndex) {
                    case 0:
                        decorations = loadDecorationFile("singleData4_3.dat");
                        break;
                    case 1:
                        decorations = loadDecorationFile("singleData4_2.dat");
                        break;
                    case 2:
                        decorations = loadDecorationFile("singleData4_1.dat");
                        break;
                    case 3:
                        decorations = loadDecorationFile("singleData1_2.dat");
                        break;
                    case 4:
                        decorations = loadDecorationFile("singleData2_1.dat");
                        break;
                    case 5:
                        decorations = loadDecorationFile("singleData5_1.dat");
                        break;
                    case 6:
                        decorations = loadDecorationFile("singleData5_2.dat");
                        break;
                    case 7:
                        decorations = loadDecorationFile("singleData5_3.dat");
                        break;
                }
                break;
            case 4:
            case 8:
                switch (areaIndex) {
                    case 0:
                        decorations = loadDecorationFile("singleData3_3.dat");
                        break;
                    case 1:
                        decorations = loadDecorationFile("singleData3_1.dat");
                        break;
                    case 2:
                        decorations = loadDecorationFile("singleData3_4.dat");
                        break;
                    case 3:
                        decorations = loadDecorationFile("singleData3_2.dat");
                        break;
                    case 4:
                        decorations = loadDecorationFile("singleData4_2.dat");
                        break;
                    case 5:
                        decorations = loadDecorationFile("singleData4_1.dat");
                        break;
                    case 6:
                        decorations = loadDecorationFile("singleData4_3.dat");
                        break;
                }
                break;
            case 5:
                switch (areaIndex) {
                    case 0:
                        decorations = loadDecorationFile("singleData4_1.dat");
                        break;
                    case 1:
                        decorations = loadDecorationFile("singleData4_3.dat");
                        break;
                    case 2:
                        decorations = loadDecorationFile("singleData5_3.dat");
                        break;
                    case 3:
                        decorations = loadDecorationFile("singleData5_2.dat");
                        break;
                    case 4:
                        decorations = loadDecorationFile("singleData3_2.dat");
                        break;
                    case 5:
                        decorations = loadDecorationFile("singleData3_4.dat");
                        break;
                    case 6:
                        decorations = loadDecorationFile("singleData3_1.dat");
                        break;
                }
                break;
            case 6:
                switch (areaIndex) {
                    case 0:
                    case 5:
                        decorations = loadDecorationFile("singleData2_1.dat");
                        break;
                    case 1:
                    case 7:
                        decorations = loadDecorationFile("singleData1_2.dat");
                        break;
                    case 2:
                        decorations = loadDecorationFile("singleData3_2.dat");
                        break;
                    case 3:
                        decorations = loadDecorationFile("singleData3_4.dat");
                        break;
                    case 4:
                        decorations = loadDecorationFile("singleData3_3.dat");
                        break;
                    case 6:
                        decorations = loadDecorationFile("singleData1_1.dat");
                        break;
                }
                break;
            case 55:
                decorations = loadDecorationFile("siwang.dat");
                break;
        }
        // shift every entry up by 19 pixels
        for (int i = 0; i < decorations.length; ++i) {
            final short[] entry = decorations[i];
            entry[1] -= 19;
        }
    }

    public void paintOverlay(final Graphics g) {
    }

    /**
     * Each entry is {x, y, sprite number, flag}. The flag is first reduced in place to 0 or 1 and
     * passed as the byte argument. The sprite number then chooses a static image, an animated
     * strip, a partial region or no drawing at all.
     */
    public void drawDecorations(final short[][] decorations) {
        if (decorations == null) {
            return;
        }
        for (int i = 0; i < decorations.length; ++i) {
            // Any nonzero flag becomes 1. Because this rewrites the array, the original value is
            // lost after the first frame.
            if (decorations[i][3] == 0) {
                decorations[i][3] = 0;
            } else {
                decorations[i][3] = 1;

            }
            switch (decorations[i][2]) {
                case 2:
                case 3:
                case 4:
                case 22:
                case 50:
                case 51:
                case 60:
                case 61:
                case 64:
                case 89:
                case 172:
                case 175:
                case 177:
                case 178:
                case 189:
                case 190:
                case 191:
                case 193:
                case 150:
                case 141:
                case 139:
                case 129:
                case 128:
                case 149:
                case 119:
                    // The static sprites in this group pass their own y as the final argument,
                    // whereas the default case below passes a fixed 15.
                    SpriteDraw.addImageEntry(decorations[i][2], decorations[i][0], decorations[i][1], 36, (byte) decorations[i][3], decorations[i][1]);
                    break;

                case 19:
                    final int[][] frames19 = {{0, 0, 67, 28}, {0, 28, 67, 28}};
                    // Two 67x28 frames alternate every two ticks: tickCounter / 2 % 2 gives 0 for
                    // ticks 0 and 1, and 1 for ticks 2 and 3.
                    SpriteDraw.addEntryFromInts(ResourceNames.RES_CAO3, decorations[i][0], decorations[i][1], frames19[MainCanvas.tickCounter / 2 % 2], 36, (byte) decorations[i][3], decorations[i][1]);
                    break;
                case 59:
                    // Sprite 59 is skipped when its shifted y is exactly 181.
                    if (decorations[i][1] != 181) {
                        SpriteDraw.addImageEntry(decorations[i][2], decorations[i][0], decorations[i][1], 36, (byte) decorations[i][3], decorations[i][1]);
                    }
                    break;
                case 62:
                    final int[][] frames62 = {{0, 0, 14, 22}, {14, 0, 14, 22}, {28, 0, 14, 22}};
                    // Sprite 62 is skipped at a shifted y of 161. Otherwise it cycles three 14x22
                    // frames, one per tick, drawn one pixel to the right of the entry's x.
                    if (decorations[i][1] != 161) {
                        if (isBonusMode) {
                            SpriteDraw.addEntryFromInts(ResourceNames.RES_HUOYAN, decorations[i][0] + 1, decorations[i][1], frames62[MainCanvas.tickCounter % 3], 36, (byte) decorations[i][3], decorations[i][1] + 21);
                        } else {
                            SpriteDraw.addEntryFromInts(ResourceNames.RES_HUOYAN, decorations[i][0] + 1, decorations[i][1], frames62[MainCanvas.tickCounter % 3], 36, (byte) decorations[i][3], decorations[i][1] + 31);
                        }
                    }
                    break;
                case 63:
                    // Sprite 63 is never drawn.
                    break;
                case 79:
                case 80:
                case 81:
                    // Sprites 79 to 81 are drawn only when their shifted y is below 200.
                    if (decorations[i][1] < 200) {
                        SpriteDraw.addImageEntry(decorations[i][2], decorations[i][0], decorations[i][1], 36, (byte) decorations[i][3], decorations[i][1]);
                    }
                    break;
                case 136:
                    final int[][] frames136 = {{0, 0, 82, 91}, {83, 0, 84, 91}};
                    SpriteDraw.addEntryFromInts(ResourceNames.RES_QIZI, decorations[i][0], decorations[i][1], frames136[MainCanvas.tickCounter / 2 % 2], 36, (byte) decorations[i][3], decorations[i][1]);
                    break;
                case 151:
                    final int[][] frames151 = {{0, 0, 23, 98}, {31, 0, 25, 98}, {62, 0, 31, 98}};
                    // Three frames of width 23, 25 and 31 change every two ticks. For example,
                    // tickCounter 5 gives 5 / 2 = 2 and 2 % 3 = 2, which selects {62,0,31,98}.
                    SpriteDraw.addEntryFromInts(ResourceNames.RES_SHUQI, decorations[i][0], decorations[i][1], frames151[MainCanvas.tickCounter / 2 % 3], 36, (byte) decorations[i][3], decorations[i][1]);
                    break;
                case 104:
                    // Only the 28x40 region at the top-left of sprite 104 is drawn.
                    SpriteDraw.addRegionEntry(decorations[i][2], decorations[i][0], decorations[i][1], 0, 0, 28, 40, 36, (byte) decorations[i][3], decorations[i][1]);
                    break;
                default:
                    SpriteDraw.addImageEntry(decorations[i][2], decorations[i][0], decorations[i][1], 36, (byte) decorations[i][3], 15);
                    break;
            }
        }
    }

    /**
     * While shakeSteps is positive, each call moves cameraY by +2 on an even GameScene.tick and by
     * -2 on an odd one. Four calls over ticks 10 to 13 give +2, -2, +2, -2, so the camera ends
     * where it started; the net change is zero only if the ticks alternate.
     */
    public void updateShake() {
        if (shakeSteps > 0) {
            --shakeSteps;
            cameraY = GameScene.tick % 2 == 0 ? (short) (cameraY + 2) : (short) (cameraY - 2);
        }
    }

    /**
     * Puts the camera's top at mapHeight - 320. Every map that loadStage sets is 320 high, so this
     * yields 0.
     */
    public void resetCameraY() {
        cameraY = mapHeight - 320;
    }

    /**
     * Steps the camera toward a target by up to 14 pixels per axis per call and does nothing
     * unless Player.moveOk is set. Facing right, it aims to place the target screenWidth -
     * cameraOffsetX from the left edge; facing left, cameraOffsetX from it. Within 14 pixels it
     * snaps exactly.
     */
    public void moveCamera(final int targetX, final int targetY, final boolean faceRight) {
        if (!Player.moveOk) {
            return;
        }
        if (faceRight) {
            // Example with screenWidth 320, cameraX 0 and target 300 facing right: the goal is 300
            // - 240 = 60, and the distance of 60 is above 14, so cameraX becomes 14, then 28, 42
            // and 56, and then snaps to 60.
            if (Math.abs(targetX - (cameraX + screenWidth - cameraOffsetX)) <= 14) {
                cameraX = targetX - (screenWidth - cameraOffsetX);
            } else {
                // The snap branch already covers any gap of 14 or less, so at most one of these
                // two tests can move the camera in a single call.
                if ((targetX - cameraX < screenWidth - cameraOffsetX)) {
                    cameraX -= 14;
                }
                if ((targetX - cameraX > screenWidth - cameraOffsetX)) {
                    cameraX += 14;
                }
            }
        } else if (Math.abs(targetX - (cameraX + cameraOffsetX)) <= 14) {
            cameraX = targetX - cameraOffsetX;
        } else {
            if ((targetX - cameraX > cameraOffsetX)) {
                cameraX += 14;
            }
            if ((targetX - cameraX < cameraOffsetX)) {
                cameraX -= 14;
            }
        }
        // Map bounds are applied after the optional range. The final min with mapWidth -
        // screenWidth takes priority over cameraMinX, so with a 500-wide map and a 320 screen,
        // cameraX never exceeds 180.
        if (clampCamera) {
            cameraX = (short) Math.max(cameraX, cameraMinX);
            cameraX = (short) Math.min(cameraX, cameraMaxX - 240);
        } else {
            cameraX = (short) Math.max(cameraX, 0);
        }
        cameraX = (short) Math.min(cameraX, mapWidth - screenWidth);
        // The vertical goal keeps the target cameraOffsetY (210) pixels below the top. A gap of
        // exactly 14 snaps, and larger gaps step by 14 in the matching direction.
        if (Math.abs(targetY - cameraY - cameraOffsetY) > 14) {
            if (targetY - cameraY - cameraOffsetY >= 14) {
                cameraY += 14;
            } else {
                cameraY -= 14;
            }
        } else {
            cameraY = (short) (targetY - cameraOffsetY);
        }
        // cameraY is kept between -20 and mapHeight - screenHeight + 10, which is -20 to 10 for a
        // 320-high map on a 320-high screen.
        cameraY = (short) Math.max(cameraY, -20);
        cameraY = (short) Math.min(cameraY, mapHeight - screenHeight + 10);
    }

    /**
     * Runs the horizontal half of moveCamera without the Player.moveOk gate and returns true on
     * the call that snaps onto the goal. The clamps then run anyway, so a true result can come
     * with a cameraX that differs from the snapped value.
     */
    public boolean scrollCameraX(final int targetX, final int targetY, final boolean faceRight) {
        boolean arrived = false;
        if (faceRight) {
            if (Math.abs(targetX - (cameraX + screenWidth - cameraOffsetX)) <= 14) {
                cameraX = targetX - (screenWidth - cameraOffsetX);
                arrived = true;
            } else {
                if ((targetX - cameraX < screenWidth - cameraOffsetX)) {
                    cameraX -= 14;
                }
                if ((targetX - cameraX > screenWidth - cameraOffsetX)) {
                    cameraX += 14;
                }
            }
        } else if (Math.abs(targetX - (cameraX + cameraOffsetX)) <= 14) {
            cameraX = targetX - cameraOffsetX;
            arrived = true;
        } else {
            if ((targetX - cameraX > cameraOffsetX)) {
                cameraX += 14;
            }
            if ((targetX - cameraX < cameraOffsetX)) {
                cameraX -= 14;
            }
        }
        if (clampCamera) {
            cameraX = (short) Math.max(cameraX, cameraMinX);
            cameraX = (short) Math.min(cameraX, cameraMaxX - 240);
        } else {
            cameraX = (short) Math.max(cameraX, 0);
        }
        cameraX = (short) Math.min(cameraX, mapWidth - screenWidth);
        return arrived;
    }

    /**
     * Returns true for any position while there is no collision grid. Otherwise a position is
     * passable if tileAt gives -1, or if GameRenderer.isBitSet reports bit 15 for the tileIndexMap
     * entry selected by the low six bits of the tile value. Because tileAt returns 0 here, the
     * lookup uses tileIndexMap[0].
     */
    public boolean canMoveTo(final int x, final int y) {
        if (collisionGrid == null) {
            return true;
        }
        return (tileAt(x, y) == -1) || GameRenderer.isBitSet(tileIndexMap[getLow6Bits(tileAt(x, y))], (byte) 15);
    }

    public byte tileAt(final int x, final int y) {
        return 0;
    }


    /**
     * Bits 6 and 7 of n as a value from 0 to 3; for example, 197 (0xC5) >> 6 gives 3.
     */
    public static int getTypeBits(final int n) {
        return n >> 6 & 0x3;
    }

    /**
     * The left shift by 1 and arithmetic right shift by 7 make a net right shift of 6, so the
     * result is bit 6 of n. For example, 64 gives 1 and 128 gives 0.
     */
    public static int getBit7(final int n) {
        return n << 1 >> 7 & 0x1;
    }

    /**
     * Value from 0 to 63; for example, 197 gives 5. canMoveTo uses it as an index into
     * tileIndexMap, so that array needs at least as many entries as the largest value that occurs.
     */
    public static int getLow6Bits(final int n) {
        return n & 0x3F;
    }

    /**
     * Maps a signed byte to 0 to 255; -1 becomes 255 and 127 stays 127.
     */
    static int toUnsigned(final byte b) {
        int n = b;
        if (b < 0) {
            n += 256;
        }
        return n;
    }

    /**
     * Tiles one image across the screen. The start comes from cameraX scaled by factor / 80, so
     * every caller here passes factor 0 and starts from 0. The start is then advanced by whole
     * image widths, and screenWidth / imgWidth + 2 copies are queued so both ends of the screen
     * are covered.
     */
    public static void drawScrollingRow(final byte imageId, final int y, final int factor, final int layer) {
        final int imgWidth = GameRenderer.getCachedImage(imageId).getWidth();
        final int count = screenWidth / imgWidth + 2;
        int startX;
        // advance the start until it lies within one image width of the camera
        for (startX = cameraX * factor * 10 / 800; cameraX - startX >= imgWidth; startX += imgWidth) {
        }
        for (int i = 0; i < count; ++i) {
            // Odd-numbered copies pass 1 as the byte argument and even ones pass 0, so
            // neighbouring tiles differ in that argument.
            if (i % 2 == 0) {
                SpriteDraw.addImageEntry(imageId, startX + i * imgWidth, y, 20, (byte) 0, layer);
            } else {
                SpriteDraw.addImageEntry(imageId, startX + i * imgWidth, y, 20, (byte) 1, layer);
            }
        }
    }

    /**
     * Queues the whole minimap: background, legend panel, four arrow labels, the title of the
     * stage and the area layout for GameScene.stage. The label positions assume a 240x320 panel at
     * drawX, drawY. A stage with no layout case, such as 55, gets the frame and legend but no
     * nodes.
     */
    public static void drawMinimap(final int drawX, final int drawY) {
        final byte[] bounceX = {0, 3};
        final byte[] bounceY = {0, 3};
        SpriteDraw.addImageEntry(ResourceNames.RES_MENUBG, drawX, drawY, 20, (byte) 0, 0);
        drawInfoPanel(drawX, drawY);
        // The left and right labels move 3 pixels toward the centre together every two ticks,
        // because bounceX is added on the left and subtracted on the right; the top and bottom
        // labels do the same with bounceY.
        drawLabel(drawX + 20 + bounceX[MainCanvas.tickCounter / 2 % 2], drawY + 160, (byte) 4);
        drawLabel(drawX + 240 - 20 - bounceX[MainCanvas.tickCounter / 2 % 2], drawY + 160, (byte) 7);
        drawLabel(drawX + 120, drawY + 50 + bounceY[MainCanvas.tickCounter / 2 % 2], (byte) 3);
        drawLabel(drawX + 120, drawY + 320 - 20 - bounceY[MainCanvas.tickCounter / 2 % 2], (byte) 0);
        drawBattleName(drawX + 120, drawY + 25, GameScene.stage, 10);
        switch (GameScene.stage) {
            case 0:
                drawLayout1(drawX + 40 + layoutOffsetX, drawY + 120);
                break;
            case 1:
                drawLayout2(drawX + 40 + layoutOffsetX, drawY + 100);
                break;
            case 2:
                drawLayout3(drawX + 40 + layoutOffsetX, drawY + 30);
                break;
            case 3:
            case 7:
                drawLayout4(drawX + 40 + layoutOffsetX, drawY + 100);
                break;
            case 4:
            case 8:
                drawLayout5(drawX + 40 + layoutOffsetX, drawY + 30);
                break;
            case 5:
                drawLayout6(drawX + 40 + layoutOffsetX, drawY + 30);
                break;
            case 6:
                drawLayout7(drawX + 40 + layoutOffsetX, drawY + 30);
                break;
        }
    }

    /**
     * Each layout places area nodes on a grid 110 pixels apart across and 80 apart down, with row
     * 0 at drawY + 30. Each layoutPoints entry is its node's corner plus (35,35), so node 2 at
     * (110,-50) pairs with point (145,-15); moving a node needs the matching point moved too.
     */
    public static void drawLayout1(final int drawX, final int drawY) {
        layoutWidth = 130;
        layoutPoints = new short[][]{{35, 65}, {145, 65}, {145, -15}, {255, -15}};

        drawNodeMarker(drawX, drawY + 30, 0, 0);
        drawNodeMarker(drawX + 110, drawY + 30, 0, 1);
        drawNodeMarker(drawX + 110, drawY - 50, 0, 2);
        drawNodeMarker(drawX + 110 + 110, drawY - 50, 0, 3);
        // A horizontal path passed (drawX + 32 + 110k, drawY + 60 + 80r) joins column k to column
        // k+1 on row r. A vertical path passed (drawX + 32 + 110k, drawY - 50 + 80(r+1)) joins
        // rows r and r+1, which is how drawY - 50 links row -1 to row 0.
        drawPath(drawX + 20 + 10 + 2, drawY + 10 + 20 + 30, true);
        drawPath(drawX + 110 + 20 + 10 + 2, drawY - 50, false);
        drawPath(drawX + 110 + 20 + 10 + 2, drawY - 20, true);

        // areaIndex must be below the number of layoutPoints entries; this layout has four, one
        // for each area of stage 0.
        drawPlayer(drawX + layoutPoints[areaIndex][0], drawY + layoutPoints[areaIndex][1]);
    }

    /**
     * Six areas: five nodes on row 0 and area 2 one row above column 2. Area 5 shares column 2
     * with area 2 but sits on row 0, matching its point (255,65).
     */
    public static void drawLayout2(final int drawX, final int drawY) {
        layoutWidth = 330;
        layoutPoints = new short[][]{{35, 65}, {145, 65}, {255, -15}, {365, 65}, {475, 65}, {255, 65}};
        drawNodeMarker(drawX, drawY + 30, 0, 0);
        drawNodeMarker(drawX + 110, drawY + 30, 0, 1);
        drawNodeMarker(drawX + 110 + 110, drawY - 50, 0, 2);
        drawNodeMarker(drawX + 110 + 110 + 110, drawY + 30, 0, 3);
        drawNodeMarker(drawX + 110 + 110 + 110 + 110, drawY + 30, 0, 4);
        drawNodeMarker(drawX + 110 + 110, drawY + 30, 0, 5);
        drawPath(drawX + 20 + 10 + 2, drawY + 10 + 20 + 30, true);
        drawPath(drawX + 110 + 20 + 10 + 2, drawY - 50, false);
        drawPath(drawX + 110 + 20 + 10 + 2, drawY - 20, true);

        drawPath(drawX + 110 + 110 + 20 + 10 + 2, drawY - 20, true);
        drawPath(drawX + 110 + 110 + 110 + 20 + 10 + 2, drawY - 50, false);

        drawPath(drawX + 110 + 110 + 20 + 10 + 2, drawY + 10 + 20 + 30, true);
        drawPath(drawX + 110 + 110 + 110 + 20 + 10 + 2, drawY + 10 + 20 + 30, true);

        drawPlayer(drawX + layoutPoints[areaIndex][0], drawY + layoutPoints[areaIndex][1]);
    }

    /**
     * Seven areas on two rows: areas 0 to 2 and 5 on row 0, and areas 6, 3 and 4 on row 1 under
     * columns 1 to 3.
     */
    public static void drawLayout3(final int drawX, final int drawY) {
        layoutPoints = new short[][]{{35, 65}, {145, 65}, {255, 65}, {255, 145}, {365, 145}, {365, 65}, {145, 145}};
        layoutWidth = 280;
        drawNodeMarker(drawX, drawY + 30, 0, 0);
        drawNodeMarker(drawX + 110, drawY + 30, 0, 1);
        drawNodeMarker(drawX + 220, drawY + 30, 0, 2);
        drawNodeMarker(drawX + 220, drawY + 30 + 80, 0, 3);
        drawNodeMarker(drawX + 220 + 110, drawY + 30 + 80, 0, 4);
        drawNodeMarker(drawX + 220 + 110, drawY + 30, 0, 5);
        drawNodeMarker(drawX + 110, drawY + 30 + 80, 0, 6);
        drawPath(drawX + 20 + 10 + 2, drawY + 10 + 20 + 30, true);
        drawPath(drawX + 110 + 20 + 10 + 2, drawY + 10 + 20 + 30, true);
        drawPath(drawX + 110 + 20 + 10 + 2, drawY + 30, false);
        drawPath(drawX + 110 + 20 + 10 + 2, drawY + 140, true);

        drawPath(drawX + 110 + 110 + 20 + 10 + 2, drawY + 10 + 20 + 30, true);
        drawPath(drawX + 110 + 110 + 20 + 10 + 2, drawY + 140, true);

        drawPath(drawX + 110 + 110 + 110 + 20 + 10 + 2, drawY + 30, false);

        drawPlayer(drawX + layoutPoints[areaIndex][0], drawY + layoutPoints[areaIndex][1]);
    }

    /**
     * Eight areas. Area 2 sits above column 3 and area 4 above column 2, while areas 0, 1, 3, 5, 6
     * and 7 run along row 0, so the node order on screen differs from the area numbering.
     */
    public static void drawLayout4(final int drawX, final int drawY) {
        layoutPoints = new short[][]{
                {35, 65}, {145, 65}, {365, -15}, {255, 65},
                {255, -15}, {365, 65}, {475, 65}, {585, 65}
        };
        layoutWidth = 420;

        drawNodeMarker(drawX, drawY + 30, 0, 0);
        drawNodeMarker(drawX + 110, drawY + 30, 0, 1);
        drawNodeMarker(drawX + 220 + 110, drawY - 50, 0, 2);

        drawNodeMarker(drawX + 110 + 110, drawY + 30, 0, 3);
        drawNodeMarker(drawX + 110 + 110, drawY - 50, 0, 4);
        drawNodeMarker(drawX + 110 + 110 + 110, drawY + 30, 0, 5);
        drawNodeMarker(drawX + 110 + 110 + 110 + 110, drawY + 30, 0, 6);
        drawNodeMarker(drawX + 110 + 110 + 110 + 110 + 110, drawY + 30, 0, 7);

        drawPath(drawX + 20 + 10 + 2, drawY + 10 + 20 + 30, true);
        drawPath(drawX + 110 + 110 + 20 + 10 + 2, drawY - 20, true);
        drawPath(drawX + 110 + 110 + 110 + 20 + 10 + 2, drawY - 20, true);
        drawPath(drawX + 110 + 110 + 110 + 110 + 20 + 10 + 2, drawY - 50, false);


        drawPath(drawX + 110 + 20 + 10 + 2, drawY + 10 + 20 + 30, true);
        drawPath(drawX + 110 + 110 + 20 + 10 + 2, drawY - 50, false);

        drawPath(drawX + 110 + 110 + 20 + 10 + 2, drawY + 30 + 30, true);

        drawPath(drawX + 110 + 110 + 110 + 20 + 10 + 2, drawY + 30 + 30, true);

        drawPath(drawX + 110 + 110 + 110 + 110 + 20 + 10 + 2, drawY + 10 + 20 + 30, true);

        drawPlayer(drawX + layoutPoints[areaIndex][0], drawY + layoutPoints[areaIndex][1]);
    }

    /**
     * layoutWidth is 300 here. Areas 0, 1 and 4 are on row 0, and areas 2, 3, 5 and 6 are on row 1
     * with area 6 furthest right.
     */
    public static void drawLayout5(final int drawX, final int drawY) {
        layoutPoints = new short[][]{
                {35, 65}, {145, 65}, {35, 145}, {145, 145},
                {255, 65}, {255, 145}, {365, 145}
        };
        layoutWidth = 110 + 110 + 80;

        drawNodeMarker(drawX, drawY + 30, 0, 0);
        drawNodeMarker(drawX + 110, drawY + 30, 0, 1);
        drawNodeMarker(drawX, drawY + 80 + 30, 0, 2);
        drawNodeMarker(drawX + 110, drawY + 80 + 30, 0, 3);
        drawNodeMarker(drawX + 110 + 110, drawY + 30, 0, 4);
        drawNodeMarker(drawX + 110 + 110, drawY + 80 + 30, 0, 5);
        drawNodeMarker(drawX + 110 + 110 + 110, drawY + 80 + 30, 0, 6);

        drawPath(drawX + 20 + 10 + 2, drawY + 10 + 20 + 30, true);
        drawPath(drawX + 20 + 10 + 2, drawY + 30, false);
        drawPath(drawX + 110 + 20 + 10 + 2, drawY + 30, false);
        drawPath(drawX + 20 + 10 + 2, drawY + 140, true);

        drawPath(drawX + 110 + 20 + 10 + 2, drawY + 10 + 20 + 30, true);
        drawPath(drawX + 110 + 20 + 10 + 2, drawY + 140, true);

        drawPath(drawX + 110 + 110 + 20 + 10 + 2, drawY + 10 + 20 + 30, true);

        drawPath(drawX + 110 + 110 + 110 + 20 + 10 + 2, drawY + 30, false);

        drawPath(drawX + 110 + 110 + 20 + 10 + 2, drawY + 140, true);

        drawPlayer(drawX + layoutPoints[areaIndex][0], drawY + layoutPoints[areaIndex][1]);
    }

    /**
     * Areas 0 to 3 run across row 0, with areas 6, 4 and 5 below columns 1 to 3.
     */
    public static void drawLayout6(final int drawX, final int drawY) {
        layoutWidth = 280;

        layoutPoints = new short[][]{
                {35, 65}, {145, 65}, {255, 65}, {365, 65},
                {255, 145}, {365, 145}, {145, 145}
        };
        drawNodeMarker(drawX, drawY + 30, 0, 0);
        drawNodeMarker(drawX + 110, drawY + 30, 0, 1);
        drawNodeMarker(drawX + 110 + 110, drawY + 30, 0, 2);
        drawNodeMarker(drawX + 110 + 110 + 110, drawY + 30, 0, 3);
        drawNodeMarker(drawX + 110 + 110, drawY + 30 + 80, 0, 4);
        drawNodeMarker(drawX + 110 + 110 + 110, drawY + 30 + 80, 0, 5);
        drawNodeMarker(drawX + 110, drawY + 30 + 80, 0, 6);

        drawPath(drawX + 20 + 10 + 2, drawY + 10 + 20 + 30, true);

        drawPath(drawX + 110 + 20 + 10 + 2, drawY + 10 + 20 + 30, true);


        drawPath(drawX + 110 + 110 + 20 + 10 + 2, drawY + 10 + 20 + 30, true);
        drawPath(drawX + 110 + 110 + 20 + 10 + 2, drawY + 30, false);

        drawPath(drawX + 110 + 110 + 110 + 20 + 10 + 2, drawY + 30, false);
        drawPath(drawX + 110 + 110 + 20 + 10 + 2, drawY + 140, true);
        drawPath(drawX + 110 + 20 + 10 + 2, drawY + 140, true);

        drawPlayer(drawX + layoutPoints[areaIndex][0], drawY + layoutPoints[areaIndex][1]);
    }

    /**
     * Areas 0 and 1 stack in column 0. Areas 3, 4 and 5 continue along row 0, and areas 2, 6 and 7
     * run along row 1.
     */
    public static void drawLayout7(final int drawX, final int drawY) {
        layoutWidth = 280;

        layoutPoints = new short[][]{
                {35, 65}, {35, 145}, {145, 145}, {145, 65},
                {255, 65}, {365, 65}, {255, 145}, {365, 145},
        };
        drawNodeMarker(drawX, drawY + 30, 0, 0);
        drawNodeMarker(drawX, drawY + 80 + 30, 0, 1);
        drawNodeMarker(drawX + 110, drawY + 80 + 30, 0, 2);
        drawNodeMarker(drawX + 110, drawY + 30, 0, 3);
        drawNodeMarker(drawX + 110 + 110, drawY + 30, 0, 4);
        drawNodeMarker(drawX + 110 + 110 + 110, drawY + 30, 0, 5);
        drawNodeMarker(drawX + 110 + 110, drawY + 30 + 80, 0, 6);
        drawNodeMarker(drawX + 110 + 110 + 110, drawY + 30 + 80, 0, 7);

        drawPath(drawX + 20 + 10 + 2, drawY + 30, false);
        drawPath(drawX + 20 + 10 + 2, drawY + 140, true);

        drawPath(drawX + 110 + 20 + 10 + 2, drawY + 30, false);
        drawPath(drawX + 110 + 20 + 10 + 2, drawY + 10 + 20 + 30, true);

        drawPath(drawX + 110 + 110 + 20 + 10 + 2, drawY + 30, false);
        drawPath(drawX + 110 + 110 + 20 + 10 + 2, drawY + 10 + 20 + 30, true);


        drawPath(drawX + 110 + 110 + 20 + 10 + 2, drawY + 140, true);

        drawPath(drawX + 110 + 110 + 110 + 20 + 10 + 2, drawY + 30, false);

        drawPlayer(drawX + layoutPoints[areaIndex][0], drawY + layoutPoints[areaIndex][1]);
    }




    /**
     * Draws a node only when flag is 0; any other flag queues nothing. An area whose areaCleared
     * entry is exactly 1 also gets the RES_SMALLMAP1_1 image, queued with final argument 2, on top
     * of the base RES_SMALLMAP1 image, which is queued with 1.
     */
    public static void drawNodeMarker(final int x, final int y, final int flag, final int area) {
        if (flag == 0) {
            if (areaCleared[area] == 1) {
                SpriteDraw.addImageEntry(ResourceNames.RES_SMALLMAP1_1, x, y, 20, (byte) 0, 2);
            }
            SpriteDraw.addImageEntry(ResourceNames.RES_SMALLMAP1, x, y, 20, (byte) 0, 1);
        }

    }

    /**
     * A horizontal path is 21 dots, 4x4 each and 5 pixels apart, from x + 10 to x + 110, with 8x8
     * caps at x and x + 110. A vertical path is 15 dots from y + 35 to y + 105, with caps at y +
     * 30 and y + 110, which lines up with nodes 80 pixels apart.
     */
    public static void drawPath(final int drawX, final int drawY, final boolean horizontal) {
        if (horizontal) {
            for (int i = 0; i <= 20; ++i) {
                SpriteDraw.addRegionEntry(ResourceNames.RES_SMALLMAP, drawX + 10 + 5 * i, drawY + 2, 10, 2, 4, 4, 20, (byte) 0, 5);
            }
            SpriteDraw.addRegionEntry(ResourceNames.RES_SMALLMAP, drawX, drawY, 0, 0, 8, 8, 20, (byte) 0, 5);
            SpriteDraw.addRegionEntry(ResourceNames.RES_SMALLMAP, drawX + 110, drawY, 0, 0, 8, 8, 20, (byte) 0, 5);
        } else {
            for (int j = 0; j < 15; ++j) {
                SpriteDraw.addRegionEntry(ResourceNames.RES_SMALLMAP, drawX + 2, drawY + 35 + 5 * j, 10, 2, 4, 4, 20, (byte) 0, 5);
            }
            SpriteDraw.addRegionEntry(ResourceNames.RES_SMALLMAP, drawX, drawY + 30, 0, 0, 8, 8, 20, (byte) 0, 5);
            SpriteDraw.addRegionEntry(ResourceNames.RES_SMALLMAP, drawX, drawY + 110, 0, 0, 8, 8, 20, (byte) 0, 5);
        }
    }


    /**
     * Alternates frames 0 and 1 of the RES_ROLE strip every two ticks, so the icon at the current
     * area blinks between two poses.
     */
    public static void drawPlayer(final int x, final int y) {
        if (MainCanvas.tickCounter / 2 % 2 == 0) {
            MainCanvas.drawSpriteFrames(ResourceNames.RES_ROLE, 0, x, y, DataResourceLoader.zhujiaoFrames, DataResourceLoader.zhujiaoRects, false, false, 6);
        } else {
            MainCanvas.drawSpriteFrames(ResourceNames.RES_ROLE, 1, x, y, DataResourceLoader.zhujiaoFrames, DataResourceLoader.zhujiaoRects, false, false, 6);
        }
    }

    /**
     * Two 16x19 frames alternate every two ticks. The caller's byte value is passed through as the
     * byte argument, so each arrow can use a different one.
     */
    public static void drawLabel(final int drawX, final int drawY, final byte frameIndex) {
        final int[][] frames = {{0, 0, 16, 19}, {16, 0, 16, 19}};
        SpriteDraw.addEntryFromInts(ResourceNames.RES_MAPCHOOSE2, drawX, drawY, frames[MainCanvas.tickCounter / 2 % 2], 3, frameIndex, 10);
    }

    /**
     * Lays out the legend below the map: panel image at drawY + 210, the icon row at +220, the
     * player row at +240 and the hint line at +265. The colour 16711680 is 0xFF0000, which is red.
     */
    public static void drawInfoPanel(final int drawX, final int drawY) {
        SpriteDraw.addImageEntry(ResourceNames.RES_STARTMENUBG3, drawX + 15, drawY + 320 - 110, 20, (byte) 0, 1);
        SpriteDraw.addRegionEntry(ResourceNames.RES_SMALLICON, drawX + 20, drawY + 160 + 60, 0, 0, 17, 15, 20, (byte) 0, 2);
        SpriteDraw.addTextEntry((byte) 4, minimapLegend[0], drawX + 40, drawY + 160 + 58, 20, 16711680, 3);
        SpriteDraw.addRegionEntry(ResourceNames.RES_ROLE, drawX + 20, drawY + 160 + 80, 122, 0, 19, 20, 20, (byte) 0, 2);
        SpriteDraw.addTextEntry((byte) 4, minimapLegend[1], drawX + 50, drawY + 160 + 80, 20, 16711680, 3);
        SpriteDraw.addTextEntry((byte) 4, minimapLegend[2], drawX + 20, drawY + 160 + 105, 20, 16711680, 3);
    }

    /**
     * colIndices maps a stage number from 0 to 8 to a row of the word strip, and each row is 16
     * pixels tall. For example, stage 3 maps to row 5, which takes a 57x15 region at y 80. Any
     * battle value outside 0 to 8 has no entry.
     */
    public static void drawBattleName(final int drawX, final int drawY, final int battle, final int layer) {
        final byte[] colIndices = {0, 4, 1, 5, 6, 2, 3, 7, 8};
        SpriteDraw.addRegionEntry(ResourceNames.RES_STARTMENUWORD1, drawX, drawY, 0, colIndices[battle] * 16, 57, 15, 33, (byte) 0, layer);
    }

    /**
     * Besides queueing the background row, this sets Player.minPosY and Player.bottomMargin for
     * the current area on every frame, so the player's vertical limits follow the area. Areas that
     * share a background image also share the same pair, such as RES_DITU3 with 165 and 70.
     */
    void drawBackground(final Graphics g, final int cameraX, final int cameraY) {
        switch (GameScene.stage) {
            case 0:
                // In stage 0 the hero becomes visible only once scriptDone[0] is 1; every other
                // stage case sets it on each frame.
                if (game.scriptDone[0] == 1) {
                    GameScene.heroVisible = true;
                }
                switch (areaIndex) {
                    case 0:
                    case 1:
                        Player.minPosY = 190;
                        Player.bottomMargin = 35;
                        isBonusMode = true;
                        drawScrollingRow(ResourceNames.RES_DITU1, -29, 0, 0);
                        break;
                    case 2:
                    case 3:
                        Player.minPosY = 190;
                        Player.bottomMargin = 20;
                        drawScrollingRow(ResourceNames.RES_DITU2, -29, 0, 0);
                        break;
                }
                break;
            case 1:
                GameScene.heroVisible = true;
                switch (areaIndex) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        Player.minPosY = 165;
                        Player.bottomMargin = 70;
                        isBonusMode = false;
                        drawScrollingRow(ResourceNames.RES_DITU3, -29, 0, 0);
                        break;
                }
                break;
            case 2:
                GameScene.heroVisible = true;
                switch (areaIndex) {
                    case 0:
                    case 1:
                    case 2:
                        Player.minPosY = 190;
                        Player.bottomMargin = 25;
                        drawScrollingRow(ResourceNames.RES_DITU4, -29, 0, 0);
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        Player.minPosY = 170;
                        Player.bottomMargin = 35;
                        drawScrollingRow(ResourceNames.RES_DITU5, -29, 0, 0);
                        break;
                }
                break;
            case 3:
            case 7:
                GameScene.heroVisible = true;
                switch (areaIndex) {
                    case 0:
                    case 1:
                    case 2:
                        Player.minPosY = 190;
                        Player.bottomMargin = 25;
                        drawScrollingRow(ResourceNames.RES_DITU4, -29, 0, 0);
                        break;
                    case 3:
                        Player.minPosY = 190;
                        Player.bottomMargin = 35;
                        drawScrollingRow(ResourceNames.RES_DITU1, -29, 0, 0);
                        break;
                    case 4:
                        Player.minPosY = 190;
                        Player.bottomMargin = 20;
                        drawScrollingRow(ResourceNames.RES_DITU2, -29, 0, 0);
                        break;
                    case 5:
                    case 6:
                    case 7:
                        Player.minPosY = 170;
                        Player.bottomMargin = 35;
                        drawScrollingRow(ResourceNames.RES_DITU5, -29, 0, 0);
                        break;
                }
                break;
            case 4:
            case 8:
                GameScene.heroVisible = true;
                switch (areaIndex) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        Player.minPosY = 165;
                        Player.bottomMargin = 70;
                        drawScrollingRow(ResourceNames.RES_DITU3, -29, 0, 0);
                        break;
                    case 4:
                    case 5:
                    case 6:
                        Player.minPosY = 190;
                        Player.bottomMargin = 25;
                        drawScrollingRow(ResourceNames.RES_DITU4, -29, 0, 0);
                        break;
                }
                break;
            case 5:
                GameScene.heroVisible = true;
                switch (areaIndex) {
                    case 0:
                    case 1:
                        Player.minPosY = 190;
                        Player.bottomMargin = 25;
                        drawScrollingRow(ResourceNames.RES_DITU4, -29, 0, 0);
                        break;
                    case 2:
                    case 3:
                        Player.minPosY = 170;
                        Player.bottomMargin = 35;
                        drawScrollingRow(ResourceNames.RES_DITU5, -29, 0, 0);
                        break;
                    case 4:
                    case 5:
                    case 6:
                        Player.minPosY = 165;
                        Player.bottomMargin = 70;
                        drawScrollingRow(ResourceNames.RES_DITU3, -29, 0, 0);
                        break;
                }
                break;
            case 6:
                GameScene.heroVisible = true;
                switch (areaIndex) {
                    case 0:
                    case 5:
                        Player.minPosY = 190;
                        Player.bottomMargin = 20;
                        drawScrollingRow(ResourceNames.RES_DITU2, -29, 0, 0);
                        break;
                    case 1:
                    case 6:
                    case 7:
                        Player.minPosY = 190;
                        Player.bottomMargin = 35;
                        drawScrollingRow(ResourceNames.RES_DITU1, -29, 0, 0);
                        break;
                    case 2:
                    case 3:
                    case 4:
                        Player.minPosY = 165;
                        Player.bottomMargin = 70;
                        drawScrollingRow(ResourceNames.RES_DITU3, -29, 0, 0);
                        break;
                }
                break;
            case 55:
                Player.minPosY = 165;
                Player.bottomMargin = 70;
                drawScrollingRow(ResourceNames.RES_DITU3, -29, 0, 0);
                break;
        }
    }


    /**
     * Reads a decoration list from the classpath folder /zhuangshi/. The format is a big-endian
     * short count followed by that many records of four shorts: x, y, sprite number and flag.
     */
    public short[][] loadDecorationFile(final String filename) {
        final DataInputStream dis = new DataInputStream(new String()
                .getClass().getResourceAsStream("/zhuangshi/" + filename));
        short[][] decorations = null;
        try {
            // If the resource is absent, getResourceAsStream yields null and the first read
            // throws. The catch then returns null, so the caller keeps no decorations.
            final short count = dis.readShort();
            // A negative count throws in this allocation and also ends in a null result. A file
            // that ends early instead returns the full-size array, with zero entries after the
            // last record read.
            decorations = new short[count][4];
            for (int i = 0; i < count; ++i) {
                decorations[i][0] = dis.readShort();
                decorations[i][1] = dis.readShort();
                decorations[i][2] = dis.readShort();
                decorations[i][3] = dis.readShort();
            }
            dis.close();
            return decorations;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return decorations;
    }
}
