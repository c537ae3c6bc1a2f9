/*
 * Runs one combat level. A stage is loaded through numbered load steps, and the enemy list is
 * built from per-stage, per-area spawn tables. Each frame the scene moves and draws the player,
 * enemies, arrows, coins, floating effects and the HUD. update() advances enemies, the player,
 * shots and the camera. paint() draws, steps the running cutscene script and resolves hits, which
 * can mark an area cleared and lead checkBattleCleared to a stats screen. Shots, coins, effects
 * and drops are bare int or short arrays in shared static vectors, and their slot meaning is fixed
 * where each array is built.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameScene {

    /**
     * Copied from MainCanvas.instance by the constructor, so the canvas must already exist when a
     * GameScene is created.
     */
    static MainCanvas canvas;
    /**
     * 240x320 stage view created by this scene; it loads stage geometry and holds the camera that
     * update() moves and the HUD, combo, shot culling and star field read.
     */
    static StageScene sceneView;
    /**
     * One Player per spawn-table row, filled by spawnEnemies. It is null until the first spawn and
     * after clearEnemies. Several scripts index fixed slots of it, so row order in the spawn
     * tables matters.
     */
    Player[] enemies;
    /**
     * Temporary rows handed one by one to Player.spawn; it lives only inside spawnEnemies and is
     * set back to null at the end of each call.
     */
    short[][] spawnTable;
    Player[] items;
    short[][] itemTable;
    /**
     * Enemy arrows as int[9] arrays built by addShot; moveShots advances and ages them, drawShots
     * culls and draws them, checkArrowHits tests them against the player. Load step 4 replaces the
     * vector.
     */
    static Vector shots;
    /**
     * Coins as int[10] arrays built by addCoin; only kind -3 is animated by drawCoins and
     * collected by checkCoinPickup.
     */
    static Vector coins;
    static Vector bullets;
    static Vector trails;
    /**
     * Counts the frames on which a red or black full-screen flash was painted; paint() clears both
     * player flash flags once it reaches 3.
     */
    public static int flashFrames = 0;
    public static int css = 0;
    public static int cfff = 0;
    /**
     * Rebuilt from layerTable at the start of every paint() call, then scrolled once per frame
     * later in the same call.
     */
    BackgroundLayer[] backgroundLayers;
    short[][] layerTable;
    /**
     * Selects spawn tables, script triggers and clear conditions; 55 is handled on its own paths:
     * generated spawns, no coins and a separate stats screen.
     */
    static int stage = 0;
    /**
     * In stage 55 the spawn count is 8 + phase, and deathStageX/Y hold 13 entries, so phase must
     * stay between 0 and 5 there. Scripts 7 and 12 set it to 0 and 2.
     */
    static byte phase = 0;
    /**
     * Shared generator behind chance, nextRandom and randomRange; each strips the sign bit with
     * >>> 1 before taking a remainder so results are never negative.
     */
    static Random random = new Random();
    /**
     * Bumped once per paint(); the red flash only paints on even values.
     */
    static int tick = 0;
    int stateTimer;
    int comboCount = 0;
    int maxCombo;
    /**
     * Screen-relative x of the combo number. It starts at -100, off the left edge, and slides in
     * by 40 per frame to a stop at 80 while a combo is shown.
     */
    int comboSlideX = -100;
    /**
     * Raised on every drawCombo call; when it is 20 or more the combo count and slide are reset.
     */
    int comboTimer = 0;

    /**
     * Points to the most recently constructed scene.
     */
    static GameScene instance;
    /**
     * Pixels beyond each edge of the 240x320 view that a shot may travel before drawShots drops
     * it.
     */
    public static final int MARGIN = 40;
    /**
     * The single hero, created by the constructor and re-initialised for the current stage by load
     * step 6.
     */
    static Player player;
    boolean initialized = false;
    int gg;
    /**
     * Only element 0 is read, as the third column of every stage-55 spawn row.
     */
    byte[] deathStageUnits = new byte[]{3, 1, 5, 2, 4};
    /**
     * Stage-55 spawn x values paired by index with deathStageY; the 13 entries cap the stage-55
     * spawn count at 13.
     */
    int[] deathStageX = new int[]{150, 150, 150, 150, 150, 500, 550, 500, 500, 500, 500, 500, 500};
    int[] deathStageY = new int[]{200, 220, 240, 250, 210, 200, 250, 240, 230, 220, 210, 260, 270};
    byte tts;
    byte battleResult;
    short[][] map;
    byte as;
    /**
     * Damage given to player.takeDamage by each overlapping type-54 shot, on every frame it
     * overlaps.
     */
    int arrowDamage;
    static short mz = 0;
    /**
     * Scratch boxes from GameRenderer.computeBoxRect, laid out as x and y offsets from a sprite's
     * draw position, then width and height; a width of 0 is treated as no box on that frame.
     */
    int[] playerAttackBox = null;
    int[] enemyAttackBox = null;
    int[] enemyBox = null;
    /**
     * Shared by checkArrowHits, enemyHits and updateDrops. It is only recomputed while
     * player.frameIndex is below 55; on higher frames the box from the last refresh is reused.
     */
    int[] playerBox = null;
    byte cd = 0;
    /**
     * Source rectangles {x, y, w, h} in the interface image. Rows 0, 2 and 1 are the health,
     * energy and experience bars in paintHud, each 114 wide. Row 3 is the 240x53 panel whose
     * height puts the HUD top at 320 - 53 = 267 screen pixels.
     */
    int[][] hudRects = new int[][]{{0, 0, 114, 7}, {0, 7, 114, 7}, {114, 7, 114, 7}, {0, 14, 240, 53}};
    /**
     * Amount credited by the most recent coin pickup.
     */
    static int coinValue;
    public static final byte STATE_IDLE = 0;
    public static final byte STATE_RUN = 1;
    public static final byte STATE_JUMP = 2;
    public static final byte STATE_FALL = 3;
    public static final byte STATE_HIT = 4;
    public static final byte STATE_DEAD = 5;
    public static final byte STATE_ATTACK = 6;
    public static final byte STATE_SLIDE = 7;
    public static final byte STATE_CLIMB = 8;
    public static final byte STATE_BOUNCE = 9;
    public static final byte STATE_SHOOT = 10;
    public static final byte STATE_STUN = 11;
    public static final byte STATE_WIN = 12;
    public static final byte STATE_PAUSE = 13;
    public static final byte STATE_CHARGE = 14;
    public static final byte STATE_EXIT = 15;
    /**
     * Floating effects as int arrays from addEffect or addEffectAt. Slot 2 is the frame counter
     * that drawEffects advances and slot 3 selects the effect type.
     */
    public static Vector effects = new Vector();
    static byte gamestate = 0;
    /**
     * The only shot type that moveShots moves, drawShots draws and checkArrowHits tests.
     */
    public static final byte SHOT_TYPE = 54;
    /**
     * Entry of scriptDone that startScript picked and runScript steps through.
     */
    int scriptIndex;
    /**
     * Frames elapsed in the current script. It only advances while the canvas is in gameplay
     * state, so a dialog pauses the timeline.
     */
    int scriptTime;
    /**
     * One flag per script entry, set to 1 by finishScript. startScript always runs the lowest
     * entry still at 0, so entries play strictly in order.
     */
    byte[] scriptDone = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * True while a script owns the scene. It blocks startScript from re-arming and
     * checkBattleCleared from ending the battle.
     */
    boolean scriptRunning;
    boolean hudVisible = true;
    static boolean heroVisible = false;
    /**
     * When true, update() points the camera at enemies[0] instead of the player; enemies must then
     * hold at least one entry.
     */
    boolean cameraOnEnemy;
    /**
     * Star-field transition state: positions, per-star speeds and remaining frames, set up by
     * initStars and consumed by paint() while starFrames is positive.
     */
    public static short[][] star;
    public static byte[] speed;
    static int starFrames;
    public static final int STAR_COUNT = 50;
    public static int starSpeed = 12;
    int height = 320;
    int starOffsetY = 0;
    /**
     * Element 0 is the x offset of the banner image slid in during the first frames of the star
     * transition.
     */
    static int[] starBannerX;
    /**
     * Cleared by load step 2; updateDrops takes its rows as a parameter.
     */
    short[][] dropItems;

    public GameScene() {
        // The instance is published before the StageScene and Player are built, and both receive
        // this scene.
        instance = this;
        canvas = MainCanvas.instance;
        sceneView = new StageScene(240, 320, this);
        player = new Player(this);
    }

    /**
     * Performs one numbered stage-load step, and the caller decides the order. Steps 0, 1 and 3
     * only reset sceneView.exitArea, which every step does. Step 4 empties the image cache, so
     * running it after step 9 would discard the images step 9 just cached.
     */
    public void loadStep(int step) {
        sceneView.exitArea = 0;
        switch (step) {
            // Step 2 resets per-run counters and drops any pending key press.
            case 2:
                this.dropItems = null;
                this.gg = 0;
                starFrames = 0;
                canvas.lastKey = 0;
                this.maxCombo = 0;
                break;
            case 9:
                // Step 9 warms the image cache with the level's interface, character and effect
                // images so later draws find them already loaded.
                GameRenderer.getCachedImage(ResourceNames.RES_INTERFACE);
                GameRenderer.getCachedImage(ResourceNames.RES_ROLE);
                GameRenderer.getCachedImage(ResourceNames.RES_ROLE2);
                GameRenderer.getCachedImage(ResourceNames.RES_ATTACK);
                GameRenderer.getCachedImage(ResourceNames.RES_ATTACKNITU);
                GameRenderer.getCachedImage(ResourceNames.RES_BAOJI);
                GameRenderer.getCachedImage(ResourceNames.RES_ATTACK);
                GameRenderer.getCachedImage(ResourceNames.RES_BG);
                GameRenderer.getCachedImage(ResourceNames.RES_BOX);
                GameRenderer.getCachedImage(ResourceNames.RES_BUBING);
                GameRenderer.getCachedImage(ResourceNames.RES_CHUANSONG);
                GameRenderer.getCachedImage(ResourceNames.RES_CHUIBING);
                GameRenderer.getCachedImage(ResourceNames.RES_DAOBING);
                GameRenderer.getCachedImage(ResourceNames.RES_DEADEFF);
                GameRenderer.getCachedImage(ResourceNames.RES_EFF1);
                GameRenderer.getCachedImage(ResourceNames.RES_EFF2);
                GameRenderer.getCachedImage(ResourceNames.RES_EREN);
                GameRenderer.getCachedImage(ResourceNames.RES_GONGSHOU);
                GameRenderer.getCachedImage(ResourceNames.RES_GONGSUNZAN);
                GameRenderer.getCachedImage(ResourceNames.RES_GOLD);
                GameRenderer.getCachedImage(ResourceNames.RES_HANDE);
                GameRenderer.getCachedImage(ResourceNames.RES_HEAD);
                GameRenderer.getCachedImage(ResourceNames.RES_HIT);
                GameRenderer.getCachedImage(ResourceNames.RES_HIT1);
                GameRenderer.getCachedImage(ResourceNames.RES_SMALLMAP);
                GameRenderer.getCachedImage(ResourceNames.RES_SMALLMAP1);
                GameRenderer.getCachedImage(ResourceNames.RES_SMALLMAP1_1);
                GameRenderer.getCachedImage(ResourceNames.RES_STARTMENUBG3);
                break;
            case 6:
                // Step 6 re-initialises the hero for the current stage.
                player.reset(stage);
                break;
            case 7:
                player.dead = false;
                break;
            case 4:
                // Step 4 empties every effect and projectile list and the image cache, then caches
                // the item image that drawSpark uses.
                this.initialized = false;
                effects.removeAllElements();
                GameRenderer.clearImageCache();
                shots = new Vector();
                bullets = new Vector();
                trails = new Vector();
                coins = new Vector();
                GameRenderer.getCachedImage(ResourceNames.RES_ITEM);
                break;
            case 5:
                // Step 5 replaces the coin list and lets startScript arm a script again.
                resetCoins();
                this.scriptRunning = false;
                break;
            case 8:
                // Step 8 runs after the stage is loaded because spawnEnemies reads
                // StageScene.areaIndex and areaCleared.
                sceneView.loadStage(stage);
                spawnEnemies();
                break;
            default:
                break;
        }
    }

    /**
     * Every event id falls into the default branch and returns, so events are accepted and
     * ignored.
     */
    public void onEvent(int id) {
        switch (id) {
            default:
                return;
        }
    }

    /**
     * Only stage 0, area 1 changes anything: it installs an empty layer table, which makes paint()
     * build zero background layers.
     */
    private void updateTiles() {
        switch (stage) {
            case 0:
                switch (StageScene.areaIndex) {
                    case 1:
                        this.layerTable = new short[0][];
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Builds the enemies array for the current stage and area. Stage 55 generates 8 + phase rows
     * from the deathStage arrays; for example, phase 2 gives 10 rows, the first five at x 150 and
     * the next five at x 500 or 550. Any other stage returns at once if its area is already
     * cleared, otherwise it picks a literal table by stage and area. When no table matched,
     * enemies keeps its previous contents.
     */
    public void spawnEnemies() {
        if (stage == 55) {
            spawnTable = new short[(8 + phase)][];
            for (int i = 0; i < (8 + phase); i++) {
                // Each generated row copies the next x and y, takes the same kind from
                // deathStageUnits[0], and scales with the player's level.
                spawnTable[i] = new short[]{(short) deathStageX[i], (short) deathStageY[i], (short) deathStageUnits[0], 1, (short) player.level, 5};
            }
        } else {
            // A cleared area keeps whatever enemies it already had, so leaving and re-entering
            // does not respawn it.
            if (StageScene.areaCleared[StageScene.areaIndex] == 1) {
                return;
            }
        }
        // Stage 55 finds no case below and keeps the table built above.
        switch (stage) {
            case 0:
                switch (StageScene.areaIndex) {
                    case 0:
                        // Before script 0 has run, area 0 holds only the two figures that script 0
                        // animates as enemies[0] and enemies[1].
                        if (scriptDone[0] == 0) {
                            spawnTable = new short[][]{{200, 250, 6, 0, (short) player.level, 0},
                                    {330, 220, 12, 1, 100, 0}
                            };
                        } else {
                            spawnTable = new short[][]{{450, 200, 1, 0, (short) player.level, 0},
                                    {450, 230, 5, 0, (short) player.level, 0}
                            };
                        }
                        break;
                    case 1:
                        // Script 1 drives enemies[0], so its one-row table is used until it has
                        // finished.
                        if (scriptDone[1] == 0) {
                            spawnTable = new short[][]{{200, 300, 1, 0, 2, 0}
                            };
                        } else if (scriptDone[2] == 0 || scriptDone[3] == 0) {
                            spawnTable = new short[][]{{200, 250, 1, 0, (short) player.level, 0},
                                    {200, 250, 1, 0, (short) player.level, 0},
                                    {410, 250, 12, 1, 1, 0},
                                    {430, 220, 9, 1, 0, 0},
                                    {490, 220, 6, 1, (short) player.level, 0}
                            };
                        } else {
                            spawnTable = new short[][]{{200, 250, 1, 0, (short) player.level, 0},
                                    {200, 250, 1, 0, (short) player.level, 0},
                                    {410, 250, 12, 1, 1, 0},
                                    {430, 220, 9, 1, 0, 0},
                            };
                        }
                        break;
                    case 2:
                        // Scripts 4 and 5 index enemies[2] to enemies[4], so this area needs at
                        // least five rows.
                        if (scriptDone[4] == 0) {
                            spawnTable = new short[][]{{200, 250, 1, 0, (short) player.level, 0},
                                    {200, 250, 1, 0, (short) player.level, 0},
                                    {410, 250, 12, 1, 2, 0},
                                    {430, 220, 9, 1, 1, 0},
                                    {430, 290, 12, 1, 1, 0}
                            };
                        } else {
                            spawnTable = new short[][]{{200, 250, 1, 0, (short) player.level, 0},
                                    {200, 250, 1, 0, (short) player.level, 0},
                                    {410, 250, 12, 1, 2, 0},
                                    {430, 220, 9, 1, 1, 0},
                                    {430, 290, 12, 1, 1, 0}
                            };
                        }
                        break;
                    case 3:
                        // Scripts 6 and 7 index enemies[2] to enemies[5], which needs the six rows
                        // given here.
                        if (scriptDone[6] == 0) {
                            spawnTable = new short[][]{{200, 250, 1, 0, (short) player.level, 0},
                                    {200, 250, 1, 0, (short) player.level, 0},
                                    {300, 250, 14, 1, 4, 0},
                                    {350, 200, 9, 1, 2, 0},
                                    {350, 290, 9, 1, 2, 0},
                                    {350, 240, 9, 1, 2, 0}
                            };
                        } else {
                            spawnTable = new short[][]{{200, 250, 1, 0, (short) player.level, 0},
                                    {200, 250, 1, 0, (short) player.level, 0},
                                    {300, 250, 14, 1, 4, 0},
                                    {350, 200, 9, 1, 2, 0},
                                    {350, 290, 9, 1, 2, 0},
                                    {350, 240, 9, 1, 2, 0}
                            };
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (StageScene.areaIndex) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 5:
                    case 6:
                        spawnTable = new short[][]{{230, 230, 2, 1, (short) player.level, 1},
                                {230, 260, 4, 1, (short) player.level, 1},
                                {230, 190, 3, 1, (short) player.level, 1},
                                {350, 243, 5, 1, (short) player.level, 1},
                                {350, 260, 2, 1, (short) player.level, 1},
                                {350, 190, 3, 1, (short) player.level, 1},
                                {170, 243, 5, 1, (short) player.level, 1},
                                {150, 260, 4, 1, (short) player.level, 1}
                        };
                        break;
                    case 4:
                        // The first row is spawned five levels above the player; other rows use
                        // the player's level as is.
                        spawnTable = new short[][]{{450, 190, 12, 1, (short) (player.level + 5), 0},
                                {350, 243, 5, 1, (short) player.level, 1},
                                {350, 260, 2, 1, (short) player.level, 1},
                                {350, 190, 3, 1, (short) player.level, 1}
                        };
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (StageScene.areaIndex) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 5:
                        spawnTable = new short[][]{{230, 230, 5, 1, (short) player.level, 0},
                                {230, 260, 4, 1, (short) player.level, 0},
                                {230, 190, 3, 1, (short) player.level, 0},
                                {350, 243, 5, 1, (short) player.level, 0},
                                {350, 260, 2, 1, (short) player.level, 0},
                                {350, 190, 3, 1, (short) player.level, 0}
                        };
                        break;
                    case 4:
                        // Scripts 11 and 12 use this table: script 12 ends on enemies[0]'s hit
                        // points, and script 11 loops over the first seven entries, which is
                        // exactly this table's length.
                        spawnTable = new short[][]{{450, 230, 13, 1, (short) (player.level + 5), 0},
                                {230, 260, 4, 1, (short) player.level, 1},
                                {230, 190, 3, 1, (short) player.level, 1},
                                {350, 243, 4, 1, (short) player.level, 1},
                                {350, 190, 3, 1, (short) player.level, 1},
                                {170, 243, 4, 1, (short) player.level, 1},
                                {400, 220, 4, 1, (short) player.level, 1}
                        };
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (StageScene.areaIndex) {
                    case 0:
                        // Unlike the other areas of this stage, the five-levels-higher row sits at
                        // index 5 here, not at index 0.
                        spawnTable = new short[][]{{230, 230, 5, 1, (short) player.level, 1},
                                {230, 260, 4, 1, (short) player.level, 1},
                                {230, 190, 3, 1, (short) player.level, 1},
                                {350, 243, 5, 1, (short) player.level, 1},
                                {350, 260, 3, 1, (short) player.level, 1},
                                {450, 190, 12, 1, (short) (player.level + 5), 0},
                                {170, 243, 5, 1, (short) player.level, 1},
                                {150, 260, 2, 1, (short) player.level, 1},
                                {130, 190, 2, 1, (short) player.level, 1}
                        };
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        spawnTable = new short[][]{{230, 230, 5, 1, (short) player.level, 1},
                                {230, 260, 4, 1, (short) player.level, 1},
                                {230, 190, 3, 1, (short) player.level, 1},
                                {350, 243, 5, 1, (short) player.level, 1},
                                {350, 260, 3, 1, (short) player.level, 1},
                                {350, 190, 3, 1, (short) player.level, 1},
                                {170, 243, 5, 1, (short) player.level, 1},
                                {150, 260, 2, 1, (short) player.level, 1},
                                {130, 190, 2, 1, (short) player.level, 1}
                        };
                        break;
                    case 7:
                        // Script 15 watches enemies[0]'s hit points, so the strongest row must
                        // stay first in this area.
                        spawnTable = new short[][]{{450, 230, 13, 1, (short) (player.level + 5), 0},
                                {230, 230, 5, 1, (short) player.level, 1},
                                {230, 260, 4, 1, (short) player.level, 1},
                                {230, 190, 3, 1, (short) player.level, 1},
                                {350, 243, 5, 1, (short) player.level, 1},
                                {350, 260, 3, 1, (short) player.level, 1},
                                {350, 190, 3, 1, (short) player.level, 1},
                                {170, 243, 5, 1, (short) player.level, 2},
                                {150, 260, 2, 1, (short) player.level, 2}
                        };
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                switch (StageScene.areaIndex) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        spawnTable = new short[][]{{230, 230, 2, 1, (short) player.level, 2},
                                {230, 260, 4, 1, (short) player.level, 2},
                                {230, 190, 3, 1, (short) player.level, 2},
                                {350, 243, 5, 1, (short) player.level, 2},
                                {350, 260, 2, 1, (short) player.level, 2},
                                {350, 190, 3, 1, (short) player.level, 2},
                                {170, 243, 5, 1, (short) player.level, 2},
                                {150, 260, 4, 1, (short) player.level, 2}
                        };
                        break;
                    case 6:
                        // Script 17 tests enemies[0] and loops over indices 1 to 5, so this table
                        // needs six rows with the stronger one first.
                        spawnTable = new short[][]{{450, 400, 14, 1, (short) (player.level + 5), 0},
                                {230, 230, 2, 1, (short) player.level, 2},
                                {230, 260, 4, 1, (short) player.level, 2},
                                {230, 190, 3, 1, (short) player.level, 2},
                                {350, 243, 5, 1, (short) player.level, 2},
                                {350, 260, 2, 1, (short) player.level, 2}
                        };
                        break;
                    default:
                        break;
                }
                break;
            case 5:
                switch (StageScene.areaIndex) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        spawnTable = new short[][]{{230, 230, 5, 1, (short) player.level, 0},
                                {230, 260, 4, 1, (short) player.level, 2},
                                {230, 190, 3, 1, (short) player.level, 1},
                                {350, 243, 5, 1, (short) player.level, 2},
                                {350, 260, 3, 1, (short) player.level, 2},
                                {350, 190, 3, 1, (short) player.level, 2},
                                {170, 243, 5, 1, (short) player.level, 2},
                                {150, 260, 2, 1, (short) player.level, 2},
                                {130, 190, 2, 1, (short) player.level, 1}
                        };
                        break;
                    case 6:
                        // Script 19 waits for enemies[0] to reach animation 19, so the row that
                        // ends the stage stays at index 0.
                        spawnTable = new short[][]{{400, 230, 13, 1, (short) (player.level + 5), 0},
                                {230, 230, 5, 1, (short) player.level, 2},
                                {230, 260, 4, 1, (short) player.level, 2},
                                {230, 190, 3, 1, (short) player.level, 1},
                                {350, 243, 5, 1, (short) player.level, 2}
                        };
                        break;
                    default:
                        break;
                }
                break;
            case 6:
                switch (StageScene.areaIndex) {
                    case 0:
                    case 1:
                    case 2:
                    case 4:
                    case 5:
                    case 6:
                        spawnTable = new short[][]{{230, 230, 2, 1, (short) player.level, 2},
                                {230, 260, 4, 1, (short) player.level, 2},
                                {230, 190, 3, 1, (short) player.level, 2},
                                {350, 243, 5, 1, (short) player.level, 2},
                                {350, 260, 2, 1, (short) player.level, 2},
                                {350, 190, 3, 1, (short) player.level, 2},
                                {170, 243, 5, 1, (short) player.level, 2},
                                {150, 260, 4, 1, (short) player.level, 2}
                        };
                        break;
                    case 3:
                        // Four rows here are spawned two levels above the player.
                        spawnTable = new short[][]{{350, 200, 9, 1, (short) (player.level + 2), 0},
                                {450, 290, 9, 1, (short) (player.level + 2), 0},
                                {350, 240, 12, 1, (short) (player.level + 2), 0},
                                {420, 200, 12, 1, (short) (player.level + 2), 0},
                                {230, 230, 2, 1, (short) player.level, 2},
                                {230, 260, 4, 1, (short) player.level, 2}
                        };
                        break;
                    case 7:
                        spawnTable = new short[][]{{410, 250, 13, 1, (short) (player.level + 5), 0},
                                {230, 230, 5, 1, (short) player.level, 2},
                                {230, 260, 4, 1, (short) player.level, 2},
                                {230, 190, 3, 1, (short) player.level, 1},
                                {350, 243, 5, 1, (short) player.level, 2}
                        };
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                switch (StageScene.areaIndex) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        spawnTable = new short[][]{{230, 230, 5, 1, (short) player.level, 2},
                                {230, 260, 4, 1, (short) player.level, 2},
                                {230, 190, 3, 1, (short) player.level, 1},
                                {350, 243, 5, 1, (short) player.level, 2},
                                {350, 260, 3, 1, (short) player.level, 2},
                                {350, 190, 3, 1, (short) player.level, 3},
                                {170, 243, 5, 1, (short) player.level, 4},
                                {150, 260, 2, 1, (short) player.level, 4},
                                {130, 190, 2, 1, (short) player.level, 4}
                        };
                        break;
                    default:
                        break;
                }
                break;
            case 8:
                switch (StageScene.areaIndex) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        spawnTable = new short[][]{{230, 230, 2, 1, (short) player.level, 2},
                                {230, 260, 4, 1, (short) player.level, 2},
                                {230, 190, 3, 1, (short) player.level, 2},
                                {350, 243, 5, 1, (short) player.level, 2},
                                {350, 260, 2, 1, (short) player.level, 2},
                                {350, 190, 3, 1, (short) player.level, 2},
                                {170, 243, 5, 1, (short) player.level, 2},
                                {150, 260, 4, 1, (short) player.level, 2}
                        };
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Each row becomes a fresh Player through spawn; the table is then dropped so the next
        // call cannot reuse a stale one.
        if (spawnTable != null) {
            enemies = new Player[spawnTable.length];
            for (int i = 0; i < spawnTable.length; i++) {
                enemies[i] = new Player(this);
                enemies[i].spawn(spawnTable[i]);
            }
        }
        spawnTable = null;
    }

    /**
     * Every slot must be non-null, since update() is called on each without a check.
     */
    public void updateEnemies() {
        if (enemies != null) {
            for (int i = 0; i < enemies.length; i++) {
                enemies[i].update();
            }
        }
    }

    public void paintEnemies(Graphics g) {
        if (enemies != null) {
            for (int i = 0; i < enemies.length; ++i) {
                // Entries in animation 19 are no longer painted; that is the same state
                // updateCombat waits for before marking an area cleared.
                if (enemies[i] != null && enemies[i].curAnim != 19) {
                    enemies[i].render();
                }
            }
        }
    }

    /**
     * Draws one frame and also advances the script and combat, so those run at paint rate. The
     * background comes from the star transition, the stage view, or a cleared screen. Flashes,
     * layers, enemies, hero, shots, coins, combo, effects and HUD are then queued in that order.
     */
    public void paint(Graphics g, boolean clr) {
        tick++;

        if (this.layerTable != null) {
            // New BackgroundLayer objects are created on every frame for as long as layerTable is
            // non-null.
            this.backgroundLayers = new BackgroundLayer[this.layerTable.length];
            for (int idx = 0; idx < this.layerTable.length; idx++) {
                this.backgroundLayers[idx] = new BackgroundLayer(this, this.layerTable[idx]);
            }
        }
        if (starFrames > 0) {
            // star-field transition runs for a fixed number of frames
            updateStars();
            drawStars(g, 0, 0);
            starFrames--;
        } else if (gg < 1 && StageScene.overlayLevel < 1) {
            sceneView.paint(g);
        } else {
            if (StageScene.overlayLevel > 0) {
                sceneView.paint(g);
            }
            MainCanvas.clearScreen(g, 0);
        }
        // The red flash paints only on even ticks but counts each painted frame, so it lasts about
        // six paints. Starting on an odd tick it paints on the 2nd, 4th and 6th, and flashFrames
        // reaches 3 on the 6th. It also cancels a pending black flash.
        if (player.redFlash) {
            if (tick % 2 == 0) {
                flashFrames++;
                MainCanvas.clearScreen(g, 0xff0000);
            }
            player.blackFlash = false;
        }

        // A black flash paints every frame, so it ends after three paints unless red frames
        // already added to the count.
        if (player.blackFlash) {
            flashFrames++;
            MainCanvas.clearScreen(g, 0);
            player.redFlash = false;
        }
        if (flashFrames >= 3) {
            player.redFlash = false;
            player.blackFlash = false;
            flashFrames = 0;
        }

        // The layers were just rebuilt above, so backgroundLayers matches layerTable in length
        // here.
        if (this.layerTable != null) {
            for (int i = 0; i < this.backgroundLayers.length; i++) {
                this.backgroundLayers[i].scroll();
            }
        }

        paintEnemies(g);
        player.render();
        drawShots(shots);
        drawCoins(g);
        drawCombo();
        drawEffects(g);
        // The script steps before hits are resolved, so a script that changes animations this
        // frame affects the same frame's combat checks.
        runScript();
        updateCombat();

        // The HUD is anchored at the camera's left edge and 267 pixels below its top, which is the
        // 320-pixel screen height less the 53-pixel panel.
        paintHud(g, StageScene.cameraX, 320 - this.hudRects[3][3] + StageScene.cameraY);
    }

    /**
     * Ends a battle when its stage's win condition holds. It does nothing outside gameplay or
     * while a script is running, so a closing cutscene always finishes first. Each numbered stage
     * needs its last script entry done and its final area cleared; stages 7 and 8 need only the
     * area.
     */
    public void checkBattleCleared() {
        if (MainCanvas.currentState != MainCanvas.stateGameplay) {
            return;
        }
        if (scriptRunning == true) {
            return;
        }
        switch (stage) {
            case 0:
                if (scriptDone[7] == 1 && StageScene.areaCleared[3] == 1) {
                    // battleResult -1 is set before the stats screen; the stage's entry in
                    // MainCanvas.levels becomes 1 and the next stage's becomes 2.
                    battleResult = -1;
                    MainCanvas.changeState(MainCanvas.stateBattleStats);
                    MainCanvas.levels[stage] = 1;
                    MainCanvas.levels[stage + 1] = 2;
                }
                break;
            case 1:
                if (scriptDone[9] == 1 && StageScene.areaCleared[4] == 1) {
                    battleResult = -1;
                    MainCanvas.changeState(MainCanvas.stateBattleStats);
                    MainCanvas.levels[stage] = 1;
                    MainCanvas.levels[stage + 1] = 2;
                }
                break;
            case 2:
                if (scriptDone[12] == 1 && StageScene.areaCleared[4] == 1) {
                    battleResult = -1;
                    MainCanvas.changeState(MainCanvas.stateBattleStats);
                    MainCanvas.levels[stage] = 1;
                    MainCanvas.levels[stage + 1] = 2;
                }
                break;
            case 3:
                if (scriptDone[15] == 1 && StageScene.areaCleared[7] == 1) {
                    battleResult = -1;
                    MainCanvas.changeState(MainCanvas.stateBattleStats);
                    MainCanvas.levels[stage] = 1;
                    MainCanvas.levels[stage + 1] = 2;
                }
                break;
            case 4:
                if (scriptDone[17] == 1 && StageScene.areaCleared[6] == 1) {
                    battleResult = -1;
                    MainCanvas.changeState(MainCanvas.stateBattleStats);
                    MainCanvas.levels[stage] = 1;
                    MainCanvas.levels[stage + 1] = 2;
                }
                break;
            case 5:
                if (scriptDone[19] == 1 && StageScene.areaCleared[6] == 1) {
                    battleResult = -1;
                    MainCanvas.changeState(MainCanvas.stateBattleStats);
                    MainCanvas.levels[stage] = 1;
                    MainCanvas.levels[stage + 1] = 2;
                }
                break;
            case 6:
                if (scriptDone[22] == 1 && StageScene.areaCleared[7] == 1) {
                    battleResult = -1;
                    MainCanvas.changeState(MainCanvas.stateBattleStats);
                    MainCanvas.levels[stage] = 1;
                    MainCanvas.levels[stage + 1] = 2;
                }
                break;
            case 7:
                if (StageScene.areaCleared[7] == 1) {
                    battleResult = -1;
                    MainCanvas.changeState(MainCanvas.stateBattleStats);
                    MainCanvas.levels[stage] = 1;
                    MainCanvas.levels[stage + 1] = 2;
                }
                break;
            case 8:
                // The last numbered stage sets only its own level entry, since no next stage entry
                // is written.
                if (StageScene.areaCleared[6] == 1) {
                    battleResult = -1;
                    MainCanvas.changeState(MainCanvas.stateBattleStats);
                    MainCanvas.levels[stage] = 1;
                }
                break;
            case 55:
                // Stage 55 goes to its own stats screen and leaves battleResult and
                // MainCanvas.levels untouched.
                if (StageScene.areaCleared[0] == 1) {
                    MainCanvas.changeState(MainCanvas.stateDeathStageStats);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Advances one game tick in this order: enemies, a possible script start, the player, the win
     * check, shots, then the camera. Moving the camera last lets it follow positions from this
     * same tick.
     */
    public void update() {
        updateEnemies();
        // Scripts are only armed while the hero is in animation 9; each arming path also puts the
        // hero in that animation.
        if (player.curAnim == 9) {
            startScript();
        }
        player.update();
        checkBattleCleared();
        moveShots(shots);
        // during some cutscenes the camera follows the first sprite instead of the player
        if (cameraOnEnemy) {
            // During some cutscenes the camera tracks enemies[0], which must exist while
            // cameraOnEnemy is set.
            sceneView.moveCamera(enemies[0].posX, enemies[0].posY, enemies[0].flipped);
        } else {
            sceneView.moveCamera(player.posX, player.posY, player.flipped);
        }
        // Shake is applied after the camera has settled on its target for this tick.
        sceneView.updateShake();
    }

    // switches to the story screen showing the given chapter
    public void startDialog(int chapter) {
        // The state is set directly rather than through MainCanvas.changeState, with the frame,
        // line and dialog counters reset. Bumping scriptTime makes up for the increment that
        // runScript skips once the state has left gameplay. That keeps a "scriptTime == N" dialog
        // from firing again when play resumes.
        MainCanvas.frameCounter = 0;
        MainCanvas.currentState = MainCanvas.stateStoryDialog;
        MainCanvas.chapterIndex = (byte) (chapter);
        MainCanvas.lineIndex = 0;
        MainCanvas.dialogLine = 0;
        this.scriptTime++;
    }

    /**
     * Tests every live enemy arrow against the hero's body box. The hero must be alive and out of
     * animations 17, 19 and 8, and a zero-width body box skips the test. Shots are not removed on
     * contact, so an arrow deals arrowDamage on every frame it overlaps.
     */
    private void checkArrowHits() {
        if (player.frameIndex < 55) {
            playerBox = GameRenderer.computeBoxRect(DataResourceLoader.zhujiaoBoxes, player.frameIndex, false, !player.flipped);
        }
        if (playerBox[2] == 0)
            return;
        if (player.hitPoints > 0 && player.curAnim != 17 && player.curAnim != 19 && player.curAnim != 8) {
            int i = shots.size() - 1;
            while (i >= 0) {
                int[] shot = (int[]) shots.elementAt(i);

                // For the shot, slots 0 and 1 are its corner and slots 6 and 7 its width and
                // height.
                if (GameRenderer.rectsOverlap(player.drawX + playerBox[0], player.drawY + playerBox[1], playerBox[2], playerBox[3],
                        shot[0], shot[1], shot[6], shot[7])) {
                    switch (shot[2]) {
                        case SHOT_TYPE:
                            player.takeDamage(arrowDamage, player.defense);
                            break;
                    }
                }
                i--;
            }
        }
    }

    /**
     * Resolves melee both ways for each enemy. Both sides must be alive and out of animations 17,
     * 19 and 8. The hero's hit and the enemy's hit are tested separately, so both can land in the
     * same frame.
     */
    private void checkEnemyHits() {
        if (enemies != null) {
            int totalItems = enemies.length;
            for (int idx = 0; idx < totalItems; idx++) {
                if (enemies[idx].hitPoints > 0 && enemies[idx].curAnim != 17 && enemies[idx].curAnim != 19 && enemies[idx].curAnim != 8
                        && player.hitPoints > 0 && player.curAnim != 17 && player.curAnim != 19 && player.curAnim != 8) {
                    // Damage depends on the hero's animation: 12 light, 13 heavy, 11 special, 10
                    // base strength. A box overlap in any other animation deals nothing.
                    if (playerHits(enemies[idx])) {
                        if (player.curAnim == 12) {
                            enemies[idx].takeHit(false, player.lightDamage);
                        } else if (player.curAnim == 13) {
                            enemies[idx].takeHit(false, player.heavyDamage);
                        } else if (player.curAnim == 11) {
                            enemies[idx].takeHit(false, player.specialDamage);
                        } else if (player.curAnim == 10) {
                            enemies[idx].takeHit(false, player.strength);
                        }
                    }
                    if (enemyHits(enemies[idx])) {
                        // Every enemy that connects adds its own strength as a separate takeDamage
                        // call, so two overlapping attackers hit twice.
                        player.takeDamage(enemies[idx].strength, player.defense);
                    }
                }
            }
        }
    }

    /**
     * Reports whether the hero's attack box overlaps the enemy's body on this frame. Only the
     * frames in attackFrames carry an attack box; any other frame returns false at once. The
     * hero's box is mirrored with the inverse of flipped, while enemy boxes use flipped as is.
     * Each unit type reads its own box table.
     */
    public boolean playerHits(Player enemy) {
        // player frames that carry an attack box
        byte attackFrames[] = new byte[]{13, 16, 17, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 51, 52, 53, 54};
        for (int i = 0; i < attackFrames.length; i++) {
            if (player.frameIndex == attackFrames[i]) {
                playerAttackBox = GameRenderer.computeBoxRect(DataResourceLoader.zhujiaoBoxes, player.frameIndex, true, !player.flipped);
                // A zero-width attack box on an attack frame means that frame does not strike.
                if (playerAttackBox[2] == 0)
                    return false;

                if (enemy.unitType == 1) {
                    enemyBox = GameRenderer.computeBoxRect(DataResourceLoader.bubingBoxes, enemy.frameIndex, false, enemy.flipped);
                } else if (enemy.unitType == 4) {
                    enemyBox = GameRenderer.computeBoxRect(DataResourceLoader.jianglingBoxes, enemy.frameIndex, false, enemy.flipped);
                } else if (enemy.unitType == 5) {
                    enemyBox = GameRenderer.computeBoxRect(DataResourceLoader.nvcikeBoxes, enemy.frameIndex, false, enemy.flipped);
                } else if (enemy.unitType == 3) {
                    enemyBox = GameRenderer.computeBoxRect(DataResourceLoader.shanzeiBoxes, enemy.frameIndex, false, enemy.flipped);
                } else if (enemy.unitType == 2) {
                    enemyBox = GameRenderer.computeBoxRect(DataResourceLoader.gongshouBoxes, enemy.frameIndex, false, enemy.flipped);
                } else if (enemy.unitType == 9) {
                    enemyBox = GameRenderer.computeBoxRect(DataResourceLoader.boss1Boxes, enemy.frameIndex, false, enemy.flipped);
                } else if (enemy.unitType == 10) {
                    enemyBox = GameRenderer.computeBoxRect(DataResourceLoader.boss2Boxes, enemy.frameIndex, false, enemy.flipped);
                } else if (enemy.unitType == 11) {
                    enemyBox = GameRenderer.computeBoxRect(DataResourceLoader.boss3Boxes, enemy.frameIndex, false, enemy.flipped);
                } else if (enemy.unitType == 12) {
                    enemyBox = GameRenderer.computeBoxRect(DataResourceLoader.boss4Boxes, enemy.frameIndex, false, enemy.flipped);
                } else if (enemy.unitType == 14 || enemy.unitType == 13) {
                    // these kinds are hit through a flat strip spanning their body and reach
                    return GameRenderer.rectsOverlap(player.drawX + playerAttackBox[0], player.drawY + playerAttackBox[1], playerAttackBox[2], playerAttackBox[3],
                            enemy.posX + (enemy.flipped ? -enemy.offsetB : -enemy.offsetA), enemy.posY, enemy.spriteWidth + enemy.offsetA + enemy.offsetB, 10);
                }
                // Type 6 can never be hit. A type with no branch above reuses enemyBox as left by
                // the previous check.
                if (enemy.unitType == 6) {
                    return false;
                }
                // 实际位置碰撞检测
                if (GameRenderer.rectsOverlap(player.drawX + playerAttackBox[0], player.drawY + playerAttackBox[1], playerAttackBox[2], playerAttackBox[3],
                        enemy.drawX + enemyBox[0], enemy.drawY + enemyBox[1], enemyBox[2], enemyBox[3])) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Reports whether the enemy's attack box overlaps the hero's body box this frame. Types 13 and
     * 14 only threaten in animation 10 and use the same flat strip that playerHits uses for them.
     * Type 6 never hits. Other types read their attack box from their own table, and a type with
     * no branch reuses enemyAttackBox from the last check.
     */
    public boolean enemyHits(Player enemy) {
        // This refreshes the shared playerBox that the final overlap test reads.
        if (player.frameIndex < 55) {
            playerBox = GameRenderer.computeBoxRect(DataResourceLoader.zhujiaoBoxes, player.frameIndex, false, !player.flipped);
        }
        if (enemy.unitType == 14 || enemy.unitType == 13) {
            if (enemy.curAnim != 10) {
                return false;
            }
            if (!GameRenderer.rectsOverlap(player.drawX + playerBox[0], player.drawY + playerBox[1], playerBox[2], playerBox[3],
                    enemy.posX + (enemy.flipped ? -enemy.offsetB : -enemy.offsetA), enemy.posY, enemy.spriteWidth + enemy.offsetA + enemy.offsetB, 10)) {
                return false;
            } else {
                return true;
            }

        } else if (enemy.unitType == 1) {
            enemyAttackBox = GameRenderer.computeBoxRect(DataResourceLoader.bubingBoxes, enemy.frameIndex, true, enemy.flipped);
        } else if (enemy.unitType == 4) {
            enemyAttackBox = GameRenderer.computeBoxRect(DataResourceLoader.jianglingBoxes, enemy.frameIndex, true, enemy.flipped);
        } else if (enemy.unitType == 5) {
            enemyAttackBox = GameRenderer.computeBoxRect(DataResourceLoader.nvcikeBoxes, enemy.frameIndex, true, enemy.flipped);
        } else if (enemy.unitType == 3) {
            enemyAttackBox = GameRenderer.computeBoxRect(DataResourceLoader.shanzeiBoxes, enemy.frameIndex, true, enemy.flipped);
        } else if (enemy.unitType == 2) {
            enemyAttackBox = GameRenderer.computeBoxRect(DataResourceLoader.gongshouBoxes, enemy.frameIndex, true, enemy.flipped);
        } else if (enemy.unitType == 9) {
            enemyAttackBox = GameRenderer.computeBoxRect(DataResourceLoader.boss1Boxes, enemy.frameIndex, true, enemy.flipped);
        } else if (enemy.unitType == 10) {
            enemyAttackBox = GameRenderer.computeBoxRect(DataResourceLoader.boss2Boxes, enemy.frameIndex, true, enemy.flipped);
        } else if (enemy.unitType == 11) {
            enemyAttackBox = GameRenderer.computeBoxRect(DataResourceLoader.boss3Boxes, enemy.frameIndex, true, enemy.flipped);
        } else if (enemy.unitType == 12) {
            enemyAttackBox = GameRenderer.computeBoxRect(DataResourceLoader.boss4Boxes, enemy.frameIndex, true, enemy.flipped);
        } else if (enemy.unitType == 6) {
            return false;
        }

        // A zero-width attack box means the enemy's current frame is not an attacking one.
        if (enemyAttackBox[2] == 0)
            return false;

        // 实际位置碰撞检测
        if (GameRenderer.rectsOverlap(enemy.drawX + enemyAttackBox[0], enemy.drawY + enemyAttackBox[1], enemyAttackBox[2], enemyAttackBox[3],
                player.drawX + playerBox[0], player.drawY + playerBox[1], playerBox[2], playerBox[3])) {
            return true;
        }
        return false;
    }

    /**
     * Runs melee and arrow checks, then marks the current area cleared once every enemy is in
     * animation 19. The loop stops at the first enemy in any other animation and only marks on
     * reaching the last index. Three defeated enemies mark at index 2, while an empty array never
     * runs the loop and never marks.
     */
    public void updateCombat() {
        checkEnemyHits();
        checkArrowHits();

        if (enemies != null) {
            // the area is marked once every sprite has reached state 19
            for (int idx = 0; idx < enemies.length && enemies[idx].curAnim == 19; idx++) {
                if (idx == enemies.length - 1) {
                    StageScene.areaCleared[StageScene.areaIndex] = 1;
                }
            }
        }
    }

    /**
     * Queues the bottom panel, portrait, three bars and best-combo number, all placed from baseX
     * and baseY. Each bar is cropped to width 114 * current / maximum with integer division. For
     * example, 30 of 120 hit points gives 114 * 30 / 120 = 28 pixels, so every maximum must be
     * non-zero.
     */
    private void paintHud(Graphics g, int baseX, int baseY) {
        if (!hudVisible) {
            return;
        }
        SpriteDraw.addRegionEntry(ResourceNames.RES_INTERFACE, baseX, baseY, this.hudRects[3][0], this.hudRects[3][1], this.hudRects[3][2], this.hudRects[3][3], 20, (byte) 0, 500);
        SpriteDraw.addImageEntry(ResourceNames.RES_HEAD, baseX - 22, baseY - 20, 20, (byte) 0, 1000);
        // bars are cropped to the current fraction of their maximum
        SpriteDraw.addRegionEntry(ResourceNames.RES_INTERFACE, baseX + 65, baseY + 27, this.hudRects[0][0], this.hudRects[0][1], this.hudRects[0][2] * player.hitPoints / player.maxHitPoints, this.hudRects[0][3], 20, (byte) 0, 1000);
        SpriteDraw.addRegionEntry(ResourceNames.RES_INTERFACE, baseX + 65, baseY + 35, this.hudRects[2][0], this.hudRects[2][1], this.hudRects[2][2] * player.energy / player.maxEnergy, this.hudRects[2][3], 20, (byte) 0, 1000);
        SpriteDraw.addRegionEntry(ResourceNames.RES_INTERFACE, baseX + 65, baseY + 43, this.hudRects[1][0], this.hudRects[1][1], this.hudRects[1][2] * player.xp / player.xpNeeded, this.hudRects[1][3], 20, (byte) 0, 1000);
        // The best combo is drawn right-aligned ending at baseX + 220.
        MainCanvas.drawNumberRight(ResourceNames.RES_HITNUMBER1, maxCombo, baseX + 220, baseY + 35, 9, 12, 1000, 36);
        SpriteDraw.addImageEntry(ResourceNames.RES_HIT1, baseX + 220, baseY + 35, 20, (byte) 0, 1000);
    }

    /**
     * Collects at most one coin per call and returns whether it did. It scans backwards so
     * removing the element keeps the rest of the scan valid. The pickup area is 15x10, starting 5
     * left of the coin and 10 below it, tested against the hero's full sprite rectangle. Only kind
     * -3 counts.
     */
    public boolean checkCoinPickup() {
        for (int idx = coins.size() - 1; idx >= 0; idx--) {
            int[] coin = (int[]) coins.elementAt(idx);
            // 收集条件
            if (GameRenderer.rectsOverlap(player.posX, player.posY, player.spriteWidth, player.spriteHeight,
                    coin[0] - 5, coin[1] + 10, 15, 10) && coin[2] == -3) {
                // Owning the first shop chest doubles the range. At level 3 a coin pays 96 to 119
                // with it and 48 to 59 without, since randomRange excludes its upper bound.
                if (ShopPanel.chestBought[0] > 0) {
                    coinValue = GameScene.randomRange(32 * player.level, 40 * player.level);
                } else {
                    coinValue = GameScene.randomRange(16 * player.level, 20 * player.level);
                }

                ShopPanel.gold += coinValue;
                // The amount rides in slot 7 of a type-14 effect, which drawEffects shows as a
                // rising coin counter.
                addEffectAt(player.posX - 20, player.posY - 20, (byte) 14, coinValue, 0, 0, 0);
                coins.removeElementAt(idx);
                return true;
            }
        }
        return false;
    }

    /**
     * Frames sit side by side in the item image at an 18-pixel stride, each 17x16.
     */
    public static void drawSpark(int baseX, int baseY, int frame) {
        SpriteDraw.addRegionEntry(ResourceNames.RES_ITEM, baseX, baseY, frame * 18, 0, 17, 16, 3, (byte) 0, 15);
    }

    public void resetCoins() {
        coins = new Vector();
    }

    /**
     * Stage 55 never drops coins. Slots 0 to 3 hold position, kind and worldX. Kinds other than -3
     * leave slots 4 to 9 at 0 and are never drawn or collected.
     */
    public void addCoin(int x, int y, int kind, int worldX) {
        if (stage == 55) {
            return;
        }
        int[] coin = new int[10];
        coin[0] = x;
        coin[1] = y;
        coin[2] = kind;
        coin[3] = worldX;
        if (kind == -3) {
            // bounce: rest height, active flag, vertical speed, animation frame
            coin[4] = y;
            coin[5] = 1;
            coin[6] = -8;
            coin[7] = 0;
        }
        coins.addElement(coin);
    }

    /**
     * Draws every kind -3 coin and advances its spin and bounce; drawing comes first, so each coin
     * is shown at the position from the previous call.
     */
    public static void drawCoins(Graphics g) {
        int[] coin;
        int[][] frames;

        for (int i = 0; i < coins.size(); i++) {
            coin = (int[]) coins.elementAt(i);
            switch (coin[2]) {
                case -3:
                    frames = new int[][]{{0, 0, 17, 17}, {17, 0, 11, 17}, {28, 0, 5, 17}, {33, 0, 11, 17}};
                    int frame;
                    // The counter runs 0, 1, 2, 3, then 4 is reset to 0 and shows frame 0. The
                    // cycle is therefore five calls long with frame 0 shown twice in a row.
                    if (coin[7] > 3) {
                        frame = 0;
                        coin[7] = 0;
                    } else {
                        frame = coin[7]++;
                    }
                    SpriteDraw.addEntryFromInts(ResourceNames.RES_JINBI1, coin[0], coin[1], frames[frame], 3, (byte) 0, coin[1] + 10);
                    Player.drawGroundShadow(coin[0], coin[4] + 8, 12, 6, coin[4] - 20);

                    // Starting at rest height Y with speed -8, the coin rises 8 per frame. At
                    // Y-56, the first value at or below Y-50, the speed flips to +8. It falls back
                    // through Y, is clamped there at Y+8 and stops bouncing.
                    if (coin[5] == 1) {
                        coin[1] += coin[6];
                        if (coin[1] <= coin[4] - 50) {
                            coin[6] = 8;
                        }
                        if (coin[1] > coin[4]) {
                            coin[1] = coin[4];
                            coin[5] = 0;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns the per-step x and y increments needed to cover the distance in the given number of
     * steps, truncated toward zero. From (0,0) to (100,-50) in 10 steps gives (10,-5). A target
     * closer than steps pixels on both axes gives (0,0), which is replaced by (10,10). A zero step
     * count throws ArithmeticException.
     */
    public static int[] stepTo(int fromX, int fromY, int toX, int toY, int steps) {
        int[] step = new int[2];
        step[0] = (toX - fromX) / steps;
        step[1] = (toY - fromY) / steps;
        if (step[0] == 0 && step[1] == 0) {
            step[0] = 10;
            step[1] = 10;
        }
        return step;
    }

    /**
     * Draws and ages every effect, walking backwards so removals do not skip entries. Types 2, 3
     * and 15 read their number from slot 6, the layout addEffect builds. Type 14 reads slot 7,
     * which only addEffectAt fills. Types without a case are never removed.
     */
    public void drawEffects(Graphics g) {
        boolean mirrored;
        int[] effect;
        for (int i = effects.size() - 1; i >= 0; i--) {
            effect = (int[]) effects.elementAt(i);
            switch (effect[3]) {
                case 2:
                case 3:
                    // Damage numbers rise 6 pixels per frame and vanish after 4 frames.
                    effect[1] -= 6;
                    MainCanvas.drawNumberLeft(ResourceNames.RES_NUMBER2, effect[6], effect[0], effect[1], 13, 1, 20, player.drawY + player.depth + 10, 19, 0);
                    effect[2]++;
                    if (effect[2] >= 4) {
                        effects.removeElementAt(i);
                    }
                    break;
                case 4:
                    // Type 4 draws nothing and simply expires after 10 frames.
                    effect[2]++;
                    if (effect[2] >= 10) {
                        effects.removeElementAt(i);
                    }
                    break;
                case 8:
                    // Slot 4 equal to 0 draws the sprite mirrored. Frame 0 is also nudged 6 left
                    // and 20 up, and the effect ends after its three frames.
                    mirrored = effect[4] == 0;
                    byte[] frames = new byte[]{0, 1, 2};
                    byte[] tx = new byte[]{-6, 0, 0};
                    byte[] ty = new byte[]{-20, 0, 0};
                    int[][] rects = new int[][]{{0, 0, 23, 29}, {29, 0, 47, 94}, {76, 0, 38, 74}};
                    SpriteDraw.addEntryFromInts(ResourceNames.RES_ATTACK, effect[0] + tx[effect[2]], effect[1] + ty[effect[2]], rects[(frames[effect[2]])], 0x20 | 1, mirrored ? (byte) 1 : (byte) 0, 520);
                    effect[2]++;
                    if (effect[2] == frames.length) {
                        effects.removeElementAt(i);
                    }
                    break;
                case 9:
                    mirrored = effect[4] == 0;
                    frames = new byte[]{0, 1, 2};
                    rects = new int[][]{{0, 0, 44, 22}, {0, 22, 58, 27}, {0, 49, 62, 33}};
                    SpriteDraw.addEntryFromInts(ResourceNames.RES_ATTACKNITU, effect[0], effect[1], rects[frames[effect[2]]], 0x20 | 1, mirrored ? (byte) 1 : (byte) 0, 520);
                    effect[2]++;
                    if (effect[2] == frames.length) {
                        effects.removeElementAt(i);
                    }
                    break;
                case 13:
                    // Six frames, one per call, then removed.
                    byte[] steps = new byte[]{0, 1, 2, 3, 4, 5};
                    rects = new int[][]{{0, 0, 27, 10}, {27, 0, 43, 27}, {70, 0, 48, 48}, {0, 27, 48, 38}, {48, 48, 48, 23}, {0, 71, 48, 13}};
                    SpriteDraw.addEntryFromInts(ResourceNames.RES_DEADEFF, effect[0], effect[1], rects[steps[effect[2]]], 0x20 | 1, (byte) 0, 520);
                    effect[2]++;
                    if (effect[2] >= steps.length) {
                        effects.removeElementAt(i);
                    }
                    break;
                case 14:
                    // The coin counter climbs 4 pixels per frame and disappears after 10 frames.
                    SpriteDraw.addImageEntry(ResourceNames.RES_JINBI2, effect[0], effect[1], 36, (byte) 0, player.drawY + player.depth + 10);
                    ShopPanel.drawNumber(ResourceNames.RES_JINBINUM, effect[7], effect[0] + 38, effect[1], 12, 1, 36, player.drawY + player.depth + 10, 14, 0, 0, true);
                    effect[1] -= 4;
                    effect[2]++;
                    if (effect[2] == 10) {
                        effects.removeElementAt(i);
                        effect[2] = 0;
                    }
                    break;
                case 15:
                    // Like the damage number, it rises 6 per frame, but with an extra image 17
                    // left and 33 below the number, and it lasts 6 frames.
                    effect[1] -= 6;
                    SpriteDraw.addImageEntry(ResourceNames.RES_BAOJI, effect[0] - 17, effect[1] + 33, 36, (byte) 0, player.drawY + player.depth + 10);
                    MainCanvas.drawNumberLeft(ResourceNames.RES_NUMBER2, effect[6], effect[0] - 3, effect[1], 13, 1, 20, player.drawY + player.depth + 10, 19, 0);
                    effect[2]++;
                    if (effect[2] == 6) {
                        effects.removeElementAt(i);
                        effect[2] = 0;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows the current combo count sliding in from the left. From -100 the slide goes -60, -20,
     * 20, 60, then is clamped at 80 on the fifth frame. Counts up to 20 use a 30x42 crop of the
     * image, larger counts use the whole image.
     */
    public void drawCombo() {
        if (this.comboCount > 0) {
            comboSlideX += 40;
            if (comboSlideX >= 80) {
                comboSlideX = 80;
            }
        }
        // Once comboTimer reaches 20, this check resets the count and slide on every call, even
        // before anything is drawn.
        if (++comboTimer >= 20) {
            this.comboCount = 0;
            comboSlideX = -100;
        }

        if (this.comboCount > 0 && this.comboCount <= 20) {
            SpriteDraw.addRegionEntry(ResourceNames.RES_HIT, StageScene.cameraX + 40 + 50, StageScene.cameraY + 100, 30, 0, 30, 42, 36, (byte) 0, 500);
            MainCanvas.drawNumberRight(ResourceNames.RES_HITNUMBER, this.comboCount, StageScene.cameraX + comboSlideX, StageScene.cameraY + 70, 15, 20, 500, 36);
        } else if (this.comboCount > 20) {
            SpriteDraw.addImageEntry(ResourceNames.RES_HIT, StageScene.cameraX + 40 + 50, StageScene.cameraY + 100, 36, (byte) 0, 500);
            MainCanvas.drawNumberRight(ResourceNames.RES_HITNUMBER, this.comboCount, StageScene.cameraX + comboSlideX, StageScene.cameraY + 70, 15, 20, 500, 36);
        }
    }

    /**
     * Layout: {x, y, frame 0, type, mirror, duration, value}, with the number shown by types 2, 3
     * and 15 in slot 6.
     */
    public static void addEffect(int x, int y, byte effectType, int mirror, int duration, int value) {
        effects.addElement(new int[]{x, y, 0, effectType, mirror, duration, value});
    }

    /**
     * Layout: {x, y, frame 0, type, duration, effectType2, worldX, value}, with the value in slot
     * 7 where type 14 reads it.
     */
    public static void addEffectAt(int x, int y, byte effectType, int value, int duration, int effectType2, int worldX) {
        effects.addElement(new int[]{x, y, 0, effectType, duration, effectType2, worldX, value});
    }

    /**
     * Builds a shot array and appends it to the given vector. facingLeft is stored as -1 or +1.
     * endX and endY in slots 4 and 5 are what moveShots adds each frame. kind and state in slots 6
     * and 7 are what checkArrowHits uses as width and height. emitterID in slot 8 is the age
     * counter moveShots runs.
     */
    public static void addShot(int x, int y, int type, boolean facingLeft, int endX, int endY, int kind, int state, int emitterID, Vector enemyShots) {
        int[] s = new int[9];
        s[0] = x;
        s[1] = y;
        s[2] = type;
        s[3] = facingLeft ? -1 : 1;
        s[4] = endX;
        s[5] = endY;
        s[6] = kind;
        s[7] = state;
        s[8] = emitterID;

        enemyShots.addElement(s);
    }

    /**
     * Drops shots more than MARGIN beyond the camera view, that is outside x camera-40 to
     * camera+280 and y camera-40 to camera+360. Remaining type-54 shots are drawn 18 pixels above
     * their y with a shadow sized from slots 4 and 5. The walk is backwards so removal is safe.
     */
    public void drawShots(Vector enemyShots) {
        int i = enemyShots.size() - 1;
        while (i >= 0) {
            int[] shot = (int[]) enemyShots.elementAt(i);
            // shots that leave the visible area plus a margin are dropped
            if (shot[0] > StageScene.cameraX + 240 + MARGIN || shot[0] < StageScene.cameraX - MARGIN ||
                    shot[1] > StageScene.cameraY + 320 + MARGIN || shot[1] < StageScene.cameraY - MARGIN) {
                enemyShots.removeElementAt(i);
            } else {
                boolean facingLeft = shot[3] == -1;
                switch (shot[2]) {
                    case SHOT_TYPE:
                        // A left-facing shot is drawn unflipped and a right-facing one mirrored.
                        SpriteDraw.addImageEntry(ResourceNames.RES_JIAN, shot[0], shot[1] - 18, 36, facingLeft ? (byte) 0 : (byte) 1, shot[1]);
                        Player.drawGroundShadow(shot[0], shot[1], shot[4], shot[5], shot[1]);
                        break;
                    default:
                        break;
                }
            }
            i--;
        }
    }

    /**
     * Moves type-54 shots by slots 4 and 5 once their age in slot 8 is positive, then ages them by
     * one. A shot is removed when its age becomes exactly 20. One created at -5 waits 6 calls,
     * then moves 19 times. One created at 20 or more never matches and only leaves through the
     * culling in drawShots.
     */
    public void moveShots(Vector enemyShots) {
        int i = enemyShots.size() - 1;

        while (i >= 0) {
            int[] shot = (int[]) enemyShots.elementAt(i);
            switch (shot[2]) {
                case SHOT_TYPE:
                    if (shot[8] > 0) {
                        shot[0] += shot[4];
                        shot[1] += shot[5];
                    }
                    shot[8]++;
                    if (shot[8] == 0x14) {
                        enemyShots.removeElementAt(i);
                    }
                    break;
                default:
                    break;
            }
            i--;
        }
    }

    /**
     * Arms the lowest script entry not yet done if the current stage, area and any extra condition
     * match; otherwise nothing starts and the same entry is retried on a later call. Entry 23 has
     * no case, so once entries 0 to 22 are done no script starts. Arming zeroes scriptTime and the
     * increment at the end makes it 1, so runScript first sees frame 1.
     */
    public void startScript() {
        if (scriptRunning == true) {
            return;
        }
        if (MainCanvas.currentState != MainCanvas.stateGameplay) {
            return;
        }
        for (int i = 0; i < scriptDone.length; i++) {
            if (scriptDone[i] == 0) {
                scriptIndex = i;
                break;
            }
        }
        switch (scriptIndex) {
            case 0:
                // Script 0 hides the hero and turns the camera toward enemies[0] for the opening
                // scene.
                if (stage == 0 && StageScene.areaIndex == 0) {
                    player.setAnim((byte) 9);
                    player.flipped = false;
                    heroVisible = false;
                    StageScene.cameraX = 0;
                    scriptRunning = true;
                    cameraOnEnemy = true;
                    scriptTime = 0;
                }
                break;
            case 1:
                if (stage == 0 && StageScene.areaIndex == 1) {
                    player.setAnim((byte) 9);
                    StageScene.cameraX = 0;
                    player.flipped = false;
                    scriptRunning = true;
                    cameraOnEnemy = false;
                    scriptTime = 0;
                }
                break;
            case 2:
                if (stage == 0 && StageScene.areaIndex == 1) {
                    enemies[2].setAnim((byte) 35);
                    enemies[3].setAnim((byte) 35);
                    enemies[4].setAnim((byte) 35);
                    player.setAnim((byte) 9);
                    player.flipped = false;
                    scriptRunning = true;
                    scriptTime = 0;
                }
                break;
            case 3:
                if (stage == 0 && StageScene.areaIndex == 1) {
                    enemies[4].setAnim((byte) 35);
                    // Script 3 waits until enemies[2] and enemies[3] are in animation 19, holding
                    // enemies[4] in animation 35 meanwhile.
                    if (enemies[2].curAnim == 19 && enemies[3].curAnim == 19) {
                        player.setAnim((byte) 9);
                        player.flipped = false;
                        scriptRunning = true;
                        scriptTime = 0;
                    }
                }
                break;
            case 4:
                if (stage == 0 && StageScene.areaIndex == 2) {
                    enemies[2].setAnim((byte) 35);
                    enemies[3].setAnim((byte) 35);
                    enemies[4].setAnim((byte) 35);
                    player.setAnim((byte) 9);
                    player.flipped = false;
                    scriptRunning = true;
                    scriptTime = 0;
                }
                break;
            case 5:
                if (stage == 0 && StageScene.areaIndex == 2 && enemies[2].curAnim == 19 && enemies[3].curAnim == 19 && enemies[4].curAnim == 19) {
                    player.flipped = false;
                    scriptTime = 0;
                    scriptRunning = true;
                }
                break;
            case 6:
                if (stage == 0 && StageScene.areaIndex == 3) {
                    enemies[2].setAnim((byte) 35);
                    enemies[3].setAnim((byte) 35);
                    enemies[4].setAnim((byte) 35);
                    enemies[5].setAnim((byte) 35);
                    player.setAnim((byte) 9);
                    player.flipped = false;
                    scriptRunning = true;
                    scriptTime = 0;
                }
                break;
            case 7:
                if (stage == 0 && StageScene.areaIndex == 3 && enemies[2].curAnim == 19 && enemies[3].curAnim == 19
                        && enemies[4].curAnim == 19 && enemies[5].curAnim == 19) {
                    player.setAnim((byte) 9);
                    player.flipped = false;
                    scriptRunning = true;
                    scriptTime = 0;
                }
                break;
            case 8:
                if (stage == 1 && StageScene.areaIndex == 0) {
                    player.setAnim((byte) 9);
                    player.flipped = false;
                    StageScene.cameraX = 0;
                    scriptRunning = true;
                    scriptTime = 0;
                }
                break;
            case 9:
                if (stage == 1 && StageScene.areaIndex == 4) {
                    player.setAnim((byte) 9);
                    player.flipped = false;
                    StageScene.cameraX = 0;
                    scriptRunning = true;
                    scriptTime = 0;
                }
                break;
            case 10:
                if (stage == 2 && StageScene.areaIndex == 0) {
                    player.setAnim((byte) 9);
                    player.flipped = false;
                    StageScene.cameraX = 0;
                    scriptRunning = true;
                    scriptTime = 0;
                }
                break;
            case 11:
                if (stage == 2 && StageScene.areaIndex == 4) {
                    player.setAnim((byte) 9);
                    player.flipped = false;
                    StageScene.cameraX = 0;
                    scriptRunning = true;
                    scriptTime = 0;
                }
                break;
            case 12:
                // Script 12 starts once the first enemy's hit points fall to 10000 or below.
                if (stage == 2 && StageScene.areaIndex == 4 && enemies[0].hitPoints <= 10000) {
                    player.setAnim((byte) 9);
                    player.flipped = false;
                    scriptRunning = true;
                    scriptTime = 0;
                }
                break;
            case 13:
                if (stage == 3 && StageScene.areaIndex == 0) {
                    player.setAnim((byte) 9);
                    player.flipped = false;
                    StageScene.cameraX = 0;
                    scriptRunning = true;
                    scriptTime = 0;
                }
                break;
            case 14:
                if (stage == 3 && StageScene.areaIndex == 7) {
                    player.setAnim((byte) 9);
                    player.flipped = false;
                    StageScene.cameraX = 0;
                    scriptRunning = true;
                    scriptTime = 0;
                }
                break;
            case 15:
                if (stage == 3 && StageScene.areaIndex == 7 && enemies[0].hitPoints < 10000) {
                    player.setAnim((byte) 9);
                    player.flipped = false;
                    scriptRunning = true;
                    scriptTime = 0;
                }
                break;
            case 16:
                if (stage == 4 && StageScene.areaIndex == 0) {
                    player.setAnim((byte) 9);
                    player.flipped = false;
                    StageScene.cameraX = 0;
                    scriptRunning = true;
                    scriptTime = 0;
                }
                break;
            case 17:
                if (stage == 4 && StageScene.areaIndex == 6 && enemies[0].hitPoints < 10000) {
                    player.setAnim((byte) 9);
                    player.flipped = false;
                    scriptRunning = true;
                    scriptTime = 0;
                }
                break;
            case 18:
                if (stage == 5 && StageScene.areaIndex == 0) {
                    player.setAnim((byte) 9);
                    player.flipped = false;
                    StageScene.cameraX = 0;
                    scriptRunning = true;
                    scriptTime = 0;
                }
                break;
            case 19:
                if (stage == 5 && StageScene.areaIndex == 6 && enemies[0].curAnim == 19) {
                    player.setAnim((byte) 9);
                    player.flipped = false;
                    scriptRunning = true;
                    scriptTime = 0;
                }
                break;
            case 20:
                if (stage == 6 && StageScene.areaIndex == 0) {
                    player.setAnim((byte) 9);
                    player.flipped = false;
                    StageScene.cameraX = 0;
                    scriptRunning = true;
                    scriptTime = 0;
                }
                break;
            case 21:
                if (stage == 6 && StageScene.areaIndex == 3) {
                    player.setAnim((byte) 9);
                    player.flipped = false;
                    StageScene.cameraX = 0;
                    scriptRunning = true;
                    scriptTime = 0;
                }
                break;
            case 22:
                if (stage == 6 && StageScene.areaIndex == 7) {
                    player.setAnim((byte) 9);
                    player.flipped = false;
                    StageScene.cameraX = 0;
                    scriptRunning = true;
                    scriptTime = 0;
                }
                break;
            default:
                break;
        }

        // scriptTime advances here even when no script was armed, since the next arming resets it.
        if (MainCanvas.currentState == MainCanvas.stateGameplay) {
            scriptTime++;
        }
    }

    /**
     * Recording the entry in scriptDone is what lets the next startScript move on to the following
     * entry; the camera returns to the hero and the hero is shown.
     */
    public void finishScript() {
        scriptRunning = false;
        cameraOnEnemy = false;
        heroVisible = true;
        scriptTime = 0;
        scriptDone[scriptIndex] = 1;
    }

    /**
     * Steps the running script through its timeline by testing scriptTime. Equality tests fire
     * once, range tests repeat every frame in their window. Each timeline ends in finishScript,
     * often followed by an area load with the hero's entry point and the next area, or by the
     * stats screen. scriptTime only advances while in gameplay, so dialogs pause the timeline.
     */
    public void runScript() {
        if (scriptRunning != true) {
            return;
        }
        switch (scriptIndex) {
            case 0:
                // Enemy 0 and enemy 1 are held in animation 35 for the first 19 frames of the
                // opening; the hero appears at frame 20 and walks in direction 1.
                if (scriptTime > 0 && scriptTime < 20) {
                    enemies[0].setAnim((byte) 35);
                    enemies[1].setAnim((byte) 35);
                }
                if (scriptTime == 15) {
                    startDialog(0);
                    this.hudVisible = false;
                }
                if (scriptTime == 20) {
                    heroVisible = true;
                    cameraOnEnemy = false;
                    player.setAnim((byte) 31);
                    player.direction = 1;
                }
                // The walking hero is stopped at x 240.
                if (player.posX > 240) {
                    player.posX = 240;
                    player.setAnim((byte) 9);
                    player.setAnim((byte) 12);
                }
                if (scriptTime == 60) {
                    enemies[1].setAnim((byte) 35);
                }
                if (scriptTime == 70) {
                    startDialog(1);
                    this.hudVisible = false;
                }
                if (scriptTime > 81) {
                    enemies[1].setAnim((byte) 21);
                    enemies[1].direction = 1;
                }
                // After frame 100 the scene reloads area 0 with the hero at (20, 200).
                if (scriptTime > 100) {
                    MainCanvas.changeState(MainCanvas.stateAreaLoading);
                    finishScript();
                    player.savedX = 20;
                    player.savedY = 200;
                    sceneView.nextArea = 0;
                }
                break;
            case 1:
                if (scriptTime == 1) {
                    enemies[0].setAnim((byte) 21);
                    enemies[0].direction = 0;
                }
                if (scriptTime > 4) {
                    cameraOnEnemy = true;
                }
                // The walking enemy is held at x 50 or more.
                if (enemies[0].posX < 50) {
                    enemies[0].posX = 50;
                }
                if (scriptTime == 30) {
                    enemies[0].setAnim((byte) 35);
                }
                if (scriptTime == 40) {
                    startDialog(2);
                    this.hudVisible = false;
                }
                if (scriptTime > 45) {
                    player.setAnim((byte) 31);
                    player.direction = 1;
                }
                // After frame 60 the scene loads area 1 with the hero at (50, 200).
                if (scriptTime > 60) {
                    MainCanvas.changeState(MainCanvas.stateAreaLoading);
                    finishScript();
                    player.savedX = 50;
                    player.savedY = 200;
                    sceneView.nextArea = 1;
                }
                break;
            case 2:
                if (scriptTime == 1) {
                    player.setAnim((byte) 31);
                    player.direction = 1;
                }
                // The hero walks until x 350, where he is held in animation 9 until the dialog.
                if (player.posX >= 350) {
                    player.posX = 350;
                    player.setAnim((byte) 9);
                }
                if (scriptTime == 40) {
                    startDialog(3);
                    this.hudVisible = false;
                }
                // Releasing enemies 2 and 3 into animation 21 ends the script and returns control
                // to the fight.
                if (scriptTime > 45) {
                    enemies[2].setAnim((byte) 21);
                    enemies[3].setAnim((byte) 21);
                    finishScript();
                }
                break;
            case 3:
                if (scriptTime == 1) {
                    // Enemies 0 and 1 are set to animation 8, unless already in 19, which also
                    // puts them outside the melee checks.
                    for (int q = 0; q < 2; q++) {
                        if (enemies[q].curAnim != 19)
                            enemies[q].setAnim((byte) 8);
                    }
                }
                if (scriptTime == 10) {
                    enemies[4].setAnim((byte) 25);
                    enemies[4].direction = 0;
                }
                // Enemy 4 walks toward the hero and is stopped 30 pixels to his right.
                if (enemies[4].posX <= player.posX + 30) {
                    enemies[4].posX = player.posX + 30;
                    enemies[4].setAnim((byte) 35);
                }
                if (scriptTime == 40) {
                    startDialog(4);
                }
                if (scriptTime > 45) {
                    MainCanvas.changeState(MainCanvas.stateAreaLoading);
                    finishScript();
                    // The area is marked cleared before leaving so spawnEnemies will not
                    // repopulate it.
                    StageScene.areaCleared[StageScene.areaIndex] = 1;
                    player.savedX = 30;
                    player.savedY = 250;
                    sceneView.nextArea = 2;
                }
                break;
            case 4:
                if (scriptTime == 1) {
                    player.setAnim((byte) 31);
                    player.direction = 1;
                }
                if (player.posX >= 350) {
                    player.posX = 350;
                    player.setAnim((byte) 9);
                }
                if (scriptTime == 40) {
                    startDialog(5);
                    this.hudVisible = false;
                }
                // Unlike script 2, all three enemies 2 to 4 are released here.
                if (scriptTime > 45) {
                    finishScript();
                    enemies[2].setAnim((byte) 21);
                    enemies[3].setAnim((byte) 21);
                    enemies[4].setAnim((byte) 21);
                }
                break;
            case 5:
                if (scriptTime == 1) {
                    for (int q = 0; q < 2; q++) {
                        if (enemies[q].curAnim != 19)
                            enemies[q].setAnim((byte) 8);
                    }
                }
                if (scriptTime > 10) {
                    player.setAnim((byte) 31);
                    player.direction = 1;
                }
                // After frame 30 the scene loads area 3 with the hero at (0, 200).
                if (scriptTime > 30) {
                    MainCanvas.changeState(MainCanvas.stateAreaLoading);
                    finishScript();
                    StageScene.areaCleared[StageScene.areaIndex] = 1;
                    player.savedX = 0;
                    player.savedY = 200;
                    sceneView.nextArea = 3;
                }
                break;
            case 6:
                if (scriptTime == 1) {
                    player.setAnim((byte) 31);
                    player.direction = 1;
                }
                if (player.posX >= 250) {
                    player.posX = 250;
                    player.setAnim((byte) 9);
                }
                // The dialog here comes at frame 35 and the release after frame 40, five frames
                // earlier than in scripts 2 and 4.
                if (scriptTime == 35) {
                    startDialog(8);
                    this.hudVisible = false;
                }
                if (scriptTime > 40) {
                    finishScript();
                    enemies[2].setAnim((byte) 21);
                    enemies[3].setAnim((byte) 21);
                    enemies[4].setAnim((byte) 21);
                    enemies[5].setAnim((byte) 21);
                }
                break;
            case 7:
                if (scriptTime == 1) {
                    for (int q = 0; q < 2; q++) {
                        if (enemies[q].curAnim != 19)
                            enemies[q].setAnim((byte) 8);
                    }
                }
                if (scriptTime == 15) {
                    startDialog(9);
                }
                if (scriptTime == 20) {
                    startDialog(10);
                }
                if (scriptTime > 30) {
                    player.setAnim((byte) 31);
                    player.direction = 1;
                }
                // The stage ends only once the hero has walked to x 470 and at least 34 frames
                // have passed, then the stats screen opens directly.
                if (player.posX >= 470 && scriptTime > 33) {
                    MainCanvas.levels[0] = 1;
                    MainCanvas.levels[1] = 2;
                    phase = 0;
                    finishScript();
                    battleResult = -1;
                    StageScene.areaCleared[StageScene.areaIndex] = 1;
                    MainCanvas.changeState(MainCanvas.stateBattleStats);
                }
                break;
            case 8:
                // Pattern shared by the stage-opening scripts: all enemies are held in animation
                // 9, one or two dialogs play, then all are released into animation 21 and the
                // script finishes. Scripts 9, 10, 13, 14, 16, 18 and 20 to 22 differ only in
                // chapters and end frame.
                if (scriptTime > 0) {
                    for (int i = 0; i < enemies.length; i++) {
                        enemies[i].setAnim((byte) 9);
                    }
                }
                if (scriptTime == 8) {
                    startDialog(11);
                }
                if (scriptTime == 10) {
                    startDialog(12);
                }
                if (scriptTime > 15) {
                    for (int i = 0; i < enemies.length; i++) {
                        enemies[i].setAnim((byte) 21);
                    }
                    finishScript();
                }
                break;
            case 9:
                if (scriptTime > 0) {
                    for (int i = 0; i < enemies.length; i++) {
                        enemies[i].setAnim((byte) 9);
                    }
                }
                if (scriptTime == 8) {
                    startDialog(13);
                }
                if (scriptTime == 10) {
                    startDialog(14);
                }
                if (scriptTime > 15) {
                    for (int i = 0; i < enemies.length; i++) {
                        enemies[i].setAnim((byte) 21);
                    }
                    finishScript();
                }
                break;
            case 10:
                if (scriptTime > 0) {
                    for (int i = 0; i < enemies.length; i++) {
                        enemies[i].setAnim((byte) 9);
                    }
                }
                if (scriptTime == 8) {
                    startDialog(15);
                }
                if (scriptTime == 10) {
                    startDialog(18);
                }
                if (scriptTime > 30) {
                    for (int i = 0; i < enemies.length; i++) {
                        enemies[i].setAnim((byte) 21);
                    }
                    finishScript();
                }
                break;
            case 11:
                if (scriptTime > 0) {
                    // Exactly seven enemies are indexed, matching the stage 2, area 4 table.
                    for (int i = 0; i < 7; i++) {
                        enemies[i].setAnim((byte) 35);
                    }
                }
                if (scriptTime == 5) {
                    startDialog(19);
                }
                if (scriptTime > 10) {
                    enemies[6].setAnim((byte) 25);
                    enemies[6].direction = 0;
                }
                // Enemy 6 walks left until x 80 and then stops in animation 9.
                if (enemies[6].posX < 80) {
                    enemies[6].posX = 80;
                    enemies[6].setAnim((byte) 9);
                }
                if (scriptTime == 60) {
                    startDialog(20);
                }
                if (scriptTime == 65) {
                    startDialog(21);
                }
                if (scriptTime > 70) {
                    for (int i = 0; i < 7; i++) {
                        enemies[i].setAnim((byte) 21);
                    }
                    finishScript();
                }
                break;
            case 12:
                if (scriptTime > 0) {
                    // Enemies 1 to 6 not already in animation 19 are frozen while enemy 0 walks
                    // off in direction 1.
                    for (int i = 1; i < 7; i++) {
                        if (enemies[i].curAnim != 19)
                            enemies[i].setAnim((byte) 35);
                    }
                }
                if (scriptTime == 10) {
                    startDialog(22);
                }
                if (scriptTime > 15) {
                    enemies[0].setAnim((byte) 25);
                    enemies[0].direction = 1;
                }
                if (scriptTime == 35) {
                    startDialog(23);
                }
                // After frame 40 the stage is closed directly with phase 2 and the stats screen.
                if (scriptTime > 40) {
                    MainCanvas.levels[2] = 1;
                    MainCanvas.levels[3] = 2;
                    phase = 2;
                    finishScript();
                    battleResult = -1;
                    StageScene.areaCleared[StageScene.areaIndex] = 1;
                    MainCanvas.changeState(MainCanvas.stateBattleStats);
                }
                break;
            case 13:
                if (scriptTime > 0) {
                    for (int i = 0; i < enemies.length; i++) {
                        enemies[i].setAnim((byte) 9);
                    }
                }
                if (scriptTime == 8) {
                    startDialog(24);
                }
                if (scriptTime > 30) {
                    for (int i = 0; i < enemies.length; i++) {
                        enemies[i].setAnim((byte) 21);
                    }
                    finishScript();
                }
                break;
            case 14:
                if (scriptTime > 0) {
                    for (int i = 0; i < enemies.length; i++) {
                        enemies[i].setAnim((byte) 9);
                    }
                }
                if (scriptTime == 8) {
                    startDialog(25);
                }
                if (scriptTime > 30) {
                    for (int i = 0; i < enemies.length; i++) {
                        enemies[i].setAnim((byte) 21);
                    }
                    finishScript();
                }
                break;
            case 15:
                if (scriptTime > 0) {
                    // Enemies 1 to 6 are frozen here, but the hero walks in direction 1 instead of
                    // the boss.
                    for (int i = 1; i < 7; i++) {
                        if (enemies[i].curAnim != 19)
                            enemies[i].setAnim((byte) 35);
                    }
                }
                if (scriptTime == 10) {
                    startDialog(26);
                }
                if (scriptTime > 15) {
                    player.setAnim((byte) 31);
                    player.direction = 1;
                }
                if (scriptTime > 40) {
                    MainCanvas.levels[3] = 1;
                    MainCanvas.levels[4] = 2;
                    finishScript();
                    battleResult = -1;
                    StageScene.areaCleared[StageScene.areaIndex] = 1;
                    MainCanvas.changeState(MainCanvas.stateBattleStats);
                }
                break;
            case 16:
                if (scriptTime > 0) {
                    for (int i = 0; i < enemies.length; i++) {
                        enemies[i].setAnim((byte) 9);
                    }
                }
                if (scriptTime == 8) {
                    startDialog(28);
                }
                if (scriptTime > 30) {
                    for (int i = 0; i < enemies.length; i++) {
                        enemies[i].setAnim((byte) 21);
                    }
                    finishScript();
                }
                break;
            case 17:
                if (scriptTime > 0) {
                    // Only indices 1 to 5 are frozen, matching the six-row table of stage 4, area
                    // 6.
                    for (int i = 1; i < 6; i++) {
                        if (enemies[i].curAnim != 19)
                            enemies[i].setAnim((byte) 35);
                    }
                }
                if (scriptTime == 10) {
                    startDialog(29);
                }
                if (scriptTime > 20) {
                    MainCanvas.levels[4] = 1;
                    MainCanvas.levels[5] = 2;
                    finishScript();
                    battleResult = -1;
                    StageScene.areaCleared[StageScene.areaIndex] = 1;
                    MainCanvas.changeState(MainCanvas.stateBattleStats);
                }
                break;
            case 18:
                if (scriptTime > 0) {
                    for (int i = 0; i < enemies.length; i++) {
                        enemies[i].setAnim((byte) 9);
                    }
                }
                if (scriptTime == 8) {
                    startDialog(30);
                }
                if (scriptTime > 30) {
                    for (int i = 0; i < enemies.length; i++) {
                        enemies[i].setAnim((byte) 21);
                    }
                    finishScript();
                }
                break;
            case 19:
                if (scriptTime > 0) {
                    // The freeze covers every enemy after the first, whatever the table length.
                    for (int i = 1; i < enemies.length; i++) {
                        if (enemies[i].curAnim != 19)
                            enemies[i].setAnim((byte) 35);
                    }
                }
                if (scriptTime == 10) {
                    startDialog(31);
                }
                if (scriptTime > 20) {
                    MainCanvas.levels[5] = 1;
                    MainCanvas.levels[6] = 2;
                    finishScript();
                    battleResult = -1;
                    StageScene.areaCleared[StageScene.areaIndex] = 1;
                    MainCanvas.changeState(MainCanvas.stateBattleStats);
                }
                break;
            case 20:
                if (scriptTime > 0) {
                    for (int i = 0; i < enemies.length; i++) {
                        enemies[i].setAnim((byte) 9);
                    }
                }
                if (scriptTime == 8) {
                    startDialog(32);
                }
                if (scriptTime > 30) {
                    for (int i = 0; i < enemies.length; i++) {
                        enemies[i].setAnim((byte) 21);
                    }
                    finishScript();
                }
                break;
            case 21:
                if (scriptTime > 0) {
                    for (int i = 0; i < enemies.length; i++) {
                        enemies[i].setAnim((byte) 9);
                    }
                }
                if (scriptTime == 8) {
                    startDialog(33);
                }
                if (scriptTime > 30) {
                    for (int i = 0; i < enemies.length; i++) {
                        enemies[i].setAnim((byte) 21);
                    }
                    finishScript();
                }
                break;
            case 22:
                if (scriptTime > 0) {
                    for (int i = 0; i < enemies.length; i++) {
                        enemies[i].setAnim((byte) 9);
                    }
                }
                if (scriptTime == 8) {
                    startDialog(34);
                }
                if (scriptTime > 30) {
                    for (int i = 0; i < enemies.length; i++) {
                        enemies[i].setAnim((byte) 21);
                    }
                    finishScript();
                }
                break;
            default:
                break;
        }
        // Skipped while a dialog holds the state, which is why startDialog adds its own increment.
        if (MainCanvas.currentState == MainCanvas.stateGameplay) {
            scriptTime++;
        }
    }

    /**
     * Returns true with the given percent chance, clamped to 1 to 99 so the result is never
     * certain either way. For example, 150 becomes 99 and 0 becomes 1. The roll is 0 to 99 from
     * the sign-stripped random value.
     */
    public static boolean chance(int percent) {
        if (percent > 99) {
            percent = 99;
        }
        if (percent < 1) {
            percent = 1;
        }
        int roll = (random.nextInt() >>> 1) % 100;
        return roll < percent;
    }

    /**
     * Returns 0 to n-1; n must be positive or the remainder throws or misbehaves.
     */
    public int nextRandom(int n) {
        return (random.nextInt() >>> 1) % n;
    }

    /**
     * Returns a value from min up to max-1, swapping reversed bounds first; equal bounds return
     * that value. For example, (5, 2) becomes 2 to 4.
     */
    public static int randomRange(int min, int max) {
        if (min == max) return min;
        if (min > max) {
            int tmp = min;
            min = max;
            max = tmp;
        }

        return (random.nextInt() >>> 1) % (max - min) + min;
    }

    /**
     * Later code that walks enemies must handle the null this leaves.
     */
    public void clearEnemies() {
        enemies = null;
    }

    /**
     * Starts a 50-frame star transition. Each star starts 1 to 479 pixels right of the camera and
     * 1 to 319 below it, with speed 13 or 14, that is 1 or 2 plus starSpeed 12. The banner starts
     * 160 pixels off the left edge.
     */
    public static void initStars() {
        starFrames = STAR_COUNT;
        star = new short[STAR_COUNT][2];
        speed = new byte[STAR_COUNT];
        for (int i = 0; i < STAR_COUNT; i++) {
            star[i][0] = (short) (randomRange(1, 480) + StageScene.cameraX);
            star[i][1] = (short) (randomRange(1, 320) + StageScene.cameraY);
            speed[i] = (byte) (randomRange(1, 3) + starSpeed);
        }
        starBannerX = new int[]{-160, -140};
    }

    /**
     * Moves the banner right 30 per frame, clamped at 0, so from -160 it reaches the edge on the
     * sixth frame. It is shown only while more than 20 frames remain, the first 30 of the 50. Each
     * star moves left by its speed plus 24.
     */
    public void updateStars() {
        starBannerX[0] += 30;
        if (starFrames > 20) {
            if (starBannerX[0] > 0) {
                starBannerX[0] = 0;
            }
            SpriteDraw.addImageEntry(ResourceNames.RES_ZHAOYUN, StageScene.cameraX + starBannerX[0], StageScene.cameraY + 10, 20, (byte) 0, 20);
        }

        for (int i = 0; i < STAR_COUNT; i++) {
            star[i][0] -= (speed[i] + (starSpeed * 2));
            // A star that has left the left edge reappears at the right edge of the view at a
            // fresh height, with speed 1 to 3 and no starSpeed added, so it then moves 25 to 27
            // per frame.
            if (star[i][0] + speed[i] < 0) {
                star[i][0] = (short) (240 + StageScene.cameraX);
                star[i][1] = (short) (randomRange(1, height) + StageScene.cameraY);
                speed[i] = (byte) (randomRange(1, 4));
            }
        }
    }

    /**
     * Paints the black backdrop and every star as a blue streak of length speed + 11. Over its
     * first three quarters a white line is drawn. A speed of 13 gives a 24-pixel streak with an
     * 18-pixel white part.
     */
    public void drawStars(Graphics g, int x, int y) {
        g.setColor(0x000000);
        g.fillRect(x, y, 240, 320);

        int offsetY = starOffsetY >> 1;
        for (int i = 0; i < STAR_COUNT; i++) {
            int length = speed[i] - 1 + starSpeed;
            g.setColor(0x0080FF);
            g.drawLine(star[i][0], star[i][1] + offsetY, star[i][0] + length, star[i][1] + offsetY);
            if (length > 0) {
                g.setColor(255, 255, 255);
                g.drawLine(star[i][0], star[i][1] + offsetY, star[i][0] + (length >> 1) + (length >> 2), star[i][1] + offsetY);
            }
        }
    }

    /**
     * Queues a filled ellipse shape centred horizontally on x.
     */
    public static void drawShadow(int x, int y, int width, int height) {
        // shrink the ellipse on odd frames so the shadow flickers
        int w = width + (MainCanvas.tickCounter % 2 == 0 ? 0 : -2);
        int h = height + (MainCanvas.tickCounter % 2 == 0 ? 0 : -1);
        SpriteDraw.addShapeEntry((byte) 2, x - w / 2, y + h / 2, w, h, 0, 360, true, 36, 0, y);
    }

    /**
     * Advances each falling-rock row: 0 x, 1 ground y, 2 fall offset, 3 state, 4 counter. State 0
     * waits, then drops the rock onto the hero's draw position. State 1 falls 30 per frame from
     * -640, landing after 22 frames. State 2 plays two frames before waiting again.
     */
    public void updateDrops(short[][] drops) {
        if (drops == null) {
            return;
        }
        int[][] frames = {{0, 0, 37, 37}, {37, 0, 37, 45}, {75, 4, 37, 29}, {113, 8, 23, 21}};
        for (int i = 0; i < drops.length; i++) {
            switch (drops[i][3]) {
                case 0://计时后从玩家上方开始掉落
                    // After the first wait, the counter enters state 0 at 2, left over from state
                    // 2, so later waits last 299 calls instead of 300.
                    if (++drops[i][4] > 300) {
                        drops[i][2] = -640;
                        drops[i][4] = 0;
                        drops[i][3] = 1;
                        drops[i][1] = (short) player.drawY;
                        drops[i][0] = (short) player.drawX;
                    }
                    break;
                case 1: //掉落至地板
                    drops[i][2] += 30;
                    if (drops[i][2] > 0) {
                        drops[i][2] = 0;
                        drops[i][4] = 0;
                        drops[i][3] = 2;
                    }
                    SpriteDraw.addEntryFromInts(ResourceNames.RES_XIALUOJUSHI, drops[i][0] - 12, drops[i][1] + drops[i][2], frames[0], 36, (byte) 0, drops[i][1]);
                    drawShadow(drops[i][0], drops[i][1], 37, 10);
                    if (player.frameIndex < 55) {
                        playerBox = GameRenderer.computeBoxRect(DataResourceLoader.zhujiaoBoxes, player.frameIndex, false, !player.flipped);
                    }
                    if (playerBox[2] == 0)
                        break;
                    // A hit needs the hero's body to overlap both the 37x10 ground patch and the
                    // falling rock's 37x37 box. It deals 40 damage with 0 passed in place of the
                    // defense value the other hits use, and skips straight to the landing frames.
                    if ((GameRenderer.rectsOverlap(player.drawX + playerBox[0], player.drawY + playerBox[1], playerBox[2], playerBox[3],
                            drops[i][0], drops[i][1], 37, 10)) && (
                            GameRenderer.rectsOverlap(player.drawX + playerBox[0], player.drawY + playerBox[1], playerBox[2], playerBox[3],
                                    drops[i][0], drops[i][1] + drops[i][2], 37, 37))) {
                        drops[i][4] = 0;
                        drops[i][3] = 2;
                        player.takeDamage(40, 0);
                    }
                    break;
                case 2:
                    SpriteDraw.addEntryFromInts(ResourceNames.RES_XIALUOJUSHI, drops[i][0] + 6, drops[i][1] - 18, frames[drops[i][4]], 3, (byte) 0, 20);
                    // Frames 0 and 1 of the table are shown, one per call, before the row returns
                    // to waiting.
                    if (++drops[i][4] >= 2) {
                        drops[i][3] = 0;
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
