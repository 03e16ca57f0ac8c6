import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Hero character with a tree of unlockable skills. Keys start the matching animations and node selections.
 */
public final class SkillTreeScreen extends Hero {
  // Animation indices of each node group (used by selectFromGroup).
  public static final int[] tierOneNodes = new int[] {13, 17, 18, 19};
  public static final int[] tierTwoNodes = new int[] {14, 20, 21};
  public static final int[] tierThreeNodes = new int[] {15, 22, 23};
  public static final int[] tierFourNodes = new int[] {25, 26};
  public boolean spritesLoaded = false;

  /**
   * Unlock rules: node 5 needs level 4, node 6 needs nodes 2, 3 and 4, node 7 needs node 6. A node
   * state of 0 or more counts as acquired.
   */
  public final void updateLocks() {
    if (level >= 4)
      lockFlags[5] = false;
    if (nodeStates[2] >= 0 && nodeStates[3] >= 0 && nodeStates[4] >= 0)
      lockFlags[6] = false;
    if (nodeStates[6] >= 0)
      lockFlags[7] = false;
  } // updateLocks


  /** Constructs the skill tree with node labels, descriptions, and cost strings. */
  public SkillTreeScreen() {
    active = true;
    selectedNode = 0;
    title = Language.getText(0);
    spriteName = "CHARACTER1";
    // One row per node, eight rows in all, the same count as nodeNames, nodeDescriptions and
    // nodeCosts, all indexed by node number.
    nodeLevels = new int[][] {{1, 1, 1}, {1}, {1, 1, 1, 1}, {1, 1, 1}, {2, 1, 1}, {1}, {2, 2}, {2}};
    nodeNames = new String[] {Language.getText(77), Language.getText(78),
                 Language.getText(79), Language.getText(80),
                 Language.getText(81), Language.getText(82),
                 Language.getText(83), Language.getText(84)};
    nodeDescriptions = new String[] {Language.getText(85), Language.getText(86),
                        Language.getText(87), Language.getText(88),
                        Language.getText(89), Language.getText(90),
                        Language.getText(91), Language.getText(92)};

    nodeCosts = new String[] {"~7 (20MP)", "~6~6 ~5", "~5~5 ~6 (5MP)",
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
  public final void drawCharacter(Graphics graphics, int x, int y) {
    // Without loaded sprites a single static image stands in, drawn 30 pixels higher than the
    // animated sprite.
    if (this.spritesLoaded) {
      super.drawCharacter(graphics, x, y);
    } else {
      graphics.setClip(0, 0, 176, 220);
      GameCanvas.drawImage(GameCanvas.actionCodes[0], graphics, x, y - 30, 0);
    }
  }

  /** Switches to the animated sprite and loads its frames when enabled. */
  public final void setActive(boolean active) throws Exception {
    this.spritesLoaded = active;
    if (active) {
      this.loadImages("sprite/wv", 0x1a, 0xa);
      this.loadSequences("/sprite/wv.cif");
    }
  }

  /**
   * While animation 8 runs, starts an attack whose strength depends on nodeStates[0] and the current frame.
   */
  public final void updateAttack() {
    // Attacks are driven by animation frames, so nothing can happen before setActive(true) has
    // loaded them.
    if (!this.spritesLoaded) {
      return;
    }
    super.updateAttack();
    if (Battle.actionReady && 8 == this.animIndex) {
      // Each node 0 state adds more to the first frame than to frames 1 to 3; for example state 2
      // gives +8 then +4, +4, +4. States above 2 start no attack.
      switch (nodeStates[0]) {
        case -1:
          if (this.frameIndex == 0) {
            this.startAttack(this.baseValue + 4);
          } else if (this.frameIndex == 1) {
            this.startAttack(this.baseValue + 2);
          } else if (this.frameIndex == 2) {
            this.startAttack(this.baseValue + 2);
          } else if (this.frameIndex == 3) {
            this.startAttack(this.baseValue + 2);
          }
          return;

        case 0:
          if (this.frameIndex == 0) {
            this.startAttack(this.baseValue + 4);
          } else if (this.frameIndex == 1) {
            this.startAttack(this.baseValue + 3);
          } else if (this.frameIndex == 2) {
            this.startAttack(this.baseValue + 3);
          } else if (this.frameIndex == 3) {
            this.startAttack(this.baseValue + 3);
          }
          return;

        case 1:
          if (this.frameIndex == 0) {
            this.startAttack(this.baseValue + 6);
          } else if (this.frameIndex == 1) {
            this.startAttack(this.baseValue + 3);
          } else if (this.frameIndex == 2) {
            this.startAttack(this.baseValue + 3);
          } else if (this.frameIndex == 3) {
            this.startAttack(this.baseValue + 3);
          }
          return;

        case 2:
          if (this.frameIndex == 0) {
            this.startAttack(this.baseValue + 8);
          } else if (this.frameIndex == 1) {
            this.startAttack(this.baseValue + 4);
          } else if (this.frameIndex == 2) {
            this.startAttack(this.baseValue + 4);
          } else if (this.frameIndex == 3) {
            this.startAttack(this.baseValue + 4);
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
	public final void handleKey(int key) {
		int action;
		// mapKey returning -1 means the key has no action.
		if ((action = mapKey(key)) == -1) {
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
						selectFromGroup(tierThreeNodes, 4);
						break;

					case Canvas.KEY_NUM9:
						selectFromGroup(tierFourNodes, 7);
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
							if (nodeStates[1] >= 0) {
								setAnimation(7);
							}
							break;
					}
				}

				// Outside the idle and battle animations only the node 7 follow-up from a tier two
				// animation is allowed; all other keys are ignored.
				if (currentAnim != battleMode && currentAnim != idleAnim) {
					if ((nodeStates[7] >= 0) && inGroup(tierTwoNodes, currentAnim)) {
						switch (action) {
							case Canvas.KEY_NUM9:
								selectFromGroup(tierFourNodes, 7);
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
					selectFromGroup(tierOneNodes, 2);
					break;
				}
				selectFromGroup(tierTwoNodes, 3);
				break;

			case Canvas.KEY_NUM8:
				selectFromGroup(tierThreeNodes, 4);
				break;

			case Canvas.KEY_NUM9:
				selectFromGroup(tierFourNodes, 7);
				break;
		}
	} // handleKey

  /** Starts animation 16 if node 5 is unlocked, else animation 6. */
  public final void selectRouteA() {
    if (nodeStates[5] >= 0) {
      setAnimation(16);
    } else
      setAnimation(6);
  } // selectRouteA

  /**
   * Does nothing while node 6 is locked.
   */
  public final void selectRouteB() {
    if (nodeStates[6] >= 0) {
      this.setAnimation(9);
    }
  } // selectRouteB
} // SkillTreeScreen
