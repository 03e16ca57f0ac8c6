/*
 * Help screen built on MenuBase. onEnter sets a lower scroll bound for the current language and
 * returns to the top. drawList lays the sections out from scrollY down. Each heading's bar and
 * body are placed by the y that the previous text returned. onKeyPressed keeps scrollY within
 * scrollLimit..0 and repaints. draw adds a small marker next to the center label when the page is
 * at either end.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Scrollable help page: six headed sections of language-dependent text, moved in 30-pixel
 * steps with keys 2 and 8.
 */
public class StatsScreen extends MenuBase {

  /**
   * 0 means the top; the value grows more negative as the content moves up.
   */
  public int scrollY = 0;
  public int scrollLimit;

  public StatsScreen() {
    title = Language.getText(46);
    rightLabel = Language.getText(8);
    leftLabel = null;
    centerLabel = Language.getText(6);
  }

  public void onEnter() {
    // the scroll range depends on how long the texts of the current language are
    scrollLimit = -660;
    // Indices outside 0..5 keep the default -660 set above.
    switch (Language.languageIndex) {
      case 0:
        scrollLimit = -510;
        break;
      case 1:
        scrollLimit = -570;
        break;
      case 2:
        scrollLimit = -600;
        break;
      case 3:
        scrollLimit = -630;
        break;
      case 4:
        scrollLimit = -660;
        break;
      case 5:
        scrollLimit = -630;
        break;
    }
    // Each entry into the screen starts at the top.
    scrollY = 0;
    super.onEnter();
  }

  public final void drawHeader(Graphics g, int x, int y) {
    // This covers the top 38 rows with black before the header is drawn over them.
    g.setClip(0, 0, 176, 208);
    g.setColor(0);
    g.fillRect(0, 0, 176, 38);
    super.drawHeader(g, x, y);
  }

  public final void drawSoftkeys(Graphics g, int x, int y) {
    g.setClip(0, 0, 176, 208);
    g.setColor(0);
    g.fillRect(0, y, 176, 208 - y);
    super.drawSoftkeys(g, x, y);
  }

