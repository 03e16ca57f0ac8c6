/*
 * A playable Hero whose art loads only when activated. Until then it is painted as one portrait
 * image and skips frame updates. handleInput is a state machine over the current animation: walk
 * and idle lead to attacks, and follow-up keys queue skill variants from the animation sets.
 * Animation 8 is a stance that survives its own attacks through onAnimEnd. In that stance,
 * handleKeyPress picks a vertical direction, and translate applies it each move. Animation 9
 * throws effects across the visible area and hits everything in view.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Animation IDs in setA..setF group the attack variants queued by handleInput and checked by
 * onAnimEnd.
 */
public final class CharacterSelect extends Hero {
	public static final int[] setA = new int[] {12, 13, 14};
	public static final int[] setB = new int[] {15, 16, 17};
	public static final int[] setC = new int[] {18, 19, 20, 21};
	public static final int[] setD = new int[] {22, 23, 24, 25};
	public static final int[] setE = new int[] {26, 27, 28, 29};
	public static final int[] setF = new int[] {30, 31, 32, 33};
	/**
	 * Set by loadAssets. While false, moveByFrame does nothing and paintFrame shows the static
	 * portrait.
	 */
	public boolean loaded = false;

	/**
	 * Slot 5 is always unlocked. Slot 6 unlocks once slot 2 is learned, and slot 7 once slot 1
	 * reaches level 2.
	 */
	final public void onSkillsChanged() {
		this.skillLocked[5] = false;
		if (super.skillLevels[2] >= 0) {
			this.skillLocked[6] = false;
		}

		if (super.skillLevels[1] >= 2) {
			this.skillLocked[7] = false;
		}

	}

	public CharacterSelect() {
		super.active = true;
		this.unitId = 2;
		this.name = Language.getText(3);
		this.levelCode = "CHARACTER3";
		super.descriptions = new String[]{"~6~6 ~5", "~5~5 ~8 (10MP)", "~7 ~4,~5,~6 (1MP)", "~5 ~4 (10MP)", "~5 ~6 (10MP)",
				"~7 ~2,~8", "-", "~9 (50MP)"};
		super.names = new String[]{Language.getText(109), Language.getText(110), Language.getText(111), Language.getText(112), Language.getText(113), Language.getText(114), Language.getText(115), Language.getText(116)};
		this.costs = new int[][]{{2}, {1, 1, 1, 1}, {2}, {1, 1, 1}, {1, 1, 1}, {2}, {1, 1, 2, 2}, {2}};
		this.summaries = new String[]{Language.getText(117), Language.getText(118), Language.getText(119), Language.getText(120), Language.getText(121), Language.getText(122), Language.getText(123), Language.getText(124)};
		// A level of -1 means unlearned; every check here tests for a level of 0 or more. Slots 1
		// and 6 start learned.
		super.skillLevels = new byte[]{-1, 0, -1, -1, -1, -1, 0, -1};
	}

	/**
	 * Moves from setA to setE get a flat +4 on top of the base radius; setF moves do not.
	 */
	final public int getRadius(int anim) {
		int radius = super.getRadius(anim);
		if (!contains(setA, anim) && !contains(setB, anim) && !contains(setC, anim) && !contains(setD, anim) && !contains(setE, anim)) {
			return radius;
		} else {
			return radius + 4;
		}
	}

	final public void moveByFrame() {
		if (!this.loaded) {
			return;
		}

		super.moveByFrame();
		// The special attack runs only while battle updates are enabled. On frames 4, 6 and 8 it
		// spawns four effects each, scattered across the 176-pixel view starting at scrollX and
		// between SpriteActor.minY and maxY.
		if (Battle.updatesEnabled && 9 == super.animIndex) {
			if (super.frameIndex == 4 || super.frameIndex == 6 || super.frameIndex == 8) {
				for (int i = 0; i < 4; ++i) {
					StageScreen2.instance.addActor(StageScreen2.instance.effects.spawn(0, StageScreen2.instance.scrollX + StageScreen2.instance.randomIndex(176), SpriteActor.minY + StageScreen2.instance.randomIndex(SpriteActor.maxY - SpriteActor.minY), 2));
				}
			}

			if (super.currentFrame.hasHitBoxes) {
				// Hits across the whole 176-pixel view on every frame that has hit boxes.
				this.strikeNear(StageScreen2.instance.scrollX, 176);
			}
		}

	}

	final public void paintFrame(Graphics g, int x, int y) {
		if (this.loaded) {
			super.paintFrame(g, x, y);
		} else {
			GameCanvas.drawImage(GameCanvas.portraitIds[2], g, x, y - 30, 0);
		}

	}

