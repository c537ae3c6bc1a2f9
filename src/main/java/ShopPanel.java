/*
 * Runs the shop, smithy, weapon and armor upgrade and gem inlay screens, and saves and loads the
 * game's progress. The draw methods queue sprite and text entries through SpriteDraw around a
 * given centre point. The key handlers move the static selection cursors, start purchases or
 * switch MainCanvas state. Purchases check the shared static gold, deduct the price, raise weapon,
 * armor or gem values, and report the outcome through MainCanvas.showResultPopup. saveGame and
 * loadGame write and read these statics, together with MainCanvas and GameScene progress, as
 * record 1 of an RMS record store, and both use one fixed field order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Most of the state is static, so upgradeWeapon, upgradeArmor and buyConsumable can change it
 * without an instance, and every instance sees the same purse and levels.
 */
public class ShopPanel {

    GameScene game;
    Player state;
    short[][] grid;
    static String[] texts;
    static short[] values;
    /**
     * Starts at 10000. Each purchase compares against it and subtracts the price, and it is saved
     * and restored with the game.
     */
    static int gold = 10000;
    /**
     * Starts at 100 and grows by 20% of itself on each upgrade. refreshStats rebuilds it from
     * weaponLevel through upgradeBonus.
     */
    static int weaponPower = 100;
    /**
     * Holds the most recent attack increase. Weapon upgrades set it to 20% of weaponPower and
     * white gem inlays set it to 10% of player strength. It is also persisted.
     */
    static int attackGain;
    /**
     * Running total of the attack added by white gems. Each inlay adds the attackGain computed at
     * that moment.
     */
    static int gemAttackBonus;
    static int healthGain;
    /**
     * Running total of the hit points added by red gems.
     */
    static int gemHealthBonus;
    /**
     * Base armor value of 50. It compounds like weaponPower.
     */
    static int armorPower = 50;
    static int armorGain;
    /**
     * Both levels start at 1. The upgrade methods refuse once the level passed to them reaches 10.
     */
    static int weaponLevel = 1;
    static int armorLevel = 1;
    public static final int SLOT_LIMIT = 10;
    /**
     * Cursor for each screen: index 0 is the shop item, 1 the smithy option and 2 the gem type.
     * Each key handler wraps its index within 0..2.
     */
    static int[] selection = {0, 0, 0, 0};
    /**
     * Maps a gem selection to a cell of a 3-wide grid, where the column is cell % 3 and the row is
     * cell / 3. Because selection[2] stays in 0..2, only cells 0, 1 and 2 are reachable.
     */
    byte[] gridSlots = new byte[] {
        0, 1, 2, 14, 15, 16, 17, 18, 19, 20, 
        21, 22
    };
    static final byte KIND_NONE = 0;
    static final byte KIND_WEAPON = 1;
    static final byte KIND_ARMOR = 2;
    public static final int TAB_WEAPON = 0;
    public static final int TAB_ARMOR = 1;
    public static final int TAB_GEM = 2;
    public static final int TAB_BAG = 3;
    public static final int TAB_CHEST = 4;
    public static final int TAB_EXIT = 5;
    public static final int ROW_WEAPON = 0;
    public static final int ROW_ARMOR = 1;
    public static final int ROW_GEM = 2;
    public static final int ROW_BAG = 3;
    public static final int ROW_CHEST = 4;
    public static final int ROW_EXIT = 5;
    public static final int SLOT_0 = 0;
    public static final int SLOT_1 = 1;
    public static final int SLOT_7 = 7;
    public static final int SLOT_2 = 2;
    public static final int SLOT_3 = 3;
    public static final int SLOT_4 = 4;
    public static final int SLOT_5 = 5;
    public static final int SLOT_6 = 6;
    boolean enabled;
    /**
     * Frame counter for the upward scroll in drawTip. The smithy key handler zeroes it when the
     * option changes, so a new tip starts from the bottom.
     */
    int scrollTicks;
    /**
     * Indexed by smithy option 0..2. drawTip wraps and scrolls these texts.
     */
    String[] upgradeTips = {
        "\u5bf9\u6b66\u5668\u8fdb\u884c\u6253\u78e8\uFF0C\u6bcf\u6b21\u53ef\u6c38\u4e45\u63d0\u5347\u653b\u51fb\u529B20%\u3002", "\u5bf9\u7532\u80C4\u8fdb\u884c\u52a0\u56FA\uFF0C\u6bcf\u6b21\u53ef\u6c38\u4e45\u63d0\u5347\u9632\u5fa1\u529b20%\u3002", "\u5bf9\u6b66\u5668\u8fdb\u884c\u9576\u5d4c\uFF0C\u6839\u636E\u7389\u77f3\u7684\u4e0d\u540C\u53EF\u9644\u52a0\u4E0D\u540C\u5C5E\u6027\uFF0C\u6700\u591A\u53EF\u9576\u5d4C5\u4E2A\u7389\u77f3\u3002"
    };
    int tipBaseY;
    /**
     * Equals tipBaseY minus 3 px per elapsed tick.
     */
    int tipY;
    /**
     * Indexed by gem type 0..2 and shown by drawGemInfo.
     */
    String[] gemTips = {
        "\u767D\u8272\u7684\u5706\u5f62\u7389\u77f3\uFF0C\u589E\u52a010%\u7684\u653b\u51FB\u3002", "\u7EA2\u8272\u7684\u5706\u5f62\u7389\u77f3\uFF0C\u589E\u52a010%\u7684\u8840\u91CF\u3002", "\u84dd\u8272\u7684\u5706\u5f62\u7389\u77f3\uFF0C\u589E\u52a010%\u7684\u6280\u80FD\u4F24\u5bb3\u3002"
    };
    /**
     * Indexed by shop item 0..2 and shown by drawChestInfo.
     */
    String[] chestTips = {
        "一个盛满钱的箱子，所得金币永久2倍", "一本破书，所得经验永久2倍。", "一个卷轴没有打开，让人物涨一级。"
    };
    /**
     * Two regions of the cursor image. The jade and shop panels use the first when tickCounter % 3
     * == 0 and the second otherwise, so the cursor alternates between them.
     */
    int[][] cursorFrames = new int[][] {
        {
            0, 0, 24, 24
        }, {
            24, 0, 20, 24
        }
    };
    /**
     * Recomputed on each upgrade attempt from the level passed in.
     */
    static int weaponCost;
    static int armorCost;
    /**
     * Five inlay slots, where -1 means empty and any other value is a gem type. equipGem fills the
     * lowest empty slot first.
     */
    static int[] gemSlots = new int[] {
        -1, -1, -1, -1, -1
    };
    /**
     * Gem price by type 0..2.
     */
    static int[] gemPrices = {
        5000, 10000, 20000
    };
    /**
     * Purchase counter per shop item. buyConsumable tests it for items 0 and 1 only.
     */
    static int[] chestBought = new int[3];
    /**
     * Shop price by item 0..2.
     */
    static int[] chestPrices = {
        50000, 50000, 10000
    };
    /**
     * Shared list of int[9] records appended by addMenuEntry.
     */
    static Vector menuEntries = new Vector();
    Calendar calendar;
    /**
     * Opened by openStore and closed at the end of saveGame and loadGame.
     */
    RecordStore recordStore;

