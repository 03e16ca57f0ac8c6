/*
 * Character selection on a five-card layout: two cards on the top row, one in the middle row and
 * two on the bottom row. Each confirmed pick records a character id, plays a sound and disables
 * that card, so the same character cannot be chosen twice. The second pick sets confirmTimer.
 * drawList counts it down once per paint, then builds a fresh SaveSlot2 for both heroes and shows
 * the intro message before StageScreen2. Each card has a pooled Effect that is taken in onEnter,
 * advanced and painted in paintSlot, and returned in onExit.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class StageScreen extends MenuScreen2 {
   /**
    * Character ids in pick order. Card positions map to ids 0, 1, 4, 2 and 3.
    */
   public int[] chosenCharacters = new int[2];
   public int chosenCount;
   /**
    * Paints left before the game starts. 0 means no countdown is running.
    */
   public int confirmTimer;
   public Effect[] optionCards = new Effect[5];

   public StageScreen() {
      super.items = new String[]{
         Language.getText(0), Language.getText(1), Language.getText(2), Language.getText(3), Language.getText(4)
      };
      super.disabled = new boolean[]{false, false, false, false, false};
      super.title = Language.getText(5);
      super.leftLabel = Language.getText(7);
      super.centerLabel = Language.getText(6);
      super.rightLabel = Language.getText(8);
   }

   public final void draw(Graphics g) {
      GameCanvas.instance.fillBackground(g, 0);
      super.draw(g);
   }

   public final void onEnter() {
      super.onEnter();
      // The five cards fill the whole screen, like a menu without items.
      super.listHeight = 208;
      super.listTop = 1;
      this.chosenCount = 0;
      this.confirmTimer = 0;

      // Every card starts in its unselected state, and the card under the cursor is then switched
      // to state 4.
      for (int index = 0; index < this.optionCards.length; index++) {
         this.optionCards[index] = GameCanvas.instance.effects.obtain();
         this.optionCards[index].start(3, -1);
      }

      super.cursor = 0;
      this.optionCards[super.cursor].start(4, -1);
      // Clears the taken marks left from a previous visit.
      super.enableAll();
   }

   public final void onExit() {
      for (int index = 0; index < this.optionCards.length; index++) {
         this.optionCards[index].release();
      }
   }

   public final void drawList(Graphics g, int offset) {
      // Three bands sit 44 pixels apart, under the three card rows at 49, 93 and 137 plus the
      // offset.
      g.setClip(0, 0, 176, 208);
      Draw.drawBox(
         g,
         0,
         offset + 49,
         176,
         11,
         6494464,
         11878912
      );
      Draw.drawBox(
         g,
         0,
         offset + 49 + 44,
         176,
         11,
         6494464,
         11878912
      );
      Draw.drawBox(
         g,
         0,
         offset + 49 + 88,
         176,
         11,
         6494464,
         11878912
      );
      // The middle card shows portrait 4, matching the character id 4 that it picks.
      this.paintSlot(g, 14, offset + 49, GameCanvas.portraitIds[0], 0);
      this.paintSlot(
         g,
         107,
         offset + 49,
         GameCanvas.portraitIds[1],
         1
      );
      this.paintSlot(
         g,
         64,
         offset + 49 + 44,
         GameCanvas.portraitIds[4],
         2
      );
      this.paintSlot(
         g,
         14,
         offset + 49 + 88,
         GameCanvas.portraitIds[2],
         3
      );
      this.paintSlot(
         g,
         107,
         offset + 49 + 88,
         GameCanvas.portraitIds[3],
         4
      );
      // Short delay after the second pick before the game starts.
      if (this.confirmTimer > 0) {
         // The countdown runs per paint. A value of 3 starts the game on the third paint after the
         // second pick.
         this.confirmTimer--;
         if (this.confirmTimer == 0) {
            GameState.reset();
            SaveSlot2 slot;
            (slot = new SaveSlot2(0)).loadFromGame();
            slot.characterId1 = (byte)this.chosenCharacters[0];
            slot.hp1 = 100;
            slot.energy1 = 50;
            // The cheat setting starts both heroes with 90 skill points instead of 1.
            slot.points1 = (byte)(GameCanvas.instance.cheat ? 90 : 1);
            slot.skillLevels1 = null;
            slot.skillLocked1 = null;
            slot.characterId2 = (byte)this.chosenCharacters[1];
            slot.hp2 = 100;
            slot.energy2 = 50;
            slot.points2 = (byte)(GameCanvas.instance.cheat ? 90 : 1);
            slot.skillLevels2 = null;
            slot.skillLocked2 = null;
            // A new game always begins at chapter 0, stage 0.
            slot.chapter = 0;
            slot.stage = 0;
            // The intro message comes first, with the new stage screen given as the screen that
            // follows it.
            GameCanvas.instance.setScreen(new MessageScreen(Language.introText, new StageScreen2(slot)));
            if (GameState.musicOn) {
               MusicPlayer.play(7);
            }
         }
      }
   }

   public final void paintSlot(
      Graphics g, int x, int y, int iconId, int slot
   ) {
      // A taken card gets its own box color and a text label in place of the portrait. An untaken
      // card under the cursor gets the highlight box.
      boolean selected = super.cursor == slot;
      boolean taken = super.disabled[slot];
      // 27 centers the text and the effect in the 55-pixel-wide box.
      int centerX = x + 27;
      g.setClip(0, 0, 176, 208);
      if (taken) {
         Draw.drawBox(g, x, y, 55, 11, 14567936, 16755968);
      } else if (selected) {
         Draw.drawBox(g, x, y, 55, 11, 6494464, 16755968);
      }

      GameCanvas.instance
         .textFont
         .drawStringAligned(
            g,
            super.items[slot],
            centerX,
            y + 3,
            1,
            0,
            1
         );
      g.setClip(0, 0, 176, 208);
      // The effect is advanced, painted and updated on every paint, so its animation speed follows
      // the paint rate.
      this.optionCards[slot].moveByFrame();
      this.optionCards[slot].paintFrame(g, centerX, y - 12);
      this.optionCards[slot].update();
      if (taken) {
         GameCanvas.instance
            .labelFont
            .drawStringAligned(
               g,
               Language.getText(10),
               centerX,
               y - 30,
               1,
               0,
               1
            );
      } else {
         g.setClip(0, 0, 176, 208);
         GameCanvas.drawImage(
            iconId, g, centerX - 12, y - 11 - 31, 20
         );
      }
   }

   /**
    * Moves the cursor over the card grid. Up from the bottom row goes to the middle card, or to
    * slot 1 if that card is taken. Up from the middle goes to slot 1, or to slot 0. Down mirrors
    * this. Left and right step through slot numbers and skip taken cards, and a step past first or
    * last puts the cursor back where it was. Example: cursor 3 with slot 2 taken, key 4 lands on
    * 1.
    */
   public final void handleKey(int key, int first, int last) {
      super.confirmed = false;
      // The fire key acts as key 5, so both confirm.
      if (GameCanvas.instance.isFireKey(key)) {
         key = Canvas.KEY_NUM5;
      }

      int previous = super.cursor;
      switch (key) {
         case Canvas.KEY_NUM2:
            if (super.cursor != 4 && super.cursor != 3) {
               if (super.cursor == 2) {
                  super.cursor = 1;
                  if (super.disabled[super.cursor]) {
                     super.cursor = 0;
                  }
               }
            } else {
               super.cursor = 2;
               if (super.disabled[super.cursor]) {
                  super.cursor = 1;
               }
            }
            break;
         case Canvas.KEY_NUM4:
            do {
               super.cursor--;
               if (super.cursor < first) {
                  super.cursor = previous;
               }
            } while (super.disabled[super.cursor]);
            return;
         case Canvas.KEY_NUM5:
            super.confirmed = true;
            break;
         case Canvas.KEY_NUM6:
            do {
               super.cursor++;
               if (super.cursor > last) {
                  super.cursor = previous;
               }
            } while (super.disabled[super.cursor]);
            return;
         case Canvas.KEY_NUM8:
            if (super.cursor != 0 && super.cursor != 1) {
               if (super.cursor == 2) {
                  super.cursor = 3;
                  if (super.disabled[super.cursor]) {
                     super.cursor = 4;
                  }
               }
            } else {
               super.cursor = 2;
               if (super.disabled[super.cursor]) {
                  super.cursor = 3;
               }
            }
      }
   }

   public final void onKeyPressed(int key) {
      // Selection keys are ignored once two characters are picked, but the exit key below still
      // works.
      if (this.chosenCount < 2) {
         int previous = super.cursor;
         this.handleFullRangeKey(key);
         if (super.confirmed) {
            if (this.chosenCount < this.chosenCharacters.length) {
               switch (super.cursor) {
                  case 0:
                     this.chosenCharacters[this.chosenCount++] = 0;
                     if (GameState.musicOn) {
                        MusicPlayer.play(3);
                     }
                     break;
                  case 1:
                     this.chosenCharacters[this.chosenCount++] = 1;
                     if (GameState.musicOn) {
                        MusicPlayer.play(3);
                     }
                     break;
                  case 2:
                     this.chosenCharacters[this.chosenCount++] = 4;
                     if (GameState.musicOn) {
                        MusicPlayer.play(3);
                     }
                     break;
                  case 3:
                     this.chosenCharacters[this.chosenCount++] = 2;
                     if (GameState.musicOn) {
                        MusicPlayer.play(3);
                     }
                     break;
                  case 4:
                     this.chosenCharacters[this.chosenCount++] = 3;
                     if (GameState.musicOn) {
                        MusicPlayer.play(3);
                     }
               }

               // The second pick starts a three-paint countdown.
               if (this.chosenCount >= 2) {
                  this.confirmTimer = 3;
               }
            }

            // A confirmed card is disabled so it cannot be chosen again.
            super.disableItem(super.cursor);
         }

         if (previous != super.cursor) {
            // A taken card keeps its current effect state. Only free cards go back to the
            // unselected one.
            if (!super.disabled[previous]) {
               this.optionCards[previous].start(3, -1);
            }

            this.optionCards[super.cursor].start(4, -1);
         }
      }

      // Exit returns to the title at any point, even during the countdown.
      if (GameCanvas.instance.isExitKey(key)) {
         this.setNextScreen(GameCanvas.instance.titleScreen);
      }
   }
}
