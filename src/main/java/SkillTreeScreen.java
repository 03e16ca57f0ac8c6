import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Hero character with a tree of unlockable skills. Keys start the matching animations and node selections.
 */
public final class SkillTreeScreen extends Hero {
  // Animation indices of each node group (used by queueSkill).
  public static final int[] firstGroup = new int[] {13, 17, 18, 19};
  public static final int[] secondGroup = new int[] {14, 20, 21};
  public static final int[] thirdGroup = new int[] {15, 22, 23};
  public static final int[] fourthGroup = new int[] {25, 26};
  public boolean loaded = false;

  /**
   * Unlock rules: node 5 needs level 4, node 6 needs nodes 2, 3 and 4, node 7 needs node 6. A node
   * state of 0 or more counts as acquired.
   */
  public final void onSkillsChanged() {
    if (level >= 4)
      skillLocked[5] = false;
    if (skillLevels[2] >= 0 && skillLevels[3] >= 0 && skillLevels[4] >= 0)
      skillLocked[6] = false;
    if (skillLevels[6] >= 0)
      skillLocked[7] = false;
  } // onSkillsChanged


  /** Constructs the skill tree with node labels, descriptions, and cost strings. */
  public SkillTreeScreen() {
    active = true;
    unitId = 0;
    name = Language.getText(0);
    levelCode = "CHARACTER1";
    // One row per node, eight rows in all, the same count as names, summaries and
    // descriptions, all indexed by node number.
    costs = new int[][] {{1, 1, 1}, {1}, {1, 1, 1, 1}, {1, 1, 1}, {2, 1, 1}, {1}, {2, 2}, {2}};
    names = new String[] {Language.getText(77), Language.getText(78),
                 Language.getText(79), Language.getText(80),
                 Language.getText(81), Language.getText(82),
                 Language.getText(83), Language.getText(84)};
    summaries = new String[] {Language.getText(85), Language.getText(86),
                        Language.getText(87), Language.getText(88),
                        Language.getText(89), Language.getText(90),
                        Language.getText(91), Language.getText(92)};

    descriptions = new String[] {"~7 (20MP)", "~6~6 ~5", "~5~5 ~6 (5MP)",
                 "~5~5 ~4 (5MP)", "~5 ~8 (20MP)", "~6~6",
                 "~9 (50MP)", "~5~5 ~9 (30MP)"};
  } // SkillTreeScreen

  /**
   * Draws the animated character if sprites are loaded, or a static image otherwise.
   *
   * @param graphics target graphics
   * @param x        horizontal position
   * @param y        vertical position
   */
  public final void paintFrame(Graphics graphics, int x, int y) {
    // Without loaded sprites a single static image stands in, drawn 30 pixels higher than the
    // animated sprite.
    if (this.loaded) {
      super.paintFrame(graphics, x, y);
    } else {
      graphics.setClip(0, 0, 176, 220);
      GameCanvas.drawImage(GameCanvas.portraitIds[0], graphics, x, y - 30, 0);
    }
  }

  /** Switches to the animated sprite and loads its frames when enabled. */
  public final void loadAssets(boolean load) throws Exception {
    this.loaded = load;
    if (load) {
      this.loadImages("sprite/wv", 0x1a, 0xa);
      this.loadSequences("/sprite/wv.cif");
    }
  }

