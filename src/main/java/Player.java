/**
 * Models one unit on a stage: unitType 0 is the hero, driven by key events, and other unitType
 * values are enemies set up by spawn and driven by updateAi. Each update commits the animation
 * requested through setAnim, ticks down the hit cooldown, steps that unit type's animation table
 * and rebuilds drawX and drawY from the position plus per-frame offsets. render then queues
 * sprites at that draw position, so update must run before render each frame. Animation rows hold
 * the animation id, the id that follows when the row ends, then one sprite frame per tick. The
 * hero moves through moveWithCollision and enemies through moveAndCollide; both probe tiles via
 * the scene view and clamp to map bounds. Damage goes through takeHit for enemies and takeDamage
 * for the hero, with experience and shared state reached through the static game reference.
 */
public final class Player extends JavaTokenKinds {
    /**
     * Named animation ids. Most logic in this class compares curAnim against literal numbers
     * instead, and several names share a value: ANIM_CROUCH and ANIM_GUARD are both 4,
     * ANIM_ATTACK_LOW and ANIM_DODGE are both 6.
     */
    public static final byte ANIM_WALK = 1;
    public static final byte ANIM_JUMP = 2;
    public static final byte ANIM_FALL = 3;
    public static final byte ANIM_CROUCH = 4;
    public static final byte ANIM_HURT = 5;
    public static final byte ANIM_ATTACK_LOW = 6;
    public static final byte ANIM_ATTACK_HIGH = 9;
    public static final byte ANIM_ATTACK_AIR = 10;
    public static final byte ANIM_ATTACK_SPECIAL = 11;
    public static final byte ANIM_BLOCK = 12;
    public static final byte ANIM_THROW = 13;
    public static final byte ANIM_COMBO = 14;
    public static final byte ANIM_STAND_UP = 8;
    /**
     * Direction codes stored in direction. updateHero and advanceAnim map 0 to 3 onto steps left,
     * right, up and down, and moveAndCollide flips a blocked direction with XOR 1, which swaps 0
     * with 1 and 2 with 3.
     */
    public static final byte DIR_LEFT = 0;
    public static final byte DIR_RIGHT = 1;
    public static final byte DIR_UP = 2;
    public static final byte DIR_DOWN = 3;
    final byte reach = 30;
    /**
     * restorePosition copies these two values back into posX and posY.
     */
    int savedX;
    int savedY;
    /**
     * Shared by every Player. Each constructor call overwrites it, and every unit reads the hero,
     * the scene view, effects and random helpers through it.
     */
    public static GameScene game;
    /**
     * Static, so all units share one flag. It holds the last result of moveWithCollision or
     * moveAndCollide, whichever ran most recently, and reset sets it back to true.
     */
    public static boolean moveOk = true;
    /**
     * updateHero sets these to true on particular attack frames; this class does not set them back
     * to false.
     */
    public boolean redFlash;
    public boolean blackFlash;
    /**
     * Cleared at the start of every updateHero and raised during animation 14. While they are
     * true, render draws the two effect sprites over the hero.
     */
    public boolean swingActive;
    public boolean strikeActive;
    public boolean grounded;
    /**
     * Four ints allocated by the constructor. render adds elements 0 and 1 to the position of the
     * strike effect.
     */
    public int[] hitboxOffset;
    public int[] hurtboxOffset;
    public static final byte ANIM_IDLE = 0;
    public static final byte ANIM_GUARD = 4;
    public static final byte ANIM_DODGE = 6;
    public static final byte ANIM_TAUNT = 16;
    /**
     * Added to posY wherever hit and death effects are placed; at its initial value 0 the effects
     * sit exactly at posY.
     */
    public static byte DEFAULT_ANIM = ANIM_IDLE;

    boolean isPlayer1;
    // Number of times this enemy may still come back after being knocked out.
    int respawnCount = 0;
    public byte attackFrames;
    public byte attackType;
    public long lastAttackTime;
    public long lastHurtTime;
    /**
     * Screen position used by render. update zeroes both every frame and rebuilds them from posX
     * and posY plus per-type offsets.
     */
    int drawX, drawY;
    /**
     * For the hero, true means facing left, as the left keys set it. Enemy sheets are drawn with
     * this flag inverted.
     */
    boolean flipped;
    /**
     * Tick within the current animation row. The frame read is row[frameTick + 2], and update
     * resets it to 0 whenever nextAnim differs from curAnim.
     */
    int frameTick;
    byte direction;
    /**
     * 0 is the hero. Enemies use 1 to 6 and 9 to 14; any other value draws nothing and is skipped
     * by update.
     */
    short unitType;
    int hitPoints, maxHitPoints, energy, maxEnergy, level, xp, xpNeeded, strength, defense, lightDamage,
            heavyDamage, specialDamage, offsetA, offsetB, pivotY, startX, startY, hitsTaken;

