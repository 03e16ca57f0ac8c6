/*
 * Three-item difficulty menu. Confirming stores the cursor as GameState.difficulty, loads the
 * matching stage table file and moves to the game canvas's stage screen. The exit key returns to
 * the title. If a load throws, the screen also falls back to the title.
 */
import javax.microedition.lcdui.Graphics;

public final class StageSelectScreen extends MenuScreen2 {
   public StageSelectScreen() {
      super.items = new String[]{
         Language.getText(194), Language.getText(195), Language.getText(196)
      };
      super.disabled = new boolean[]{false, false, false};
      super.title = Language.getText(193);
      super.leftLabel = Language.getText(7);
      super.centerLabel = Language.getText(6);
      super.rightLabel = Language.getText(8);
   }

   public final void onEnter() {
      // Taken marks are cleared before the base onEnter runs.
      super.enableAll();
      super.onEnter();
      super.transitionPhase = 4;
   }

   /**
    * Switches the screen immediately through the canvas.
    */
   public final void setNextScreen(Screen screen) {
      GameCanvas.instance.setScreen(screen);
   }

   public final void drawBackground(Graphics g, int offset) {
      GameCanvas.instance.fillBackground(g, 0);
   }

   public final void onKeyPressed(int key) {
      try {
         super.handleFullRangeKey(key);
         if (super.confirmed) {
            // Cursor positions 0 to 2 are stored directly as the difficulty.
            GameState.difficulty = (byte)super.cursor;
            switch (super.cursor) {
               case 0:
                  LevelTable.instance.load("/stage/n_stage.xss");
                  this.setNextScreen(GameCanvas.instance.stageScreen);
                  break;
               case 1:
                  LevelTable.instance.load("/stage/h_stage.xss");
                  this.setNextScreen(GameCanvas.instance.stageScreen);
                  break;
               case 2:
                  LevelTable.instance.load("/stage/l_stage.xss");
                  this.setNextScreen(GameCanvas.instance.stageScreen);
            }
         }

         if (GameCanvas.instance.isExitKey(key)) {
            this.setNextScreen(GameCanvas.instance.titleScreen);
         }
      } catch (Exception e) {
         // A failed stage-table load sends the player back to the title instead of leaving the
         // menu.
         this.setNextScreen(GameCanvas.instance.titleScreen);
      }
   }

   public final void drawSoftkeys(Graphics g, int x, int y) {
      // The softkeys are drawn 60 pixels lower, and the header 62 pixels higher, than the base
      // menu places them.
      super.drawSoftkeys(g, x, y + 60);
   }

   public final void drawHeader(Graphics g, int x, int y) {
      super.drawHeader(g, x, y - 62);
   }
}
