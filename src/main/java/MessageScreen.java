import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// Scrolling multi-line text screen, dismissed with the fire key.
public class MessageScreen extends Screen {
    public String title;
    public Screen nextScreen;
    public int scrollY;

    public MessageScreen(String title, Screen nextScreen) {
        this.title = title;
        this.nextScreen = nextScreen;
        // Starts at the lower band edge so text scrolls in from below the visible area.
        scrollY = 178; // start below visible area
    }

    public final void onExit() {
        nextScreen = null;
        title = null;
    }

    public void draw(Graphics g) {
        // set clip to full screen with no offset
        g.setClip(0, 0, 176, 208);
        GameCanvas.instance.fillBackground(g, 0);
        // draw scrolling text (| = line break)
        int bottomY = GameCanvas.instance.hudFont.drawStringUntil(g, title, '|', 10, scrollY, 1, 2, 0);
        // draw black bands on top and bottom to clip text
        g.setClip(0, 0, 176, 208);
        g.setColor(0);
        g.fillRect(0, 0, 176, 30);
        g.fillRect(0, 178, 176, 30);
        // draw hint at bottom
        GameCanvas.instance.textFont.drawString(g, Language.getText(198), 10, 198, 1);
        scrollY -= 2;
        // Once the last drawn line is above y 20, scrolling restarts at 188 to loop the text.
        if (bottomY < 20) {
            scrollY = 188;
        }
    }

    public void onKeyPressed(int key) {
        // '5' is excluded so only the other fire keys leave the screen.
        if (GameCanvas.instance.isFireKey(key) && key != Canvas.KEY_NUM5) {
            GameCanvas.instance.setScreen(nextScreen);
        }
    }
}