    /**
     * Builds a separate Player bound to the scene. The stats drawn and changed below are read from
     * game.player, not from this object.
     */
    public ShopPanel(GameScene parent) {
        game = parent;
        state = new Player(game);
        state.idleTicks = 0;
    }

    public void onShow() {}

    /**
     * Selects one of six 57x15 title strips stacked in the map-word image, where id k uses source
     * y 15*k. For example, id 2 uses {0, 30, 57, 15}. y is shifted up 130, so a caller passing the
     * screen centre cameraY + 160 draws at cameraY + 30. An id outside 0..5 throws
     * ArrayIndexOutOfBoundsException.
     */
    public void drawScreenTitle(int x, int y, int id) {
        SpriteDraw.addEntryFromInts(ResourceNames.RES_MAPWORD, x, y - 130, new int[][] {
                    {
                        0, 0, 57, 15
                    }, {
                        0, 15, 57, 15
                    }, {
                        0, 30, 57, 15
                    }, {
                        0, 45, 57, 15
                    }, {
                        0, 60, 57, 15
                    }, {
                        0, 75, 57, 15
                    }
                }[id], 33, (byte) 0, 11);
    }

    /**
     * Works like drawScreenTitle but uses six 92x16 strips from the menu-word image and shifts y
     * up 135.
     */
    public void drawMenuWord(int x, int y, int id) {
        SpriteDraw.addEntryFromInts(ResourceNames.RES_MENUWORD, x, y - 135, new int[][] {
                    {
                        0, 0, 92, 16
                    }, {
                        0, 16, 92, 16
                    }, {
                        0, 32, 92, 16
                    }, {
                        0, 48, 92, 16
                    }, {
                        0, 64, 92, 16
                    }, {
                        0, 80, 92, 16
                    }
                }[id], 33, (byte) 0, 11);
    }

    /**
     * Splits value into decimal digits, least significant first, then queues them most significant
     * first. Digit d is taken from the strip at srcX + d * digitWidth. Each digit is placed
     * digitWidth + digitSpacing further right. The count is returned even when draw is false, so a
     * caller can measure the width. Example: 305 gives digits {5, 0, 3}, which are drawn as 3, 0,
     * 5, and the method returns 3. Ten slots hold any non-negative int.
     */
    public static int drawNumber(int id, int value, int x, int y, int digitWidth, int digitSpacing, int anchor, int layer, int srcHeight, int srcX, int srcY, boolean draw) {
        int digitCount = 0;
        int[] digits = new int[10];

        // do-while rather than while, so a value of 0 still produces one digit, "0".
        do {
            digits[digitCount] = value % 10;
            value /= 10;
            digitCount++;
        } while (value > 0);

        if (draw) {
            for (int i = 0; i < digitCount; i++) {
                SpriteDraw.addRegionEntry(id, x + (i * (digitWidth + digitSpacing)), y, (digits[digitCount - 1 - i] * digitWidth) + srcX, srcY, digitWidth, srcHeight, anchor, (byte) 0, layer);
            }
        }

        return digitCount;
    }

