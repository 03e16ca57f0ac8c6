/*
 * Draws an animated list menu with a header, a highlight bar and three softkey boxes, and moves a
 * cursor over the enabled items. onEnter sizes and centres the list from the item count and resets
 * the animation. draw then raises transitionPhase by one each frame, from 0 to 4, sliding the
 * header and softkeys in, and shows the background and list only at 4. setNextScreen queues a
 * screen, after which draw counts the phase down and switches to it at -1. handleKey moves the
 * cursor and sets confirmed on fire, while the bar eases toward itemY.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class MenuScreen2 extends Screen
{
	/**
	 * A null list makes onEnter use the full screen height.
	 */
	public String[] items;
	public int cursor = 0;
	/**
	 * This is reset on every handleKey call and is true only after a fire key.
	 */
	public boolean confirmed = false;
	public int highlightY;
	public int targetHighlightY;
	public int listHeight;
	public int listTop;
	/**
	 * This must be at least as long as items, since drawItem and the cursor loops index it for
	 * every item.
	 */
	public boolean[] disabled;
	/**
	 * Values 0 to 4 cover the slide-in; -1 means the queued screen is due.
	 */
	public int transitionPhase;
	public String leftLabel = "";
	public String rightLabel = "";
	public String centerLabel = "";
	public String title = "";
	public Screen nextScreen;
	public int centerLabelEnd = 0;

	public void setNextScreen(Screen next) {
		nextScreen = next;
		// Starting at 4 makes the slide-out begin from the fully shown position.
		transitionPhase = 4;
	}

	public void onExit() {
		nextScreen = null;
	}

	public void drawHeader(Graphics g, int tx, int ty) {
		g.setClip(0, 0, 176, 208);
		g.setColor(0xDE4A00);
		g.fillRect(tx + 41, ty + 21 - 3, 106, 13);
		g.setColor(0x631900);
		g.fillRect(tx + 41, ty + 31, 135, 3);
		g.setColor(0xFFAD00);

		g.fillRect(tx + 41, ty + 20 - 3, 135, 1);
		g.fillRect(tx + 41, ty + 34, 135, 1);

		GameCanvas.drawImage(1, g, tx, ty, Graphics.TOP | Graphics.LEFT);
		GameCanvas.drawImage(0, g, tx + 176 - 40, ty + 21 - 3, Graphics.TOP | Graphics.LEFT);

		GameCanvas.instance.numberFont.drawString(g, title, tx + 54, ty + 24 - 2, 1);
	}

	public void drawList(Graphics g, int y) {
		if (items == null)
			return;

		y += 4;
		// Move the highlight bar towards the selected item
		if (targetHighlightY > highlightY)
			highlightY += 5;
		// Rows are 10 pixels apart and both values come from itemY, so a one-row move takes two
		// frames.
		if (targetHighlightY < highlightY)
			highlightY -= 5;

		g.setClip(0, 0, 176, 208);
		g.setColor(0x7B2100);
		// The bar is drawn before the text so the items appear over it.
		Draw.drawInset(g, 25, highlightY, 126, 9);
		for(int i = 0; i < items.length; ++i)
		{
			drawItem(g, y, i);
			y += 10;
		}
	}

	public void drawItem(Graphics g, int y, int index) {
		// A disabled item leaves an empty row.
		if (disabled[index])
			return;
		GameCanvas.instance.numberFont.drawStringAligned(g, items[index], 88, y, 1, 0, 1);
	}

	public void drawSoftkeys(Graphics g, int x, int y) {
		g.setClip(0, 0, 176, 208);
		y += 2;
		// A null label gets the dark box instead of the bright one.
		if (leftLabel ==  null)
			g.setColor(0x631900);
		else
			g.setColor(0xDE4A00);
		Draw.drawInset(g, x - 4, y, 61, 9);
		if (centerLabel ==  null)
			g.setColor(0x631900);
		else
			g.setColor(0xDE4A00);
		Draw.drawInset(g, x + 57 + 2, y, 57, 9);

		if (rightLabel ==  null)
			g.setColor(0x631900);
		else
			g.setColor(0xDE4A00);
		Draw.drawInset(g, x + 57 + 57 + 4, y, 61, 9);
		y += 2;
		GameCanvas.instance.textFont.drawStringAligned(g, leftLabel, x + 57, y, 1, 0, 2);
		// The value returned for the centre label is kept in centerLabelEnd.
		centerLabelEnd = GameCanvas.instance.infoFont.drawStringAligned(g, centerLabel, x + 88, y, 1, 0, 1);
		GameCanvas.instance.textFont.drawString(g, rightLabel, x + 57 + 57 + 9, y, 1);
	}

	public void drawBackground(Graphics g, int y) {
		g.setColor(0);
		g.fillRect(23, y + 13, 153, 24);
		g.fillRect(0, y + 36, 176, listHeight - 36);
	}

	public void draw(Graphics g) {
		int y = listTop;
		if (transitionPhase >= 4) {
			drawBackground(g, y);
		}

		if (transitionPhase >= 4) {
			drawList(g, y + 38);
		}

		if (transitionPhase >= 0)
			drawHeader(g, 200 - transitionPhase * 50, y);
		if (transitionPhase >= 0) {
			y = listTop + listHeight - 13;
			drawSoftkeys(g, transitionPhase * 50 - 200, y);
		}

		// Slide in while no screen is queued, slide out and switch once one is
		if (nextScreen == null) {
			if (transitionPhase < 4)
				transitionPhase += 1;
		} else if (transitionPhase >= 0) {
			transitionPhase -= 1;
			// The phase resets to 0 and nextScreen is cleared, so the menu slides in again when it
			// is next drawn.
			if (transitionPhase == -1) {
				GameCanvas.instance.setScreen(nextScreen);
				transitionPhase = 0;
				nextScreen = null;
			}
		}
	}

	public final void handleFullRangeKey(int key) {
		handleKey(key, 0, items.length - 1);
	}

	public final void disableItem(int index) {
		disabled[index] = true;
		int steps = 0;
		// Moves the cursor to the next enabled item, wrapping to 0. steps limits this to one pass,
		// so if every item is disabled the cursor stays on a disabled one.
		while (disabled[cursor] && steps < disabled.length) {
			++steps;
			++cursor;
			if (cursor > disabled.length - 1)
				cursor = 0;
		}
		targetHighlightY = itemY();
	}

	public final void enableAll() {
		for(int i = 0; i < disabled.length; i++)
			disabled[i] = false;
	}

	public void onEnter() {
		if (items != null) {
			// For example, 3 items give listHeight 85 and listTop 104 - 42 + 1 = 63.
			listHeight = 55 + items.length * 10;
			listTop = 104 - (listHeight >> 1) + 1;
		} else {
			listHeight = 208;
			listTop = 1;
		}
		highlightY = targetHighlightY = itemY();
		transitionPhase = 0;
		nextScreen = null;
		state = 0;
	}

	/**
	 * '2' moves up, '8' down and '5' fires. Fire keys are folded into '5' first. The range
	 * [rangeStart, rangeEnd] needs at least one enabled item, or the do-while loops never end.
	 */
	public void handleKey(int key, int rangeStart, int rangeEnd) {
		confirmed = false;

		if(GameCanvas.instance.isFireKey(key))
			key = Canvas.KEY_NUM5;

		switch(key) {
		case Canvas.KEY_NUM2:
			do {
				--cursor;
				if (cursor < rangeStart) {
					cursor = rangeEnd;
					// On a wrap the bar jumps straight to the new row instead of sliding the whole
					// list length.
					highlightY = itemY();
				}
			} while (disabled[cursor]);
			break;
		case Canvas.KEY_NUM8:
			do {
				cursor++;
				if (cursor > rangeEnd) {
					cursor = rangeStart;
					highlightY = itemY();
				}
			} while (disabled[cursor]);
			break;
		case Canvas.KEY_NUM5:
			// Fire snaps the bar onto its target so it rests on the chosen row.
			highlightY = targetHighlightY;
			confirmed = true;
			break;
		}
		targetHighlightY = itemY();
	}

	public int itemY() {
		// Item text starts at listTop + 42 (38 from draw plus 4 in drawList), so the bar sits 2
		// pixels above its row. For example, cursor 2 with listTop 63 gives 123.
		return listTop + 42 + cursor * 10 - 2;
	}
}