	public void drawList(Graphics g, int y) {
		// A 7-pixel top margin plus the scroll offset moves the whole page.
		y += 7 + scrollY;

		g.setClip(0, 0, 176, 208);
		g.setColor(0x631900);
		Draw.drawSlantedBar(g, 0, y - 2, 150, 8);
		g.fillRect(0, y + 6, 176, 1);

		GameCanvas.instance.dialogFont.drawString(g, Language.getText(47), 2, y, 1);
		y += 13;

		g.setClip(0, 0, 176, 208);
		GameCanvas.drawImage(14, g, 15, y, Graphics.TOP | Graphics.LEFT);
		GameCanvas.drawImage(13, g, 72, y, Graphics.TOP | Graphics.LEFT);

		GameCanvas.drawImage(16, g, 115, y, Graphics.TOP | Graphics.LEFT);
		GameCanvas.drawImage(15, g, 130, y + 2, Graphics.TOP | Graphics.LEFT);
		y += 12;

		// drawStringUntil returns the y below the text it drew, so the next section follows
		// however long this text is.
		y = GameCanvas.instance.textFont.drawStringUntil(g, Language.helpItemsText, '|', 2, y, 1, 2, 0);
		y += 12;

		g.setClip(0, 0, 176, 208);
		g.setColor(0x631900);
		Draw.drawSlantedBar(g, 0, y - 2, 150, 8);
		g.fillRect(0, y + 6, 176, 1);

		GameCanvas.instance.dialogFont.drawString(g, Language.getText(48), 2, y, 1);
		y += 12;

		y = GameCanvas.instance.textFont.drawStringUntil(g, Language.helpControlsText, '|', 2, y, 1, 2, 0);
		y += 12;

		g.setClip(0, 0, 176, 208);
		g.setColor(0x631900);
		Draw.drawSlantedBar(g, 0, y - 2, 150, 8);
		g.fillRect(0, y + 6, 176, 1);

		GameCanvas.instance.dialogFont.drawString(g, Language.getText(49), 2, y, 1);
		y += 12;

		y = GameCanvas.instance.textFont.drawStringUntil(g, Language.helpHeroesText, '|', 2, y, 1, 2, 0);
		y += 12;

		g.setClip(0, 0, 176, 208);
		g.setColor(0x631900);
		Draw.drawSlantedBar(g, 0, y - 2, 150, 8);
		g.fillRect(0, y + 6, 176, 1);

		GameCanvas.instance.dialogFont.drawString(g, Language.getText(50), 2, y, 1);
		y += 12;

		y = GameCanvas.instance.textFont.drawStringUntil(g, Language.helpSkillsText, '|', 2, y, 1, 2, 0);
		y += 12;

		g.setClip(0, 0, 176, 208);
		g.setColor(0x631900);
		Draw.drawSlantedBar(g, 0, y - 2, 150, 8);
		g.fillRect(0, y + 6, 176, 1);

		GameCanvas.instance.dialogFont.drawString(g, Language.getText(51), 2, y, 1);
		y += 12;

		y = GameCanvas.instance.textFont.drawStringUntil(g, Language.helpShopText, '|', 2, y, 1, 2, 0);

		y += 12;

		g.setClip(0, 0, 176, 208);
		g.setColor(0x631900);
		Draw.drawSlantedBar(g, 0, y - 2, 150, 8);
		g.fillRect(0, y + 6, 176, 1);

		GameCanvas.instance.dialogFont.drawString(g, Language.getText(52), 2, y, 1);
		y += 12;

		y = GameCanvas.instance.textFont.drawStringUntil(g, Language.helpScoreText, '|', 2, y, 1, 2, 0);

		// scroll bar
		g.setClip(0, 0, 176, 208);
		g.setColor(0x631900);
		// Both values are negative, so the ratio runs from 0 to 1 and the thumb runs from 40 to
		// 175. For example, -255 against -510 gives 40 + 67 = 107. onEnter must run first, because
		// scrollLimit starts at 0.
		g.fillRect(170, 40 + 135 * scrollY / scrollLimit , 5, 20);
	}

	public void onKeyPressed(int key) {
		switch (key) {
			case Canvas.KEY_NUM2: {
				// Clamped at 0 so the page cannot scroll above its top.
				scrollY += 30;
				if (scrollY > 0) {
					scrollY = 0;
				}
				GameCanvas.instance.repaint();
				break;
			}
			case Canvas.KEY_NUM8:
				scrollY -= 30;
				System.out.println("scroll: " + scrollY);
				if (scrollY < scrollLimit) {
					scrollY = scrollLimit;
				}
				GameCanvas.instance.repaint();
				break;
		}
		// This is checked after the scroll keys, for every key, to return to the title screen.
		if (GameCanvas.instance.isExitKey(key)) {
			setNextScreen(GameCanvas.instance.titleScreen);
		}
	}

	public final void draw(Graphics g) {
		super.draw(g);
		// Markers are drawn only once transitionPhase reaches 4; the x is the center label's left
		// edge.
		if (transitionPhase >= 4) {
			g.setClip(0, 0, 176, 208);
			if (scrollY == 0) {
				g.setColor(0xde4a00);
				g.fillRect(centerLabelEnd - GameCanvas.instance.infoFont.
									 stringWidth(centerLabel, 1, 0)
									 , 200 + Draw.baseY * 2, 3, 2);
			} else if (scrollY == scrollLimit) {
				g.setColor(0xde4a00);
				// At the bottom limit the marker sits 3 pixels lower than at the top, so the two
				// ends look different.
				g.fillRect(centerLabelEnd - GameCanvas.instance.infoFont.
									 stringWidth(centerLabel, 1, 0)
									 , 203 + Draw.baseY * 2, 3, 2);
			}
		}
	}
}