    /**
     * Draws the background, title 2 and icon frames, then the stat rows. Rows 0, 1 and 7 sit in
     * the top block 22-24 px apart. Rows 2..6 follow from y + 120 in 30 px steps.
     */
    public void drawStatusPanel(int x, int y) {
        SpriteDraw.addImageEntry(ResourceNames.RES_MENUBG, x, y, 20, (byte) 0, 0);
        drawScreenTitle(x + 120, y + 160, 2);
        drawTopIcons(x, y);
        drawStatusRow(x + 55, y + 22, 0);
        drawStatusRow(x + 56, y + 46, 1);
        drawStatusRow(x + 56, y + 68, 7);
        drawStatusRow(x + 15, y + 120, 2);
        drawStatusRow(x + 15, y + 150, 3);
        drawStatusRow(x + 15, y + 180, 4);
        drawStatusRow(x + 15, y + 210, 5);
        drawStatusRow(x + 15, y + 240, 6);
    }

    public void drawTopIcons(int x, int y) {
        SpriteDraw.addImageEntry(ResourceNames.RES_PROPICON, x + 10, y + 40, 20, (byte) 0, 10);
        SpriteDraw.addImageEntry(ResourceNames.RES_PROPBOX1, x + 68, y + 39, 20, (byte) 0, 10);
        SpriteDraw.addImageEntry(ResourceNames.RES_PROPBOX2, x + 13, 160 + y - 30, 20, (byte) 0, 10);
    }

    /**
     * Each case queues a 57x15 label from the prop-char image, then the value. The label at source
     * y 15 goes with level (0), 45 with defense (1), 30 with xp (7), 60 with hit points (2), 75
     * with strength (3), 90 with energy (4), 105 with weaponLevel (5) and 120 with armorLevel (6).
     * Any other idx draws nothing.
     */
    public void drawStatusRow(int x, int y, int idx) {
        switch (idx) {
        case 0:
            SpriteDraw.addRegionEntry(ResourceNames.RES_PROPCHAR, x + 18, y + 25, 0, 15, 57, 15, 20, (byte) 0, 20);
            MainCanvas.drawNumberMid(ResourceNames.RES_PROPNUMBER, game.player.level, x + 126, y + 38, 9, 2, 36, 20, 10, 0);
            break;

        case 1:
            SpriteDraw.addRegionEntry(ResourceNames.RES_PROPCHAR, x + 18, y + 25, 0, 45, 57, 15, 20, (byte) 0, 20);
            MainCanvas.drawNumberMid(ResourceNames.RES_PROPNUMBER, game.player.defense, x + 125, y + 37, 9, 2, 36, 20, 10, 0);
            break;

        case 7:
            SpriteDraw.addRegionEntry(ResourceNames.RES_PROPCHAR, x + 18, y + 25, 0, 30, 57, 15, 20, (byte) 0, 20);
            MainCanvas.drawNumberMid(ResourceNames.RES_PROPNUMBER, game.player.xp, x + 125, y + 39, 9, 2, 36, 20, 10, 0);
            break;

        case 2:
            SpriteDraw.addRegionEntry(ResourceNames.RES_PROPCHAR, x + 18, y + 24, 0, 60, 57, 15, 20, (byte) 0, 20);
            // Hit points are passed as a current and maximum pair, not as a single number.
            MainCanvas.drawSpriteGroup(ResourceNames.RES_PROPNUMBER, game.player.hitPoints, game.player.maxHitPoints, x + 140, y + 37, 9, 10, 21, 36, 0);
            break;

        case 3:
            SpriteDraw.addRegionEntry(ResourceNames.RES_PROPCHAR, x + 18, y + 23, 0, 75, 57, 15, 20, (byte) 0, 20);
            MainCanvas.drawNumberMid(ResourceNames.RES_PROPNUMBER, game.player.strength, x + 142, y + 37, 9, 2, 36, 20, 10, 0);
            break;

        case 4:
            SpriteDraw.addRegionEntry(ResourceNames.RES_PROPCHAR, x + 18, y + 23, 0, 90, 57, 15, 20, (byte) 0, 20);
            MainCanvas.drawNumberMid(ResourceNames.RES_PROPNUMBER, game.player.energy, x + 142, y + 37, 9, 2, 36, 20, 10, 0);
            break;

        case 5:
            SpriteDraw.addRegionEntry(ResourceNames.RES_PROPCHAR, x + 18, y + 23, 0, 105, 57, 15, 20, (byte) 0, 20);
            MainCanvas.drawNumberMid(ResourceNames.RES_PROPNUMBER, weaponLevel, x + 142, y + 37, 9, 2, 36, 20, 10, 0);
            break;

        case 6:
            SpriteDraw.addRegionEntry(ResourceNames.RES_PROPCHAR, x + 18, y + 23, 0, 120, 57, 15, 20, (byte) 0, 20);
            MainCanvas.drawNumberMid(ResourceNames.RES_PROPNUMBER, armorLevel, x + 142, y + 37, 9, 2, 36, 20, 10, 0);
            break;
        }
    }

    /**
     * Only the right soft key does anything here: it returns to the start menu.
     */
    public void handleStatusKey(int key) {
        switch (key) {
        case MainCanvas.keySoftRight:
        	MainCanvas.changeState(MainCanvas.stateStartMenu);
            break;
        }
    }

    /**
     * Rebuilds the player's stats for the current level, then rebuilds both equipment values from
     * their saved levels. The integer steps match the upgrades exactly: level 3 gives weaponPower
     * 100 + 44 = 144, the same as upgrading 100 -> 120 -> 144.
     */
    public void refreshStats() {
        game.player.initStats(game.player.level);
        weaponPower = 100 + upgradeBonus(weaponLevel, 100);
        armorPower = 50 + upgradeBonus(armorLevel, 50);
    }

