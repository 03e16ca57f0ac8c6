/*
 * Static drawing helpers for the 176 by 208 screen: a progress bar, boxes, layered separator
 * bands, header bands with a grayscale variant, and shaped fills. Several of them reset the clip
 * to the full screen before drawing.
 */
import javax.microedition.lcdui.Graphics;

public final class Draw {
    public static int lineStyle = 2;
    public static int baseX = 0;
    public static int baseY = 0;

    public static final void drawProgress(Graphics g, int y, int value, int max) {
        g.setClip(0, 0, 176, 208);
        // The bar length scales value into 161 px: value 50 of max 100 gives 80. max must not be
        // 0, and a value above max can run past the 165-px outline.
        int w = value * 161 / max;
        g.setColor(0xde4a00);
        g.drawRect(6, y, 165, 5);
        g.fillRect(8, y + 2, w, 1);
        g.setColor(0xffad00);
        g.fillRect(8, y + 3, w, 1);
        GameCanvas.instance.menuFont.drawStringAligned(g, Language.getText(42), 171, y + 7 + 2, 1, 0, 2);
    }

    public static final void drawBox(Graphics g, int x, int y, int width, int height, int fillColor, int borderColor) {
        g.setColor(fillColor);
        g.fillRect(x, y, width, height);
        g.setColor(borderColor);
        // drawRect covers width + 1 by height + 1 pixels, so the border is reduced by one to sit
        // on the fill's outer edge.
        g.drawRect(x, y, width - 1, height - 1);
    }

    /**
     * Paints five rows from dark to light; drawSeparatorAlt paints the same rows from light to
     * dark.
     */
    public static final void drawSeparator(Graphics g, int y) {
        g.setClip(0, 0, 176, 208);
        g.setColor(0x631900);
        g.fillRect(0, y, 176, 2);
        g.setColor(0xb54200);
        g.fillRect(0, y + 2, 176, 2);
        g.setColor(0xffad00);
        g.fillRect(0, y + 4, 176, 1);
    }

    public static final void drawSeparatorAlt(Graphics g, int y) {
        g.setClip(0, 0, 176, 208);
        g.setColor(0xffad00);
        g.fillRect(0, y, 176, 1);
        g.setColor(0xb54200);
        g.fillRect(0, y + 1, 176, 2);
        g.setColor(0x631900);
        g.fillRect(0, y + 3, 176, 2);
    }

    /**
     * Both branches draw the same 26-px band, but the disabled one is grayscale. The returned y is
     * the band's last row.
     */
    public static final int drawHeader(Graphics g, int y, boolean disabled) {
        int topColor;
        int fillColor;
        int bottomColor;

        if (disabled) {
            topColor = 0xb54200;
            fillColor = 0x631900;
            bottomColor = 0xb54200;
            g.setColor(toGray(topColor));
            g.fillRect(0, y, 176, 1);
            g.setColor(toGray(fillColor));
            g.fillRect(0, y + 1, 176, 24);
            g.setColor(toGray(bottomColor));
            g.fillRect(0, y + 24 + 1, 176, 1);
        } else {
            topColor = 0xb54200;
            fillColor = 0x631900;
            bottomColor = 0xb54200;
            g.setColor(topColor);
            g.fillRect(0, y, 176, 1);
            g.setColor(fillColor);
            g.fillRect(0, y + 1, 176, 24);
            g.setColor(bottomColor);
            g.fillRect(0, y + 24 + 1, 176, 1);
        }
        return y + 24 + 1;
    }

    public static final int toGray(int color) {
        int r = (color >> 16) & 0xff;
        int gr = (color >> 8) & 0xff;
        int b = color & 0xff;
        // Averages the channels: 0x306090 gives (48 + 96 + 144) / 3 = 96, returned as 0x606060.
        int avg = (r + gr + b) / 3;
        return avg << 16 | avg << 8 | avg;
    }

    public static final void drawSlantedBar(Graphics g, int x, int y, int width, int height) {
        g.fillRect(x, y, width, height);
        // Row i gets i + 1 extra pixels to the right of the bar, so height 3 adds a 1-2-3 step
        // slope.
        for (int i = 0; i < height; i++) {
            g.fillRect(x + width, y + i, i + 1, 1);
        }
    }

    public static final void drawFrame(Graphics g, int x, int y, int width, int height) {
        // Draws four one-pixel edges spanning x to x + width and y to y + height, leaving the
        // corner pixels unpainted.
        g.fillRect(x + 1, y, width - 1, 1);
        g.fillRect(x, y + 1, 1, height - 1);
        g.fillRect(x + 1, y + height, width - 1, 1);
        g.fillRect(x + width, y + 1, 1, height - 1);
    }

    public static final void drawInset(Graphics g, int x, int y, int width, int height) {
        // Two overlapping rectangles fill the box except for its four corner pixels.
        g.fillRect(x + 1, y, width - 2, height);
        g.fillRect(x, y + 1, width, height - 2);
    }
}
