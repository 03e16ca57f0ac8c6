/*
 * Hero number 1, with a combo attack, a held charge attack and skill-gated moves. Holding key 7
 * from walk or idle enters animation 13 and sets charge to 1 when skill 3 is learned. moveByFrame
 * then raises charge by one per frame up to 8. At 8 it plays the special move and swaps the idle
 * and walk animations to 14 and 15. Releasing key 7 early, or being hit, clears charge and
 * restores idle 0 and walk 1. A fully charged hero fires an attack chosen by skill 3's level. Key
 * 5 chains animations 10, 11 and 12. Skill levels also unlock slots 5 to 7 and boost mana gain and
 * damage.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class PlayerCharacter extends Hero {
   /**
    * Animation ids indexed by skill level. The attack moves follow skill 3's level, the guard
    * moves are queued through queueSkill on slot 6, and the special move starts when the charge
    * completes.
    */
   public static final int[] attackMoves = new int[]{16, 17, 18};
   public static final int[] guardMoves = new int[]{20, 21, 22};
   public static final int[] specialMoves = new int[]{23};
   // Charge counter of the held attack; 8 means fully charged.
   public int charge = 0;
   /**
    * While false, paintFrame draws the portrait instead, and moveByFrame does nothing.
    */
   public boolean loaded = false;

   /**
    * Slot 5 unlocks once skill 3 is learned, slot 6 once skill 4 is learned, and slot 7 once skill
    * 1 reaches level 2. Nothing here locks a slot again.
    */
   public final void onSkillsChanged() {
      if (super.skillLevels[3] >= 0) {
         super.skillLocked[5] = false;
      }

      if (super.skillLevels[4] >= 0) {
         super.skillLocked[6] = false;
      }

      if (super.skillLevels[1] >= 2) {
         super.skillLocked[7] = false;
      }
   }

   public PlayerCharacter() {
      super.active = true;
      super.unitId = 1;
      super.name = Language.getText(1);
      super.levelCode = "CHARACTER2";
      // Row lengths set the level caps: slots 0, 3 and 6 go to level 2, slot 1 to level 3, and the
      // rest to level 0.
      super.costs = new int[][]{
         {1, 1, 1}, {1, 1, 1, 1}, {1}, {2, 1, 1}, {2}, {2}, {2, 1, 1}, {2}
      };
      super.names = new String[]{Language.getText(93), Language.getText(94), Language.getText(95), Language.getText(96), Language.getText(97), Language.getText(98), Language.getText(99), Language.getText(100)};
      super.summaries = new String[]{Language.getText(101), Language.getText(102), Language.getText(103), Language.getText(104), Language.getText(105), Language.getText(106), Language.getText(107), Language.getText(108)};
      super.descriptions = new String[]{"-", "~7 (10MP)", "~6~6 ~5", "~7 hold (10MP)", "~5 ~6 (10MP)", "~2,~4,~6,~8", "~5~6 ~6 (10MP)", "~9 (50MP)"};
   }

   public final void addEnergy(int amount) {
      int bonus = 0;
      // The bonus follows skill 0's level. Unlearned gives no bonus. Level 0 gives +1 when
      // rollChance(75) is true. Level 1 gives +1 or else +2, and level 2 gives +1 or +2 on a 50
      // roll. Example: amount 5 at level 1 sets energy up by 6 or 7.
      switch (super.skillLevels[0]) {
         case 0:
            if (rollChance(75)) {
               bonus = 1;
            }
            break;
         case 1:
            if (rollChance(75)) {
               bonus = 1;
            } else {
               bonus = 2;
            }
            break;
         case 2:
            if (rollChance(50)) {
               bonus = 1;
            } else {
               bonus = 2;
            }
      }

      this.setEnergy(super.energy + amount + bonus);
   }

   public final int getRadius(int anim) {
      int radius = super.getRadius(anim);
      // Animation 9 is raised by 12 above the base radius.
      if (anim == 9) {
         radius += 12;
      }

      return radius;
   }

   public final void initState() {
      // Clearing charge here keeps a restarted hero from resuming a charge.
      super.initState();
      this.charge = 0;
   }

   public final void paintFrame(Graphics g, int x, int y) {
      if (this.loaded) {
         super.paintFrame(g, x, y);
      } else {
         // Without loaded sprites the portrait is drawn 30 pixels above the position.
         GameCanvas.drawImage(GameCanvas.portraitIds[1], g, x, y - 30, 0);
      }
   }

   public final void loadAssets(boolean load) throws Exception {
      this.loaded = load;
      if (load) {
         this.loadImages("sprite/cy", 19, 21);
         this.loadSequences("/sprite/cy.cif");
      }
   }

   public final void moveByFrame() {
      if (this.loaded) {
         super.moveByFrame();
         if (updatesEnabled) {
            // Charge advances only from 1 to 7 while animation 13 plays. A charge of 0, as with
            // skill 3 unlearned, never moves. From 1 it reaches 8 after seven frames.
            if (animIndex == 13
               && this.charge < 8
               && this.charge > 0
            ) {
               if (++this.charge == 8) {
                  this.setAnimation(specialMoves[0]);
                  super.idleAnim = 14;
                  super.walkAnim = 15;
               }
            }

            if (9 == animIndex && super.currentFrame.hasHitBoxes) {
               // Hits every target up to 176 pixels ahead; facing left at posX 100 that is -76 to 100.
               super.strikeNear(direction == 1 ? super.posX : super.posX - 176, 176);
            }
         }
      }
   }

   public final void handleInput(int key) {
      // -1 means the hero switch already used the key.
      if ((key = super.handleKeyPress(key)) != -1) {
         int currentAnim = this.getCurrentAnim();
         switch (currentAnim) {
            // In the combo animations, key 5 queues the next step from 10 to 11 to 12. A direction
            // key matching the facing queues animation 19 once skill 4 is learned.
            case 10:
            case 11:
            case 12:
               switch (key) {
                  case Canvas.KEY_NUM4:
                     if (direction == -1 && super.skillLevels[4] >= 0) {
                        this.queueAnim(19);
                     }
                     break;
                  case Canvas.KEY_NUM5:
                     if (currentAnim == 10) {
                        super.queueAnim(11);
                     } else if (currentAnim == 11) {
                        super.queueAnim(12);
                     }
                     break;
                  case Canvas.KEY_NUM6:
                     if (direction == 1 && super.skillLevels[4] >= 0) {
                        this.queueAnim(19);
                     }
               }
               break;
            case 19:
               switch (key) {
                  case Canvas.KEY_NUM4:
                  case Canvas.KEY_NUM6:
                     // Only the key matching the facing direction continues the move.
                     if (key == Canvas.KEY_NUM6 && direction == 1
                        || key == Canvas.KEY_NUM4 && direction == -1
                     ) {
                        super.queueSkill(guardMoves, 6);
                     }
               }
               break;
            default:
               // A full charge fires on key 7 or 5. With skill 5 unlearned, any key fires it. The
               // return skips the other key handling for this press.
               if (this.charge == 8
                  && (key == Canvas.KEY_NUM7 || key == Canvas.KEY_NUM5 || super.skillLevels[5] < 0)
               ) {
                  if (super.skillLevels[3] == 2) {
                     this.setAnimation(attackMoves[2]);
                  } else if (super.skillLevels[3] == 1) {
                     this.setAnimation(attackMoves[1]);
                  } else if (super.skillLevels[3] == 0) {
                     this.setAnimation(attackMoves[0]);
                  }

                  this.charge = 0;
                  super.walkAnim = 1;
                  super.idleAnim = 0;
                  return;
               }

               // During the dash, key 5 switches to animation 7 once skill 2 is learned.
               if (6 == currentAnim) {
                  switch (key) {
                     case Canvas.KEY_NUM5:
                        if (super.skillLevels[2] >= 0) {
                           this.setAnimation(7);
                        }
                  }
               } else if (currentAnim == super.walkAnim || currentAnim == super.idleAnim) {
                  switch (key) {
                     case Canvas.KEY_NUM5:
                        this.setAnimation(10);
                        break;
                     case Canvas.KEY_NUM7:
                        // A new charge needs no charge in progress and some energy. Without skill
                        // 3, animation 13 plays but charge stays 0 and never builds.
                        if (this.charge <= 0 && super.energy > 0) {
                           this.setAnimation(13);
                           if (super.skillLevels[3] >= 0) {
                              this.charge = 1;
                           } else {
                              this.charge = 0;
                           }
                        }
                  }
               }
         }
      }
   }

   public final void onKeyReleased(int key) {
      super.onKeyReleased(key);
      // An early release cancels the charge. Animation 8 replaces 13 only if 13 is still playing.
      if (key == Canvas.KEY_NUM7 && this.charge < 8) {
         if (animIndex == 13) {
            this.setAnimation(8);
         }

         super.walkAnim = 1;
         super.idleAnim = 0;
         this.charge = 0;
      }
   }

   public final void onAnimEnd(int anim) {
      super.onAnimEnd(anim);
      // Each animation end re-applies the charge animation: 14 when fully charged, 13 while charging.
      if (this.charge > 0) {
         if (this.charge >= 8) {
            super.queueAnim(14);
         } else {
            this.setAnimation(13);
         }
      }
   }

   public final void onHit(Battle attacker, int damage, int knockType, int pushDir, int effectId
   ) {
      // A hit cancels any charge and restores the normal walk and idle animations before the base
      // reaction runs.
      this.charge = 0;
      super.walkAnim = 1;
      super.idleAnim = 0;
      super.onHit(attacker, damage, knockType, pushDir, effectId);
   }

   public final void attack() {
      // Overrides the hero attack so that key 9 does nothing until skill 7 is learned.
      if (super.skillLevels[7] >= 0) {
         this.setAnimation(9);
      }
   }

   public final int scaleDamage(int damage, int scale) {
      // Example: damage 40 at scale 10 gives 40 * 5 / 10 = 20. The combo animations keep 20. Other
      // attacks with skill 1 at level 0 give 20 * 11 / 10 = 22, and at level 3 give 28.
      int scaled = damage * (scale >> 1) / 10;
      if (animIndex == 10 || animIndex == 11 || animIndex == 12) {
         return scaled;
      } else {
         return super.skillLevels[1] > -1
            ? scaled * (11 + super.skillLevels[1]) / 10
            : scaled;
      }
   }
}