    /**
     * The gold value is right-aligned at x + 85, so wider amounts grow leftwards from the icon.
     */
    public void drawGoldIcon(int x, int y, int layer) {
        SpriteDraw.addImageEntry(ResourceNames.RES_GOLD, x, y, 20, (byte) 0, layer);
        MainCanvas.drawNumberRight(ResourceNames.RES_STARTMENUNUMBER, gold, x + 85, y + 2, 7, 7, layer, 36);
    }

    /**
     * The frame is always on layer 1. The item icon is a 17x16 region picked at an 18 px pitch, so
     * iconId 2 starts at source x 36.
     */
    public void drawItemSlot(int x, int y, int layer, int iconId) {
        SpriteDraw.addImageEntry(ResourceNames.RES_STARTMENUBG4, x, y, 20, (byte) 0, 1);
        SpriteDraw.addRegionEntry(ResourceNames.RES_ITEM, x + 13, y + 13, iconId * 18, 0, 17, 16, 3, (byte) 0, layer);
    }

    /**
     * Gem type k is the 8x7 cell at source x 8*k.
     */
    public static void drawGem(int type, int x, int y, int layer) {
        SpriteDraw.addRegionEntry(ResourceNames.RES_STONE, x, y, type * 8, 0, 8, 7, 3, (byte) 0, layer);
    }

    /**
     * The right soft key goes back to the smithy. The confirm keys try an upgrade at the current
     * armorLevel.
     */
    public void handleArmorKey(int key) {
        switch (key) {
        case MainCanvas.keySoftRight:
        	MainCanvas.changeState(MainCanvas.stateSmithy);
            break;

        case MainCanvas.keySoftLeft:
        case MainCanvas.keyFire:
        case MainCanvas.key5:
            upgradeArmor(armorLevel);
            break;
        }
    }

    /**
     * Left and right cycle the gem type through 0..2 with wrap-around, and confirm tries to inlay
     * the selected type.
     */
    public void handleJadeKey(int key) {
        switch (key) {
        case MainCanvas.keySoftRight:
        	MainCanvas.changeState(MainCanvas.stateSmithy);
            break;

        case MainCanvas.keySoftLeft:
        case MainCanvas.keyFire:
        case MainCanvas.key5:
            equipGem(selection[2]);
            break;

        case MainCanvas.keyRight:
        case MainCanvas.key6:
            // Example: from 2, stepping right exceeds 2 and wraps to 0. Stepping left from 0 wraps
            // to 2.
            selection[2] = selection[2] + 1 > 2 ? 0 : selection[2] + 1;
            break;

        case MainCanvas.keyLeft:
        case MainCanvas.key4:
            selection[2] = selection[2] - 1 < 0 ? 2 : selection[2] - 1;
            break;
        }
    }

    /**
     * The right soft key goes back to the smithy. The confirm keys try an upgrade at the current
     * weaponLevel.
     */
    public void handleWeaponKey(int key) {
        switch (key) {
        case MainCanvas.keySoftRight:
        	MainCanvas.changeState(MainCanvas.stateSmithy);
            break;

        case MainCanvas.keySoftLeft:
        case MainCanvas.keyFire:
        case MainCanvas.key5:
            upgradeWeapon(weaponLevel);
            break;
        }
    }

    /**
     * Draws the smithy around the camera centre, then acts on the flag set by handleSmithyKey.
     * Navigation therefore happens during the next draw after the key press, not inside the key
     * handler.
     */
    public void drawSmithy(Graphics g) {
    	MainCanvas.drawPrepScreen(StageScene.cameraX + 120, StageScene.cameraY + 160);
        drawScreenTitle(StageScene.cameraX + 120, StageScene.cameraY + 160, 1);
        byte[] iconTypes = new byte[] {4, 5, 6};
        byte[] tipTypes = new byte[] {0, 1, 2};
        // Options 0..2 show menu icons 4..6.
        MainCanvas.drawMenuIcon(StageScene.cameraX + 120, StageScene.cameraY + 160 - 55, iconTypes[selection[1]], 50);
        drawTip(StageScene.cameraX + 120 - 70, StageScene.cameraY + 160 + 20, tipTypes[selection[1]], 50);
        // The flag is consumed and cleared below, so one press causes exactly one state change.
        if (MainCanvas.actionPressed) {
            switch (selection[1]) {
            case 0:
                MainCanvas.changeState(MainCanvas.stateWeapon);
                break;

            case 1:
                MainCanvas.changeState(MainCanvas.stateArmor);
                break;

            case 2:
                MainCanvas.changeState(MainCanvas.stateJade);
                break;
            }

            // The cursor returns to the first option, so re-entering the smithy starts on the
            // weapon entry.
            selection[1] = 0;
            MainCanvas.actionPressed = false;
        }
    }

