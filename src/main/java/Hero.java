/*
 * Adds levels, skill points and per-frame attack resolution to a Battle actor. loadLevelStats
 * copies the character's rows of ResourceLoader.settingsData into the three per-level arrays, and
 * setLevel copies one level's values into armor, maxEnergy and attackPower. So loadLevelStats must
 * run before a level's stats mean anything. addExperience raises the level and grants skill
 * points. upgradeSkill spends those points against the costs table and calls the onSkillsChanged
 * hook. On each update, act reads the current frame's tags to play a sound and charge or refund
 * mana. On frames with hit boxes it sweeps StageScreen2's actor list and calls onHit on each
 * target it collides with.
 */
import java.util.Vector;
import javax.microedition.lcdui.Canvas;

public abstract class Hero extends Battle {
   // Experience needed to advance from each level to the next.
   public static final int[] levelUpExp = {
      800, 3800, 7600, 15200, 28100, 43800, 54000, 72000, 90000, 10000000
   };
   /**
    * Indexed by level 0 to 9 and filled by loadLevelStats. Until then every entry is zero.
    */
   public int[] levelArmor;
   public int[] levelMp;
   public int[] levelPower;
   /**
    * A value of -1 means the skill is not learned. Any other value is the learned level, which
    * indexes costs[slot] and the subclass animation tables.
    */
   public byte[] skillLevels = new byte[8];
   public boolean[] skillLocked = new boolean[8];
   public byte points;
   /**
    * costs[slot][n] is the point price of reaching level n of that skill. The row length minus one
    * is the highest level.
    */
   public int[][] costs;
   public String[] summaries;
   public String[] descriptions;
   public String[] names;
   /**
    * Ranges from 0 to 9 and indexes the level arrays and levelUpExp.
    */
   public int level;
   public String levelCode;
   // Experience gathered towards the next level, and the portrait image index of the stats page.
   public int exp;
   public int portraitId;

   public Hero() {
      // All eight skill slots start unlearned. Slots 5 to 7 also start locked, and a subclass's
      // onSkillsChanged can unlock them.
      this.skillLevels[0] = this.skillLevels[1] = this.skillLevels[2] = this.skillLevels[3] = this.skillLevels[4] = this.skillLevels[5] = this.skillLevels[6] = this.skillLevels[7] = -1;
      this.skillLocked[0] = this.skillLocked[1] = this.skillLocked[2] = this.skillLocked[3] = this.skillLocked[4] = false;
      this.skillLocked[5] = this.skillLocked[6] = this.skillLocked[7] = true;
      this.levelArmor = new int[10];
      this.levelMp = new int[10];
      this.levelPower = new int[10];
   }

   /**
    * Keeps the position inside the SpriteActor bounds on both axes.
    */
   public final void clampZ() {
      if (posX < SpriteActor.minX) {
         posX = SpriteActor.minX;
      }

      if (posX > SpriteActor.maxX) {
         posX = SpriteActor.maxX;
      }

      if (posY < SpriteActor.minY) {
         posY = SpriteActor.minY;
      }

      if (posY > SpriteActor.maxY) {
         posY = SpriteActor.maxY;
      }
   }

   public void dash() {
      this.setAnimation(6);
   }

   public void attack() {
      this.setAnimation(9);
   }

   /**
    * Returns -1 if the slot is out of range, the skill is unlearned, or the level is past the end
    * of the table. Otherwise it returns the table entry for the level. Example: skillLevels[6] = 1
    * with a table {20, 21, 22} gives 21.
    */
   public final int lookupSkill(int[] table, int slot) {
      return slot >= 0 && slot < this.skillLevels.length && this.skillLevels[slot] >= 0 && this.skillLevels[slot] < table.length ? table[this.skillLevels[slot]] : -1;
   }

   public final void useSkill(int[] table, int slot) {
      this.setAnimation(this.lookupSkill(table, slot));
   }

   public final void queueSkill(int[] table, int slot) {
      super.queueAnim(this.lookupSkill(table, slot));
   }

   /**
    * Example: costs {2, 1, 1} at level -1 asks for 2 points. With 3 points the skill moves to
    * level 0 and 1 point remains. At the top level the cost reads 0, but the level check still
    * refuses.
    */
   public final boolean upgradeSkill(int slot) {
      int cost = this.getUpgradeCost(slot);
      if (this.points >= cost && this.skillLevels[slot] < this.getMaxLevel(slot)) {
         this.points = (byte) (this.points - cost);
         this.skillLevels[slot] += 1;
         // The hook runs after the level changes, so a subclass sees the new level when it unlocks
         // slots.
         this.onSkillsChanged();
         return true;
      }
      return false;
   }

