/*
 * Shows four menu entries and routes the chosen one to another screen, with a MessageBox
 * confirmation for the last. While the box is visible every key goes to it; otherwise
 * handleFullRangeKey moves the cursor and, once confirmed, entries 0-2 open screens held by
 * StageScreen2.instance or GameCanvas. The exit key returns to StageScreen2.instance.
 */
import javax.microedition.lcdui.Graphics;

// Main menu with four entries; the last one asks for confirmation.
public final class MainMenu extends MenuScreen2 {

    public MainMenu() {	
        items = new String[]{
            Language.getText(11),
            Language.getText(12),
        	   Language.getText(13),
        	   Language.getText(179),
        };
        disabled = new boolean[]{false, false, false, false};
        title = Language.getText(15);
        leftLabel =  Language.getText(7);
        centerLabel = Language.getText(6);
        rightLabel = Language.getText(197);
    }

    public final void onEnter() {
        // Entries are re-enabled before super.onEnter runs; transitionPhase is set afterwards so
        // it overrides whatever the superclass set.
        enableAll();
        super.onEnter();
        transitionPhase = 4;
    }

    public final void setNextScreen(Screen next) {
        GameCanvas.instance.setScreen(next);
    }

    public final void draw(Graphics g) {
        GameCanvas.instance.fillBackground(g, 0);
        super.draw(g);
    }

    public final void drawList(Graphics g, int y) {
        // While Dialog.instance is visible it is drawn 15 pixels below the list position in place
        // of the list.
        if (Dialog.instance.visible) {
            Dialog.instance.draw(g, y + 15);
        } else super.drawList(g, y);
    }

    public final void onKeyPressed(int key) {
        if (MessageBox.instance.visible) {
            int result = MessageBox.instance.handleKey(key);
            // handleKey returns 1 or 2 for a choice and -1 otherwise; 1 confirms leaving, so
            // StageScreen2.instance is dropped before the title screen is shown, and either choice
            // closes the box.
            if (result > 0) {
                if (result == 1) {
                    StageScreen2.instance = null;
                    setNextScreen(GameCanvas.instance.titleScreen);
                }
                MessageBox.instance.hide();
            }
        } else {
            handleFullRangeKey(key);
               if (confirmed) {
                   switch (cursor) {
                       case 0:
                           setNextScreen(StageScreen2.instance.statsScreen);
                           break;
                       case 1:
                         setNextScreen(StageScreen2.instance.upgradeMenu);
                           break;
                       case 2:
                       	// The options screen is told to come back here when it is exited.
                       	GameCanvas.instance.optionsScreen.previousScreen = this;
                           setNextScreen(GameCanvas.instance.optionsScreen);
                           break;
                       case 3: // ask for confirmation
                          MessageBox.instance.show(Language.getText(16), true, true, 0);
                           break;
                       default:
                           break;
                   }
               }
               // Checked after the switch, whether or not an entry was confirmed.
               if (GameCanvas.instance.isExitKey(key)) {
                   setNextScreen(StageScreen2.instance);
               }

        }
    }

    public final void drawSoftkeys(Graphics g, int x, int y) {
        // Softkeys move 55 pixels down here, and the header 57 up below, relative to the
        // superclass layout.
        super.drawSoftkeys(g, x, y + 55);
    }

    public final void drawHeader(Graphics g, int x, int y) {
        super.drawHeader(g, x, y - 57);
    }
}
