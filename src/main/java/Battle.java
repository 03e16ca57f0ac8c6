/*
 * Base for combat units on the stage. Each frame, moveByFrame refills cooldown and plays out hit
 * shake and knockback slides, and translate moves the unit by frame deltas or, during the walk
 * pose, by moveDirection. Attacks go through strikeNear or hitAllTargets, which walk
 * StageScreen2.instance.actors and call onHit on target units. onHit deducts damage, may spawn an
 * effect, picks a knockback and reaction pose, and updates combo and score in GameState.
 * setAnimation and queueAnim switch only to poses the unit has energy for, reading a cost from the
 * pose's first frame.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Battle unit base class.
 *
 * moveDirection moves the unit while it holds its walk pose
 * (0 = none, 1 = left, 2 = up, 3 = right, 4 = down).
 *
 * Core methods: moveByFrame(), translate(dx,dy,dh), onHit(),
 * act() (abstract), hitAllTargets(), strikeNear(minX,width),
 * collides(Battle other), setAnimation(), reset(), onSpawn().
 */
public abstract class Battle extends SpriteActor {
    public int armor;
    public int attackPower;
    public int moveDirection = 0;
    /**
     * Rises by one per frame in moveByFrame up to cooldownMax, except during animation 2. Hits
     * lower it, and once it is at or below 0 a hit plays animation 3 followed by 4.
     */
    public int cooldown;
    public int cooldownMax = 13;
    public int defense;
    public int elementType;
    public int energy;
    /**
     * Frames of hit shake left. While positive, moveByFrame jitters posX by 2 px and holds
     * animation 2.
     */
    public int hitTimer;
    public int hp;
    public int maxEnergy;
    public int maxHp;
    public int rangeBonus;
    /**
     * Static, so it freezes moveByFrame's combat steps and translate for every unit at once.
     */
    public static boolean updatesEnabled = true;
    /**
     * Only target units are struck by strikeNear and hitAllTargets, and only their hits add combo
     * and score.
     */
    public boolean isTarget = false;
    public int repeatCount;
    public int slideStep;
    public int speedLevel;
    public int walkAnim = 1;
    /**
     * -1 means no slide is running. onHit sets it for knock types 20 and 21, and moveByFrame moves
     * toward it by slideStep.
     */
    public int slideTargetX;
    public int stepSize;
    public int stepZ;
    public int unitId;
    public boolean dying = false;

    public final boolean isFull() {
        return hp >= maxHp && energy >= maxEnergy;
    }

    public int getAttackPower() {
        return attackPower;
    }

    public int scaleDamage(int base, int scale) {
        // Scale 20 keeps base unchanged (20 >> 1 = 10, then base * 10 / 10). Scale 30 gives 1.5
        // times base, and scale 0 or 1 gives 0.
        return base * (scale >> 1) / 10;
    }


    public static final void setUpdatesEnabled(boolean enabled) {
        updatesEnabled = enabled;
    }

    /**
     * Only the upper bound is enforced, so zero or negative values are stored as given; setEnergy
     * clamps the same way.
     */
    public final void setHp(int value) {
        hp = value;
        if (hp > maxHp) {
            hp = maxHp;
        }
    }

    public final void setEnergy(int value) {
        energy = value;
        if (energy > maxEnergy) {
            energy = maxEnergy;
        }
    }

    public void addEnergy(int value) {
        setEnergy(energy + value);
    }