  /**
   * While animation 8 runs, hits every target with a strength that depends on skillLevels[0] and the current frame.
   */
  public final void moveByFrame() {
    // Attacks are driven by animation frames, so nothing can happen before loadAssets(true) has
    // loaded them.
    if (!this.loaded) {
      return;
    }
    super.moveByFrame();
    if (Battle.updatesEnabled && 8 == this.animIndex) {
      // Each node 0 state adds more to the first frame than to frames 1 to 3; for example state 2
      // gives +8 then +4, +4, +4. States above 2 start no attack.
      switch (skillLevels[0]) {
        case -1:
          if (this.frameIndex == 0) {
            this.hitAllTargets(this.attackPower + 4);
          } else if (this.frameIndex == 1) {
            this.hitAllTargets(this.attackPower + 2);
          } else if (this.frameIndex == 2) {
            this.hitAllTargets(this.attackPower + 2);
          } else if (this.frameIndex == 3) {
            this.hitAllTargets(this.attackPower + 2);
          }
          return;

        case 0:
          if (this.frameIndex == 0) {
            this.hitAllTargets(this.attackPower + 4);
          } else if (this.frameIndex == 1) {
            this.hitAllTargets(this.attackPower + 3);
          } else if (this.frameIndex == 2) {
            this.hitAllTargets(this.attackPower + 3);
          } else if (this.frameIndex == 3) {
            this.hitAllTargets(this.attackPower + 3);
          }
          return;

        case 1:
          if (this.frameIndex == 0) {
            this.hitAllTargets(this.attackPower + 6);
          } else if (this.frameIndex == 1) {
            this.hitAllTargets(this.attackPower + 3);
          } else if (this.frameIndex == 2) {
            this.hitAllTargets(this.attackPower + 3);
          } else if (this.frameIndex == 3) {
            this.hitAllTargets(this.attackPower + 3);
          }
          return;

        case 2:
          if (this.frameIndex == 0) {
            this.hitAllTargets(this.attackPower + 8);
          } else if (this.frameIndex == 1) {
            this.hitAllTargets(this.attackPower + 4);
          } else if (this.frameIndex == 2) {
            this.hitAllTargets(this.attackPower + 4);
          } else if (this.frameIndex == 3) {
            this.hitAllTargets(this.attackPower + 4);
          }
          return;

        default:
          return;
      }
    }
  }

  /**
   * Input handler. Depending on the current animation, a key queues or starts another animation or selects
   * a node from one of the node groups.
   */
	public final void handleInput(int key) {
		int action;
		// handleKeyPress returning -1 means the key has no action.
		if ((action = handleKeyPress(key)) == -1) {
			return;
		}
		int currentAnim;
		switch (currentAnim = getCurrentAnim()) {
			case 10:
				switch (action) {
					case Canvas.KEY_NUM5:
						queueAnim(11);
						break;

					case Canvas.KEY_NUM8:
						queueSkill(thirdGroup, 4);
						break;

					case Canvas.KEY_NUM9:
						queueSkill(fourthGroup, 7);
						break;
				}
				return;

			// Without a break, after queueing animation 12 the code continues into case 12 and so
			// also into the group selection below.
			case 11:
				switch (action) {
					case Canvas.KEY_NUM5:
						queueAnim(12);
						break;
				}
			case 12:
				// falls through to the group selection below
				break;

			default:
				if (6 == currentAnim || 0x10 == currentAnim) {
					switch (action) {
						case Canvas.KEY_NUM5:
							if (skillLevels[1] >= 0) {
								setAnimation(7);
							}
							break;
					}
				}

				// Outside the idle and walk animations only the node 7 follow-up from a secondGroup
				// animation is allowed; all other keys are ignored.
				if (currentAnim != walkAnim && currentAnim != idleAnim) {
					if ((skillLevels[7] >= 0) && contains(secondGroup, currentAnim)) {
						switch (action) {
							case Canvas.KEY_NUM9:
								queueSkill(fourthGroup, 7);
								break;
						}
					}
					return;
				}
				switch (action) {
					case Canvas.KEY_NUM5:
						setAnimation(10);
						break;

					case Canvas.KEY_NUM7:
						setAnimation(8);
						break;
				}
				return;
		}

		switch (action) {

			case Canvas.KEY_NUM4:
			case Canvas.KEY_NUM6:
				// the key in the facing direction selects from the first group, the other one from the second
				if (direction == 1 && action == Canvas.KEY_NUM6 || direction == -1 && action == Canvas.KEY_NUM4) {
					queueSkill(firstGroup, 2);
					break;
				}
				queueSkill(secondGroup, 3);
				break;

			case Canvas.KEY_NUM8:
				queueSkill(thirdGroup, 4);
				break;

			case Canvas.KEY_NUM9:
				queueSkill(fourthGroup, 7);
				break;
		}
	} // handleInput

  /** Starts animation 16 if node 5 is unlocked, else animation 6. */
  public final void dash() {
    if (skillLevels[5] >= 0) {
      setAnimation(16);
    } else
      setAnimation(6);
  } // dash

  /**
   * Does nothing while node 6 is locked.
   */
  public final void attack() {
    if (skillLevels[6] >= 0) {
      this.setAnimation(9);
    }
  } // attack
} // SkillTreeScreen
