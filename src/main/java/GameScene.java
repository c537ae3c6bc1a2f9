import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameScene {

    static MainCanvas stateHolder;
    static StageScene sceneView;
    Player[] sprites;
    short[][] spawnTable;
    Player[] items;
    short[][] itemTable;
    static Vector shots;
    static Vector coins;
    static Vector bullets;
    static Vector trails;
    public static int cs = 0;
    public static int css = 0;
    public static int cfff = 0;
    BackgroundLayer[] backgroundLayers;
    short[][] layerTable;
    static int stage = 0;
    static byte phase = 0;
    static Random random = new Random();
    static int tick = 0;
    int stateTimer;
    int hcd = 0;
    int score;
    int bubbleY = -100;
    int hege = 0;

    static GameScene instance;
    public static final int MARGIN = 40;
    static Player player;
    boolean chushi = false;
    int gg;
    byte[] ys = new byte[]{3, 1, 5, 2, 4};
    int[] cunzz = new int[]{150, 150, 150, 150, 150, 500, 550, 500, 500, 500, 500, 500, 500};
    int[] cunzy = new int[]{200, 220, 240, 250, 210, 200, 250, 240, 230, 220, 210, 260, 270};
    byte tts;
    byte fu;
    short[][] map;
    byte as;
    int xiex;
    static short mz = 0;
    int[] itemBox = null;
    int[] enemyAttackBox = null;
    int[] enemyBox = null;
    int[] playerBox = null;
    byte cd = 0;
    int[][] jyy = new int[][]{{0, 0, 114, 7}, {0, 7, 114, 7}, {114, 7, 114, 7}, {0, 14, 240, 53}};
    static int fd;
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
    public static Vector texts = new Vector();
    static byte gamestate = 0;
    public static final byte SHOT_TYPE = 54;
    int chan;
    int nextTime;
    byte[] stageDone = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    boolean k;
    boolean xss = true;
    static boolean taun = false;
    boolean fds;
    public static short[][] star;
    public static byte[] speed;
    static int ys1;
    public static final int STAR_COUNT = 50;
    public static int starSpeed = 12;
    int height = 320;
    int hege1 = 0;
    static int[] jmz;
    short[][] dropItems;

    public GameScene() {
        instance = this;
        stateHolder = MainCanvas.instance;
        sceneView = new StageScene(240, 320, this);
        player = new Player(this);
    }

    public void setState(int s) {
        sceneView.hitStage = 0;
        switch (s) {
            case 2:
                this.dropItems = null;
                this.gg = 0;
                ys1 = 0;
                stateHolder.lastKey = 0;
                this.score = 0;
                break;
            case 9:
                GameRenderer.getCachedImage(65);
                GameRenderer.getCachedImage(137);
                GameRenderer.getCachedImage(138);
                GameRenderer.getCachedImage(0);
                GameRenderer.getCachedImage(1);
                GameRenderer.getCachedImage(200);
                GameRenderer.getCachedImage(0);
                GameRenderer.getCachedImage(7);
                GameRenderer.getCachedImage(15);
                GameRenderer.getCachedImage(16);
                GameRenderer.getCachedImage(29);
                GameRenderer.getCachedImage(30);
                GameRenderer.getCachedImage(33);
                GameRenderer.getCachedImage(35);
                GameRenderer.getCachedImage(42);
                GameRenderer.getCachedImage(43);
                GameRenderer.getCachedImage(46);
                GameRenderer.getCachedImage(48);
                GameRenderer.getCachedImage(49);
                GameRenderer.getCachedImage(47);
                GameRenderer.getCachedImage(52);
                GameRenderer.getCachedImage(53);
                GameRenderer.getCachedImage(54);
                GameRenderer.getCachedImage(55);
                GameRenderer.getCachedImage(155);
                GameRenderer.getCachedImage(156);
                GameRenderer.getCachedImage(157);
                GameRenderer.getCachedImage(161);
                break;
            case 6:
                player.reset(stage);
                break;
            case 7:
                player.dead = false;
                break;
            case 4:
                this.chushi = false;
                texts.removeAllElements();
                GameRenderer.clearImageCache();
                shots = new Vector();
                bullets = new Vector();
                trails = new Vector();
                coins = new Vector();
                GameRenderer.getCachedImage(66);
                break;
            case 5:
                resetCoins();
                this.k = false;
                break;
            case 8:
                sceneView.loadStage(stage);
                buildLevel();
                break;
            default:
                break;
        }
    }

    public void onEvent(int id) {
        switch (id) {
            default:
                return;
        }
    }

    private void updateTiles() {
        switch (stage) {
            case 0:
                switch (StageScene.stageIndex) {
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

    public void buildLevel() {
        if (stage == 55) {
            spawnTable = new short[(8 + phase)][];
            for (int i = 0; i < (8 + phase); i++) {
                spawnTable[i] = new short[]{(short) cunzz[i], (short) cunzy[i], (short) ys[0], 1, (short) player.level, 5};
            }
        } else {
            if (StageScene.visitedStages[StageScene.stageIndex] == 1) {
                return;
            }
        }
        switch (stage) {
            case 0:
                switch (StageScene.stageIndex) {
                    case 0:
                        if (stageDone[0] == 0) {
                            spawnTable = new short[][]{{200, 250, (short) 6, (short) 0, (short) player.level, (short) 0},
                                    {330, 220, (short) 12, (short) 1, (short) 100, (short) 0}
                            };
                        } else {
                            spawnTable = new short[][]{{450, 200, (short) 1, (short) 0, (short) player.level, (short) 0},
                                    {450, 230, (short) 5, (short) 0, (short) player.level, (short) 0}
                            };
                        }
                        break;
                    case 1:
                        if (stageDone[1] == 0) {
                            spawnTable = new short[][]{{200, 300, (short) 1, (short) 0, (short) 2, (short) 0}
                            };
                        } else if (stageDone[2] == 0 || stageDone[3] == 0) {
                            spawnTable = new short[][]{{200, 250, (short) 1, (short) 0, (short) player.level, (short) 0},
                                    {200, 250, (short) 1, (short) 0, (short) player.level, (short) 0},
                                    {410, 250, (short) 12, (short) 1, (short) 1, (short) 0},
                                    {430, 220, (short) 9, (short) 1, (short) 0, (short) 0},
                                    {490, 220, (short) 6, (short) 1, (short) player.level, (short) 0}
                            };
                        } else {
                            spawnTable = new short[][]{{200, 250, (short) 1, (short) 0, (short) player.level, (short) 0},
                                    {200, 250, (short) 1, (short) 0, (short) player.level, (short) 0},
                                    {410, 250, (short) 12, (short) 1, (short) 1, (short) 0},
                                    {430, 220, (short) 9, (short) 1, (short) 0, (short) 0},
                            };
                        }
                        break;
                    case 2:
                        if (stageDone[4] == 0) {
                            spawnTable = new short[][]{{200, 250, (short) 1, (short) 0, (short) player.level, (short) 0},
                                    {200, 250, (short) 1, (short) 0, (short) player.level, (short) 0},
                                    {410, 250, (short) 12, (short) 1, (short) 2, (short) 0},
                                    {430, 220, (short) 9, (short) 1, (short) 1, (short) 0},
                                    {430, 290, (short) 12, (short) 1, (short) 1, (short) 0}
                            };
                        } else {
                            spawnTable = new short[][]{{200, 250, (short) 1, (short) 0, (short) player.level, (short) 0},
                                    {200, 250, (short) 1, (short) 0, (short) player.level, (short) 0},
                                    {410, 250, (short) 12, (short) 1, (short) 2, (short) 0},
                                    {430, 220, (short) 9, (short) 1, (short) 1, (short) 0},
                                    {430, 290, (short) 12, (short) 1, (short) 1, (short) 0}
                            };
                        }
                        break;
                    case 3:
                        if (stageDone[6] == 0) {
                            spawnTable = new short[][]{{200, 250, (short) 1, (short) 0, (short) player.level, (short) 0},
                                    {200, 250, (short) 1, (short) 0, (short) player.level, (short) 0},
                                    {300, 250, (short) 14, (short) 1, (short) 4, (short) 0},
                                    {350, 200, (short) 9, (short) 1, (short) 2, (short) 0},
                                    {350, 290, (short) 9, (short) 1, (short) 2, (short) 0},
                                    {350, 240, (short) 9, (short) 1, (short) 2, (short) 0}
                            };
                        } else {
                            spawnTable = new short[][]{{200, 250, (short) 1, (short) 0, (short) player.level, (short) 0},
                                    {200, 250, (short) 1, (short) 0, (short) player.level, (short) 0},
                                    {300, 250, (short) 14, (short) 1, (short) 4, (short) 0},
                                    {350, 200, (short) 9, (short) 1, (short) 2, (short) 0},
                                    {350, 290, (short) 9, (short) 1, (short) 2, (short) 0},
                                    {350, 240, (short) 9, (short) 1, (short) 2, (short) 0}
                            };
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (StageScene.stageIndex) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 5:
                    case 6:
                        spawnTable = new short[][]{{230, 230, (short) 2, (short) 1, (short) player.level, (short) 1},
                                {230, 260, (short) 4, (short) 1, (short) player.level, (short) 1},
                                {230, 190, (short) 3, (short) 1, (short) player.level, (short) 1},
                                {350, 243, (short) 5, (short) 1, (short) player.level, (short) 1},
                                {350, 260, (short) 2, (short) 1, (short) player.level, (short) 1},
                                {350, 190, (short) 3, (short) 1, (short) player.level, (short) 1},
                                {170, 243, (short) 5, (short) 1, (short) player.level, (short) 1},
                                {150, 260, (short) 4, (short) 1, (short) player.level, (short) 1}
                        };
                        break;
                    case 4:
                        spawnTable = new short[][]{{450, 190, (short) 12, (short) 1, (short) (player.level + 5), (short) 0},
                                {350, 243, (short) 5, (short) 1, (short) player.level, (short) 1},
                                {350, 260, (short) 2, (short) 1, (short) player.level, (short) 1},
                                {350, 190, (short) 3, (short) 1, (short) player.level, (short) 1}
                        };
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (StageScene.stageIndex) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 5:
                        spawnTable = new short[][]{{230, 230, (short) 5, (short) 1, (short) player.level, (short) 0},
                                {230, 260, (short) 4, (short) 1, (short) player.level, (short) 0},
                                {230, 190, (short) 3, (short) 1, (short) player.level, (short) 0},
                                {350, 243, (short) 5, (short) 1, (short) player.level, (short) 0},
                                {350, 260, (short) 2, (short) 1, (short) player.level, (short) 0},
                                {350, 190, (short) 3, (short) 1, (short) player.level, (short) 0}
                        };
                        break;
                    case 4:
                        spawnTable = new short[][]{{450, 230, (short) 13, (short) 1, (short) (player.level + 5), (short) 0},
                                {230, 260, (short) 4, (short) 1, (short) player.level, (short) 1},
                                {230, 190, (short) 3, (short) 1, (short) player.level, (short) 1},
                                {350, 243, (short) 4, (short) 1, (short) player.level, (short) 1},
                                {350, 190, (short) 3, (short) 1, (short) player.level, (short) 1},
                                {170, 243, (short) 4, (short) 1, (short) player.level, (short) 1},
                                {400, 220, (short) 4, (short) 1, (short) player.level, (short) 1}
                        };
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (StageScene.stageIndex) {
                    case 0:
                        spawnTable = new short[][]{{230, 230, (short) 5, (short) 1, (short) player.level, (short) 1},
                                {230, 260, (short) 4, (short) 1, (short) player.level, (short) 1},
                                {230, 190, (short) 3, (short) 1, (short) player.level, (short) 1},
                                {350, 243, (short) 5, (short) 1, (short) player.level, (short) 1},
                                {350, 260, (short) 3, (short) 1, (short) player.level, (short) 1},
                                {450, 190, (short) 12, (short) 1, (short) (player.level + 5), (short) 0},
                                {170, 243, (short) 5, (short) 1, (short) player.level, (short) 1},
                                {150, 260, (short) 2, (short) 1, (short) player.level, (short) 1},
                                {130, 190, (short) 2, (short) 1, (short) player.level, (short) 1}
                        };
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        spawnTable = new short[][]{{230, 230, (short) 5, (short) 1, (short) player.level, (short) 1},
                                {230, 260, (short) 4, (short) 1, (short) player.level, (short) 1},
                                {230, 190, (short) 3, (short) 1, (short) player.level, (short) 1},
                                {350, 243, (short) 5, (short) 1, (short) player.level, (short) 1},
                                {350, 260, (short) 3, (short) 1, (short) player.level, (short) 1},
                                {350, 190, (short) 3, (short) 1, (short) player.level, (short) 1},
                                {170, 243, (short) 5, (short) 1, (short) player.level, (short) 1},
                                {150, 260, (short) 2, (short) 1, (short) player.level, (short) 1},
                                {130, 190, (short) 2, (short) 1, (short) player.level, (short) 1}
                        };
                        break;
                    case 7:
                        spawnTable = new short[][]{{450, 230, (short) 13, (short) 1, (short) (player.level + 5), (short) 0},
                                {230, 230, (short) 5, (short) 1, (short) player.level, (short) 1},
                                {230, 260, (short) 4, (short) 1, (short) player.level, (short) 1},
                                {230, 190, (short) 3, (short) 1, (short) player.level, (short) 1},
                                {350, 243, (short) 5, (short) 1, (short) player.level, (short) 1},
                                {350, 260, (short) 3, (short) 1, (short) player.level, (short) 1},
                                {350, 190, (short) 3, (short) 1, (short) player.level, (short) 1},
                                {170, 243, (short) 5, (short) 1, (short) player.level, (short) 2},
                                {150, 260, (short) 2, (short) 1, (short) player.level, (short) 2}
                        };
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                switch (StageScene.stageIndex) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        spawnTable = new short[][]{{230, 230, (short) 2, (short) 1, (short) player.level, (short) 2},
                                {230, 260, (short) 4, (short) 1, (short) player.level, (short) 2},
                                {230, 190, (short) 3, (short) 1, (short) player.level, (short) 2},
                                {350, 243, (short) 5, (short) 1, (short) player.level, (short) 2},
                                {350, 260, (short) 2, (short) 1, (short) player.level, (short) 2},
                                {350, 190, (short) 3, (short) 1, (short) player.level, (short) 2},
                                {170, 243, (short) 5, (short) 1, (short) player.level, (short) 2},
                                {150, 260, (short) 4, (short) 1, (short) player.level, (short) 2}
                        };
                        break;
                    case 6:
                        spawnTable = new short[][]{{450, 400, (short) 14, (short) 1, (short) (player.level + 5), (short) 0},
                                {230, 230, (short) 2, (short) 1, (short) player.level, (short) 2},
                                {230, 260, (short) 4, (short) 1, (short) player.level, (short) 2},
                                {230, 190, (short) 3, (short) 1, (short) player.level, (short) 2},
                                {350, 243, (short) 5, (short) 1, (short) player.level, (short) 2},
                                {350, 260, (short) 2, (short) 1, (short) player.level, (short) 2}
                        };
                        break;
                    default:
                        break;
                }
                break;
            case 5:
                switch (StageScene.stageIndex) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        spawnTable = new short[][]{{230, 230, (short) 5, (short) 1, (short) player.level, (short) 0},
                                {230, 260, (short) 4, (short) 1, (short) player.level, (short) 2},
                                {230, 190, (short) 3, (short) 1, (short) player.level, (short) 1},
                                {350, 243, (short) 5, (short) 1, (short) player.level, (short) 2},
                                {350, 260, (short) 3, (short) 1, (short) player.level, (short) 2},
                                {350, 190, (short) 3, (short) 1, (short) player.level, (short) 2},
                                {170, 243, (short) 5, (short) 1, (short) player.level, (short) 2},
                                {150, 260, (short) 2, (short) 1, (short) player.level, (short) 2},
                                {130, 190, (short) 2, (short) 1, (short) player.level, (short) 1}
                        };
                        break;
                    case 6:
                        spawnTable = new short[][]{{400, 230, (short) 13, (short) 1, (short) (player.level + 5), (short) 0},
                                {230, 230, (short) 5, (short) 1, (short) player.level, (short) 2},
                                {230, 260, (short) 4, (short) 1, (short) player.level, (short) 2},
                                {230, 190, (short) 3, (short) 1, (short) player.level, (short) 1},
                                {350, 243, (short) 5, (short) 1, (short) player.level, (short) 2}
                        };
                        break;
                    default:
                        break;
                }
                break;
            case 6:
                switch (StageScene.stageIndex) {
                    case 0:
                    case 1:
                    case 2:
                    case 4:
                    case 5:
                    case 6:
                        spawnTable = new short[][]{{230, 230, (short) 2, (short) 1, (short) player.level, (short) 2},
                                {230, 260, (short) 4, (short) 1, (short) player.level, (short) 2},
                                {230, 190, (short) 3, (short) 1, (short) player.level, (short) 2},
                                {350, 243, (short) 5, (short) 1, (short) player.level, (short) 2},
                                {350, 260, (short) 2, (short) 1, (short) player.level, (short) 2},
                                {350, 190, (short) 3, (short) 1, (short) player.level, (short) 2},
                                {170, 243, (short) 5, (short) 1, (short) player.level, (short) 2},
                                {150, 260, (short) 4, (short) 1, (short) player.level, (short) 2}
                        };
                        break;
                    case 3:
                        spawnTable = new short[][]{{350, 200, (short) 9, (short) 1, (short) (player.level + 2), (short) 0},
                                {450, 290, (short) 9, (short) 1, (short) (player.level + 2), (short) 0},
                                {350, 240, (short) 12, (short) 1, (short) (player.level + 2), (short) 0},
                                {420, 200, (short) 12, (short) 1, (short) (player.level + 2), (short) 0},
                                {230, 230, (short) 2, (short) 1, (short) player.level, (short) 2},
                                {230, 260, (short) 4, (short) 1, (short) player.level, (short) 2}
                        };
                        break;
                    case 7:
                        spawnTable = new short[][]{{410, 250, (short) 13, (short) 1, (short) (player.level + 5), (short) 0},
                                {230, 230, (short) 5, (short) 1, (short) player.level, (short) 2},
                                {230, 260, (short) 4, (short) 1, (short) player.level, (short) 2},
                                {230, 190, (short) 3, (short) 1, (short) player.level, (short) 1},
                                {350, 243, (short) 5, (short) 1, (short) player.level, (short) 2}
                        };
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                switch (StageScene.stageIndex) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        spawnTable = new short[][]{{230, 230, (short) 5, (short) 1, (short) player.level, (short) 2},
                                {230, 260, (short) 4, (short) 1, (short) player.level, (short) 2},
                                {230, 190, (short) 3, (short) 1, (short) player.level, (short) 1},
                                {350, 243, (short) 5, (short) 1, (short) player.level, (short) 2},
                                {350, 260, (short) 3, (short) 1, (short) player.level, (short) 2},
                                {350, 190, (short) 3, (short) 1, (short) player.level, (short) 3},
                                {170, 243, (short) 5, (short) 1, (short) player.level, (short) 4},
                                {150, 260, (short) 2, (short) 1, (short) player.level, (short) 4},
                                {130, 190, (short) 2, (short) 1, (short) player.level, (short) 4}
                        };
                        break;
                    default:
                        break;
                }
                break;
            case 8:
                switch (StageScene.stageIndex) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        spawnTable = new short[][]{{230, 230, (short) 2, (short) 1, (short) player.level, (short) 2},
                                {230, 260, (short) 4, (short) 1, (short) player.level, (short) 2},
                                {230, 190, (short) 3, (short) 1, (short) player.level, (short) 2},
                                {350, 243, (short) 5, (short) 1, (short) player.level, (short) 2},
                                {350, 260, (short) 2, (short) 1, (short) player.level, (short) 2},
                                {350, 190, (short) 3, (short) 1, (short) player.level, (short) 2},
                                {170, 243, (short) 5, (short) 1, (short) player.level, (short) 2},
                                {150, 260, (short) 4, (short) 1, (short) player.level, (short) 2}
                        };
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        if (spawnTable != null) {
            sprites = new Player[spawnTable.length];
            for (int i = 0; i < spawnTable.length; i++) {
                sprites[i] = new Player(this);
                sprites[i].spawn(spawnTable[i]);
            }
        }
        spawnTable = null;
    }

    public void updateSprites() {
        if (sprites != null) {
            for (int i = 0; i < sprites.length; i++) {
                sprites[i].update();
            }
        }
    }

    public void paintSprites(Graphics g) {
        if (sprites != null) {
            for (int i = 0; i < sprites.length; ++i) {
                if (sprites[i] != null && sprites[i].curAnim != 19) {
                    sprites[i].render();
                }
            }
        }
    }

    public void paint(Graphics g, boolean clr) {
        tick++;

        if (this.layerTable != null) {
            this.backgroundLayers = new BackgroundLayer[this.layerTable.length];
            for (int idx = 0; idx < this.layerTable.length; idx++) {
                this.backgroundLayers[idx] = new BackgroundLayer(this, this.layerTable[idx]);
            }
        }
        if (ys1 > 0) {
            // star-field transition runs for a fixed number of frames
            updateStars();
            drawStars(g, 0, 0);
            ys1--;
        } else if (gg < 1 && StageScene.overlayLevel < 1) {
            sceneView.paint(g);
        } else {
            if (StageScene.overlayLevel > 0) {
                sceneView.paint(g);
            }
            MainCanvas.clearScreen(g, 0);
        }
        if (player.attackActive) {
            if (tick % 2 == 0) {
                cs++;
                MainCanvas.clearScreen(g, 0xff0000);
            }
            player.comboActive = false;
        }

        if (player.comboActive) {
            cs++;
            MainCanvas.clearScreen(g, 0);
            player.attackActive = false;
        }
        if (cs >= 3) {
            player.attackActive = false;
            player.comboActive = false;
            cs = 0;
        }

        if (this.layerTable != null) {
            for (int i = 0; i < this.backgroundLayers.length; i++) {
                this.backgroundLayers[i].scroll();
            }
        }

        paintSprites(g);
        player.render();
        updateShots(shots);
        drawCoins(g);
        drawBubble();
        drawEffects(g);
        runScript();
        updateEnemies();

        paintHud(g, StageScene.cameraX, 320 - this.jyy[3][3] + StageScene.cameraY);
    }

    public void checkTrigger() {
        if (MainCanvas.currentState != MainCanvas.stateGameplay) {
            return;
        }
        if (k == true) {
            return;
        }
        switch (stage) {
            case 0:
                if (stageDone[7] == 1 && StageScene.visitedStages[3] == 1) {
                    fu = -1;
                    MainCanvas.changeState(MainCanvas.stateBattleStats);
                    MainCanvas.levels[stage] = 1;
                    MainCanvas.levels[stage + 1] = 2;
                }
                break;
            case 1:
                if (stageDone[9] == 1 && StageScene.visitedStages[4] == 1) {
                    fu = -1;
                    MainCanvas.changeState(MainCanvas.stateBattleStats);
                    MainCanvas.levels[stage] = 1;
                    MainCanvas.levels[stage + 1] = 2;
                }
                break;
            case 2:
                if (stageDone[12] == 1 && StageScene.visitedStages[4] == 1) {
                    fu = -1;
                    MainCanvas.changeState(MainCanvas.stateBattleStats);
                    MainCanvas.levels[stage] = 1;
                    MainCanvas.levels[stage + 1] = 2;
                }
                break;
            case 3:
                if (stageDone[15] == 1 && StageScene.visitedStages[7] == 1) {
                    fu = -1;
                    MainCanvas.changeState(MainCanvas.stateBattleStats);
                    MainCanvas.levels[stage] = 1;
                    MainCanvas.levels[stage + 1] = 2;
                }
                break;
            case 4:
                if (stageDone[17] == 1 && StageScene.visitedStages[6] == 1) {
                    fu = -1;
                    MainCanvas.changeState(MainCanvas.stateBattleStats);
                    MainCanvas.levels[stage] = 1;
                    MainCanvas.levels[stage + 1] = 2;
                }
                break;
            case 5:
                if (stageDone[19] == 1 && StageScene.visitedStages[6] == 1) {
                    fu = -1;
                    MainCanvas.changeState(MainCanvas.stateBattleStats);
                    MainCanvas.levels[stage] = 1;
                    MainCanvas.levels[stage + 1] = 2;
                }
                break;
            case 6:
                if (stageDone[22] == 1 && StageScene.visitedStages[7] == 1) {
                    fu = -1;
                    MainCanvas.changeState(MainCanvas.stateBattleStats);
                    MainCanvas.levels[stage] = 1;
                    MainCanvas.levels[stage + 1] = 2;
                }
                break;
            case 7:
                if (StageScene.visitedStages[7] == 1) {
                    fu = -1;
                    MainCanvas.changeState(MainCanvas.stateBattleStats);
                    MainCanvas.levels[stage] = 1;
                    MainCanvas.levels[stage + 1] = 2;
                }
                break;
            case 8:
                if (StageScene.visitedStages[6] == 1) {
                    fu = -1;
                    MainCanvas.changeState(MainCanvas.stateBattleStats);
                    MainCanvas.levels[stage] = 1;
                }
                break;
            case 55:
                if (StageScene.visitedStages[0] == 1) {
                    MainCanvas.changeState(MainCanvas.stateDeathStageStats);
                }
                break;
            default:
                break;
        }
    }

    public void update() {
        updateSprites();
        if (player.curAnim == 9) {
            checkLevelStart();
        }
        player.update();
        checkTrigger();
        moveShots(shots);
        // during some cutscenes the camera follows the first sprite instead of the player
        if (fds) {
            sceneView.moveCamera(sprites[0].posX, sprites[0].posY, sprites[0].flipped);
        } else {
            sceneView.moveCamera(player.posX, player.posY, player.flipped);
        }
        sceneView.updateScroll();
    }

    // switches to the story screen showing the given chapter
    public void addEvent(int xc) {
        MainCanvas.frameCounter = 0;
        MainCanvas.currentState = MainCanvas.stateStoryDialog;
        MainCanvas.chapterIndex = (byte) (xc);
        MainCanvas.lineIndex = 0;
        MainCanvas.dialogLine = 0;
        this.nextTime++;
    }

    private void checkHit() {
        if (player.frameIndex < 55) {
            playerBox = GameRenderer.computeBoxRect(DataResourceLoader.zhujiaoFlags, player.frameIndex, false, !player.flipped);
        }
        if (playerBox[2] == 0)
            return;
        if (player.hitPoints > 0 && player.curAnim != 17 && player.curAnim != 19 && player.curAnim != 8) {
            int i = shots.size() - 1;
            while (i >= 0) {
                int[] shot = (int[]) shots.elementAt(i);

                if (GameRenderer.rectsOverlap(player.drawX + playerBox[0], player.drawY + playerBox[1], playerBox[2], playerBox[3],
                        shot[0], shot[1], shot[6], shot[7])) {
                    switch (shot[2]) {
                        case SHOT_TYPE:
                            player.tryGuardStep(xiex, player.defense);
                            break;
                    }
                }
                i--;
            }
        }
    }

    private void checkEnemyHits() {
        if (sprites != null) {
            int totalItems = sprites.length;
            for (int idx = 0; idx < totalItems; idx++) {
                if (sprites[idx].hitPoints > 0 && sprites[idx].curAnim != 17 && sprites[idx].curAnim != 19 && sprites[idx].curAnim != 8
                        && player.hitPoints > 0 && player.curAnim != 17 && player.curAnim != 19 && player.curAnim != 8) {
                    if (canAttack(sprites[idx])) {
                        if (player.curAnim == 12) {
                            sprites[idx].tryAttackStep(false, player.lightDamage);
                        } else if (player.curAnim == 13) {
                            sprites[idx].tryAttackStep(false, player.heavyDamage);
                        } else if (player.curAnim == 11) {
                            sprites[idx].tryAttackStep(false, player.specialDamage);
                        } else if (player.curAnim == 10) {
                            sprites[idx].tryAttackStep(false, player.strength);
                        }
                    }
                    if (collides(sprites[idx])) {
                        player.tryGuardStep(sprites[idx].strength, player.defense);
                    }
                }
            }
        }
    }

    public boolean canAttack(Player g) {
        // player frames that carry an attack box
        byte z[] = new byte[]{13, 16, 17, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 51, 52, 53, 54};
        for (int i = 0; i < z.length; i++) {
            if (player.frameIndex == z[i]) {
                itemBox = GameRenderer.computeBoxRect(DataResourceLoader.zhujiaoFlags, player.frameIndex, true, !player.flipped);
                if (itemBox[2] == 0)
                    return false;

                if (g.unitType == 1) {
                    enemyBox = GameRenderer.computeBoxRect(DataResourceLoader.bubingFlags, g.frameIndex, false, g.flipped);
                } else if (g.unitType == 4) {
                    enemyBox = GameRenderer.computeBoxRect(DataResourceLoader.jianglingFlags, g.frameIndex, false, g.flipped);
                } else if (g.unitType == 5) {
                    enemyBox = GameRenderer.computeBoxRect(DataResourceLoader.nvcikeFlags, g.frameIndex, false, g.flipped);
                } else if (g.unitType == 3) {
                    enemyBox = GameRenderer.computeBoxRect(DataResourceLoader.shanzeiFlags, g.frameIndex, false, g.flipped);
                } else if (g.unitType == 2) {
                    enemyBox = GameRenderer.computeBoxRect(DataResourceLoader.gongshouFlags, g.frameIndex, false, g.flipped);
                } else if (g.unitType == 9) {
                    enemyBox = GameRenderer.computeBoxRect(DataResourceLoader.boss1Flags, g.frameIndex, false, g.flipped);
                } else if (g.unitType == 10) {
                    enemyBox = GameRenderer.computeBoxRect(DataResourceLoader.boss2Flags, g.frameIndex, false, g.flipped);
                } else if (g.unitType == 11) {
                    enemyBox = GameRenderer.computeBoxRect(DataResourceLoader.boss3Flags, g.frameIndex, false, g.flipped);
                } else if (g.unitType == 12) {
                    enemyBox = GameRenderer.computeBoxRect(DataResourceLoader.boss4Flags, g.frameIndex, false, g.flipped);
                } else if (g.unitType == 14 || g.unitType == 13) {
                    // these kinds are hit through a flat strip spanning their body and reach
                    return GameRenderer.rectsOverlap(player.drawX + itemBox[0], player.drawY + itemBox[1], itemBox[2], itemBox[3],
                            g.posX + (g.flipped ? -g.offsetB : -g.offsetA), g.posY, g.spriteWidth + g.offsetA + g.offsetB, 10);
                }
                if (g.unitType == 6) {
                    return false;
                }
                // 实际位置碰撞检测
                if (GameRenderer.rectsOverlap(player.drawX + itemBox[0], player.drawY + itemBox[1], itemBox[2], itemBox[3],
                        g.drawX + enemyBox[0], g.drawY + enemyBox[1], enemyBox[2], enemyBox[3])) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean collides(Player g) {
        if (player.frameIndex < 55) {
            playerBox = GameRenderer.computeBoxRect(DataResourceLoader.zhujiaoFlags, player.frameIndex, false, !player.flipped);
        }
        if (g.unitType == 14 || g.unitType == 13) {
            if (g.curAnim != 10) {
                return false;
            }
            if (!GameRenderer.rectsOverlap(player.drawX + playerBox[0], player.drawY + playerBox[1], playerBox[2], playerBox[3],
                    g.posX + (g.flipped ? -g.offsetB : -g.offsetA), g.posY, g.spriteWidth + g.offsetA + g.offsetB, 10)) {
                return false;
            } else {
                return true;
            }

        } else if (g.unitType == 1) {
            enemyAttackBox = GameRenderer.computeBoxRect(DataResourceLoader.bubingFlags, g.frameIndex, true, g.flipped);
        } else if (g.unitType == 4) {
            enemyAttackBox = GameRenderer.computeBoxRect(DataResourceLoader.jianglingFlags, g.frameIndex, true, g.flipped);
        } else if (g.unitType == 5) {
            enemyAttackBox = GameRenderer.computeBoxRect(DataResourceLoader.nvcikeFlags, g.frameIndex, true, g.flipped);
        } else if (g.unitType == 3) {
            enemyAttackBox = GameRenderer.computeBoxRect(DataResourceLoader.shanzeiFlags, g.frameIndex, true, g.flipped);
        } else if (g.unitType == 2) {
            enemyAttackBox = GameRenderer.computeBoxRect(DataResourceLoader.gongshouFlags, g.frameIndex, true, g.flipped);
        } else if (g.unitType == 9) {
            enemyAttackBox = GameRenderer.computeBoxRect(DataResourceLoader.boss1Flags, g.frameIndex, true, g.flipped);
        } else if (g.unitType == 10) {
            enemyAttackBox = GameRenderer.computeBoxRect(DataResourceLoader.boss2Flags, g.frameIndex, true, g.flipped);
        } else if (g.unitType == 11) {
            enemyAttackBox = GameRenderer.computeBoxRect(DataResourceLoader.boss3Flags, g.frameIndex, true, g.flipped);
        } else if (g.unitType == 12) {
            enemyAttackBox = GameRenderer.computeBoxRect(DataResourceLoader.boss4Flags, g.frameIndex, true, g.flipped);
        } else if (g.unitType == 6) {
            return false;
        }

        if (enemyAttackBox[2] == 0)
            return false;

        // 实际位置碰撞检测
        if (GameRenderer.rectsOverlap(g.drawX + enemyAttackBox[0], g.drawY + enemyAttackBox[1], enemyAttackBox[2], enemyAttackBox[3],
                player.drawX + playerBox[0], player.drawY + playerBox[1], playerBox[2], playerBox[3])) {
            return true;
        }
        return false;
    }

    public void updateEnemies() {
        checkEnemyHits();
        checkHit();

        if (sprites != null) {
            // the area is marked once every sprite has reached state 19
            for (int idx = 0; idx < sprites.length && sprites[idx].curAnim == 19; idx++) {
                if (idx == sprites.length - 1) {
                    StageScene.visitedStages[StageScene.stageIndex] = 1;
                }
            }
        }
    }

    private void paintHud(Graphics g, int baseX, int baseY) {
        if (!xss) {
            return;
        }
        SpriteDraw.addRegionEntry(65, baseX, baseY, this.jyy[3][0], this.jyy[3][1], this.jyy[3][2], this.jyy[3][3], 20, (byte) 0, 500);
        SpriteDraw.addImageEntry(53, baseX - 22, baseY - 20, 20, (byte) 0, 1000);
        // bars are cropped to the current fraction of their maximum
        SpriteDraw.addRegionEntry(65, baseX + 65, baseY + 27, this.jyy[0][0], this.jyy[0][1], this.jyy[0][2] * player.hitPoints / player.maxHitPoints, this.jyy[0][3], 20, (byte) 0, 1000);
        SpriteDraw.addRegionEntry(65, baseX + 65, baseY + 35, this.jyy[2][0], this.jyy[2][1], this.jyy[2][2] * player.energy / player.maxEnergy, this.jyy[2][3], 20, (byte) 0, 1000);
        SpriteDraw.addRegionEntry(65, baseX + 65, baseY + 43, this.jyy[1][0], this.jyy[1][1], this.jyy[1][2] * player.xp / player.xpNeeded, this.jyy[1][3], 20, (byte) 0, 1000);
        MainCanvas.drawNumberRight(57, score, baseX + 220, baseY + 35, 9, 12, 1000, 36);
        SpriteDraw.addImageEntry(55, baseX + 220, baseY + 35, 20, (byte) 0, 1000);
    }

    public boolean checkCoinPickup() {
        for (int idx = coins.size() - 1; idx >= 0; idx--) {
            int[] s7 = (int[]) coins.elementAt(idx);
            // 收集条件
            if (GameRenderer.rectsOverlap(player.posX, player.posY, player.spriteWidth, player.spriteHeight,
                    s7[0] - 5, s7[1] + 10, 15, 10) && s7[2] == -3) {
                if (ShopPanel.chestBought[0] > 0) {
                    fd = GameScene.randomRange(32 * player.level, 40 * player.level);
                } else {
                    fd = GameScene.randomRange(16 * player.level, 20 * player.level);
                }

                ShopPanel.gold += fd;
                addEffectAt(player.posX - 20, player.posY - 20, (byte) 14, fd, 0, 0, 0);
                coins.removeElementAt(idx);
                return true;
            }
        }
        return false;
    }

    public static void drawSpark(int baseX, int baseY, int frame) {
        SpriteDraw.addRegionEntry(66, baseX, baseY, frame * 18, 0, 17, 16, 3, (byte) 0, 15);
    }

    public void resetCoins() {
        coins = new Vector();
    }

    public void addCoin(int x, int y, int kind, int worldX) {
        if (stage == 55) {
            return;
        }
        int[] g = new int[10];
        g[0] = x;
        g[1] = y;
        g[2] = kind;
        g[3] = worldX;
        if (kind == -3) {
            // bounce: rest height, active flag, vertical speed, animation frame
            g[4] = y;
            g[5] = 1;
            g[6] = -8;
            g[7] = 0;
        }
        coins.addElement(g);
    }

    public static void drawCoins(Graphics g) {
        int[] c;
        int[][] type;

        for (int i = 0; i < coins.size(); i++) {
            c = (int[]) coins.elementAt(i);
            switch (c[2]) {
                case -3:
                    type = new int[][]{{0, 0, 17, 17}, {17, 0, 11, 17}, {28, 0, 5, 17}, {33, 0, 11, 17}};
                    int yoho1 = c[0];
                    int yoho2 = c[1];

                    int yit;
                    if (c[7] > 3) {
                        yit = 0;
                        c[7] = 0;
                    } else {
                        yit = c[7]++;
                    }
                    SpriteDraw.addEntryFromInts(197, yoho1, yoho2, type[yit], 3, (byte) 0, c[1] + 10);
                    Player.drawEffect(c[0], c[4] + 8, 12, 6, c[4] - 20);

                    if (c[5] == 1) {
                        c[1] += c[6];
                        if (c[1] <= c[4] - 50) {
                            c[6] = 8;
                        }
                        if (c[1] > c[4]) {
                            c[1] = c[4];
                            c[5] = 0;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public static int[] stepTo(int a, int b, int c, int d, int e) {
        int[] step = new int[2];
        step[0] = (c - a) / e;
        step[1] = (d - b) / e;
        if (step[0] == 0 && step[1] == 0) {
            step[0] = 10;
            step[1] = 10;
        }
        return step;
    }

    public void drawEffects(Graphics g) {
        boolean r;
        int[] w;
        for (int i = texts.size() - 1; i >= 0; i--) {
            w = (int[]) texts.elementAt(i);
            switch (w[3]) {
                case 2:
                case 3:
                    w[1] -= 6;
                    MainCanvas.drawNumberLeft(106, w[6], w[0], w[1], 13, 1, 20, player.drawY + player.depth + 10, 19, 0);
                    w[2]++;
                    if (w[2] >= 4) {
                        texts.removeElementAt(i);
                    }
                    break;
                case 4:
                    w[2]++;
                    if (w[2] >= 10) {
                        texts.removeElementAt(i);
                    }
                    break;
                case 8:
                    r = w[4] == 0;
                    byte[] fr = new byte[]{0, 1, 2};
                    byte[] tx = new byte[]{-6, 0, 0};
                    byte[] ty = new byte[]{-20, 0, 0};
                    int[][] id = new int[][]{{0, 0, 23, 29}, {29, 0, 47, 94}, {76, 0, 38, 74}};
                    SpriteDraw.addEntryFromInts(0, w[0] + tx[w[2]], w[1] + ty[w[2]], id[(fr[w[2]])], 0x20 | 1, r ? (byte) 1 : (byte) 0, 520);
                    w[2]++;
                    if (w[2] == fr.length) {
                        texts.removeElementAt(i);
                    }
                    break;
                case 9:
                    r = w[4] == 0;
                    fr = new byte[]{0, 1, 2};
                    id = new int[][]{{0, 0, 44, 22}, {0, 22, 58, 27}, {0, 49, 62, 33}};
                    SpriteDraw.addEntryFromInts(1, w[0], w[1], id[fr[w[2]]], 0x20 | 1, r ? (byte) 1 : (byte) 0, 520);
                    w[2]++;
                    if (w[2] == fr.length) {
                        texts.removeElementAt(i);
                    }
                    break;
                case 13:
                    byte[] cn = new byte[]{0, 1, 2, 3, 4, 5};
                    id = new int[][]{{0, 0, 27, 10}, {27, 0, 43, 27}, {70, 0, 48, 48}, {0, 27, 48, 38}, {48, 48, 48, 23}, {0, 71, 48, 13}};
                    SpriteDraw.addEntryFromInts(35, w[0], w[1], id[cn[w[2]]], 0x20 | 1, (byte) 0, 520);
                    w[2]++;
                    if (w[2] >= cn.length) {
                        texts.removeElementAt(i);
                    }
                    break;
                case 14:
                    SpriteDraw.addImageEntry(198, w[0], w[1], 36, (byte) 0, player.drawY + player.depth + 10);
                    ShopPanel.drawNumber(199, w[7], w[0] + 38, w[1], 12, 1, 36, player.drawY + player.depth + 10, 14, 0, 0, true);
                    w[1] -= 4;
                    w[2]++;
                    if (w[2] == 10) {
                        texts.removeElementAt(i);
                        w[2] = 0;
                    }
                    break;
                case 15:
                    w[1] -= 6;
                    SpriteDraw.addImageEntry(200, w[0] - 17, w[1] + 33, 36, (byte) 0, player.drawY + player.depth + 10);
                    MainCanvas.drawNumberLeft(106, w[6], w[0] - 3, w[1], 13, 1, 20, player.drawY + player.depth + 10, 19, 0);
                    w[2]++;
                    if (w[2] == 6) {
                        texts.removeElementAt(i);
                        w[2] = 0;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void drawBubble() {
        if (this.hcd > 0) {
            bubbleY += 40;
            if (bubbleY >= 80) {
                bubbleY = 80;
            }
        }
        if (++hege >= 20) {
            this.hcd = 0;
            bubbleY = -100;
        }

        if (this.hcd > 0 && this.hcd <= 20) {
            SpriteDraw.addRegionEntry(54, StageScene.cameraX + 40 + 50, StageScene.cameraY + 100, 30, 0, 30, 42, 36, (byte) 0, 500);
            MainCanvas.drawNumberRight(56, this.hcd, StageScene.cameraX + bubbleY, StageScene.cameraY + 70, 15, 20, 500, 36);
        } else if (this.hcd > 20) {
            SpriteDraw.addImageEntry(54, StageScene.cameraX + 40 + 50, StageScene.cameraY + 100, 36, (byte) 0, 500);
            MainCanvas.drawNumberRight(56, this.hcd, StageScene.cameraX + bubbleY, StageScene.cameraY + 70, 15, 20, 500, 36);
        }
    }

    public static void addEffect(int x, int y, byte effectType, int gg, int duration, int effectType2) {
        texts.addElement(new int[]{x, y, 0, effectType, gg, duration, effectType2});
    }

    public static void addEffectAt(int x, int y, byte effectType, int gg, int duration, int effectType2, int worldX) {
        texts.addElement(new int[]{x, y, 0, effectType, duration, effectType2, worldX, gg});
    }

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

    public void updateShots(Vector enemyShots) {
        int i = enemyShots.size() - 1;
        while (i >= 0) {
            int[] shems = (int[]) enemyShots.elementAt(i);
            // shots that leave the visible area plus a margin are dropped
            if (shems[0] > StageScene.cameraX + 240 + MARGIN || shems[0] < StageScene.cameraX - MARGIN ||
                    shems[1] > StageScene.cameraY + 320 + MARGIN || shems[1] < StageScene.cameraY - MARGIN) {
                enemyShots.removeElementAt(i);
            } else {
                boolean shemr = shems[3] == -1;
                switch (shems[2]) {
                    case SHOT_TYPE:
                        SpriteDraw.addImageEntry(67, shems[0], shems[1] - 18, 36, shemr ? (byte) 0 : (byte) 1, shems[1]);
                        Player.drawEffect(shems[0], shems[1], shems[4], shems[5], shems[1]);
                        break;
                    default:
                        break;
                }
            }
            i--;
        }
    }

    public void moveShots(Vector enemyShots) {
        int i = enemyShots.size() - 1;

        while (i >= 0) {
            int[] shems = (int[]) enemyShots.elementAt(i);
            switch (shems[2]) {
                case SHOT_TYPE:
                    if (shems[8] > 0) {
                        shems[0] += shems[4];
                        shems[1] += shems[5];
                    }
                    shems[8]++;
                    if (shems[8] == 0x14) {
                        enemyShots.removeElementAt(i);
                    }
                    break;
                default:
                    break;
            }
            i--;
        }
    }

    public void checkLevelStart() {
        if (k == true) {
            return;
        }
        if (MainCanvas.currentState != MainCanvas.stateGameplay) {
            return;
        }
        for (int i = 0; i < stageDone.length; i++) {
            if (stageDone[i] == 0) {
                chan = i;
                break;
            }
        }
        switch (chan) {
            case 0:
                if (stage == 0 && StageScene.stageIndex == 0) {
                    player.setAnim((byte) 9);
                    player.flipped = false;
                    taun = false;
                    StageScene.cameraX = 0;
                    k = true;
                    fds = true;
                    nextTime = 0;
                }
                break;
            case 1:
                if (stage == 0 && StageScene.stageIndex == 1) {
                    player.setAnim((byte) 9);
                    StageScene.cameraX = 0;
                    player.flipped = false;
                    k = true;
                    fds = false;
                    nextTime = 0;
                }
                break;
            case 2:
                if (stage == 0 && StageScene.stageIndex == 1) {
                    sprites[2].setAnim((byte) 35);
                    sprites[3].setAnim((byte) 35);
                    sprites[4].setAnim((byte) 35);
                    player.setAnim((byte) 9);
                    player.flipped = false;
                    k = true;
                    nextTime = 0;
                }
                break;
            case 3:
                if (stage == 0 && StageScene.stageIndex == 1) {
                    sprites[4].setAnim((byte) 35);
                    if (sprites[2].curAnim == 19 && sprites[3].curAnim == 19) {
                        player.setAnim((byte) 9);
                        player.flipped = false;
                        k = true;
                        nextTime = 0;
                    }
                }
                break;
            case 4:
                if (stage == 0 && StageScene.stageIndex == 2) {
                    sprites[2].setAnim((byte) 35);
                    sprites[3].setAnim((byte) 35);
                    sprites[4].setAnim((byte) 35);
                    player.setAnim((byte) 9);
                    player.flipped = false;
                    k = true;
                    nextTime = 0;
                }
                break;
            case 5:
                if (stage == 0 && StageScene.stageIndex == 2 && sprites[2].curAnim == 19 && sprites[3].curAnim == 19 && sprites[4].curAnim == 19) {
                    player.flipped = false;
                    nextTime = 0;
                    k = true;
                }
                break;
            case 6:
                if (stage == 0 && StageScene.stageIndex == 3) {
                    sprites[2].setAnim((byte) 35);
                    sprites[3].setAnim((byte) 35);
                    sprites[4].setAnim((byte) 35);
                    sprites[5].setAnim((byte) 35);
                    player.setAnim((byte) 9);
                    player.flipped = false;
                    k = true;
                    nextTime = 0;
                }
                break;
            case 7:
                if (stage == 0 && StageScene.stageIndex == 3 && sprites[2].curAnim == 19 && sprites[3].curAnim == 19
                        && sprites[4].curAnim == 19 && sprites[5].curAnim == 19) {
                    player.setAnim((byte) 9);
                    player.flipped = false;
                    k = true;
                    nextTime = 0;
                }
                break;
            case 8:
                if (stage == 1 && StageScene.stageIndex == 0) {
                    player.setAnim((byte) 9);
                    player.flipped = false;
                    StageScene.cameraX = 0;
                    k = true;
                    nextTime = 0;
                }
                break;
            case 9:
                if (stage == 1 && StageScene.stageIndex == 4) {
                    player.setAnim((byte) 9);
                    player.flipped = false;
                    StageScene.cameraX = 0;
                    k = true;
                    nextTime = 0;
                }
                break;
            case 10:
                if (stage == 2 && StageScene.stageIndex == 0) {
                    player.setAnim((byte) 9);
                    player.flipped = false;
                    StageScene.cameraX = 0;
                    k = true;
                    nextTime = 0;
                }
                break;
            case 11:
                if (stage == 2 && StageScene.stageIndex == 4) {
                    player.setAnim((byte) 9);
                    player.flipped = false;
                    StageScene.cameraX = 0;
                    k = true;
                    nextTime = 0;
                }
                break;
            case 12:
                if (stage == 2 && StageScene.stageIndex == 4 && sprites[0].hitPoints <= 10000) {
                    player.setAnim((byte) 9);
                    player.flipped = false;
                    k = true;
                    nextTime = 0;
                }
                break;
            case 13:
                if (stage == 3 && StageScene.stageIndex == 0) {
                    player.setAnim((byte) 9);
                    player.flipped = false;
                    StageScene.cameraX = 0;
                    k = true;
                    nextTime = 0;
                }
                break;
            case 14:
                if (stage == 3 && StageScene.stageIndex == 7) {
                    player.setAnim((byte) 9);
                    player.flipped = false;
                    StageScene.cameraX = 0;
                    k = true;
                    nextTime = 0;
                }
                break;
            case 15:
                if (stage == 3 && StageScene.stageIndex == 7 && sprites[0].hitPoints < 10000) {
                    player.setAnim((byte) 9);
                    player.flipped = false;
                    k = true;
                    nextTime = 0;
                }
                break;
            case 16:
                if (stage == 4 && StageScene.stageIndex == 0) {
                    player.setAnim((byte) 9);
                    player.flipped = false;
                    StageScene.cameraX = 0;
                    k = true;
                    nextTime = 0;
                }
                break;
            case 17:
                if (stage == 4 && StageScene.stageIndex == 6 && sprites[0].hitPoints < 10000) {
                    player.setAnim((byte) 9);
                    player.flipped = false;
                    k = true;
                    nextTime = 0;
                }
                break;
            case 18:
                if (stage == 5 && StageScene.stageIndex == 0) {
                    player.setAnim((byte) 9);
                    player.flipped = false;
                    StageScene.cameraX = 0;
                    k = true;
                    nextTime = 0;
                }
                break;
            case 19:
                if (stage == 5 && StageScene.stageIndex == 6 && sprites[0].curAnim == 19) {
                    player.setAnim((byte) 9);
                    player.flipped = false;
                    k = true;
                    nextTime = 0;
                }
                break;
            case 20:
                if (stage == 6 && StageScene.stageIndex == 0) {
                    player.setAnim((byte) 9);
                    player.flipped = false;
                    StageScene.cameraX = 0;
                    k = true;
                    nextTime = 0;
                }
                break;
            case 21:
                if (stage == 6 && StageScene.stageIndex == 3) {
                    player.setAnim((byte) 9);
                    player.flipped = false;
                    StageScene.cameraX = 0;
                    k = true;
                    nextTime = 0;
                }
                break;
            case 22:
                if (stage == 6 && StageScene.stageIndex == 7) {
                    player.setAnim((byte) 9);
                    player.flipped = false;
                    StageScene.cameraX = 0;
                    k = true;
                    nextTime = 0;
                }
                break;
            default:
                break;
        }

        if (MainCanvas.currentState == MainCanvas.stateGameplay) {
            nextTime++;
        }
    }

    public void markDone() {
        k = false;
        fds = false;
        taun = true;
        nextTime = 0;
        stageDone[chan] = 1;
    }

    public void runScript() {
        if (k != true) {
            return;
        }
        switch (chan) {
            case 0:
                if (nextTime > 0 && nextTime < 20) {
                    sprites[0].setAnim((byte) 35);
                    sprites[1].setAnim((byte) 35);
                }
                if (nextTime == 15) {
                    addEvent(0);
                    this.xss = false;
                }
                if (nextTime == 20) {
                    taun = true;
                    fds = false;
                    player.setAnim((byte) 31);
                    player.direction = 1;
                }
                if (player.posX > 240) {
                    player.posX = 240;
                    player.setAnim((byte) 9);
                    player.setAnim((byte) 12);
                }
                if (nextTime == 60) {
                    sprites[1].setAnim((byte) 35);
                }
                if (nextTime == 70) {
                    addEvent(1);
                    this.xss = false;
                }
                if (nextTime > 81) {
                    sprites[1].setAnim((byte) 21);
                    sprites[1].direction = 1;
                }
                if (nextTime > 100) {
                    MainCanvas.changeState(MainCanvas.stateAreaLoading);
                    markDone();
                    player.savedX = 20;
                    player.savedY = 200;
                    sceneView.hitType = 0;
                }
                break;
            case 1:
                if (nextTime == 1) {
                    sprites[0].setAnim((byte) 21);
                    sprites[0].direction = 0;
                }
                if (nextTime > 4) {
                    fds = true;
                }
                if (sprites[0].posX < 50) {
                    sprites[0].posX = 50;
                }
                if (nextTime == 30) {
                    sprites[0].setAnim((byte) 35);
                }
                if (nextTime == 40) {
                    addEvent(2);
                    this.xss = false;
                }
                if (nextTime > 45) {
                    player.setAnim((byte) 31);
                    player.direction = 1;
                }
                if (nextTime > 60) {
                    MainCanvas.changeState(MainCanvas.stateAreaLoading);
                    markDone();
                    player.savedX = 50;
                    player.savedY = 200;
                    sceneView.hitType = 1;
                }
                break;
            case 2:
                if (nextTime == 1) {
                    player.setAnim((byte) 31);
                    player.direction = 1;
                }
                if (player.posX >= 350) {
                    player.posX = 350;
                    player.setAnim((byte) 9);
                }
                if (nextTime == 40) {
                    addEvent(3);
                    this.xss = false;
                }
                if (nextTime > 45) {
                    sprites[2].setAnim((byte) 21);
                    sprites[3].setAnim((byte) 21);
                    markDone();
                }
                break;
            case 3:
                if (nextTime == 1) {
                    for (int q = 0; q < 2; q++) {
                        if (sprites[q].curAnim != 19)
                            sprites[q].setAnim((byte) 8);
                    }
                }
                if (nextTime == 10) {
                    sprites[4].setAnim((byte) 25);
                    sprites[4].direction = 0;
                }
                if (sprites[4].posX <= player.posX + 30) {
                    sprites[4].posX = player.posX + 30;
                    sprites[4].setAnim((byte) 35);
                }
                if (nextTime == 40) {
                    addEvent(4);
                }
                if (nextTime > 45) {
                    MainCanvas.changeState(MainCanvas.stateAreaLoading);
                    markDone();
                    StageScene.visitedStages[StageScene.stageIndex] = 1;
                    player.savedX = 30;
                    player.savedY = 250;
                    sceneView.hitType = 2;
                }
                break;
            case 4:
                if (nextTime == 1) {
                    player.setAnim((byte) 31);
                    player.direction = 1;
                }
                if (player.posX >= 350) {
                    player.posX = 350;
                    player.setAnim((byte) 9);
                }
                if (nextTime == 40) {
                    addEvent(5);
                    this.xss = false;
                }
                if (nextTime > 45) {
                    markDone();
                    sprites[2].setAnim((byte) 21);
                    sprites[3].setAnim((byte) 21);
                    sprites[4].setAnim((byte) 21);
                }
                break;
            case 5:
                if (nextTime == 1) {
                    for (int q = 0; q < 2; q++) {
                        if (sprites[q].curAnim != 19)
                            sprites[q].setAnim((byte) 8);
                    }
                }
                if (nextTime > 10) {
                    player.setAnim((byte) 31);
                    player.direction = 1;
                }
                if (nextTime > 30) {
                    MainCanvas.changeState(MainCanvas.stateAreaLoading);
                    markDone();
                    StageScene.visitedStages[StageScene.stageIndex] = 1;
                    player.savedX = 0;
                    player.savedY = 200;
                    sceneView.hitType = 3;
                }
                break;
            case 6:
                if (nextTime == 1) {
                    player.setAnim((byte) 31);
                    player.direction = 1;
                }
                if (player.posX >= 250) {
                    player.posX = 250;
                    player.setAnim((byte) 9);
                }
                if (nextTime == 35) {
                    addEvent(8);
                    this.xss = false;
                }
                if (nextTime > 40) {
                    markDone();
                    sprites[2].setAnim((byte) 21);
                    sprites[3].setAnim((byte) 21);
                    sprites[4].setAnim((byte) 21);
                    sprites[5].setAnim((byte) 21);
                }
                break;
            case 7:
                if (nextTime == 1) {
                    for (int q = 0; q < 2; q++) {
                        if (sprites[q].curAnim != 19)
                            sprites[q].setAnim((byte) 8);
                    }
                }
                if (nextTime == 15) {
                    addEvent(9);
                }
                if (nextTime == 20) {
                    addEvent(10);
                }
                if (nextTime > 30) {
                    player.setAnim((byte) 31);
                    player.direction = 1;
                }
                if (player.posX >= 470 && nextTime > 33) {
                    MainCanvas.levels[0] = 1;
                    MainCanvas.levels[1] = 2;
                    phase = 0;
                    markDone();
                    fu = -1;
                    StageScene.visitedStages[StageScene.stageIndex] = 1;
                    MainCanvas.changeState(MainCanvas.stateBattleStats);
                }
                break;
            case 8:
                if (nextTime > 0) {
                    for (int i = 0; i < sprites.length; i++) {
                        sprites[i].setAnim((byte) 9);
                    }
                }
                if (nextTime == 8) {
                    addEvent(11);
                }
                if (nextTime == 10) {
                    addEvent(12);
                }
                if (nextTime > 15) {
                    for (int i = 0; i < sprites.length; i++) {
                        sprites[i].setAnim((byte) 21);
                    }
                    markDone();
                }
                break;
            case 9:
                if (nextTime > 0) {
                    for (int i = 0; i < sprites.length; i++) {
                        sprites[i].setAnim((byte) 9);
                    }
                }
                if (nextTime == 8) {
                    addEvent(13);
                }
                if (nextTime == 10) {
                    addEvent(14);
                }
                if (nextTime > 15) {
                    for (int i = 0; i < sprites.length; i++) {
                        sprites[i].setAnim((byte) 21);
                    }
                    markDone();
                }
                break;
            case 10:
                if (nextTime > 0) {
                    for (int i = 0; i < sprites.length; i++) {
                        sprites[i].setAnim((byte) 9);
                    }
                }
                if (nextTime == 8) {
                    addEvent(15);
                }
                if (nextTime == 10) {
                    addEvent(18);
                }
                if (nextTime > 30) {
                    for (int i = 0; i < sprites.length; i++) {
                        sprites[i].setAnim((byte) 21);
                    }
                    markDone();
                }
                break;
            case 11:
                if (nextTime > 0) {
                    for (int i = 0; i < 7; i++) {
                        sprites[i].setAnim((byte) 35);
                    }
                }
                if (nextTime == 5) {
                    addEvent(19);
                }
                if (nextTime > 10) {
                    sprites[6].setAnim((byte) 25);
                    sprites[6].direction = 0;
                }
                if (sprites[6].posX < 80) {
                    sprites[6].posX = 80;
                    sprites[6].setAnim((byte) 9);
                }
                if (nextTime == 60) {
                    addEvent(20);
                }
                if (nextTime == 65) {
                    addEvent(21);
                }
                if (nextTime > 70) {
                    for (int i = 0; i < 7; i++) {
                        sprites[i].setAnim((byte) 21);
                    }
                    markDone();
                }
                break;
            case 12:
                if (nextTime > 0) {
                    for (int i = 1; i < 7; i++) {
                        if (sprites[i].curAnim != 19)
                            sprites[i].setAnim((byte) 35);
                    }
                }
                if (nextTime == 10) {
                    addEvent(22);
                }
                if (nextTime > 15) {
                    sprites[0].setAnim((byte) 25);
                    sprites[0].direction = 1;
                }
                if (nextTime == 35) {
                    addEvent(23);
                }
                if (nextTime > 40) {
                    MainCanvas.levels[2] = 1;
                    MainCanvas.levels[3] = 2;
                    phase = 2;
                    markDone();
                    fu = -1;
                    StageScene.visitedStages[StageScene.stageIndex] = 1;
                    MainCanvas.changeState(MainCanvas.stateBattleStats);
                }
                break;
            case 13:
                if (nextTime > 0) {
                    for (int i = 0; i < sprites.length; i++) {
                        sprites[i].setAnim((byte) 9);
                    }
                }
                if (nextTime == 8) {
                    addEvent(24);
                }
                if (nextTime > 30) {
                    for (int i = 0; i < sprites.length; i++) {
                        sprites[i].setAnim((byte) 21);
                    }
                    markDone();
                }
                break;
            case 14:
                if (nextTime > 0) {
                    for (int i = 0; i < sprites.length; i++) {
                        sprites[i].setAnim((byte) 9);
                    }
                }
                if (nextTime == 8) {
                    addEvent(25);
                }
                if (nextTime > 30) {
                    for (int i = 0; i < sprites.length; i++) {
                        sprites[i].setAnim((byte) 21);
                    }
                    markDone();
                }
                break;
            case 15:
                if (nextTime > 0) {
                    for (int i = 1; i < 7; i++) {
                        if (sprites[i].curAnim != 19)
                            sprites[i].setAnim((byte) 35);
                    }
                }
                if (nextTime == 10) {
                    addEvent(26);
                }
                if (nextTime > 15) {
                    player.setAnim((byte) 31);
                    player.direction = 1;
                }
                if (nextTime > 40) {
                    MainCanvas.levels[3] = 1;
                    MainCanvas.levels[4] = 2;
                    markDone();
                    fu = -1;
                    StageScene.visitedStages[StageScene.stageIndex] = 1;
                    MainCanvas.changeState(MainCanvas.stateBattleStats);
                }
                break;
            case 16:
                if (nextTime > 0) {
                    for (int i = 0; i < sprites.length; i++) {
                        sprites[i].setAnim((byte) 9);
                    }
                }
                if (nextTime == 8) {
                    addEvent(28);
                }
                if (nextTime > 30) {
                    for (int i = 0; i < sprites.length; i++) {
                        sprites[i].setAnim((byte) 21);
                    }
                    markDone();
                }
                break;
            case 17:
                if (nextTime > 0) {
                    for (int i = 1; i < 6; i++) {
                        if (sprites[i].curAnim != 19)
                            sprites[i].setAnim((byte) 35);
                    }
                }
                if (nextTime == 10) {
                    addEvent(29);
                }
                if (nextTime > 20) {
                    MainCanvas.levels[4] = 1;
                    MainCanvas.levels[5] = 2;
                    markDone();
                    fu = -1;
                    StageScene.visitedStages[StageScene.stageIndex] = 1;
                    MainCanvas.changeState(MainCanvas.stateBattleStats);
                }
                break;
            case 18:
                if (nextTime > 0) {
                    for (int i = 0; i < sprites.length; i++) {
                        sprites[i].setAnim((byte) 9);
                    }
                }
                if (nextTime == 8) {
                    addEvent(30);
                }
                if (nextTime > 30) {
                    for (int i = 0; i < sprites.length; i++) {
                        sprites[i].setAnim((byte) 21);
                    }
                    markDone();
                }
                break;
            case 19:
                if (nextTime > 0) {
                    for (int i = 1; i < sprites.length; i++) {
                        if (sprites[i].curAnim != 19)
                            sprites[i].setAnim((byte) 35);
                    }
                }
                if (nextTime == 10) {
                    addEvent(31);
                }
                if (nextTime > 20) {
                    MainCanvas.levels[5] = 1;
                    MainCanvas.levels[6] = 2;
                    markDone();
                    fu = -1;
                    StageScene.visitedStages[StageScene.stageIndex] = 1;
                    MainCanvas.changeState(MainCanvas.stateBattleStats);
                }
                break;
            case 20:
                if (nextTime > 0) {
                    for (int i = 0; i < sprites.length; i++) {
                        sprites[i].setAnim((byte) 9);
                    }
                }
                if (nextTime == 8) {
                    addEvent(32);
                }
                if (nextTime > 30) {
                    for (int i = 0; i < sprites.length; i++) {
                        sprites[i].setAnim((byte) 21);
                    }
                    markDone();
                }
                break;
            case 21:
                if (nextTime > 0) {
                    for (int i = 0; i < sprites.length; i++) {
                        sprites[i].setAnim((byte) 9);
                    }
                }
                if (nextTime == 8) {
                    addEvent(33);
                }
                if (nextTime > 30) {
                    for (int i = 0; i < sprites.length; i++) {
                        sprites[i].setAnim((byte) 21);
                    }
                    markDone();
                }
                break;
            case 22:
                if (nextTime > 0) {
                    for (int i = 0; i < sprites.length; i++) {
                        sprites[i].setAnim((byte) 9);
                    }
                }
                if (nextTime == 8) {
                    addEvent(34);
                }
                if (nextTime > 30) {
                    for (int i = 0; i < sprites.length; i++) {
                        sprites[i].setAnim((byte) 21);
                    }
                    markDone();
                }
                break;
            default:
                break;
        }
        if (MainCanvas.currentState == MainCanvas.stateGameplay) {
            nextTime++;
        }
    }

    public static boolean chance(int id) {
        if (id > 99) {
            id = 99;
        }
        if (id < 1) {
            id = 1;
        }
        int rn = (random.nextInt() >>> 1) % 100;
        return rn < id;
    }

    public int nextRandom(int n) {
        return (random.nextInt() >>> 1) % n;
    }

    public static int randomRange(int min, int max) {
        if (min == max) return min;
        if (min > max) {
            int tmp = min;
            min = max;
            max = tmp;
        }

        return (random.nextInt() >>> 1) % (max - min) + min;
    }

    public void clearEnemies() {
        sprites = null;
    }

    public static void initStars() {
        ys1 = STAR_COUNT;
        star = new short[STAR_COUNT][2];
        speed = new byte[STAR_COUNT];
        for (int i = 0; i < STAR_COUNT; i++) {
            star[i][0] = (short) (randomRange(1, 480) + StageScene.cameraX);
            star[i][1] = (short) (randomRange(1, 320) + StageScene.cameraY);
            speed[i] = (byte) (randomRange(1, 3) + starSpeed);
        }
        jmz = new int[]{-160, -140};
    }

    public void updateStars() {
        jmz[0] += 30;
        if (ys1 > 20) {
            if (jmz[0] > 0) {
                jmz[0] = 0;
            }
            SpriteDraw.addImageEntry(196, StageScene.cameraX + jmz[0], StageScene.cameraY + 10, 20, (byte) 0, 20);
        }

        for (int i = 0; i < STAR_COUNT; i++) {
            star[i][0] -= (speed[i] + (starSpeed * 2));
            if (star[i][0] + speed[i] < 0) {
                star[i][0] = (short) (240 + StageScene.cameraX);
                star[i][1] = (short) (randomRange(1, height) + StageScene.cameraY);
                speed[i] = (byte) (randomRange(1, 4));
            }
        }
    }

    public void drawStars(Graphics g, int x, int y) {
        g.setColor(0x000000);
        g.fillRect(x, y, 240, 320);

        int sss = hege1 >> 1;
        for (int i1 = 0; i1 < STAR_COUNT; i1++) {
            int speed1 = speed[i1] - 1 + starSpeed;
            g.setColor(0x0080FF);
            g.drawLine(star[i1][0], star[i1][1] + sss, star[i1][0] + speed1, star[i1][1] + sss);
            if (speed1 > 0) {
                g.setColor(255, 255, 255);
                g.drawLine(star[i1][0], star[i1][1] + sss, star[i1][0] + (speed1 >> 1) + (speed1 >> 2), star[i1][1] + sss);
            }
        }
    }

    public static void drawShadow(int x, int y, int width, int height) {
        // shrink the ellipse on odd frames so the shadow flickers
        int gfs = width + (MainCanvas.tickCounter % 2 == 0 ? 0 : -2);
        int gfh = height + (MainCanvas.tickCounter % 2 == 0 ? 0 : -1);
        SpriteDraw.addVisibleEntry((byte) 2, x - gfs / 2, y + gfh / 2, gfs, gfh, 0, 360, true, 36, 0, y);
    }

    public void updateDrops(short[][] hits) {
        if (hits == null) {
            return;
        }
        int[][] rct = {{0, 0, 37, 37}, {37, 0, 37, 45}, {75, 4, 37, 29}, {113, 8, 23, 21}};
        for (int i = 0; i < hits.length; i++) {
            switch (hits[i][3]) {
                case 0://计时后从玩家上方开始掉落
                    if (++hits[i][4] > 300) {
                        hits[i][2] = -640;
                        hits[i][4] = 0;
                        hits[i][3] = 1;
                        hits[i][1] = (short) player.drawY;
                        hits[i][0] = (short) player.drawX;
                    }
                    break;
                case 1: //掉落至地板
                    hits[i][2] += 30;
                    if (hits[i][2] > 0) {
                        hits[i][2] = 0;
                        hits[i][4] = 0;
                        hits[i][3] = 2;
                    }
                    SpriteDraw.addEntryFromInts(180, hits[i][0] - 12, hits[i][1] + hits[i][2], rct[0], 36, (byte) 0, hits[i][1]);
                    drawShadow(hits[i][0], hits[i][1], 37, 10);
                    if (player.frameIndex < 55) {
                        playerBox = GameRenderer.computeBoxRect(DataResourceLoader.zhujiaoFlags, player.frameIndex, false, !player.flipped);
                    }
                    if (playerBox[2] == 0)
                        break;
                    if ((GameRenderer.rectsOverlap(player.drawX + playerBox[0], player.drawY + playerBox[1], playerBox[2], playerBox[3],
                            hits[i][0], hits[i][1], 37, 10)) && (
                            GameRenderer.rectsOverlap(player.drawX + playerBox[0], player.drawY + playerBox[1], playerBox[2], playerBox[3],
                                    hits[i][0], hits[i][1] + hits[i][2], 37, 37))) {
                        hits[i][4] = 0;
                        hits[i][3] = 2;
                        player.tryGuardStep(40, 0);
                    }
                    break;
                case 2:
                    SpriteDraw.addEntryFromInts(180, hits[i][0] + 6, hits[i][1] - 18, rct[hits[i][4]], 3, (byte) 0, 20);
                    if (++hits[i][4] >= 2) {
                        hits[i][3] = 0;
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