    public void drawTip(int x, int y, int descType, int layer) {
        tipBaseY = 300;
        // Example: after 20 calls, tipY = 300 - 60 = 240.
        tipY = tipBaseY - scrollTicks * 3;
        SpriteDraw.addRegionEntry(ResourceNames.RES_MAPWORD, x + 38, y + 4, 0, (new byte[] {3, 4, 5})[descType] * 15, 57, 15, 36, (byte) 0, layer);
        Vector vector = MainCanvas.wrapText(upgradeTips[descType], 10);

        for (int j = 0; j < vector.size(); j++) {
            SpriteDraw.addClippedTextEntry((byte) 7, (String)vector.elementAt(j), 120 + x - 150, tipY + j * 25 - 60, 36, 10276072, layer, 20, 185, 200, 50);
        }

        // Restart the scroll once the whole text has moved past the top
        if (tipY < tipBaseY - (vector.size() * 25 + 80)) {
            scrollTicks = 0;
            tipY = tipBaseY;
        }

        // Incremented after the reset check, so the frame after a reset starts at tick 1.
        scrollTicks++;
    }

    /**
     * Shows three rows: current power at y + 25, the next gain at y + 45, and the cost at y + 65.
     * The cost uses the same formula as upgradeWeapon, for example level 3 costs 1000 + 2*2000 =
     * 5000.
     */
    public void drawWeaponStats(int x, int y) {
        MainCanvas.drawPrepScreen(x, y);
        drawScreenTitle(x, y, 3);
        SpriteDraw.addRegionEntry(ResourceNames.RES_EQUIPWORD, x - 90, y + 65, 0, 16, 89, 15, 36, (byte) 0, 20);
        MainCanvas.drawNumberMid(ResourceNames.RES_PROPNUMBER, 1000 + (weaponLevel - 1) * 2000, x + 50, y + 65, 9, 2, 36, 20, 10, 0);
        SpriteDraw.addRegionEntry(ResourceNames.RES_EQUIPWORD, x - 90, y + 25, 0, 32, 89, 15, 36, (byte) 0, 20);
        MainCanvas.drawNumberMid(ResourceNames.RES_PROPNUMBER, weaponPower, x + 50, y + 25, 9, 2, 36, 20, 10, 0);
        SpriteDraw.addRegionEntry(ResourceNames.RES_EQUIPWORD, x - 90, y + 45, 0, 48, 89, 15, 36, (byte) 0, 20);
        // Uses the same integer formula as attackGain in upgradeWeapon. Example: a power of 144
        // gives a gain of 28.
        MainCanvas.drawNumberMid(ResourceNames.RES_PROPNUMBER, 20 * weaponPower / 100, x + 50, y + 45, 9, 2, 36, 20, 10, 0);
    }

    /**
     * Uses the same layout as drawWeaponStats. The cost row reuses the weapon screen's label strip
     * at source y 16.
     */
    public void drawArmorStats(int x, int y) {
        MainCanvas.drawPrepScreen(x, y);
        drawScreenTitle(x, y, 4);
        SpriteDraw.addRegionEntry(ResourceNames.RES_EQUIPWORD, x - 90, y + 25, 0, 64, 89, 15, 36, (byte) 0, 20);
        MainCanvas.drawNumberMid(ResourceNames.RES_PROPNUMBER, armorPower, x + 50, y + 25, 9, 2, 36, 20, 10, 0);
        SpriteDraw.addRegionEntry(ResourceNames.RES_EQUIPWORD, x - 90, y + 45, 0, 80, 89, 15, 36, (byte) 0, 20);
        MainCanvas.drawNumberMid(ResourceNames.RES_PROPNUMBER, 20 * armorPower / 100, x + 50, y + 45, 9, 2, 36, 20, 10, 0);
        SpriteDraw.addRegionEntry(ResourceNames.RES_EQUIPWORD, x - 90, y + 65, 0, 16, 89, 15, 36, (byte) 0, 20);
        MainCanvas.drawNumberMid(ResourceNames.RES_PROPNUMBER, 1000 + (armorLevel - 1) * 2000, x + 50, y + 65, 9, 2, 36, 20, 10, 0);
    }

    /**
     * Places the cursor on the grid cell for the selected gem at x + 40*(cell % 3) - 40 and y +
     * 40*(cell / 3) + 18. It then draws each filled inlay slot 20 px apart. With five slots, slot
     * / 5 is always 0, so all gems sit in one row. Example: slot 3 is drawn at x + 31, y - 68.
     */
    public void drawJadePanel(int x, int y) {
        MainCanvas.drawPrepScreen(x, 20 + y);
        drawScreenTitle(x, y, 5);
        drawGemInfo(x, 20 + y, gridSlots[selection[2]], 30);
        SpriteDraw.addEntryFromInts(ResourceNames.RES_STARTMENUBG6, x + 40 * (gridSlots[selection[2]] % 3) - 40, y + 40 * (gridSlots[selection[2]] / 3) + 18, MainCanvas.tickCounter % 3 == 0 ? cursorFrames[0] : cursorFrames[1], 33, (byte) 0, 20);

        for (int slot = 0; slot < gemSlots.length; slot++) {
            if (gemSlots[slot] > -1) {
                drawGem(gemSlots[slot], x + 20 * (slot % 5) - 29, y + 20 * (slot / 5) - 68, 30);
            }
        }
    }

    public void drawGemInfo(int x, int y, int type, int layer) {
        SpriteDraw.addRegionEntry(ResourceNames.RES_STARTMENUWORD1, x - 100, y + 25, 0, (new byte[] {12, 13, 14})[type] * 16, 57, 15, 36, (byte) 0, layer);
        SpriteDraw.addRegionEntry(ResourceNames.RES_STARTMENUWORD1, x - 20, y + 25, 0, 240, 57, 15, 36, (byte) 0, layer);
        MainCanvas.drawNumberRight(ResourceNames.RES_STARTMENUNUMBER, gemPrices[type], x + 85, y + 15, 7, 7, layer, 36);
        Vector vector = MainCanvas.wrapText(gemTips[type], 10);

        for (int i = 0; i < vector.size(); i++) {
            SpriteDraw.addTextEntry((byte) 4, (String)vector.elementAt(i), x - 100, y + i * 25 + 50, 36, 10276072, layer);
        }
    }