    /**
     * Queues the sprites for one unit at drawX and drawY, so it relies on update having run first
     * this frame. Nothing is drawn directly; every call adds an entry that the sprite queue sorts
     * by its last argument, the layer.
     */
    public void render() {
        // Types 13 and 14 get the large bar from drawHealthBar at a fixed spot 40 right and 20
        // down from the camera origin, whatever their own position.
        if (unitType != 0) {
            if (unitType == 14 || unitType == 13) {
                drawHealthBar(StageScene.cameraX + 40, StageScene.cameraY + 20);
            }
        }
        switch (unitType) {
            case 0:
                if (!GameScene.heroVisible) {
                    return;
                }
                // The hero's frames span two sheets. Indices 0 to 54 come from the first, and 55
                // to 70 from the second, rebased by 55; frameIndex 60 draws frame 5 of RES_ROLE2.
                // An index of 71 or more draws no body.
                if (frameIndex < 55) {
                    MainCanvas.drawSpriteFrames(ResourceNames.RES_ROLE, frameIndex, drawX, drawY, DataResourceLoader.zhujiaoFrames, DataResourceLoader.zhujiaoRects, flipped, false, drawY + depth);
                    drawGroundShadow(drawX - 10, drawY, 25, 10, drawY - 30);
                } else if (frameIndex >= 55 && frameIndex < 71) {
                    MainCanvas.drawSpriteFrames(ResourceNames.RES_ROLE2, frameIndex - 55, drawX, drawY, DataResourceLoader.zhujiao2Frames, DataResourceLoader.zhujiao2Rects, flipped, false, drawY + depth);
                    drawGroundShadow(drawX - 10, drawY, 25, 10, drawY - 30);
                }
                if (swingActive) {
                    // The byte array maps i to i, so the effect frame is frameTick mod 7; at
                    // frameTick 9 it draws frame 2. The effect uses layer drawY without depth.
                    MainCanvas.drawSpriteFrames(ResourceNames.RES_EFF1, new byte[]{0, 1, 2, 3, 4, 5, 6}[frameTick % 7], drawX - 5, drawY, DataResourceLoader.eff1Frames, DataResourceLoader.eff1Rects, flipped, false, drawY);
                }
                if (strikeActive) {
                    // The strike effect cycles six frames and is placed by hitboxOffset elements 0
                    // and 1, plus a fixed 12 and 15.
                    MainCanvas.drawSpriteFrames(ResourceNames.RES_EFF2, new byte[]{0, 1, 2, 3, 4, 5}[frameTick % 6], drawX + hitboxOffset[0] + 12, drawY + hitboxOffset[1] + 15, DataResourceLoader.eff2Frames, DataResourceLoader.eff2Rects, flipped, false, drawY);
                }
                break;
            case 1:
                // Enemy sprites are placed at drawY plus pivotY and get a shadow 10 left of drawX.
                // Types 1, 4, 6, 9, 10, 11 and 12 use layer drawY + depth - 1, one below the other
                // types.
                MainCanvas.drawSpriteFrames(ResourceNames.RES_BUBING, frameIndex, drawX, drawY + pivotY, DataResourceLoader.bubingFrames, DataResourceLoader.bubingRects, !flipped, false, drawY + (depth - 1));
                drawGroundShadow(drawX - 10, drawY, 25, 10, drawY - 30);
                break;
            case 2:
                MainCanvas.drawSpriteFrames(ResourceNames.RES_GONGSHOU, frameIndex, drawX, drawY + pivotY, DataResourceLoader.gongshouFrames, DataResourceLoader.gongshouRects, !flipped, false, drawY + depth);
                drawGroundShadow(drawX - 10, drawY, 25, 10, drawY - 30);
                break;
            case 3:
                MainCanvas.drawSpriteFrames(ResourceNames.RES_SHANZE, frameIndex, drawX, drawY + pivotY, DataResourceLoader.shanzeiFrames, DataResourceLoader.shanzeiRects, !flipped, false, drawY + depth);
                drawGroundShadow(drawX - 10, drawY, 25, 10, drawY - 30);
                break;
            case 4:
                MainCanvas.drawSpriteFrames(ResourceNames.RES_JIANGLING, frameIndex, drawX, drawY + pivotY, DataResourceLoader.jianglingFrames, DataResourceLoader.jianglingRects, !flipped, false, drawY + (depth - 1));
                drawGroundShadow(drawX - 10, drawY, 25, 10, drawY - 30);
                break;
            case 5:
                MainCanvas.drawSpriteFrames(ResourceNames.RES_NVCIKE, frameIndex, drawX, drawY + pivotY, DataResourceLoader.nvcikeFrames, DataResourceLoader.nvcikeRects, !flipped, false, drawY + depth);
                drawGroundShadow(drawX - 10, drawY, 25, 10, drawY - 30);
                break;
            case 6:
            // Types 6 and 10 share the RES_BOSS02 sheet, although update steps type 6 through
            // boss4Anims.
            case 10:
                MainCanvas.drawSpriteFrames(ResourceNames.RES_BOSS02, frameIndex, drawX, drawY + pivotY, DataResourceLoader.boss2Frames, DataResourceLoader.boss2Rects, !flipped, false, drawY + (depth - 1));
                drawGroundShadow(drawX - 10, drawY, 25, 10, drawY - 30);
                break;
            case 9:
                MainCanvas.drawSpriteFrames(ResourceNames.RES_BOSS01, frameIndex, drawX, drawY + pivotY, DataResourceLoader.boss1Frames, DataResourceLoader.boss1Rects, !flipped, false, drawY + (depth - 1));
                drawGroundShadow(drawX - 10, drawY, 25, 10, drawY - 30);
                break;
            case 11:
                MainCanvas.drawSpriteFrames(ResourceNames.RES_BOSS03, frameIndex, drawX, drawY + pivotY, DataResourceLoader.boss3Frames, DataResourceLoader.boss3Rects, !flipped, false, drawY + (depth - 1));
                drawGroundShadow(drawX - 10, drawY, 25, 10, drawY - 30);
                break;
            case 12:
                MainCanvas.drawSpriteFrames(ResourceNames.RES_BOSS04, frameIndex, drawX, drawY + pivotY, DataResourceLoader.boss4Frames, DataResourceLoader.boss4Rects, !flipped, false, drawY + (depth - 1));
                drawGroundShadow(drawX - 10, drawY, 25, 10, drawY - 30);
                break;
            case 13:
                // Types 13 and 14 place the shadow at the logical position with the current
                // spriteWidth, and draw through GameRenderer with a per-frame table from e4fTable
                // or e7fTable. During animation 27 a dizzy sprite is drawn 50 above posY.
                drawGroundShadow(posX, posY, spriteWidth, 10, drawY);
                GameRenderer.drawShortFrames(ResourceNames.RES_EREN, drawX, drawY, flipped, DataResourceLoader.e4cTable, DataResourceLoader.e4fTable[frameIndex], drawY);
                if (curAnim == 27) {
                    drawDizzy(posX - 2, posY - 50, drawY);
                    break;
                }
                break;
            case 14:
                drawGroundShadow(posX, posY, spriteWidth, 10, drawY);
                GameRenderer.drawByteFrames(ResourceNames.RES_JUFUDIREN, drawX, drawY, flipped, DataResourceLoader.e7cTable, DataResourceLoader.e7fTable[frameIndex], drawY);
                if (curAnim == 27) {
                    // Type 14 moves the dizzy sprite 3 to the right when not flipped.
                    drawDizzy(flipped ? posX : posX + 3, posY - 50, drawY);
                    break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Queues a filled shape of kind 2, spanning 0 to 360, with fixed size, colour and style
     * arguments. Callers pass a layer 30 below drawY so the shadow sorts under the body.
     */
    public static void drawGroundShadow(int x, int y, int w, int h, int layer) {
        SpriteDraw.addShapeEntry((byte) 2, x, y, w, h, 0, 360, true, 36, 3881787, layer);
    }

    /**
     * Handles one key press for the hero; nothing happens while a scene script runs. holdKey
     * records the key before the switch, so isKeyHeld and handleInput can poll it later. Actions
     * only request animations through setAnim; the change takes effect on the next update.
     */
    public void onKeyPressed(int key) {
        if (game.scriptRunning) {
            return;
        }
        MainCanvas.holdKey(key);
        switch (key) {
            // Unless the state is the menu-less gameplay state, both soft keys clear pending
            // effects and leave for the start menu (right) or the pause menu (left).
            case MainCanvas.keySoftRight:
                if (MainCanvas.currentState == MainCanvas.stateGameplayNoMenu) {
                    return;
                } else {
                    game.effects.removeAllElements();
                    MainCanvas.startMenuFromBattle = true;
                    MainCanvas.changeState(MainCanvas.stateStartMenu);
                    return;
                }
            case MainCanvas.keySoftLeft:
                if (MainCanvas.currentState == MainCanvas.stateGameplayNoMenu) {
                    return;
                } else {
                    game.effects.removeAllElements();
                    MainCanvas.changeState(MainCanvas.statePauseMenu);
                    return;
                }
            case MainCanvas.keyFire:
            case MainCanvas.key5:
                // Area exits are checked on every fire press, before any attack logic.
                game.sceneView.checkExits(game.sceneView.areaExits[StageScene.areaIndex]);
                // From idle, a coin pickup consumes the press. Otherwise the attack starts with
                // attackEndTick 30; a later key release can cut that back to 7 or 16.
                if (curAnim == 9) {
                    if (game.checkCoinPickup()) {
                        return;
                    }
                    setAnim((byte) 10);
                    attackEndTick = 30;
                    return;
                } else if (curAnim == 10) {
                    // Pressing again during the attack pushes the end to the next stage: 7 becomes
                    // 16 and 16 becomes 30. A press when it is already 30 changes nothing.
                    if (attackEndTick == 7) {
                        attackEndTick = 16;
                        return;
                    } else if (attackEndTick == 16) {
                        attackEndTick = 30;
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            case MainCanvas.keyRight:
            case MainCanvas.key6:
                // setAnim only changes nextAnim, so the second test below cannot see the walk
                // started here. It fires on a later press made while already walking in state 21,
                // and moves to state 31, which takes faster vertical steps.
                if (curAnim == 9) {
                    direction = DIR_RIGHT;
                    flipped = false;
                    setAnim((byte) 21);
                }
                if (curAnim == 21) {
                    direction = DIR_RIGHT;
                    flipped = false;
                    setAnim((byte) 31);
                    return;
                }
                return;
            case MainCanvas.keyLeft:
            case MainCanvas.key4:
                if (curAnim == 9) {
                    direction = DIR_LEFT;
                    flipped = true;
                    setAnim((byte) 21);
                }
                if (curAnim == 21) {
                    direction = DIR_LEFT;
                    flipped = true;
                    setAnim((byte) 31);
                    return;
                }
                return;
            case MainCanvas.keyDown:
            case MainCanvas.key8:
                // Up and down only start a walk from idle; there is no upgrade to state 31 from
                // these keys.
                if (curAnim == 9) {
                    direction = DIR_DOWN;
                    setAnim((byte) 21);
                    return;
                }
                return;
            case MainCanvas.keyUp:
            case MainCanvas.key2:
                if (curAnim == 9) {
                    direction = DIR_UP;
                    setAnim((byte) 21);
                    return;
                }
                return;
            case MainCanvas.key0:
                // The minimap key does nothing on stage 55.
                if (game.stage == 55) {
                    return;
                }
                MainCanvas.changeState(MainCanvas.stateMinimap);
                return;
            case MainCanvas.key1:
                // Needs strictly more than 15 energy, so exactly 15 is refused; key 9 instead
                // accepts exactly 50.
                if (curAnim == 9 && energy > 15) {
                    energy -= 15;
                    setAnim(ANIM_BLOCK);
                    return;
                }
                return;
            case MainCanvas.key3:
                if (curAnim == 9 && energy > 15) {
                    energy -= 15;
                    setAnim(ANIM_THROW);
                    return;
                }
                return;
            case MainCanvas.key9:
                if (curAnim == 9 && energy >= 50) {
                    // initStars runs before the energy cost and before animation 14 is requested.
                    GameScene.initStars();
                    energy -= 50;
                    setAnim((byte) 14);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Sets the hero-style defaults and overwrites the static game reference, so the last unit
     * built decides which scene every unit uses.
     */
    public Player(GameScene gameScene) {
        super();
        // width and height are final, so they can only be set here.
        this.width = (byte) 7;
        this.height = 16;
        this.invulnerable = false;
        this.lastHitTick = -1;
        this.aggression = 20;
        this.attackRange = 15;
        this.redFlash = false;
        this.blackFlash = false;
        this.swingActive = false;
        this.strikeActive = false;
        this.grounded = false;
        this.hitboxOffset = new int[4];
        this.hurtboxOffset = new int[4];
        game = gameScene;
    }

    /**
     * Handles any key release for the hero; a dead hero ignores releases.
     */
    public void onKeyReleased(int keyCode) {
        if (this.dead) {
            return;
        }
        // If the attack is still open-ended (attackEndTick 30), it is cut to the next stage
        // boundary by endAttackAtNextStep.
        if ((curAnim == 10 || nextAnim == 10) && (MainCanvas.isKeyHeld(MainCanvas.keyFire) || MainCanvas.isKeyHeld(MainCanvas.key5))) {
            if (attackEndTick == 30) {
                endAttackAtNextStep();
            }
        }
        // Releasing any key while walking (21 or 31) requests idle. The zero move re-applies the
        // map clamps at the current position.
        if (curAnim == 21 || curAnim == 31) {
            setAnim((byte) 9);
            moveWithCollision(0, 0);
        }
    }

    /**
     * Only records the request in nextAnim; update makes it current and resets frameTick, so a
     * later call in the same frame overrides an earlier one.
     */
    public void setAnim(byte anim) {
        // An enemy entering animation 8 refunds the hero 5 hit points and 5 energy, each capped at
        // its maximum. The refund happens on every such call.
        if (anim == 8 && unitType != 0) {
            game.player.hitPoints += 5;
            game.player.energy += 5;
            if (game.player.hitPoints > game.player.maxHitPoints) {
                game.player.hitPoints = game.player.maxHitPoints;
            }
            if (game.player.energy > game.player.maxEnergy) {
                game.player.energy = game.player.maxEnergy;
            }
        }
        if (anim == 9 && curAnim != 21) {
        }
        nextAnim = anim;
    }

    /**
     * Rounds the attack end up to the next stage boundary at tick 7, 16 or 30. For example,
     * frameTick 10 gives 16 and frameTick 20 gives 30.
     */
    public void endAttackAtNextStep() {
        if (frameTick <= 7) {
            attackEndTick = 7;
        } else if (frameTick <= 16) {
            attackEndTick = 16;
        } else {
            attackEndTick = 30;
        }
    }

    /**
     * Applies a hero hit to this enemy. cooldown blocks a new hit for 4 updates after a landed
     * one, and animations 8, 11 to 15 and 19, or no hit points left, make the enemy ignore hits.
     */
    public void takeHit(boolean highAttack, int damage) {
        if (cooldown > 0) {
            return;
        }
        if (curAnim == 19 || curAnim == 8 || curAnim == 12 || curAnim == 13 || curAnim == 11 || curAnim == 14 || curAnim == 15 || hitPoints <= 0) {
            return;
        }
        // The roll adds up to one fifth on top of damage before defense is taken off, with a
        // minimum of 1. Damage 100 against defense 50 gives a loss between 50 and 70.
        int loss = GameScene.randomRange(damage, damage + (damage / 5)) - defense;
        if (loss < 1) {
            loss = 1;
        }
        if (cooldown == 0) {
            // When game.chance(15) succeeds, the shown number is loss * 2. This branch subtracts
            // loss once and the common line below subtracts it again, so the total drop matches
            // the number shown.
            if (game.chance(15)) {
                game.addEffect(posX - 20, (posY - spriteHeight) - 50, (byte) 15, 0, 0, loss * 2);
                hitPoints -= loss;
            } else {
                game.addEffect(posX - 20, (posY - spriteHeight) - 50, (byte) 2, 0, 0, loss);
            }
            hitPoints -= loss;
            cooldown = 4;
            // On a lethal hit, animation 8 is requested and the hero is credited this unit's xp
            // right away.
            if (hitPoints <= 0) {
                setAnim((byte) 8);
                giveExperience(game.player);
            } else {
                // The reaction depends on the hero's animation and frame. Since setAnim only
                // overwrites nextAnim, the last call below wins. In the listed-frames branch, a
                // hero in animation 11 or a self-stun (27 or 28) requests nothing here.
                if (game.player.frameIndex == 19) {
                    setAnim((byte) 28);
                } else if (game.player.curAnim == 12 || game.player.curAnim == 13 || game.player.curAnim == 11 || curAnim == 27 || curAnim == 28 || game.player.frameIndex == 19 || game.player.frameIndex == 42 || game.player.frameIndex == 43 || game.player.frameIndex == 33 || game.player.frameIndex == 34 || game.player.frameIndex == 35 || game.player.frameIndex == 36 || game.player.frameIndex == 37 || game.player.frameIndex == 44 || game.player.frameIndex == 45 || game.player.frameIndex == 46 || game.player.frameIndex == 47) {
                    if (game.player.curAnim == 12) {
                        setAnim((byte) 27);
                    } else if (game.player.curAnim == 13) {
                        setAnim((byte) 28);
                    }
                } else {
                    setAnim((byte) 17);
                }
                // A hero in animation 11 overrides the reaction with 17, or with 28 on the listed
                // frames.
                if (game.player.curAnim == 11) {
                    setAnim((byte) 17);
                    if (game.player.frameIndex == 42 || game.player.frameIndex == 43 || game.player.frameIndex == 33 || game.player.frameIndex == 34 || game.player.frameIndex == 35 || game.player.frameIndex == 36 || game.player.frameIndex == 37 || game.player.frameIndex == 44 || game.player.frameIndex == 45 || game.player.frameIndex == 46 || game.player.frameIndex == 47) {
                        setAnim((byte) 28);
                    }
                }
            }
            // Two hit effects are placed relative to posX; the second shifts by +10 or -65 plus 30
            // depending on facing.
            game.addEffect(posX, posY + DEFAULT_ANIM, (byte) 8, flipped ? 1 : 0, 0, 0);
            game.addEffect(posX + 30 + (flipped ? 10 : -65), posY + DEFAULT_ANIM, (byte) 9, flipped ? 1 : 0, 0, 0);
            // Every landed hit bumps the shared combo, updates the best combo, and restarts the
            // combo timer and slide position.
            game.comboCount++;
            if (game.maxCombo < game.comboCount) {
                game.maxCombo = game.comboCount;
            }
            game.comboTimer = 0;
            game.comboSlideX = -100;
        }
    }

    /**
     * Applies an enemy hit to the hero. The hero is immune in animations 8, 11 to 15 and 19, and
     * while GameScene.starFrames is positive.
     */
    public void takeDamage(int damage, int armor) {
        if (curAnim == 19 || curAnim == 8 || curAnim == 12 || curAnim == 13 || curAnim == 14 || curAnim == 15 || curAnim == 11 || GameScene.starFrames > 0) {
            return;
        }
        // Flat reduction with a minimum of 1. Damage 120 against armor 75 loses 45, and 50 against
        // 75 loses 1.
        int loss = damage - armor;
        if (loss < 1) {
            loss = 1;
        }
        // A landed hit gives 15 updates of cooldown. On a lethal hit animation 8 is requested, and
        // updateHero then marks the hero dead.
        if (cooldown == 0) {
            hitPoints -= loss;
            cooldown = 15;
            game.addEffect(posX, posY + DEFAULT_ANIM + 10, (byte) 10, flipped ? 1 : 0, 0, 0);
            if (hitPoints <= 0) {
                setAnim((byte) 8);
            } else {
                setAnim((byte) 17);
            }
        }
    }

    /**
     * Derives hero stats from level and shop bonuses, using integer division. With no bonuses,
     * level 2 gives maxHitPoints 210, strength 60, defense 25, lightDamage 90, heavyDamage 108,
     * specialDamage 180 and xpNeeded 30. Current hit points and energy are left unchanged.
     */
    public void initStats(int playerLevel) {
        maxHitPoints = 150 + (playerLevel * 30) + ShopPanel.gemHealthBonus;
        maxEnergy = 100;
        strength = 30 + (playerLevel * 15) + ShopPanel.weaponPower + ShopPanel.gemAttackBonus;
        defense = 15 + (playerLevel * 5) + ShopPanel.armorPower;
        lightDamage = (strength * 15) / 10;
        heavyDamage = (strength * 18) / 10;
        specialDamage = strength * 3;
        xpNeeded = 10 + 5 * playerLevel * playerLevel;
    }

    // Sets up an enemy from a spawn record: x, y, unit type, facing, level, respawn count.
    public void spawn(short[] data) {
        // A fresh chase threshold for chaseTarget, from randomRange(15, 25).
        aggression = GameScene.randomRange(15, 25);
        drawX = posX = data[0];
        posY = data[1];
        drawY = posY;
        // The type goes through a byte cast, so record values above 127 become negative and match
        // no case.
        unitType = (short) (byte) data[2];
        if (data[3] == 0) {
            flipped = false;
        } else {
            flipped = true;
        }
        level = data[4];
        respawnCount = data[5];
        // curAnim is set directly while nextAnim becomes 42, so the first update switches to 42
        // and resets frameTick.
        curAnim = 21;
        startX = (short) posX;
        startY = (short) posY;
        switch (unitType) {
            case 1:
                setAnim((byte) 42);
                // Only some types set spriteWidth here; the others keep whatever value the field
                // already had.
                stepSize = 4;
                spriteWidth = 60;
                break;
            case 2:
                setAnim((byte) 42);
                stepSize = 4;
                break;
            case 3:
                setAnim((byte) 42);
                stepSize = 5;
                break;
            case 4:
                setAnim((byte) 42);
                stepSize = 4;
                break;
            case 5:
                setAnim((byte) 42);
                stepSize = 5;
                break;
            case 6:
                setAnim((byte) 42);
                stepSize = 4;
                spriteWidth = 60;
                break;
            case 9:
                setAnim((byte) 42);
                stepSize = 4;
                spriteWidth = 60;
                break;
            case 10:
                setAnim((byte) 42);
                stepSize = 4;
                spriteWidth = 60;
                break;
            case 11:
                setAnim((byte) 42);
                stepSize = 4;
                spriteWidth = 60;
                break;
            case 12:
                setAnim((byte) 42);
                stepSize = 4;
                spriteWidth = 60;
                break;
            case 13:
            case 14:
                setAnim((byte) 42);
                stepSize = 4;
                break;
            default:
                break;
        }
        // At level 3 a regular enemy gets 700 hit points, strength 110 and defense 70. Types 9 to
        // 14 instead get 4000, 180 and 55.
        maxHitPoints = 400 + level * 100;
        strength = 80 + level * 10;
        defense = level * 10 + 40;
        if (unitType == 9 || unitType == 10 || unitType == 11 || unitType == 12 || unitType == 14 || unitType == 13) {
            maxHitPoints = 1000 + level * 1000;
            defense = level * 5 + 40;
            strength = 120 + level * 20;
        }
        // arrowDamage lives on the shared game, so the last unit spawned sets it for all.
        game.arrowDamage = 80 + level * 10;
        maxEnergy = 60 + level * 5;
        // energy itself is not set here, only maxEnergy.
        xp = 4 * level;
        hitPoints = maxHitPoints;
    }

    /**
     * Per-frame placement for unitType 13. The row is picked by frameIndex, which must be 0 to 15
     * or the lookup throws. Only the first two columns are read, and update subtracts offsetB when
     * flipped, offsetA otherwise.
     */
    public void applyFrameData() {
        int[][] frames = {
            new int[]{6, 11, 9, 0},
            new int[]{6, 11, 8, 0},
            new int[]{6, 11, 13, 0},
            new int[]{6, 11, 12, 0},
            new int[]{6, 11, 11, 0},
            new int[]{6, 11, 13, 0},
            new int[]{6, 11, 12, 0},
            new int[]{6, 11, 11, 0},
            new int[]{6, 11, 8, 0},
            new int[]{22, 0, 6, 0},
            new int[]{22, 0, 6, 0},
            new int[]{0, 49, 2, 0},
            new int[]{0, 82, 2, 0},
            new int[]{0, 117, 2, 0},
            new int[]{0, 137, 2, 0},
            new int[]{0, 146, 2, 0}
        };
        spriteWidth = 41;
        spriteHeight = 57;
        offsetA = frames[frameIndex][0];
        offsetB = frames[frameIndex][1];
    }

    /**
     * Per-frame placement for unitType 14, with the row picked by frameIndex in 0 to 12. Column 2
     * sets depth and column 3 sets pivotY, and both also grow spriteHeight: row 10 gives 56 + 11 +
     * 10 = 77, while row 11 gives 56 - 5 + 10 = 61.
     */
    public void applyAltFrameData() {
        byte[][] frames = {
            new byte[]{9, 10, 12, 0},
            new byte[]{9, 10, 11, 0},
            new byte[]{10, 10, 15, 0},
            new byte[]{10, 10, 14, 0},
            new byte[]{10, 10, 13, 0},
            new byte[]{10, 10, 15, 0},
            new byte[]{10, 10, 14, 0},
            new byte[]{10, 10, 13, 0},
            new byte[]{14, 4, 9, 0},
            new byte[]{44, 1, 35, 0},
            new byte[]{0, 58, 11, 10},
            new byte[]{0, 58, -5, 10},
            new byte[]{0, 58, -5, 10}
        };
        spriteWidth = 43;
        spriteHeight = (56 + frames[frameIndex][2]) + frames[frameIndex][3];
        offsetA = frames[frameIndex][0];
        offsetB = frames[frameIndex][1];
        depth = frames[frameIndex][2];
        pivotY = frames[frameIndex][3];
    }

    /**
     * Credits this unit's xp to hero, with nothing awarded on stage 55. A level-5 enemy gives 20
     * xp, or 40 when chestBought[1] is positive.
     */
    public void giveExperience(Player hero) {
        if (game.stage == 55) {
            return;
        }
        if (ShopPanel.chestBought[1] > 0) {
            hero.xp += xp * 2;
        } else {
            hero.xp += xp;
        }
        // At most one level is gained per call, and xp restarts at 0, so any surplus over xpNeeded
        // is dropped. refreshStats runs before the refill, so the hero is restored to the maximums
        // it leaves.
        if (hero.xp >= hero.xpNeeded) {
            hero.level++;
            hero.xp = 0;
            game.canvas.shop.refreshStats();
            hero.hitPoints = hero.maxHitPoints;
            hero.energy = hero.maxEnergy;
            hero.setAnim((byte) 18);
        }
    }

    /**
     * Called on the first tick of the death animation; a coin appears when game.chance(30)
     * succeeds, at the unit's horizontal centre and 10 above posY.
     */
    public void dropCoin() {
        if (game.chance(30)) {
            game.addCoin(posX + (spriteWidth / 2), posY - 10, -3, 0);
        }
    }

    /**
     * Polls held keys for the hero. Walking only starts from a settled idle, with curAnim and
     * nextAnim both 9, so a pending request is never overwritten. When left and right are both
     * held, left wins.
     */
    public void handleInput() {
        if (MainCanvas.isKeyHeld(MainCanvas.key4) || MainCanvas.isKeyHeld(MainCanvas.keyLeft) || MainCanvas.isKeyHeld(MainCanvas.key6) || MainCanvas.isKeyHeld(MainCanvas.keyRight)) {
            facingRight = true;
        }
        if (curAnim == 9 && nextAnim == 9) {
            if (MainCanvas.isKeyHeld(MainCanvas.key4) || MainCanvas.isKeyHeld(MainCanvas.keyLeft)) {
                flipped = true;
                setAnim((byte) 21);
            } else if (MainCanvas.isKeyHeld(MainCanvas.key6) || MainCanvas.isKeyHeld(MainCanvas.keyRight)) {
                flipped = false;
                setAnim((byte) 21);
            }
        }
    }

    public byte nextAnim;
    /**
     * Hit immunity in updates, decremented once per update; takeHit sets 4 and takeDamage sets 15.
     */
    byte cooldown;
    boolean dead = false;
    /**
     * The sprite frame picked this tick from row[frameTick + 2] of the current animation.
     */
    byte frameIndex;
    boolean facingRight = true;
    boolean landed = false;
    /**
     * Static vertical bounds shared by all units. posY is clamped to at least minPosY and at most
     * mapHeight - bottomMargin.
     */
    static int minPosY;
    static int bottomMargin;
    byte[] faceA;
    byte[] faceB;
    byte[] faceC;
    int animIndex = -2;
    int idleTicks = 0;
    /**
     * Tick at which the hero's animation 10 ends: 7, 16 or 30.
     */
    byte attackEndTick;
    final byte width;
    final byte height;
    boolean invulnerable;
    boolean isBoss;
    int lastHitTick;
    int lastHitX;
    boolean chasing;
    /**
     * Number of chase-idle ticks before chaseTarget commits; re-rolled between 15 and 25.
     */
    int aggression;
    /**
     * One counter shared by idle waiting, the animation-42 pause, the chase countdown and the
     * hero's animation 14, so a state change can start with a non-zero count.
     */
    int actionCounter;
    /**
     * Snapshot of the hero position taken when a chase begins; the chase steers to this point, not
     * to the hero's live position.
     */
    int targetX;
    int targetY;
    int stepSize;
    boolean blocking;
    int randomRoll;
    int attackRange;
    /**
     * On stage 55, each respawn increments this and copies it into unitType.
     */
    byte id;

    public void restorePosition() {
        posX = savedX;
        posY = savedY;
    }

    /**
     * Turns this unit back into the hero at the fixed start point (30, 220). refreshStats runs
     * before hit points and energy are refilled, so the refill uses its maximums. startY takes the
     * old posY before the position is overwritten.
     */
    public void reset(int levelIndex) {
        curAnim = 9;
        nextAnim = 9;
        unitType = 0;
        frameTick = 0;
        cooldown = 0;
        invulnerable = false;
        moveOk = true;
        game.canvas.shop.refreshStats();
        hitPoints = maxHitPoints;
        energy = maxEnergy;
        startY = posY;
        dead = false;
        posX = 30;
        posY = 220;
        drawX = posX;
        drawY = posY;
    }

    /**
     * Hero movement by dx, then dy, against the tile map. Horizontal probes test the leading edge
     * (the right edge when moving right); vertical probes test x, a third, two thirds and the full
     * sprite width. Here slope is 0, so lift is 0 and the three horizontal probes all test the
     * same point.
     */
    public void moveWithCollision(int dx, int dy) {
        int slope = 0;
        int edge = dx > 0 ? spriteWidth : 0;
        int lift = dy < 0 ? -slope : 0;
        if (!game.sceneView.canMoveTo(posX + dx + edge, posY - (slope / 2))) {
            moveOk = false;
            // A blocked step snaps to the tile boundary. With tileWidth 16 and posX 40, a step of
            // -12 probes 28 and lands at 32. A step of +12 with spriteWidth 41 probes 93 and lands
            // at 80 - 41 - 1 = 38.
            if (dx < 0) {
                posX = (short) (((((posX + dx) + edge) / StageScene.tileWidth) * StageScene.tileWidth) + StageScene.tileWidth);
            } else if (dx > 0) {
                posX = (short) ((((((posX + dx) + edge) / StageScene.tileWidth) * StageScene.tileWidth) - spriteWidth) - 1);
            }
        } else if (!game.sceneView.canMoveTo(posX + dx + edge, posY)) {
            moveOk = false;
            if (dx < 0) {
                posX = (short) (((((posX + dx) + edge) / StageScene.tileWidth) * StageScene.tileWidth) + StageScene.tileWidth);
            } else if (dx > 0) {
                posX = (short) ((((((posX + dx) + edge) / StageScene.tileWidth) * StageScene.tileWidth) - spriteWidth) - 1);
            }
        } else if (!game.sceneView.canMoveTo(posX + dx + edge, posY - slope)) {
            moveOk = false;
            if (dx < 0) {
                posX = (short) (((((posX + dx) + edge) / StageScene.tileWidth) * StageScene.tileWidth) + StageScene.tileWidth);
            } else if (dx > 0) {
                posX = (short) ((((((posX + dx) + edge) / StageScene.tileWidth) * StageScene.tileWidth) - spriteWidth) - 1);
            }
        } else {
            posX += dx;
            moveOk = true;
        }
        // The vertical pass always assigns moveOk, so a blocked horizontal step followed by a
        // clear vertical one leaves it true. Moving down blocked with tileHeight 16 from posY 220
        // by 8 gives 224 - 1 = 223.
        if (!game.sceneView.canMoveTo(posX + (spriteWidth / 3), posY + dy + lift)) {
            moveOk = false;
            if (dy < 0) {
                posY = (short) ((((((posY + dy) + lift) / StageScene.tileHeight) * StageScene.tileHeight) + StageScene.tileHeight) + slope);
            } else if (dy > 0) {
                posY = (short) (((((posY + dy) + lift) / StageScene.tileHeight) * StageScene.tileHeight) - 1);
            }
        } else if (!game.sceneView.canMoveTo(posX + ((spriteWidth / 3) * 2), posY + dy + lift)) {
            moveOk = false;
            if (dy < 0) {
                posY = (short) ((((((posY + dy) + lift) / StageScene.tileHeight) * StageScene.tileHeight) + StageScene.tileHeight) + slope);
            } else if (dy > 0) {
                posY = (short) (((((posY + dy) + lift) / StageScene.tileHeight) * StageScene.tileHeight) - 1);
            }
        } else if (!game.sceneView.canMoveTo(posX, posY + dy + lift)) {
            moveOk = false;
            if (dy < 0) {
                posY = (short) ((((((posY + dy) + lift) / StageScene.tileHeight) * StageScene.tileHeight) + StageScene.tileHeight) + slope);
            } else if (dy > 0) {
                posY = (short) (((((posY + dy) + lift) / StageScene.tileHeight) * StageScene.tileHeight) - 1);
            }
        } else if (!game.sceneView.canMoveTo(posX + spriteWidth, posY + dy + lift)) {
            moveOk = false;
            if (dy < 0) {
                posY = (short) ((((((posY + dy) + lift) / StageScene.tileHeight) * StageScene.tileHeight) + StageScene.tileHeight) + slope);
            } else if (dy > 0) {
                posY = (short) (((((posY + dy) + lift) / StageScene.tileHeight) * StageScene.tileHeight) - 1);
            }
        } else {
            posY += dy;
            moveOk = true;
        }
        // Clamps apply only in the plain gameplay state. x stays between 10 and mapWidth -
        // spriteWidth and is further capped at 780 on stage 55 or 480 elsewhere.
        if (MainCanvas.currentState == MainCanvas.stateGameplay) {
            posX = (short) Math.max(10, posX);
            posX = (short) Math.min(posX, game.sceneView.mapWidth - spriteWidth);
            posY = (short) Math.max(minPosY, posY);
            posY = (short) Math.min(posY, game.sceneView.mapHeight - bottomMargin);
            if (game.stage == 55) {
                if (posX > 780) {
                    posX = 780;
                }
            } else if (posX > 480) {
                posX = 480;
            }
        }
    }

    /**
     * Per-frame step for one unit. The order matters: commit the pending animation, tick the
     * cooldown, step the type's table, run AI, then build the draw position from zero.
     */
    public void update() {
        faceA = null;
        faceB = null;
        faceC = null;
        drawX = 0;
        drawY = 0;
        // Committing here means every setAnim call made during the previous frame takes effect
        // now, with frameTick restarted at 0.
        if (nextAnim != curAnim) {
            frameTick = 0;
            curAnim = nextAnim;
        }
        if (cooldown > 0) {
            cooldown--;
        }
        switch (unitType) {
            case 0:
                updateHero();
                drawX += posX;
                drawY += posY + pivotY;
                return;
            case 1:
                advanceAnim(DataResourceLoader.bubingAnims);
                // The last argument is the attack distance that chaseTarget uses: 60, 100 or 50
                // for regular types, 60 for bosses, 80 for type 13 and 50 for type 14.
                updateAi(this, game.player, 60);
                drawX += posX;
                drawY += posY;
                // Types 1, 6, 9, 10, 11 and 12 ignore pivotY, and subtract offsetA when flipped,
                // offsetB otherwise.
                drawX += flipped ? -offsetA : -offsetB;
                return;
            case 2:
                advanceAnim(DataResourceLoader.gongshouAnims);
                updateAi(this, game.player, 100);
                drawX += posX;
                drawY += posY + pivotY;
                drawX += flipped ? -offsetA : -offsetB;
                return;
            case 3:
                advanceAnim(DataResourceLoader.shanzeiAnims);
                updateAi(this, game.player, 50);
                drawX += posX;
                drawY += posY + pivotY;
                drawX += flipped ? -offsetA : -offsetB;
                return;
            case 4:
                advanceAnim(DataResourceLoader.jianglingAnims);
                updateAi(this, game.player, 50);
                drawX += posX;
                drawY += posY + pivotY;
                drawX += flipped ? -offsetA : -offsetB;
                return;
            case 5:
                advanceAnim(DataResourceLoader.nvcikeAnims);
                updateAi(this, game.player, 50);
                drawX += posX;
                drawY += posY + pivotY;
                drawX += flipped ? -offsetA : -offsetB;
                return;
            case 6:
                advanceAnim(DataResourceLoader.boss4Anims);
                updateAi(this, game.player, 60);
                drawX += posX;
                drawY += posY;
                drawX += flipped ? -offsetA : -offsetB;
                return;
            case 9:
                advanceAnim(DataResourceLoader.boss1Anims);
                updateAi(this, game.player, 60);
                drawX += posX;
                drawY += posY;
                drawX += flipped ? -offsetA : -offsetB;
                return;
            case 10:
                advanceAnim(DataResourceLoader.boss2Anims);
                updateAi(this, game.player, 60);
                drawX += posX;
                drawY += posY;
                drawX += flipped ? -offsetA : -offsetB;
                return;
            case 11:
                advanceAnim(DataResourceLoader.boss3Anims);
                updateAi(this, game.player, 60);
                drawX += posX;
                drawY += posY;
                drawX += flipped ? -offsetA : -offsetB;
                return;
            case 12:
                advanceAnim(DataResourceLoader.boss4Anims);
                updateAi(this, game.player, 60);
                drawX += posX;
                drawY += posY;
                drawX += flipped ? -offsetA : -offsetB;
                return;
            case 13:
                advanceAnim(DataResourceLoader.e4Anims);
                updateAi(this, game.player, 80);
                // Frame data must be applied after advanceAnim has picked this tick's frameIndex,
                // so offsets and pivotY match the frame drawn.
                applyFrameData();
                drawX += posX;
                drawY += posY + pivotY;
                drawX += flipped ? -offsetB : -offsetA;
                return;
            case 14:
                advanceAnim(DataResourceLoader.e7Anims);
                updateAi(this, game.player, 50);
                applyAltFrameData();
                drawX += posX;
                drawY += posY + pivotY;
                drawX += flipped ? -offsetB : -offsetA;
                return;
            default:
                return;
        }
    }

    /**
     * Hero animation step. It detects death, reads the frame for this tick, applies per-animation
     * effects and movement, then advances frameTick. Unlike advanceAnim there is no check for -1,
     * so every animation the hero can enter needs a row in zhujiaoAnims.
     */
    public void updateHero() {
        if (curAnim != 8 && hitPoints <= 0) {
            dead = true;
            hitPoints = 0;
            setAnim((byte) 8);
        }
        swingActive = false;
        strikeActive = false;
        int frameIdx = findFrameIndex(curAnim, DataResourceLoader.zhujiaoAnims);
        frameIndex = DataResourceLoader.zhujiaoAnims[frameIdx][frameTick + 2];
        switch (curAnim) {
            case 9:
                moveWithCollision(0, 0);
                break;
            case 10:
                // Animation 10 ends at attackEndTick (7, 16 or 30), so only frames up to that
                // stage play.
                if (frameTick == 16) {
                    redFlash = true;
                }
                if (frameTick == attackEndTick) {
                    setAnim((byte) 9);
                    break;
                }
                break;
            case 11:
                if (frameTick == 45) {
                    strikeActive = false;
                }
                if (frameTick == 40) {
                    redFlash = true;
                }
                if (frameTick == 43) {
                    game.sceneView.shakeSteps = 5;
                    break;
                }
                break;
            case 12:
                if (frameTick == 10) {
                    game.sceneView.shakeSteps = 5;
                    break;
                }
                break;
            case 13:
                if (frameTick == 13) {
                    game.sceneView.shakeSteps = 5;
                    break;
                }
                break;
            case 14:
                // The special holds both effects for 13 updates on actionCounter, from 0 until it
                // exceeds 12, then passes through animation 15 for one update into 11.
                swingActive = true;
                strikeActive = true;
                blackFlash = true;
                actionCounter++;
                if (actionCounter > 12) {
                    actionCounter = 0;
                    setAnim((byte) 15);
                    break;
                }
                break;
            case 15:
                swingActive = false;
                setAnim((byte) 11);
                break;
            // Walking (21) and the faster state (31) share a 12-pixel horizontal step; vertical
            // steps are 8 and 12.
            case 21:
                switch (direction) {
                    case 0:
                        moveWithCollision(-12, 0);
                        break;
                    case 1:
                        moveWithCollision(12, 0);
                        break;
                    case 2:
                        moveWithCollision(0, -8);
                        break;
                    case 3:
                        moveWithCollision(0, 8);
                        break;
                    default:
                        break;
                }
                break;
            case 31:
                switch (direction) {
                    case 0:
                        moveWithCollision(-12, 0);
                        break;
                    case 1:
                        moveWithCollision(12, 0);
                        break;
                    case 2:
                        moveWithCollision(0, -12);
                        break;
                    case 3:
                        moveWithCollision(0, 12);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        frameTick++;
        // The row holds length - 2 frames, so the animation is finished here. Death switches to
        // the battle-end state. A row whose next id equals its own id loops, and any other row
        // chains to its next animation, with frameTick reset by update's commit.
        if (frameTick == DataResourceLoader.zhujiaoAnims[frameIdx].length - 2) {
            GameMIDlet.frameDelay = 100;
            if (curAnim == 8) {
                drawX += posX;
                drawY += posY;
                MainCanvas.changeState(MainCanvas.stateBattleEnd);
            } else if (DataResourceLoader.zhujiaoAnims[frameIdx][0] == DataResourceLoader.zhujiaoAnims[frameIdx][1]) {
                frameTick = 0;
            } else {
                setAnim(DataResourceLoader.zhujiaoAnims[frameIdx][1]);
            }
        }
    }

    /**
     * Queues a 40-wide bar background at layer 1000 and a fill at layer 1001 scaled to hit points;
     * 150 of 400 fills 15 pixels. maxHitPoints must be non-zero.
     */
    public void drawShadow(int x, int y) {
        SpriteDraw.addVisibleFlaggedEntry((byte) 1, x, y, 40, 5, true, 20, 15076904, 1000);
        SpriteDraw.addVisibleFlaggedEntry((byte) 1, x, y, (hitPoints * 40) / maxHitPoints, 5, true, 20, 16247048, 1001);
    }

    /**
     * Fill width is hitPoints * 155 / maxHitPoints, drawn at layer 1001 above the 171 by 13 frame
     * region, so 2500 of 5000 fills 77 pixels.
     */
    public void drawHealthBar(int x, int y) {
        SpriteDraw.addRegionEntry(ResourceNames.RES_XUETIAO, x + 8, y + 4, 0, 0, (hitPoints * 155) / maxHitPoints, 5, 20, (byte) 0, 1001);
        SpriteDraw.addRegionEntry(ResourceNames.RES_XUETIAO, x, y, 0, 5, 171, 13, 20, (byte) 0, 1000);
    }

    /**
     * Enemy animation step: find the row, pick the frame, apply state effects and movement, then
     * advance. A missing row returns early, so the unit stays on the same tick.
     */
    public void advanceAnim(byte[][] animTable) {
        int frameIdx = findFrameIndex(curAnim, animTable);
        if (frameIdx == -1) {
            return;
        }
        frameIndex = animTable[frameIdx][frameTick + 2];
        switch (curAnim) {
            case 8:
                if (frameTick == 0) {
                    dropCoin();
                }
                break;
            case 10:
                // Only unitType 2 fires in animation 10, once at tick 10, from 55 ahead or 45
                // behind posX depending on facing, with speed 15 in the facing direction.
                if (unitType == 2 && frameTick == 10) {
                    game.addShot(posX + (flipped ? -45 : 55), posY, 54, flipped, flipped ? -15 : 15, 0, 36, 20, 0, game.shots);
                }
                break;
            case 17:
                // A unit reeling in animation 17 is knocked into 43 when the hero shows one of
                // these frames of animation 11.
                if (game.player.curAnim == 11 && (game.player.frameIndex == 24 || game.player.frameIndex == 25 || game.player.frameIndex == 26 || game.player.frameIndex == 28)) {
                    setAnim((byte) 43);
                }
                break;
            case 21:
                switch (direction) {
                    case 0:
                        moveAndCollide(-stepSize, 0);
                        flipped = true;
                        break;
                    case 1:
                        moveAndCollide(stepSize, 0);
                        flipped = false;
                        break;
                    case 2:
                        moveAndCollide(0, -stepSize);
                        break;
                    case 3:
                        moveAndCollide(0, stepSize);
                        break;
                    default:
                        break;
                }
                break;
            // Animation 25 moves 4 pixels per tick without collision or clamps, as used for the
            // respawn entry from outside the view.
            case 25:
                switch (direction) {
                    case 0:
                        posX -= 4;
                        flipped = true;
                        break;
                    case 1:
                        posX += 4;
                        flipped = false;
                        break;
                    default:
                        break;
                }
                break;
            case 28:
                // The hit reaction slides 4 pixels per tick opposite the facing, through
                // collision.
                moveAndCollide(flipped ? 4 : -4, 0);
                break;
            case 43:
                // The diagonal is chosen once at tick 0 and kept for the whole row. A roll under 5
                // goes down, any other goes up, always 15 away from the facing.
                if (frameTick == 0) {
                    randomRoll = GameScene.randomRange(0, 10);
                }
                if (randomRoll < 5) {
                    moveAndCollide(flipped ? 15 : -15, 10);
                    break;
                }
                moveAndCollide(flipped ? 15 : -15, -10);
                break;
            default:
                break;
        }
        frameTick++;
        if (frameTick == animTable[frameIdx].length - 2) {
            // When a death row ends, the effect is queued first. A unit with respawns left refills
            // its hit points and re-enters; otherwise it moves to animation 19.
            if (curAnim == 8) {
                game.addEffect(posX, posY + DEFAULT_ANIM, (byte) 13, 0, 0, 0);
                if (respawnCount > 0) {
                    if (game.stage == 55) {
                        id++;
                        unitType = (short) id;
                    }
                    int spawnY = GameScene.randomRange(200, 290);
                    hitPoints = maxHitPoints;
                    // Re-enter from a random side just outside the view.
                    if (game.chance(50)) {
                        posX = StageScene.cameraX - 60;
                        posY = spawnY;
                        direction = 1;
                    } else {
                        // Both entry points lie outside the 240 span from cameraX: 60 before it
                        // walking right, or 50 past it walking left, at a random y from 200 to
                        // 290.
                        posX = StageScene.cameraX + 240 + 50;
                        posY = spawnY;
                        direction = 0;
                    }
                    if (game.stage == 55) {
                        MainCanvas.killCount++;
                    }
                    setAnim((byte) 25);
                    respawnCount--;
                } else {
                    setAnim((byte) 19);
                }
            } else if (animTable[frameIdx][0] == animTable[frameIdx][1]) {
                frameTick = 0;
            } else {
                setAnim(animTable[frameIdx][1]);
            }
            // frameTick is reset after every end-of-row branch, including chains, unlike
            // updateHero.
            frameTick = 0;
        }
    }

    /**
     * Enemy version of moveWithCollision. Horizontal probes sit at 4, 0 and 8 above posY, and
     * upward moves get an 8-pixel lift. Every blocked probe also makes a 50/50 choice: idle in 42,
     * or reverse direction with XOR 1, so 2 becomes 3. Both passes can make that choice in one
     * call.
     */
    public void moveAndCollide(int dx, int dy) {
        int edge = dx > 0 ? spriteWidth : 0;
        int lift = dy < 0 ? -8 : 0;
        if (!game.sceneView.canMoveTo(posX + dx + edge, posY - 4)) {
            moveOk = false;
            if (dx < 0) {
                posX = (short) (((((posX + dx) + edge) / StageScene.tileWidth) * StageScene.tileWidth) + StageScene.tileWidth);
            } else if (dx > 0) {
                posX = (short) ((((((posX + dx) + edge) / StageScene.tileWidth) * StageScene.tileWidth) - spriteWidth) - 1);
            }
            if (game.chance(50)) {
                setAnim((byte) 42);
            } else {
                direction ^= 1;
            }
        } else if (!game.sceneView.canMoveTo(posX + dx + edge, posY)) {
            moveOk = false;
            if (dx < 0) {
                posX = (short) (((((posX + dx) + edge) / StageScene.tileWidth) * StageScene.tileWidth) + StageScene.tileWidth);
            } else if (dx > 0) {
                posX = (short) ((((((posX + dx) + edge) / StageScene.tileWidth) * StageScene.tileWidth) - spriteWidth) - 1);
            }
            if (game.chance(50)) {
                setAnim((byte) 42);
            } else {
                direction ^= 1;
            }
        } else if (!game.sceneView.canMoveTo(posX + dx + edge, posY - 8)) {
            moveOk = false;
            if (dx < 0) {
                posX = (short) (((((posX + dx) + edge) / StageScene.tileWidth) * StageScene.tileWidth) + StageScene.tileWidth);
            } else if (dx > 0) {
                posX = (short) ((((((posX + dx) + edge) / StageScene.tileWidth) * StageScene.tileWidth) - spriteWidth) - 1);
            }
            if (game.chance(50)) {
                setAnim((byte) 42);
            } else {
                direction ^= 1;
            }
        } else {
            posX += dx;
            moveOk = true;
        }
        if (!game.sceneView.canMoveTo(posX + (spriteWidth / 3), posY + dy + lift)) {
            moveOk = false;
            if (dy < 0) {
                // A blocked upward move snaps to the tile edge below the blocking tile, plus the
                // same 8-pixel lift.
                posY = (short) ((((((posY + dy) + lift) / StageScene.tileHeight) * StageScene.tileHeight) + StageScene.tileHeight) + 8);
            } else if (dy > 0) {
                posY = (short) (((((posY + dy) + lift) / StageScene.tileHeight) * StageScene.tileHeight) - 1);
            }
            if (game.chance(50)) {
                setAnim((byte) 42);
            } else {
                direction ^= 1;
            }
        } else if (!game.sceneView.canMoveTo(posX + ((spriteWidth / 3) * 2), posY + dy + lift)) {
            moveOk = false;
            if (dy < 0) {
                posY = (short) ((((((posY + dy) + lift) / StageScene.tileHeight) * StageScene.tileHeight) + StageScene.tileHeight) + 8);
            } else if (dy > 0) {
                posY = (short) (((((posY + dy) + lift) / StageScene.tileHeight) * StageScene.tileHeight) - 1);
            }
            if (game.chance(50)) {
                setAnim((byte) 42);
            } else {
                direction ^= 1;
            }
        } else if (!game.sceneView.canMoveTo(posX, posY + dy + lift)) {
            moveOk = false;
            if (dy < 0) {
                posY = (short) ((((((posY + dy) + lift) / StageScene.tileHeight) * StageScene.tileHeight) + StageScene.tileHeight) + 8);
            } else if (dy > 0) {
                posY = (short) (((((posY + dy) + lift) / StageScene.tileHeight) * StageScene.tileHeight) - 1);
            }
            if (game.chance(50)) {
                setAnim((byte) 42);
            } else {
                direction ^= 1;
            }
        } else if (!game.sceneView.canMoveTo(posX + spriteWidth, posY + dy + lift)) {
            moveOk = false;
            if (dy < 0) {
                posY = (short) ((((((posY + dy) + lift) / StageScene.tileHeight) * StageScene.tileHeight) + StageScene.tileHeight) + 8);
            } else if (dy > 0) {
                posY = (short) (((((posY + dy) + lift) / StageScene.tileHeight) * StageScene.tileHeight) - 1);
            }
            if (game.chance(50)) {
                setAnim((byte) 42);
            } else {
                direction ^= 1;
            }
        } else {
            posY += dy;
            moveOk = true;
        }
        if (MainCanvas.currentState == MainCanvas.stateGameplay) {
            // During the diagonal knock-back in animation 43, x is also kept within 240 -
            // spriteWidth of cameraX.
            if (curAnim == 43) {
                posX = (short) Math.min(posX, (StageScene.cameraX + 240) - spriteWidth);
            }
            posX = (short) Math.max(10, posX);
            posX = (short) Math.min(posX, game.sceneView.mapWidth - spriteWidth);
            posY = (short) Math.max(minPosY, posY);
            posY = (short) Math.min(posY, game.sceneView.mapHeight - bottomMargin);
            if (game.stage == 55) {
                if (posX > 780) {
                    posX = 780;
                }
            } else if (posX > 480) {
                posX = 480;
            }
        }
    }

    /**
     * Linear scan on column 0 that returns the first matching row, or -1 when the animation has no
     * row.
     */
    public int findFrameIndex(int anim, byte[][] table) {
        for (int row = 0; row < table.length; row++) {
            if (table[row][0] == anim) {
                return row;
            }
        }
        return -1;
    }

    public void setDirection(byte direction) {
        this.direction = direction;
    }

    /**
     * Faces horizontally toward the target, then picks with a 50/50 roll between a horizontal step
     * toward it and a vertical step toward its row. When myY equals targetY the vertical choice is
     * up (2).
     */
    public void faceTarget(int myX, int myY, int targetX, int targetY) {
        if (myX > targetX) {
            flipped = true;
            if (myY < targetY) {
                if (game.chance(50)) {
                    setDirection((byte) 0);
                } else {
                    setDirection((byte) 3);
                }
            } else if (game.chance(50)) {
                setDirection((byte) 0);
            } else {
                setDirection((byte) 2);
            }
        } else {
            flipped = false;
            if (myY < targetY) {
                if (game.chance(50)) {
                    setDirection((byte) 1);
                } else {
                    setDirection((byte) 3);
                }
            } else if (game.chance(50)) {
                setDirection((byte) 1);
            } else {
                setDirection((byte) 2);
            }
        }
    }

    /**
     * Only acts in states 21 or 25 and outside scripts. It sets direction and flipped; the actual
     * step happens in advanceAnim on the next update.
     */
    public void chaseTarget(JavaTokenKinds aiEntity, JavaTokenKinds entity, int range) {
        if (aiEntity.curAnim != 21) {
            if (aiEntity.curAnim != 25) {
                return;
            }
        }
        if (game.scriptRunning) {
            return;
        }
        // Before chasing, it counts up to aggression. Then a game.chance(20) success idles in 42,
        // and any other result snapshots the hero position and starts a chase.
        if (!chasing) {
            actionCounter++;
            if (actionCounter > aggression) {
                actionCounter = 0;
                if (game.chance(20)) {
                    setAnim((byte) 42);
                } else {
                    chasing = true;
                    targetX = game.player.posX;
                    targetY = game.player.posY;
                }
            }
            return;
        }
        int centerX = posX + (spriteWidth / 2);
        int targetCenterX = targetX + (game.player.spriteWidth / 2);
        // The row is matched first: the unit steps up or down until within 4 pixels, then snaps
        // onto it. After that it goes horizontal. With range 60, a centre at 200 against a target
        // centre at 250 differs by 50 and triggers attack 24.
        if (Math.abs(targetY - posY) > 4) {
            if (targetY > posY) {
                setDirection((byte) 3);
            } else {
                setDirection((byte) 2);
            }
        } else {
            posY = targetY;
            if (aiEntity.posX < targetX) {
                setDirection((byte) 1);
                flipped = false;
            } else {
                setDirection((byte) 0);
                flipped = true;
            }
            if (Math.abs(centerX - targetCenterX) < range) {
                setAnim((byte) 24);
                chasing = false;
            }
        }
    }

    /**
     * Enemy decision step, skipped once hit points reach 0. It works from the unit's current
     * animation and only requests new ones through setAnim.
     */
    public void updateAi(JavaTokenKinds myEntity, JavaTokenKinds enemyEntity, int range) {
        if (hitPoints > 0) {
            int centerX = myEntity.posX + (myEntity.spriteWidth / 2);
            int enemyCenterX = enemyEntity.posX + (enemyEntity.spriteWidth / 2);
            switch (myEntity.curAnim) {
                case 9:
                    actionCounter++;
                    // Idle waits more than 5 ticks. Then a game.chance(50) success idles in 42;
                    // otherwise a game.chance(80) success attacks in 24, and anything else idles.
                    if (actionCounter <= 5) {
                        return;
                    }
                    if (game.chance(50)) {
                        actionCounter = 0;
                        setAnim((byte) 42);
                        return;
                    } else if (game.chance(80)) {
                        actionCounter = 0;
                        setAnim((byte) 24);
                        return;
                    } else {
                        actionCounter = 0;
                        setAnim((byte) 42);
                        return;
                    }
                case 10:
                    chasing = false;
                    return;
                case 21:
                    // Leash: a unit more than 200 to the right of the hero stops. It still
                    // continues to the check below, which makes it back off into 42 while the hero
                    // is in animation 11, 14 or 15.
                    if (myEntity.posX > enemyEntity.posX + 200) {
                        setAnim((byte) 9);
                    } else {
                        chaseTarget(this, game.player, range);
                    }
                    if (game.player.curAnim == 14 || game.player.curAnim == 15 || game.player.curAnim == 11) {
                        setAnim((byte) 42);
                        return;
                    }
                    return;
                case 27:
                    // A stunned unit hit again by the hero's animation 10 turns the stun into the
                    // slide reaction 28.
                    if (game.player.curAnim == 10) {
                        setAnim((byte) 28);
                        return;
                    }
                    return;
                case 42:
                    actionCounter++;
                    // After 15 ticks in 42 the unit turns toward the hero's centre, walks, and
                    // re-rolls aggression.
                    if (actionCounter >= 15) {
                        actionCounter = 0;
                        faceTarget(posX + 1, posY, enemyEntity.posX + (enemyEntity.spriteWidth / 2), enemyEntity.posY);
                        setAnim((byte) 21);
                        aggression = GameScene.randomRange(15, 25);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Cycles three regions of RES_HUN by MainCanvas.tickCounter % 3, with small offsets. At tick 7
     * it draws the region at x 26, 23 by 15, shifted 1 right and 1 up.
     */
    public void drawDizzy(int x, int y, int layer) {
        byte[] offsetsX = {0, 1, 3};
        byte[] offsetsY = {0, -1, -1};
        short[][] regions = {new short[]{0, 0, 26, 16}, new short[]{26, 0, 23, 15}, new short[]{49, 0, 20, 15}};
        byte frame = (byte) (MainCanvas.tickCounter % 3);
        SpriteDraw.addEntryFromShorts(ResourceNames.RES_HUN, x + offsetsX[frame], y + offsetsY[frame], regions[frame], 36, (byte) 0, layer);
    }
}
