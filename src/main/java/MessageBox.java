import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// Modal message box with optional wrapped text, a timeout and two soft buttons
public final class MessageBox {
    public String text;
    public BitmapFont font;
    public boolean visible;
    public boolean hasButtons;
    public boolean leftEnabled;
    public boolean rightEnabled;
    public boolean wrapText;
    public int boxY;
    public int boxHeight;
    public int timer;
    public int selected; // return value to game state machine

    public static MessageBox instance = new MessageBox();

    /**
     * Shorthand for a plain box: text font, single line, no wrap.
     */
    public final void show(String text, boolean left, boolean right, int time) {
        show(text, left, right, time, false, false);
    }

    public final void show(String text, boolean left, boolean right, int time, boolean useNumberFont, boolean wrap) {
        if (GameState.musicOn) MusicPlayer.play(1);
        leftEnabled = left;
        rightEnabled = right;
        this.text = text;
        this.wrapText = wrap;
        font = useNumberFont ? GameCanvas.instance.numberFont : GameCanvas.instance.textFont;
        hasButtons = left || right;
        timer = time;
        // The wrapped height depends on the chosen font, so the font must be set before measuring.
        if (wrapText) {
            boxHeight = font.measureWrapped(this.text, '|', 146, 1, 2);
            // If the measured height equals one line, the text fits unwrapped, so the cheaper
            // centred single-line draw is used.
            if (boxHeight == font.lineHeight()) // single line no wrap
                wrapText = false;
            boxHeight += 10;
            // Centres the box vertically in a 208-pixel-high screen; subtraction binds before the
            // shift, so a 30-pixel box gives boxY 89.
            boxY = 208 - boxHeight >> 1;
        } else {
            boxHeight = font.lineHeight() + 10;
            boxY = 208 - boxHeight >> 1;
        }
        if (hasButtons) boxY -= 8; // shift up if buttons present
        visible = true;
    }

    public final void hide() {
        visible = false;
    }

    public final void paint(Graphics g) {
        if (visible) {
            drawButtons(g, 10, boxY, 156, boxHeight);
            if (wrapText) {
                font.wrapText(g, text, '|', 15, boxY + 5, 146, boxHeight - 10, 0, 1, 2);
            } else {
                font.drawStringAligned(g, text, 88, boxY + 5, 1, 0, 1);
            }
        }
        // The countdown runs even while hidden, and a time of 0 never expires, so such a box stays
        // until hide() is called.
        if (timer > 0) {
            timer--;
            if (timer == 0) visible = false;
        }
    }

    /**
     * Returns 1 for the left button, 2 for the right, or -1 when nothing was chosen; '5' never
     * counts as fire here.
     */
    public final int handleKey(int key) {
        if (visible && hasButtons) {
            // 53 = center key, excluded from fire
            if (GameCanvas.instance.isFireKey(key) && key != Canvas.KEY_NUM5) {
                // Fire with the left button disabled selects nothing and does not fall through to
                // the exit check.
                if (leftEnabled) {
                    selected = 1;
                    return selected;
                }
            } else if (GameCanvas.instance.isExitKey(key) && rightEnabled) {
                selected = 2;
                return selected;
            }
        }
        return -1; // no selection
    }

    // Draw two-segment button bar with optional left/right buttons
    public final void drawButtons(Graphics g, int x, int y, int width, int height) {
        // note: x, y, width, height are unused
        GameCanvas.instance.fillBackground(g, 0);
        // left button segment (highlighted when enabled)
        g.setColor(leftEnabled ? 0xDE4A00 : 0x631900);
        Draw.drawInset(g, -4, 195, 61, 9);
        // middle connector
        g.setColor(0x631900);
        Draw.drawInset(g, 59, 195, 57, 9);
        // right button segment (highlighted when enabled)
        g.setColor(rightEnabled ? 0xDE4A00 : 0x631900);
        Draw.drawInset(g, 118, 195, 61, 9);
        // Labels are drawn only for both buttons or for the right alone; a left-only box shows an
        // unlabelled highlighted segment.
        if (leftEnabled && rightEnabled) {
            GameCanvas.instance.textFont.drawStringAligned(g, Language.getText(44), 52, 197, 1, 0, 2);
            GameCanvas.instance.textFont.drawString(g, Language.getText(45), 123, 197, 1);
        } else if (rightEnabled) {
            GameCanvas.instance.textFont.drawString(g, Language.getText(8), 123, 197, 1);
        }
    }
}
