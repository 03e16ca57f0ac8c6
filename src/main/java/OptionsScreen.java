/*
 * Shows a single sound row whose text reflects GameState.musicOn; the fire key flips that flag and
 * stores it in the "option" record, and the exit key returns to previousScreen. onExit clears
 * previousScreen, so whoever opens the screen must set it each time, as the main menu does.
 */
import javax.microedition.lcdui.Graphics;

// Settings menu with a sound toggle.
public final class OptionsScreen extends MenuBase {
    public Screen previousScreen;

    public OptionsScreen() {
        title = Language.getText(13);
        leftLabel = Language.getText(53);
        centerLabel = null;
        rightLabel = Language.getText(8);
    }

    public final void onExit() {
        previousScreen = null;
    }

    public final void drawList(Graphics g, int offsetY) {
        // shift content down
        offsetY += 10;

        g.setClip(0, 0, 176, 208);
        // Header band
        Draw.drawSeparator(g, offsetY + 42);

        g.setColor(0xB54200);
        g.fillRect(0, offsetY + 48, 176, 1);
        g.setColor(0x631900);
        g.fillRect(0, offsetY + 49, 176, 23);
        g.setColor(0xB54200);
        g.fillRect(0, offsetY + 72, 176, 1);

        // Footer band
        Draw.drawSeparatorAlt(g, offsetY + 74);
        // highlighted border around the row and row region
        g.setColor(0xFFAD00);
        g.fillRect(11, offsetY + 48, 154, 1);
        g.fillRect(10, offsetY + 49, 1, 23);
        g.fillRect(11, offsetY + 72, 154, 1);
        g.fillRect(165, offsetY + 49, 1, 23);
        g.setColor(0xB54200);
        g.fillRect(11, offsetY + 49, 154, 23);

        // Draw label
        GameCanvas.instance.numberFont.drawString(g, Language.getText(54), 20, offsetY + 58, 1);

         // draw box for selected field
         g.setClip(0, 0, 176, 208);
         g.setColor(0);
         // Black field behind the on/off text, drawn as two overlapping rectangles so its corners
         // are cut.
         g.fillRect(66 + Draw.baseX, offsetY + 56, 92, 9);
         g.fillRect(65 + Draw.baseX, offsetY + 57, 94, 7);

        // draw sound state text
        int dx = -4;
        // The offset depends on the length of text 56 even when text 55 is drawn, so both texts
        // move together.
        if (Language.getText(56).length() > 5)
            dx = -27; // shift for longer text

         if (GameState.musicOn) {
             GameCanvas.instance.labelFont.drawString(g, Language.getText(55), 110 + dx, offsetY + 58, 1);
         } else {
             GameCanvas.instance.statFont.drawString(g, Language.getText(56), 108 + dx, offsetY + 58, 1);
         }
    }

    public final void onKeyPressed(int key) {
        if (GameCanvas.instance.isFireKey(key)) {
            GameState.musicOn = !GameState.musicOn;
            try {
                byte[] buffer = new byte[1];
                // Stored as one byte, 1 for on and 0 for off; if saving throws, the new value
                // stays only in memory.
                buffer[0] = (byte) (GameState.musicOn ? 1 : 0);
                RecordStorage.saveRecord("option", buffer, 1);
            } catch (Exception ex) {
            }
        } else if (GameCanvas.instance.isExitKey(key)) {
            setNextScreen(previousScreen);
        }
    }
}