    /**
     * chestType maps the selection to itself. Because selection[0] stays in 0..2, the cursor only
     * visits the top row: x - 40, x and x + 40, at y - 45.
     */
    public void drawShopPanel(int x, int y) {
        byte[] chestType = new byte[] {0, 1, 2, 3, 4, 5};
        MainCanvas.drawPrepScreen(x, y);
        drawScreenTitle(x, y, 0);
        drawChestInfo(x, y, chestType[selection[0]], 30);
        SpriteDraw.addEntryFromInts(ResourceNames.RES_STARTMENUBG6, x + 40 * (chestType[selection[0]] % 3) - 40, y + 40 * (chestType[selection[0]] / 3) - 45, MainCanvas.tickCounter % 3 == 0 ? cursorFrames[0] : cursorFrames[1], 33, (byte) 0, 20);
    }

    /**
     * Works like drawGemInfo, using name strips 9..11 and the shop prices and tips.
     */
    public void drawChestInfo(int x, int y, int descType, int layer) {
        SpriteDraw.addRegionEntry(ResourceNames.RES_STARTMENUWORD1, x - 100, y + 25, 0, (new byte[] {9, 10, 11})[descType] * 16, 57, 15, 36, (byte) 0, layer);
        SpriteDraw.addRegionEntry(ResourceNames.RES_STARTMENUWORD1, x - 20, y + 25, 0, 240, 57, 15, 36, (byte) 0, layer);
        MainCanvas.drawNumberRight(ResourceNames.RES_STARTMENUNUMBER, chestPrices[descType], x + 85, y + 15, 7, 7, layer, 36);
        Vector vector = MainCanvas.wrapText(chestTips[descType], 10);

        for (int i = 0; i < vector.size(); i++) {
            SpriteDraw.addTextEntry((byte) 4, (String)vector.elementAt(i), x - 100, y + i * 25 + 50, 36, 10276072, layer);
        }
    }

    /**
     * Cost is 1000 + (level - 1)*2000, so level 1 costs 1000 and level 9 costs 17000. Going from 1
     * to 10 costs 81000 in total. At level 10 or above, popup 70 is shown and nothing changes.
     * With too little gold, popup 56 is shown. Otherwise gold is paid, power and level rise, and
     * showWeaponEffect is set. weaponCost and attackGain are set on every attempt, including
     * refused ones.
     */
    public static void upgradeWeapon(int level) {
        weaponCost = 1000 + (level - 1) * 2000;
        // Computed from the power before it rises. Example: 120 gives 24, so power becomes 144.
        attackGain = 20 * weaponPower / 100;

        if (level < 10) {
            if (gold < weaponCost) {
                MainCanvas.showResultPopup(44, 0, 56, 49, 13, MainCanvas.stateWeapon);
                MainCanvas.showWeaponEffect = false;
            } else {
                MainCanvas.showResultPopup(44, 0, 28, 49, 13, MainCanvas.stateWeapon);
                gold -= weaponCost;
                weaponPower += attackGain;
                weaponLevel++;
                MainCanvas.showWeaponEffect = true;
            }
        } else {
            MainCanvas.showResultPopup(44, 0, 70, 49, 13, MainCanvas.stateWeapon);
            MainCanvas.showWeaponEffect = false;
        }
    }

    /**
     * Follows the same rules and prices as upgradeWeapon, with popup 14 on success and
     * showArmorEffect as the flag. Example: armorPower 50 gains 10 and becomes 60.
     */
    public static void upgradeArmor(int level) {
        armorCost = 1000 + (level - 1) * 2000;
        armorGain = 20 * armorPower / 100;

        if (level < 10) {
            if (gold < armorCost) {
                MainCanvas.showResultPopup(44, 0, 56, 49, 13, MainCanvas.stateArmor);
                MainCanvas.showArmorEffect = false;
            } else {
                MainCanvas.showResultPopup(44, 0, 14, 49, 13, MainCanvas.stateArmor);
                gold -= armorCost;
                armorPower += armorGain;
                armorLevel++;
                MainCanvas.showArmorEffect = true;
            }
        } else {
            MainCanvas.showResultPopup(44, 0, 70, 49, 13, MainCanvas.stateArmor);
            MainCanvas.showArmorEffect = false;
        }
    }