    public final boolean contains(int[] arr, int value) {
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tag 3 of the sequence's first frame is an energy cost. A cost above 100 blocks the pose
     * outright; otherwise the pose plays only when energy covers the cost. Energy is not spent
     * here, and an out-of-range index is ignored.
     */
    public void setAnimation(int anim) {
        if (anim >= 0 && anim < sequences.length) {
            byte cost = 0;
            Frame firstFrame = sequences[anim].get(0);
            if (firstFrame.tagCount > 3) {
                cost = firstFrame.tags[3];
            }
            if (cost > 100) {
                return;
            }
            if (energy >= cost) {
                super.setAnimation(anim);
            }
        }
    }

    /**
     * Queues through the same energy-cost gate as setAnimation.
     */
    public final void queueAnim(int anim) {
        if (anim >= 0 && anim < sequences.length) {
            byte cost = 0;
            Frame firstFrame = sequences[anim].get(0);
            if (firstFrame.tagCount > 3) {
                cost = firstFrame.tags[3];
            }
            if (cost > 100) {
                return;
            }
            if (energy >= cost) {
                super.queueAnim(anim);
            }
        }
    }

    /**
     * Order matters. resetToStart sets active, so restoreIfSpawned then always refills hp and
     * energy to their maxima.
     */
    public void reset() {
        resetToStart();
        restoreIfSpawned();
    }

    /**
     * Sets active to true. The hp value of 20 is overwritten whenever restoreIfSpawned follows.
     */
    public final void resetToStart() {
        hp = 20;
        energy = 0;
        active = true;
    }

    public final void restoreIfSpawned() {
        // Units that are no longer active keep their current hp and energy.
        if (active) {
            hp = maxHp;
            energy = maxEnergy;
        }
    }

    /**
     * slideTargetX of -1 disables the slide handled in moveByFrame.
     */
    public void initState() {
        moveDirection = 0;
        repeatCount = 0;
        slideTargetX = -1;
        hitTimer = 0;
        // Cooldown starts full, and the idle pose still has to pass the energy-cost gate in
        // setAnimation.
        cooldown = cooldownMax;
        setAnimation(idleAnim);
    }

    public void clampZ() {
        // maxY is checked last, so it wins if minY ever exceeds it.
        if (posY < minY) {
            posY = minY;
        }
        if (posY > maxY) {
            posY = maxY;
        }
    }

    public void moveByFrame() {
        super.moveByFrame();
        // The parent's frame step runs even when updates are disabled; only the combat steps below
        // are skipped.
        if (!updatesEnabled) {
            return;
        }
        clampZ();

        // Cooldown does not refill while the hit reaction pose 2 is showing.
        if (animIndex != 2 && cooldown < cooldownMax) {
            cooldown++;
        }
        if (hitTimer > 0) {
            hitTimer--;
            // Example: hitTimer 11 counts 10 down to 0, giving six even frames at +2 and five odd
            // frames at -2, so the unit ends 2 px to the right. An even start such as 8 nets zero.
            if (hitTimer % 2 == 0) {
                posX += 2;
            } else {
                posX -= 2;
            }
            setAnimation(2);
        }
        // A slide runs only while slideTargetX > 0, so a target at x = 0 or below never slides. The
        // slide snaps to the target once the distance drops under one step.
        if (slideTargetX > 0) {
            // Example: target 100, posX 70 and slideStep 10 move the unit to 80, 90 and 100, and
            // the following frame snaps, clears slideTargetX and returns.
            if (Math.abs(slideTargetX - posX) < Math.abs(slideStep)) {
                posX = slideTargetX;
                slideTargetX = -1;
                setAnimation(2);
                return;
            }
            posX += slideStep;
            setAnimation(2);
        }
    }

    /**
     * While the walk pose plays, moveDirection drives the movement. Frame deltas dx and dy apply
     * only outside the walk and idle poses. dh is always added to height.
     */
    public void translate(int dx, int dy, int dh) {
        if (!updatesEnabled) {
            return;
        }

        // Walk-pose movement uses stepSize on x and stepZ on y and ignores the frame deltas.
        if (animIndex == walkAnim) {
            // Apply moveDirection movement on each walk-pose frame
            switch (moveDirection) {
                case 1:
                    posX -= stepSize;
                    break;
                case 2:
                    posY -= stepZ;
                    break;
                case 3:
                    posX += stepSize;
                    break;
                case 4:
                    posY += stepZ;
                    break;
                default:
                    // Idle hold: tick down repeat counter
                    if (repeatCount > 0 && --repeatCount == 0) {
                        restart();
                    }
                    break;
            }
        }

        // Apply frame displacement unless in walk or idle pose
        if (animIndex != walkAnim && animIndex != idleAnim) {
            posX += dx;
            posY += dy;
        }
        height += dh;
    }

    public void drawShadow(Graphics g, int color) {
        // Draws a filled ellipse as wide as the current body image, centred on posX plus
        // viewOffsetX and covering posY - 3 to posY + 3.
        int w = normalImages[currentFrame.bodyImage].getWidth();
        g.setColor(color);
        g.fillArc(viewOffsetX + posX - (w >> 1), posY - 3, w, 7, 0, 360);
    }

    public final boolean collides(Battle other) {
        // A unit with no body boxes in its frame, or with no hp left, cannot be hit. Units farther
        // apart in y than this unit's radius never touch.
        if (!other.currentFrame.hasBodyBoxes) {
            return false;
        }
        if (other.hp <= 0) {
            return false;
        }
        if (Math.abs(other.posY - posY) >= getRadius(animIndex)) {
            return false;
        }
        for (int i = 0; i < currentFrame.boxCount; i++) {
            // When direction is not 1, the box is mirrored: x1 = 2, x2 = 10 becomes -10 to -2
            // relative to posX, keeping the left edge first.
            int myX1 = posX + (direction == 1 ? currentFrame.x1[i] : -currentFrame.x2[i]);
            int myX2 = posX + (direction == 1 ? currentFrame.x2[i] : -currentFrame.x1[i]);
            short myZ1 = currentFrame.y1[i];
            short myZ2 = currentFrame.y2[i];
            // This unit's short boxes are tested against the other unit's byte boxes.
            for (int j = 0; j < other.currentFrame.byteBoxCount; j++) {
                int bx1 = other.posX + (other.direction == 1 ? other.currentFrame.byteX1[j] : -other.currentFrame.byteX2[j]);
                int bx2 = other.posX + (other.direction == 1 ? other.currentFrame.byteX2[j] : -other.currentFrame.byteX1[j]);
                byte bz1 = other.currentFrame.byteY1[j];
                byte bz2 = other.currentFrame.byteY2[j];
                // Boxes overlap on an axis when an edge of one lies inside the other or they
                // coincide. Ranges that only touch at an edge do not count.
                if (bx1 >= myX1 && bx1 < myX2 || bx2 > myX1 && bx2 < myX2 || myX1 > bx1 && myX1 < bx2 || myX2 > bx1 && myX2 < bx2) {
                    if (bz1 >= myZ1 && bz1 < myZ2 || bz2 > myZ1 && bz2 < myZ2 || myZ1 > bz1 && myZ1 < bz2 || myZ2 > bz1 && myZ2 < bz2) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void onHit(Battle attacker, int damage, int knockType, int pushDir, int effectId) {
        // Units already at 0 hp ignore further hits.
        if (hp <= 0) {
            return;
        }

        // A new hit cancels any running slide and shake before the knockback below sets them
        // again.
        slideTargetX = -1;
        hitTimer = 0;

        // Calculate actual damage after armor
        int dealt = damage - armor;
        // Example: damage 12, armor 5 and hp 4 give 7, which is capped to 4 and leaves hp 0. Armor
        // at or above the damage still deals 1.
        if (dealt < 1) {
            dealt = 1;
        }
        if (dealt > hp) {
            dealt = hp;
        }
        hp -= dealt;
        if (hp < 0) {
            hp = 0;
        }

        // Face attacker
        direction = -pushDir;

        // Clear attack-step movement
        moveDirection = 0;

        // Spawn effect and sound
        switch (effectId) {
            // Sounds play only for ids 1 to 5 and only with music on. Other listed ids spawn an
            // effect with no sound, and ids with no case, such as 0, spawn nothing.
            case 1:
                StageScreen2.instance.addActor(StageScreen2.instance.hitEffects.obtain(EffectSprite.effect2Frames, this, 1));
                if (GameState.musicOn) {
                    MusicPlayer.play(11);
                }
                break;
            case 2:
                StageScreen2.instance.addActor(StageScreen2.instance.hitEffects.obtain(EffectSprite.effect3Frames, this, 1));
                if (GameState.musicOn) {
                    MusicPlayer.play(12);
                }
                break;
            case 3:
                StageScreen2.instance.addActor(StageScreen2.instance.hitEffects.obtain(EffectSprite.effect2Frames, this, 1));
                if (GameState.musicOn) {
                    MusicPlayer.play(11);
                }
                break;
            case 4:
                StageScreen2.instance.addActor(StageScreen2.instance.hitEffects.obtain(EffectSprite.effect3Frames, this, 1));
                if (GameState.musicOn) {
                    MusicPlayer.play(12);
                }
                break;
            case 5:
                StageScreen2.instance.addActor(StageScreen2.instance.hitEffects.obtain(EffectSprite.effect5Frames, this, 1));
                if (GameState.musicOn) {
                    MusicPlayer.play(12);
                }
                break;
            case 11:
                StageScreen2.instance.addActor(StageScreen2.instance.hitEffects.obtain(EffectSprite.effect4Frames, this, 1));
                break;
            case 13:
                StageScreen2.instance.addActor(StageScreen2.instance.hitEffects.obtain(EffectSprite.effect5Frames, this, 1));
                break;
            case 14:
                StageScreen2.instance.addActor(StageScreen2.instance.hitEffects.obtain(EffectSprite.effect6Frames, this, 1));
                break;
            case 15:
                StageScreen2.instance.addActor(StageScreen2.instance.hitEffects.obtain(EffectSprite.effect4Frames, this, 1));
                break;
            case 16:
                StageScreen2.instance.addActor(StageScreen2.instance.hitEffects.obtain(EffectSprite.effect4Frames, this, 1));
                break;
            case 17:
                StageScreen2.instance.addActor(StageScreen2.instance.hitEffects.obtain(EffectSprite.effect6Frames, this, 1));
                break;
            case 18:
                StageScreen2.instance.addActor(StageScreen2.instance.hitEffects.obtain(EffectSprite.effect4Frames, this, 1));
                break;
            case 20:
                StageScreen2.instance.addActor(StageScreen2.instance.hitEffects.obtain(EffectSprite.effect4Frames, this, 1));
                break;
            case 21:
                StageScreen2.instance.addActor(StageScreen2.instance.hitEffects.obtain(EffectSprite.effect4Frames, this, 1));
                break;
            case 22:
                StageScreen2.instance.addActor(StageScreen2.instance.hitEffects.obtain(EffectSprite.effect6Frames, this, 1));
                break;
            case 23:
                StageScreen2.instance.addActor(StageScreen2.instance.hitEffects.obtain(EffectSprite.effect3Frames, this, 1));
                break;
        }

        // Play knockback-type animation and apply knockback position
        if (hp <= 0) {
            // A killing hit plays animation 5 and skips both knockback and the reaction pose.
            setAnimation(5);
        } else {
            switch (knockType) {
                // Types 0 to 3 push posX by 0, 2, 4 or 6 px in pushDir and take 3 cooldown. Type 4
                // takes 13, which empties a full default cooldown in one hit.
                case 0:
                    cooldown -= 3;
                    break;

                case 1:
                    posX += 2 * pushDir;
                    cooldown -= 3;
                    break;

                case 2:
                    posX += 4 * pushDir;
                    cooldown -= 3;
                    break;

                case 3:
                    posX += 6 * pushDir;
                    cooldown -= 3;
                    break;

                case 4:
                    cooldown -= 13;
                    break;

                // Types 10 to 13 and 30 start a shake of 8 to 16 frames, which moveByFrame plays
                // out.
                case 10:
                    hitTimer = 8;
                    break;

                case 11:
                    hitTimer = 11;
                    break;

                case 12:
                    hitTimer = 14;
                    break;

                case 13:
                    hitTimer = 16;
                    break;

                case 20:
                    // Slides to 20 px in front of the attacker over about three frames. An
                    // attacker at 50 facing 1 and this unit at 100 give target 70 and step -10. A
                    // gap under 3 px gives step 0, so the unit snaps at once.
                    slideTargetX = attacker.posX + 20 * attacker.direction;
                    slideStep = (slideTargetX - posX) / 3;
                    if (slideStep == 0) {
                        posX = slideTargetX;
                        slideTargetX = -1;
                    }
                    break;

                case 21:
                    // Slides to the visible strip's right edge when the attacker faces 1,
                    // otherwise to its left edge.
                    slideTargetX = attacker.direction == 1
                            ? StageScreen2.instance.scrollX + 176
                            : StageScreen2.instance.scrollX;
                    slideStep = (slideTargetX - posX) / 3;
                    if (slideStep == 0) {
                        posX = slideTargetX;
                        slideTargetX = -1;
                    }
                    break;

                case 30:
                    hitTimer = 8;
                    break;
            }

            // Pick the reaction animation by the remaining cooldown
            if (cooldown > 0) {
                // Example: a cooldown of 13 drops to 10 after type 1, so pose 2 plays. After type
                // 4 it is 0, so pose 3 plays and then pose 4.
                setAnimation(2);
            } else {
                setAnimation(3);
                queueAnim(4);
            }
        }

        // Combo, score and HUD bookkeeping applies only to target units. Score grows by the damage
        // dealt times (10 + combo).
        if (isTarget) {
            StageScreen2.instance.setTarget(this);

            if (StageScreen2.instance.comboStepReady) {
                // A second hit while the combo timer is still running raises the combo, and
                // bestCombo tracks the highest combo reached.
                if (StageScreen2.instance.comboTimer > 0) {
                    StageScreen2.instance.comboStepReady = false;
                    GameState.combo++;
                    if (GameState.combo > GameState.bestCombo) {
                        GameState.bestCombo = (short) GameState.combo;
                    }
                }
                // The timer restarts at 6 on every ready hit, whether or not the combo rose.
                StageScreen2.instance.comboTimer = 6;
            }

            // The combo is raised before scoring, so this hit already counts it: 4 damage at combo
            // 2 adds 48.
            GameState.score += dealt * (10 + GameState.combo);
            StageScreen2.instance.scored = true;
            StageScreen2.instance.updateHudStrings();
        }
    }

    public abstract void act();

    public abstract void release();

    public int getRadius(int anim) {
        // The same radius applies to every animation here; subclasses may override it per
        // animation.
        return 5;
    }

    /**
     * A unit that finishes an animation with hp 0 stops counting as active.
     */
    public void onAnimEnd(int anim) {
        super.onAnimEnd(anim);
        if (hp <= 0) {
            active = false;
        }
        // A unit still holding a direction goes back to the walk pose, subject to the energy gate.
        if (moveDirection != 0) {
            setAnimation(walkAnim);
        }
    }

    public final void hitAllTargets(int damage) {
        // Hit every target sprite on the stage
        if (GameState.musicOn) {
            MusicPlayer.play(0);
        }
        // Every element of actors is cast to Battle. count is read once, so anything appended
        // during the loop lies past it and is not visited.
        Vector actors = StageScreen2.instance.actors;
        int count = actors.size();
        for (int i = 0; i < count; i++) {
            Battle target = (Battle) actors.elementAt(i);
            if (target.isTarget) {
                // pushDir is +1 for targets to the right of this unit and -1 otherwise, including
                // targets at the same x.
                target.onHit(this, damage, 4, target.posX - posX > 0 ? 1 : -1, 20);
            }
        }
    }

    public final void strikeNear(int minX, int width) {
        // Frame tags: 0 is the knock type, 1 the damage scale and 2 the effect id. A frame with
        // fewer tags uses 0 for the missing ones.
        byte effectId = currentFrame.tagCount > 2 ? currentFrame.tags[2] : 0;
        byte knockType = currentFrame.tagCount > 0 ? currentFrame.tags[0] : 0;
        byte damageScale = currentFrame.tagCount > 1 ? currentFrame.tags[1] : 0;
        int damage = getAttackPower();
        // A scale of 0 or below keeps the raw attack power.
        if (damageScale > 0) {
            damage = scaleDamage(damage, damageScale);
        }
        Vector actors = StageScreen2.instance.actors;
        int count = actors.size();
        // Example: minX 40 and width 30 strike targets from x 40 to 70.
        for (int i = 0; i < count; i++) {
            Battle target = (Battle) actors.elementAt(i);
            // width is added to minX to give the far end. Both ends are inclusive.
            if (target.isTarget && target.posX >= minX && target.posX <= minX + width) {
                target.onHit(this, damage, knockType, target.posX - posX > 0 ? 1 : -1, effectId);
            }
        }
    }

    public void onSpawn() {
    }

    public final boolean rollChance(int percent) {
        return StageScreen2.instance.randomIndex(100) < percent;
    }

    /**
     * The visible strip is 176 px wide starting at scrollX.
     */
    public final boolean isOffScreen() {
        // Positions exactly at scrollX or at scrollX + 176 count as on screen.
        return posX < StageScreen2.instance.scrollX
                || posX > StageScreen2.instance.scrollX + 176;
    }
}
