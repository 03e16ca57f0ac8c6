/*
 * A playable hero that adds its own skill tree and key combos on top of Hero. The constructor
 * fills the per-skill costs, names, summaries, descriptions and starting levels, and
 * onSkillsChanged unlocks later skills from the level and from learned skills. handleInput picks
 * skills from the key and the animation currently playing, using the int arrays as sets of
 * animation indices. Until loadAssets(true) loads the sprites, moveByFrame does nothing and
 * paintFrame draws a mirrored portrait instead. During animation 9, moveByFrame spawns effects and
 * strikes across the visible 176-pixel view.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class HeroScreen extends Hero
{
    /**
     * Each group lists animation indices; handleInput and getRadius test membership with contains,
     * and useSkill or queueSkill receive a group together with a skill index.
     */
    public static final int groupA[] = {
            10, 11, 12
        };
        public static final int groupB[] = {
            13, 14, 15
        };
        public static final int groupC[] = {
            16, 17, 18
        };
        public static final int groupD[] = {
            19, 20, 21
        };
        public static final int groupE[] = {
            8, 22
        };
        public static final int groupF[] = {
            23, 24
        };
        public static final int groupG[] = {
            25, 26, 27
        };

        public boolean loaded;

        /**
         * Only clears lock flags, never sets them: level 4 or more frees skill 5, skill 2 learned
         * frees skill 6, and skill 0 at level 2 or more frees skill 7.
         */
        public final void onSkillsChanged()
        {
            if (level >= 4)
                skillLocked[5] = false;
            if (super.skillLevels[2] >= 0)
                skillLocked[6] = false;
            if (super.skillLevels[0] >= 2)
                skillLocked[7] = false;
        }

        public HeroScreen()
        {
            loaded = false;
            active = true;
            unitId = 4;
            name = Language.getText(2);
            levelCode = "CHARACTER4";
            // Eight rows, one per skill, in the same order as names, summaries, descriptions and
            // skillLevels; the rows differ in length.
            costs = (new int[][] {
                {
                    1, 1, 1
                }, {
                    1, 2
                }, {
                    2
                }, {
                    2, 1, 1
                }, {
                    2, 1, 1
                }, {
                    1, 2
                }, {
                    2, 1, 1
                }, {
                    2
                }
            });
            super.names = (new String[] {
                Language.getText(142), Language.getText(143), Language.getText(144), Language.getText(145), Language.getText(146), Language.getText(147), Language.getText(148), Language.getText(149)
            });
            summaries = (new String[] {
                Language.getText(150), Language.getText(151), Language.getText(152), Language.getText(153), Language.getText(154), Language.getText(155), Language.getText(156), Language.getText(157)
            });
            super.descriptions = (new String[] {
                "-", "~7 (15MP)", "~6~6 ~5", "~7 ~4 (15+5MP)", "~7 ~6 (15+5MP)", null, "~5~5 ~6 (10MP)", "~9 (50MP)"
            });
            // -1 marks a skill not yet learned; checks such as skillLevels[2] >= 0 test for that.
            super.skillLevels = (new byte[] {
                0, 0, -1, -1, -1, 0, -1, -1
            });
        }

        /**
         * For example, a base radius of 20 becomes 24 for animations 19 to 21, 23 and 24 and stays
         * 20 for all others.
         */
        public final int getRadius(int anim)
        {
            int radius = super.getRadius(anim);
            // Animations in groupF or groupD get 4 more than the base bonus.
            if (contains(groupF, anim) || contains(groupD, anim))
                radius += 4;
            return radius;
        }

        public final void moveByFrame()
        {
            // Nothing animates until the sprites are loaded, which only
            // loadAssets(true) does.
            if (!loaded)
                return;
            super.moveByFrame();
            if (Battle.updatesEnabled && 9 == animIndex)
            {
                // While updates are enabled during animation 9, four effects spawn at random
                // on-screen spots on frames 4, 6, 8 and 10, which makes 16 in total.
                if (frameIndex == 4 || frameIndex == 6 || frameIndex == 8 || frameIndex == 10)
                {
                    for (int i = 0; i < 4; i++)
                    {
                        // x is taken relative to scrollX across the 176-pixel view and y relative
                        // to minY across the span up to maxY.
                        StageScreen2.instance.addActor(StageScreen2.instance.effects.spawn(9, StageScreen2.instance.scrollX + StageScreen2.instance.randomIndex(176), minY + StageScreen2.instance.randomIndex(maxY - minY), 1));
                    }

                }
                // The strike uses the view's left edge and width instead of the hero's position,
                // once for each frame that has hit boxes.
                if (currentFrame.hasHitBoxes)
                    strikeNear(StageScreen2.instance.scrollX, 176);
            }
        }

        public final void paintFrame(Graphics g, int x, int y)
        {
            if (loaded)
            {
                super.paintFrame(g, x, y);
                return;
            } else
            {
                GameCanvas.drawMirroredImage(GameCanvas.portraitIds[4], g, x, y - 30);
                return;
            }
        }

        public final void loadAssets(boolean load)
            throws Exception
        {
            // loaded is set before loading, so loadAssets(false) switches back to the portrait and
            // stops animation without freeing anything.
            loaded = load;
            if (load)
            {
                loadImages("sprite/mg", 15, 19);
                loadSequences("/sprite/mg.cif");
            }
        }

        public final void handleInput(int key)
        {
            // -1 means the key produced no action; any other value is compared with Canvas key
            // codes.
            int action = handleKeyPress(key);
            if (action == -1)
                return;
            int currentAnim = getCurrentAnim();
            // Chains depend on the playing animation: from groupA, the forward key queues skill 6
            // and key 5 queues skill 0; from groupB only the forward key queues skill 6.
            if (contains(groupA, currentAnim))
            {
                switch (action)
                {
                default:
                    break;

                case Canvas.KEY_NUM4:
                case Canvas.KEY_NUM6:
                    // A direction key counts only when it matches the facing: 6 when direction is
                    // 1, 4 when it is -1.
                    if (direction == 1 && action == Canvas.KEY_NUM6 || direction == -1 && action == Canvas.KEY_NUM4)
                        queueSkill(groupG, 6);
                    break;

                case Canvas.KEY_NUM5:
                    queueSkill(groupB, 0);
                    break;
                }
            } else
            if (contains(groupB, currentAnim))
            {
                switch (action)
                {
                default:
                    break;

                case Canvas.KEY_NUM4:
                case Canvas.KEY_NUM6:
                    if (direction == 1 && action == Canvas.KEY_NUM6 || direction == -1 && action == Canvas.KEY_NUM4)
                        queueSkill(groupG, 6);
                    break;
                }
            } else
            if (contains(groupE, super.animIndex))
            {
                switch (action)
                {
                default:
                    break;

                case Canvas.KEY_NUM4:
                case Canvas.KEY_NUM6:
                    // Facing -1, key 4 uses skill 4 with groupD and key 6 uses skill 3 with
                    // groupC; the pairing flips when facing 1.
                    if (direction == 1 && action == Canvas.KEY_NUM6 || direction == -1 && action == Canvas.KEY_NUM4)
                    {
                        useSkill(groupD, 4);
                        break;
                    }
                    useSkill(groupC, 3);
                    break;
                }
            }
            // Animation 6 accepts only key 5 and returns, skipping the generic starts below.
            if (6 == currentAnim)
            {
                switch(action)
                {
                case Canvas.KEY_NUM5:
                    // Key 5 leads on to animation 7 only once skill 2 is learned; otherwise the
                    // press is dropped.
                    if (super.skillLevels[2] >= 0)
                        setAnimation(7);
                    break;
                }
                return;
            }
            // New moves start only from walkAnim or idleAnim.
            if (currentAnim == walkAnim || currentAnim == idleAnim)
                switch (action)
                {
                case Canvas.KEY_NUM5:
                    useSkill(groupA, 0);
                    break;

                // Both calls happen in one press: groupF skill 1 is queued only when useSkill
                // actually left the hero in a groupE animation.
                case Canvas.KEY_NUM7:
                    useSkill(groupE, 5);
                    if (contains(groupE, animIndex))
                        queueSkill(groupF, 1);
                    break;
                }
        }

        public final void attack()
        {
            // Animation 9, whose frames spawn effects in moveByFrame, starts only once skill 7 is
            // learned; its level begins at -1.
            if (super.skillLevels[7] >= 0)
                setAnimation(9);
        }
}
