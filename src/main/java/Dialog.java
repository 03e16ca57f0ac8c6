/*
 * Single shared two-choice prompt. show stores the message and resets choice to 1, draw renders
 * the message with two option labels, and handleKey maps the fire and exit keys to choices 1 and
 * 2.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class Dialog {
    public static Dialog instance = new Dialog();
    public boolean visible;
    public int choice;
    public String message;

    public final void show(String message) {
        this.message = message;
        visible = true;
        choice = 1;
    }

    public final void hide() {
        visible = false;
    }

    public final void draw(Graphics g, int y) {
        // The message is centred on x 88, the middle of the 176-px screen, and the two labels sit
        // 10 px below it at x 54 and 102.
        GameCanvas.instance.labelFont.drawStringAligned(g, message, 88, y, 1, 0, 1);
        g.setClip(0, 0, 176, 208);
        GameCanvas.instance.infoFont.drawString(g, Language.getText(67), 54, y + 10, 1);
        GameCanvas.instance.infoFont.drawString(g, Language.getText(68), 102, y + 10, 1);
    }

    /**
     * Returns 1 for fire, 2 for exit and -1 otherwise. '5' does not count as fire here.
     */
    public final int handleKey(int key) {
        if (GameCanvas.instance.isFireKey(key) && key != Canvas.KEY_NUM5) {
            choice = 1;
            return choice;
        }
        if (GameCanvas.instance.isExitKey(key)) {
            choice = 2;
            return choice;
        }
        return -1;
    }
}
