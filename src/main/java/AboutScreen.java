/*
 * Shows a scrollable text page: drawList stacks the developer line, headline, version and body
 * text downward from scrollY, then paints a scroll thumb, and onKeyPressed keeps scrollY between 0
 * and scrollLimit and returns to the title screen on the exit key.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class AboutScreen extends StatsScreen {
    public String developerText;

    public AboutScreen() {
        title = Language.getText(192);
    }

    public final void onEnter() {
        super.onEnter();
        // Down presses take scrollY to -30, -60 and -90, and the fourth is clamped from -120 to
        // -100.
        scrollLimit = -100;
        developerText = "Developed by Sample Works |help@studio.example|www.studio.example";
    }

    public final void drawList(Graphics g, int top) {
        // Each drawStringUntil call returns the y for the next block, so a negative scrollY shifts
        // the whole stack up.
        int y = top + (scrollY + 10);

        y = GameCanvas.instance.textFont.drawStringUntil(g, developerText, '|', 2, y, 1, 2, 0);
        y += 10;
        
        y = GameCanvas.instance.hudFont.drawStringUntil(g, Language.headlineText, '|', 2, y, 1, 2, 0);
        y = GameCanvas.instance.hudFont.drawStringUntil(g, Language.versionText, '|', 2, y, 1, 2, 0);

	    y += 10;
        y = GameCanvas.instance.textFont.drawStringUntil(g, Language.aboutText, '|', 2, y, 1, 2, 0);

		g.setClip(0, 0, 176, 208);
        g.setColor(0x631900);
        // The thumb top runs from 40 to 175 as scrollY goes from 0 to -100. For scrollY -30, -30 *
        // 135 / -100 = 40, so the thumb starts at y 80.
        g.fillRect(170, 40 + scrollY * 135 / scrollLimit, 5, 20);
    
    }

    public final void onKeyPressed(int key) {
        switch (key) {
            // Each press of '2' or '8' scrolls 30 px.
            case Canvas.KEY_NUM2:
				scrollY += 30;
				if (scrollY > 0) scrollY =0; 
                GameCanvas.instance.repaint();
                break;
            case Canvas.KEY_NUM8:
                scrollY -= 30;
		System.out.println("scroll: "+scrollY);
                if (scrollY <= scrollLimit) scrollY = scrollLimit; 
                GameCanvas.instance.repaint();
                break;
        }

        if (GameCanvas.instance.isExitKey(key)) {
            setNextScreen(GameCanvas.instance.titleScreen);
        }
    }
}