   public final int getSkillLevel(int slot) {
      return this.skillLevels[slot];
   }

   public final int getMaxLevel(int slot) {
      // A one-entry row gives 0, so that skill has a single level.
      return this.costs[slot].length - 1;
   }

   public final int getUpgradeCost(int slot) {
      // The cost of the next level, or 0 when no next level exists. Example: row {1, 1, 1, 1} at
      // level 1 returns costs[slot][2] = 1.
      return this.costs[slot].length > this.skillLevels[slot] + 1 ? this.costs[slot][this.skillLevels[slot] + 1] : 0;
   }

   public final void reset() {
      super.reset();
      // With isTarget false, a hero is skipped as a target by act's sweep.
      super.elementType = 8;
      super.isTarget = false;
   }

   public final void act() {
      // Nothing is charged or dealt while updates are disabled.
      if (updatesEnabled) {
         // tags layout is [0] knock type, [1] damage scale, [2] effect id, [3] mana value;
         // entries past tagCount are read as 0.
         byte effectId = 0;
         if (super.currentFrame.tagCount > 2) {
            effectId = super.currentFrame.tags[2];
         }

         // The effect id only picks a sound. Ids 19 and 20 play track 11, and every other listed
         // id plays track 0.
         switch (effectId) {
            case 11:
            case 18:
               if (GameState.musicOn) {
                  MusicPlayer.play(0);
               }
               break;
            case 12:
            case 13:
            case 14:
               if (GameState.musicOn) {
                  MusicPlayer.play(0);
               }
               break;
            case 15:
            case 16:
            case 17:
            case 21:
            case 22:
            case 23:
               if (GameState.musicOn) {
                  MusicPlayer.play(0);
               }
               break;
            case 19:
            case 20:
               if (GameState.musicOn) {
                  MusicPlayer.play(11);
               }
         }

         byte manaCost = 0;
         if (super.currentFrame.tagCount > 3) {
            manaCost = super.currentFrame.tags[3];
         }

         // Values above 100 restore mana on hit instead of costing it.
         if (manaCost <= 100) {
            // If the hero lacks mana, it drops back to idle and this frame deals no damage.
            if (super.energy < manaCost) {
               this.setAnimation(super.idleAnim);
               return;
            }

            // With mana 30 and a cost of 10, setEnergy receives 20.
            this.setEnergy(super.energy - manaCost);
         }

         // Damage is dealt only on frames that carry hit boxes.
         if (super.currentFrame.hasHitBoxes) {
            byte knockType = super.currentFrame.tagCount > 0 ? super.currentFrame.tags[0] : 0;
            byte damageScale = super.currentFrame.tagCount > 1 ? super.currentFrame.tags[1] : 0;
            // Damage starts from the attack power and goes through the subclass's scaleDamage only
            // when the frame gives a positive scale.
            int damage = this.getAttackPower();
            if (damageScale > 0) {
               damage = scaleDamage(damage, damageScale);
            }

            Vector actors = StageScreen2.instance.actors;
            int count = actors.size();

            for (int index = 0; index < count; index++) {
               Battle target;
               if ((target = (Battle) actors.elementAt(index)).isTarget
                  && this.collides(target)
               ) {
                  // The refund is paid once per target struck. A tag of 105 gives 5 mana for each
                  // target hit.
                  if (manaCost > 100) {
                     this.addEnergy(manaCost - 100);
                  }

                  // A target directly above or below, with equal posX, is pushed in direction -1.
                  int pushDir = target.posX - this.posX > 0 ? 1 : -1;
                  target.onHit(
                     this,
                     damage,
                     knockType,
                     pushDir,
                     effectId
                  );
               }
            }
         }
      }
   }