	/**
	 * Images and sequences load only on activation; an unloaded actor draws a single static image
	 * instead.
	 */
	final public void loadAssets(boolean load) throws Exception {
		this.loaded = load;
		if (this.loaded) {
			this.loadImages("sprite/st", 15, 27);
			this.loadSequences("/sprite/st.cif");
		}

	}

	public final void onAnimEnd(int completedAnim) {
		super.onAnimEnd(completedAnim);
		// Finishing the stance, or any stance attack queued from setE, setC or setD at skill 6,
		// restarts animation 8. Leaving the stance needs key 7.
		if (completedAnim == 8 || completedAnim == lookupSkill(setE, 6) || completedAnim == lookupSkill(setC, 6) || completedAnim == lookupSkill(setD, 6)) {
			this.setAnimation(8);
		}

	}

	final public int handleKeyPress(int key) {
		int mapped = super.handleKeyPress(key);
		// Vertical movement in the stance needs skill 5. Key 2 selects direction 2 (posY goes down
		// by stepZ in translate), and key 8 selects direction 4.
		if (super.skillLevels[5] >= 0 && super.animIndex == 8) {
			if (mapped == Canvas.KEY_NUM2) {
				super.moveDirection = 2;
			} else if (mapped == Canvas.KEY_NUM8) {
				super.moveDirection = 4;
			}
		}

		return mapped;
	}

	public final void translate(int dx, int dy, int dz) {
		if (Battle.updatesEnabled && super.animIndex == 8) {
			switch(super.moveDirection) {
			case 2:
				super.posY -= super.stepZ;
				break;
			case 4:
				super.posY += super.stepZ;
				break;
			default:
				break;
			}
		}

		super.translate(dx, dy, dz);
	}

	final public void handleInput(int key) {
		int action;
		// A result of -1 from handleKeyPress means the key gave no action.
		if ((action = this.handleKeyPress(key)) == -1) {
			return;
		}

		int currentAnim;
		switch(currentAnim = super.getCurrentAnim()) {
		case 8:
			switch(action) {
			case Canvas.KEY_NUM4:
			case Canvas.KEY_NUM6:
				// The key pointing the way the hero faces (6 facing right, 4 facing left) picks
				// setE. The opposite key picks setC.
				if (super.direction == 1 && action == Canvas.KEY_NUM6 || super.direction == -1 && action == Canvas.KEY_NUM4) {
					super.queueSkill(setE, 6);
					break;
				}
				super.queueSkill(setC, 6);
				break;
			case Canvas.KEY_NUM5:
				super.queueSkill(setD, 6);
				break;
			case Canvas.KEY_NUM7:
				super.setAnimation(super.idleAnim);
				break;
			default:
				break;
			}
			return;
		case 10:
			switch(action) {
			case Canvas.KEY_NUM5:
				// Key 5 during animation 10 queues 11. The break then falls through to the
				// follow-up switch below, which has no case for key 5.
				super.queueAnim(11);
				break;
			default:
				break;
			}
			break;
		case 11:
			break;
		default:
			// Animation 6 turns into 7 on key 5, but only once skill 0 is learned.
			if (6 == currentAnim) {
				switch(action) {
				case Canvas.KEY_NUM5:
					if (super.skillLevels[0] >= 0) {
						super.setAnimation(7);
					}
					break;
				default:
					break;
				}
				return;
			}

			if (currentAnim == super.walkAnim || currentAnim == super.idleAnim) {
				switch(action) {
				case Canvas.KEY_NUM5:
					super.setAnimation(10);
					return;
				case Canvas.KEY_NUM7:
					if (super.skillLevels[2] >= 0) {
						super.setAnimation(8);
					}
					break;
				default:
					break;
				}
			}
			return;
		}

		// follow-up attacks during animations 10 and 11
		switch(action) {
		case Canvas.KEY_NUM4:
		case Canvas.KEY_NUM6:
			// A forward key queues setB at skill 4, a backward key setA at skill 3, and key 8 setF
			// at skill 1.
			if (super.direction == 1 && action == Canvas.KEY_NUM6 || super.direction == -1 && action == Canvas.KEY_NUM4) {
				super.queueSkill(setB, 4);
				break;
			}
			super.queueSkill(setA, 3);
			break;
		case Canvas.KEY_NUM8:
			super.queueSkill(setF, 1);
			break;
		default:
			break;
		}

	}

	/**
	 * Starts animation 9 only when skill 7 is learned; otherwise nothing happens.
	 */
	final public void attack() {
		if (super.skillLevels[7] >= 0) {
			super.setAnimation(9);
		}

	}
}