    /**
     * Puts the gem in the lowest empty slot and charges its price. Type 0 adds 10% of the player's
     * current strength to gemAttackBonus. Type 1 adds 10% of the current maximum hit points to
     * gemHealthBonus. Type 2 only occupies the slot. Each bonus is computed when the gem is
     * inlaid, not when it is read. When every slot is filled, the loop finds no empty slot, so
     * neither gold nor bonuses change.
     */
    public void equipGem(int gemType) {
        if (gemSlots[4] >= 0) {
            MainCanvas.showResultPopup(44, 0, 70, 49, 13, MainCanvas.stateJade);
        }

        if (gold >= gemPrices[gemType]) {
            for (int i = 0; i < gemSlots.length; i++) {
                if (gemSlots[i] == -1) {
                    gemSlots[i] = gemType;
                    gold -= gemPrices[gemType];
                    switch (gemType) {
                    case 0:
                        // Integer percentage: a strength of 85 adds 8.
                        attackGain = 10 * game.player.strength / 100;
                        gemAttackBonus += attackGain;
                        break;

                    case 1:
                        healthGain = 10 * game.player.maxHitPoints / 100;
                        gemHealthBonus += healthGain;
                        break;
                    }
                    MainCanvas.showWeaponEffect = true;
                    MainCanvas.showResultPopup(44, 0, 42, 49, 13, MainCanvas.stateJade);
                    // Leaving the loop here makes one purchase fill exactly one slot.
                    break;
                }
            }
        } else {
            MainCanvas.showResultPopup(44, 0, 56, 49, 13, MainCanvas.stateJade);
        }
    }

    /**
     * With too little gold, popup 56 is shown and nothing changes. Otherwise popup 0 is queued
     * first. Items 0 and 1 use a post-increment test: the first purchase sees 0 and pays, while
     * later ones see a count above 0, call showResultPopup again with 84 and pay nothing. The
     * counter still grows on each attempt. Item 2 can be bought repeatedly, and each purchase pays
     * and adds a level.
     */
    public static void buyConsumable(int index) {
        if (gold < chestPrices[index]) {
            MainCanvas.showResultPopup(44, 0, 56, 49, 13, MainCanvas.stateShop);
        } else {
            MainCanvas.showResultPopup(44, 0, 0, 49, 13, MainCanvas.stateShop);

            switch (index) {
            case 0:
                // Only one of each permanent bonus can be bought
                if (chestBought[index]++ > 0) {
                    MainCanvas.showResultPopup(44, 0, 84, 49, 13, MainCanvas.stateShop);
                } else {
                    gold -= chestPrices[index];
                }

                break;

            case 1:
                if (chestBought[index]++ > 0) {
                    MainCanvas.showResultPopup(44, 0, 84, 49, 13, MainCanvas.stateShop);
                } else {
                    gold -= chestPrices[index];
                }

                break;

            case 2:
                gold -= chestPrices[index];
                // Raises the level on MainCanvas.gameData.player rather than on game.player.
                MainCanvas.gameData.player.level++;
                break;
            }
        }
    }

    /**
     * Confirm only raises actionPressed, and drawSmithy performs the navigation. Left and right
     * wrap selection[1] within 0..2 and zero scrollTicks, so the new tip scrolls from its start.
     */
    public void handleSmithyKey(int key) {
        switch (key) {
        case MainCanvas.keySoftRight:
        	MainCanvas.changeState(MainCanvas.stateStartMenu);
            break;

        case MainCanvas.keySoftLeft:
        case MainCanvas.keyFire:
        case MainCanvas.key5:
            if (!MainCanvas.actionPressed) {
                MainCanvas.actionPressed = true;
            }

            break;

        case MainCanvas.keyRight:
        case MainCanvas.key6:
            scrollTicks = 0;
            selection[1] = selection[1] + 1 > 2 ? 0 : selection[1] + 1;
            break;

        case MainCanvas.keyLeft:
        case MainCanvas.key4:
            scrollTicks = 0;
            selection[1] = selection[1] - 1 < 0 ? 2 : selection[1] - 1;
            break;
        }
    }

    /**
     * Left and right wrap the shop cursor within 0..2. Confirm buys the selected item, and the
     * right soft key returns to the start menu.
     */
    public void handleShopKey(int key) {
        switch (key) {
        case MainCanvas.keySoftRight:
        	MainCanvas.changeState(MainCanvas.stateStartMenu);
            break;

        case MainCanvas.keySoftLeft:
        case MainCanvas.keyFire:
        case MainCanvas.key5:
            buyConsumable(selection[0]);
            break;

        case MainCanvas.keyRight:
        case MainCanvas.key6:
            selection[0] = selection[0] + 1 > 2 ? 0 : selection[0] + 1;
            break;

        case MainCanvas.keyLeft:
        case MainCanvas.key4:
            selection[0] = selection[0] - 1 < 0 ? 2 : selection[0] - 1;
            break;
        }
    }

    /**
     * Packs nine ints in a fixed order: id, x, y, a direction of -1 when alignRight and +1
     * otherwise, icon type, icon id, frame index, frame x and frame y. The record is appended to
     * the shared static menuEntries.
     */
    public static void addMenuEntry(int id, int x, int y, boolean alignRight, int iconType, int iconId, int frameIdx, int frameX, int frameY, Vector target) {
        int[] entry = new int[9];
        entry[0] = id;
        entry[1] = x;
        entry[2] = y;
        entry[3] = alignRight ? -1 : 1;
        entry[4] = iconType;
        entry[5] = iconId;
        entry[6] = frameIdx;
        entry[7] = frameX;
        entry[8] = frameY;
        menuEntries.addElement(entry);
    }

