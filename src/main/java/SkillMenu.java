/*
 * Configures a playable unit. The constructor sets its id, name, level code and per-skill cost,
 * name, summary and description tables. loadAssets brings in its sprite images and animation
 * sequences and takes one effect from the stage's pool. handleInput maps keypad keys to animations
 * based on the animation shown or queued, and several moves need the matching skillLevels entry to
 * be 0 or more. When animation 8 ends the effect starts; it then replaces shadow drawing and
 * raises attack power, and pressing 7 while it runs ends it and queues animation 23.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class SkillMenu extends Hero
{
    /**
     * Triples handed to queueSkill: this one for key 2, the next for the forward key 4 or 6, the
     * last for key 8.
     */
    public static final int[] firstGroup = {13, 14, 15};
    public static final int[] secondGroup = {16, 17, 18};
    public static final int[] thirdGroup = {19, 20, 21};
    /**
     * False until loadAssets(true); while false, moveByFrame does nothing and paintFrame draws a
     * portrait.
     */
    public boolean loaded;
    /**
     * Effect taken once from the stage pool; its active flag marks that the effect is running.
     */
    public Effect sprite;
    
    /**
     * Only clears locks, never sets them: skill 5 opens at level 3, skill 6 once skill 0 reaches
     * level 2, skill 7 once skills 2, 3 and 4 are all at level 0 or more.
     */
    public final void onSkillsChanged() {
        if (level >= 3) {
            skillLocked[5] = false;
        }
        if (skillLevels[0] >= 2) {
            skillLocked[6] = false;
        }
        if (skillLevels[2] >= 0 && skillLevels[3] >= 0 && skillLevels[4] >= 0) {
            skillLocked[7] = false;
        }
    }
    
    public SkillMenu() {
        this.loaded = false;
        this.active = true;
        this.unitId = 3;
        this.name = Language.getText(4);
        this.levelCode = "CHARACTER5";

        // There is one row per skill, in the same order as names, summaries and descriptions.
        this.costs = new int[][] {
            {1, 1, 1}, {2}, {1, 1, 1}, {1, 1, 1},
            {1, 1, 1}, {2}, {2}, {2, 2}
        };
        // Text ids 126 to 133 give the eight skill names and 134 to 141 their summaries.
        this.names = new String[] {
            Language.getText(126), Language.getText(127), Language.getText(128), Language.getText(129),
            Language.getText(130), Language.getText(131), Language.getText(132), Language.getText(133)
        };
        this.summaries = new String[] {
            Language.getText(134), Language.getText(135), Language.getText(136), Language.getText(137),
            Language.getText(138), Language.getText(139), Language.getText(140), Language.getText(141)
        };
        // Unlike names and summaries, descriptions are fixed strings and do not come from
        // Language.
        this.descriptions = new String[] {
            "~7 (15MP)",
            "~6~6 ~5",
            "~5~5 ~2 (5MP)",
            "~5~5 ~6 (5MP)",
            "~5~5 ~8 (5MP)",
            "~6~6",
            "~7 ~7 (15MP)",
            "~9 (50MP)"
        };
    }
    
    @Override
    public final void moveByFrame() {
        // Movement reads currentFrame from the loaded sequences, so nothing moves before loading.
        if (!this.loaded) {
            return;
        }
        super.moveByFrame();
        // On the finishing animation 23, the first frame that carries short boxes shakes the
        // screen and reaches across the whole view.
        if (Battle.updatesEnabled && this.animIndex == 23 && this.currentFrame.hasHitBoxes) {
            StageScreen2.instance.shake = 3;
            this.strikeNear(StageScreen2.instance.scrollX, 176);
        }
    }
    
    @Override
    public final void drawShadow(final Graphics graphics, final int x) {
        // While the effect runs it is drawn instead of the shadow, pinned to this unit's position
        // with zero height, and advanced one frame per draw.
        if (this.sprite.active) {
            this.sprite.moveByFrame();
            this.sprite.posX = this.posX;
            this.sprite.posY = this.posY;
            this.sprite.height = 0;
            this.sprite.paint(graphics);
            this.sprite.update();
        }
        else {
            super.drawShadow(graphics, x);
        }
    }
    
    @Override
    public final void paintFrame(final Graphics graphics, final int x, final int y) {
        if (this.loaded) {
            super.paintFrame(graphics, x, y);
        }
        else {
            // Before loading, portrait 3 is drawn mirrored and raised 30 pixels.
            GameCanvas.drawMirroredImage(GameCanvas.portraitIds[3], graphics, x, y - 30);
        }
    }
    
    public final void loadAssets(final boolean load) throws Exception {
        // The assignment sets loaded to the argument; false skips loading but still makes sure the
        // effect exists.
        if ((this.loaded = load)) {
            // 22 body images and then 20 effect images are read from the pack.
            this.loadImages("sprite/jg", 22, 20);
            this.loadSequences("/sprite/jg.cif");
        }
        // The effect is taken only on the first call, so later loads reuse it, starting inactive.
        if (this.sprite != null) {
            return;
        }
        (this.sprite = StageScreen2.instance.effects.obtain()).active = false;
    }
    
    @Override
    public final void handleInput(final int key) {
        final int action;
        // -1 from handleKeyPress means this key gives no action.
        if ((action = this.handleKeyPress(key)) == -1) {
            return;
        }
        // If the skill is unlocked, pressing '7' during the effect cancels it and queues the
        // finisher.
        if (this.skillLevels[6] >= 0 && action == Canvas.KEY_NUM7 && this.sprite.active) {
            this.queueAnim(23);
            this.sprite.active = false;
            return;
        }
        final int currentAnim;
        // The queued animation, if any, decides the response, so input follows what plays next
        // rather than what is showing.
        switch (currentAnim = this.getCurrentAnim()) {
            // Animations 10, 11 and 12 break out to the key switch below, so during them keys 2, 8
            // and forward queue skill groups; in 10, key 5 queues 11, and in 11 key 5 queues 12.
            case 10: {
                switch (action) {
                    case Canvas.KEY_NUM5: {
                        this.queueAnim(11);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 11: 
            case 12: {
                break;
            }
            default: {
                // Outside animations 6 and 22, only the walk or idle states respond, and only to
                // '5' and '7'.
                if (6 != currentAnim && 22 != currentAnim) {
                    if (currentAnim == this.walkAnim || currentAnim == this.idleAnim) {
                        switch (action) {
                            case Canvas.KEY_NUM5: {
                                this.setAnimation(10);
                                return;
                            }
                            case Canvas.KEY_NUM7: {
                                this.setAnimation(8);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    return;
                }
                // During animation 6 or 22, key 5 cuts straight to 7 once skill 1 is unlocked.
                switch (action) {
                    case Canvas.KEY_NUM5: {
                        if (this.skillLevels[1] >= 0) {
                            this.setAnimation(7);
                        }
                        break;
                    }
                    default:
                        break;
                }
                return;
            }
        }
        switch (action) {
            case Canvas.KEY_NUM2: {
                this.queueSkill(SkillMenu.firstGroup, 2);
                break;
            }
            case Canvas.KEY_NUM4:
            case Canvas.KEY_NUM6: {
                // Keys 4 and 6 act only when they point the way the unit faces: 6 with direction
                // 1, 4 with direction -1.
                if ((this.direction == 1 && action == Canvas.KEY_NUM6) || (this.direction == -1 && action == Canvas.KEY_NUM4)) {
                    this.queueSkill(SkillMenu.secondGroup, 3);
                    break;
                }
                break;
            }
            case Canvas.KEY_NUM5: {
                if (currentAnim == 11) {
                    this.queueAnim(12);
                    break;
                }
                break;
            }
            case Canvas.KEY_NUM8: {
                this.queueSkill(SkillMenu.thirdGroup, 4);
                break;
            }
            default:
                break;
        }
    }
    
    @Override
    public final void onAnimEnd(final int anim) {
        super.onAnimEnd(anim);
        if (anim == 8) {
            // Ending animation 8 starts the effect with arguments 2 and 15.
            this.sprite.start(2, 15);
        }
    }
    
    @Override
    public final int getAttackPower() {
        if (this.sprite.active) {
            // While the effect plays, the hit damage grows by 2 per level, from 2 at level -1 to
            // 8 at level 2. Any other level falls back to the parent's value.
            switch (this.skillLevels[0]) {
                case -1:
                    return this.attackPower + 2;
                case 0:
                    return this.attackPower + 4;
                case 1:
                    return this.attackPower + 6;
                case 2:
                    return this.attackPower + 8;
                default:
                    break;
            }
        }
        return super.getAttackPower();
    }
    
    @Override
    public final void dash() {
        // Once skill 5 is unlocked the dash plays animation 22, otherwise 6.
        if (this.skillLevels[5] >= 0) {
            this.setAnimation(22);
            return;
        }
        this.setAnimation(6);
    }
    
    @Override
    public final void attack() {
        // Nothing happens until skillLevels[7] reaches 0, after which animation 9 plays.
        if (this.skillLevels[7] >= 0) {
            this.setAnimation(9);
        }
    }
}