   /**
    * Returns -1 after switching heroes, so subclass input handling stops. Otherwise it returns the
    * key for further handling.
    */
   public int handleKeyPress(int key) {
      super.moveDirection = 0;
      if (key == Canvas.KEY_NUM0) {
         StageScreen2.instance.switchHero();
         return -1;
      } else {
         int currentAnim = this.getCurrentAnim();
         // The keys 4, 6, 2 and 8 move the hero only while the walk or idle animation is playing.
         if (animIndex == super.walkAnim || animIndex == super.idleAnim) {
            if (key == Canvas.KEY_NUM6) {
               super.moveDirection = 3;
               // A press against the facing only turns the hero around. The next press starts
               // walking from idle, or dashes if the hero is already walking.
               if (direction == -1) {
                  direction = 1;
               } else if (currentAnim == super.idleAnim) {
                  this.setAnimation(super.walkAnim);
               } else {
                  this.dash();
               }
            } else if (key == Canvas.KEY_NUM4) {
               super.moveDirection = 1;
               if (direction == 1) {
                  direction = -1;
               } else if (currentAnim == super.idleAnim) {
                  this.setAnimation(super.walkAnim);
               } else {
                  this.dash();
               }
            } else if (key == Canvas.KEY_NUM2) {
               super.moveDirection = 2;
               this.setAnimation(super.walkAnim);
            } else if (key == Canvas.KEY_NUM8) {
               super.moveDirection = 4;
               this.setAnimation(super.walkAnim);
            }
         }

         // Key 9 starts the attack only from walk or idle.
         if (currentAnim == super.walkAnim || currentAnim == super.idleAnim) {
            switch (key) {
               case Canvas.KEY_NUM9:
                  this.attack();
               default:
                  break;
            }
         }

         return key;
      }
   }

   public void onKeyReleased(int key) {
      // Releasing any key stops movement.
      super.moveDirection = 0;
      super.repeatCount = 2;
   }

   /**
    * Each character owns 33 settings values: cooldown max, vertical step and step size, then three
    * per level. For characterId 1, base is 33 and level 2 armor is at 33 + 3 + 6 = 42.
    */
   public final void loadLevelStats() {
      new StringBuffer().append("").append(ResourceLoader.keyCodes[super.unitId]).toString().toCharArray();
      int base = super.unitId * 33;
      // Health is reset to 100 on every load.
      super.hp = 100;
      super.maxHp = 100;
      super.cooldownMax = ResourceLoader.settingsData[base];
      super.stepZ = ResourceLoader.settingsData[base + 1];
      super.stepSize = ResourceLoader.settingsData[base + 2];

      // Ten levels at three values each, plus the three leading values, fill exactly the 33 values
      // per character.
      for (int lv = 0; lv < 10; lv++) {
         new StringBuffer().append(this.levelCode).append("-LEVEL").append(lv + 1).toString();
         this.levelArmor[lv] = ResourceLoader.settingsData[base + 3 + lv * 3];
         this.levelMp[lv] = ResourceLoader.settingsData[base + 4 + lv * 3];
         this.levelPower[lv] = ResourceLoader.settingsData[base + 5 + lv * 3];
      }

      // Applies the current level now that the arrays hold real values.
      this.setLevel(this.level);
   }

   /**
    * The level must be 0 to 9, or the array reads fail.
    */
   public final void setLevel(int level) {
      this.level = level;
      super.armor = this.levelArmor[level];
      super.maxEnergy = this.levelMp[level];
      super.attackPower = this.levelPower[level];
   }

   public final void addExperience(int amount) {
      // Inactive heroes gain no experience.
      if (active) {
         exp += amount;

         // The loop handles several level-ups at once, and the remainder carries over. Example: at
         // level 0 with 0 exp, adding 4700 goes to level 1 with 3900 left, then to level 2 with
         // 100 left, and grants 3 + 2 = 5 points. At level 9 experience only accumulates.
         while (this.level < 9 && exp >= levelUpExp[this.level]) {
            exp -= levelUpExp[this.level];
            this.setLevel(this.level + 1);
            if (this.level == 1) {
               this.points += 3;
            } else {
               this.points += 2;
            }

            this.onSkillsChanged();
            StageScreen2.instance.blinkTimer = 18;
            this.restoreIfSpawned();
            // The flag tells the level-up display whether this is the hero currently controlled.
            StageScreen2.instance.showLevelUp(this == StageScreen2.instance.hero);
         }
      }
   }

   /**
    * Called after a skill upgrade and after each level-up. The default does nothing.
    */
   public void onSkillsChanged() {
   }

   /**
    * A hero leaving the stage frees its sprite images; loadAssets(true) loads them again.
    */
   public void release() {
      this.releaseImages();
   }

   /**
    * A hero whose sprites are not loaded (the final stage shows it as a still picture) has no
    * animation to advance.
    */
   public void update() {
      if (this.sequences != null) {
         super.update();
      }
   }

   /**
    * When the death animation ends the hero is no longer active, and the round-end check runs.
    */
   public void onAnimEnd(int anim) {
      super.onAnimEnd(anim);
      if (!active) {
         StageScreen2.instance.checkRoundEnd();
      }
   }

   /**
    * A true argument loads the sprite images and sequences. A false argument marks them as absent.
    */
   public abstract void loadAssets(boolean load) throws Exception;

   /**
    * Called with raw key codes. Implementations pass them through handleKeyPress first.
    */
   public abstract void handleInput(int key);
}