    /**
     * Opens the store by name, creating it if absent. If opening fails, the trace is printed and
     * recordStore keeps its previous value.
     */
    private void openStore() {
        try {
            recordStore = RecordStore.openRecordStore("moshou", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Layout: five gem ints, the hintShown ints, then the levels, scriptDone and rankRecords
     * bytes. After these come 15 ints and 2 bytes (rank and lastRank), which is 82 bytes before
     * the three variable arrays. Adding, removing or reordering a field breaks every existing
     * save.
     */
    public void saveGame() {
        openStore();
        calendar = Calendar.getInstance();

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            // Field order must match loadGame
            for (int i = 0; i < gemSlots.length; i++) {
                dos.writeInt(gemSlots[i]);
            }

            for (int i = 0; i < MainCanvas.hintShown.length; i++) {
                dos.writeInt(MainCanvas.hintShown[i]);
            }

            for (int i = 0; i < MainCanvas.levels.length; i++) {
                dos.writeByte(MainCanvas.levels[i]);
            }

            for (int i = 0; i < game.scriptDone.length; i++) {
                dos.writeByte(game.scriptDone[i]);
            }

            for (int i = 0; i < MainCanvas.rankRecords.length; i++) {
                dos.writeByte(MainCanvas.rankRecords[i]);
            }

            dos.writeInt(gemAttackBonus);
            dos.writeInt(gemHealthBonus);
            dos.writeByte(MainCanvas.rank);
            dos.writeByte(MainCanvas.lastRank);
            dos.writeInt(MainCanvas.rankScore);
            dos.writeInt(attackGain);
            dos.writeInt(weaponPower);
            dos.writeInt(weaponLevel);
            dos.writeInt(armorGain);
            dos.writeInt(armorPower);
            dos.writeInt(armorLevel);
            dos.writeInt(GameScene.stage);
            dos.writeInt(game.player.level);
            dos.writeInt(game.player.maxHitPoints);
            dos.writeInt(game.player.hitPoints);
            dos.writeInt(game.player.defense);
            dos.writeInt(gold);
            // The bytes are taken before the streams are closed.
            byte[] data = baos.toByteArray();
            baos.close();
            dos.close();

            try {
                // Record 1 is the first id RMS hands out in a new store, so it always holds the
                // save.
                recordStore.setRecord(1, data, 0, data.length);
            } catch (Exception e) {
                // When setRecord fails, for example because no record exists yet, the data is
                // added as a new record instead.
                recordStore.addRecord(data, 0, data.length);
            }

            recordStore.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when there is nothing to load or when loading succeeds. Returns false when
     * store access or reading throws, after trying to close the store. A real save is at least 82
     * bytes, so a 5-byte record 1 is read as "no save yet".
     */
    public boolean loadGame() {
        openStore();

        try {
            if (recordStore.getNumRecords() < 1) {
                // Creates a 5-byte placeholder that occupies record 1, so a later saveGame can
                // overwrite it with setRecord.
                byte[] initData = new byte[] {0, 0, 0, 0, 0};
                recordStore.addRecord(initData, 0, initData.length);
                recordStore.closeRecordStore();
                return true;
            }
            // Only the placeholder above: nothing has been saved yet
            if (recordStore.getRecordSize(1) == 5) {
                recordStore.closeRecordStore();
                return true;
            }
        } catch (Exception e) {
            // The store is closed before returning, so the next openStore starts from a closed
            // store.
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreException ignored) {
            }

            return false;
        }

        try {
            // Reads the record that saveGame overwrites.
            ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getRecord(1));
            DataInputStream dis = new DataInputStream(bais);

            for (int i = 0; i < gemSlots.length; i++) {
                gemSlots[i] = dis.readInt();
            }

            for (int i = 0; i < MainCanvas.hintShown.length; i++) {
                MainCanvas.hintShown[i] = dis.readInt();
            }

            for (int i = 0; i < MainCanvas.levels.length; i++) {
                MainCanvas.levels[i] = dis.readByte();
            }

            for (int i = 0; i < game.scriptDone.length; i++) {
                game.scriptDone[i] = dis.readByte();
            }

            for (int i = 0; i < MainCanvas.rankRecords.length; i++) {
                MainCanvas.rankRecords[i] = dis.readByte();
            }

            // The scalars come after the arrays, with the same widths as written. Reading a byte
            // as an int would shift every later field.
            gemAttackBonus = dis.readInt();
            gemHealthBonus = dis.readInt();
            MainCanvas.rank = dis.readByte();
            MainCanvas.lastRank = dis.readByte();
            MainCanvas.rankScore = dis.readInt();
            attackGain = dis.readInt();
            weaponPower = dis.readInt();
            weaponLevel = dis.readInt();
            armorGain = dis.readInt();
            armorPower = dis.readInt();
            armorLevel = dis.readInt();
            GameScene.stage = dis.readInt();
            game.player.level = dis.readInt();
            game.player.maxHitPoints = dis.readInt();
            game.player.hitPoints = dis.readInt();
            game.player.defense = dis.readInt();
            gold = dis.readInt();
            bais.close();
            dis.close();
            // The store is closed only after every field has been read.
            recordStore.closeRecordStore();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreException ignored) {
            }
            return false;
        }
    }

    // Bonus above the base value, compounding by 20% for each level past the first
    public static int upgradeBonus(int level, int base) {
        int cost = 0;

        // Example with base 50 and level 3: step 1 gives 60 - 50 = 10, and step 2 gives 60*120/100
        // - 50 = 22, so armorPower is 72, matching 50 -> 60 -> 72. Level 1 or less returns 0.
        for (int step = 1; step < level; ++step) {
            cost = (base + cost) * 120 / 100 - base;
        }

        return cost;
    }
}
