/*
 * A skill upgrade screen for one hero at a time. It lists that hero's skill names with a row of
 * level slots each. A detail panel shows the price, summary and marked-up description of the row
 * under the cursor. The menu's items and disabled arrays are the hero's own arrays, so every hero
 * switch must rebind both. onEnter must run before drawing, because it picks the hero used by
 * every draw method. Keys buy the selected skill, cycle heroes, or leave to the stats or main menu
 * screens.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class UpgradeMenu extends MenuScreen2 {
	public Hero hero;
	public int heroIndex;
	/**
	 * Frames left in the points blink. drawHeader counts it down only while the hero has points.
	 */
	public int timer;

	public UpgradeMenu() {
		super.title = Language.getText(12);
		super.leftLabel = Language.getText(28);
		super.centerLabel = Language.getText(18);
		super.rightLabel = Language.getText(8);
	}

	/**
	 * The timer of 12 frames drives the points blink in drawHeader. The list shares arrays with the
	 * selected actor, so purchases show at once.
	 */
	final public void onEnter() {
		this.timer = 12;
		this.hero = StageScreen2.instance.hero;
		this.heroIndex = StageScreen2.instance.heroIndex;
		super.items = this.hero.names;
		super.disabled = this.hero.skillLocked;
		super.onEnter();
		super.listHeight = 208;
		super.listTop = 1;
	}

	final public void draw(Graphics g) {
		GameCanvas.instance.fillBackground(g, 0);
		super.draw(g);
	}

	/**
	 * Draws the header, then the detail panel frame from y 141 to 195, then one row per skill 9
	 * pixels apart starting at y 61.
	 */
	final public void drawList(Graphics g, int y) {
		this.drawHeader(g, y + Draw.baseY);
		g.setClip(0, 0, 176, 208);
		g.setColor(6494464);
		g.fillRect(0, 141 + Draw.baseY, 176, 54);
		g.setColor(16755968);
		g.fillRect(0, 141 + Draw.baseY, 176, 1);
		g.setColor(0);
		g.fillRoundRect(3, 145 + Draw.baseY, 170, 46, 8, 8);
		g.setColor(16755968);
		g.drawRoundRect(3, 145 + Draw.baseY, 170, 46, 8, 8);
		g.setColor(16755968);
		g.fillRect(0, 195 + Draw.baseY, 176, 1);

		int rowY = 61 + Draw.baseY;
		for (int row = 0; row < super.items.length; ++row) {
			// Only an enabled row under the cursor gets the inset highlight and the small markers
			// on either side of its slots.
			if (super.cursor == row && !super.disabled[row]) {
				g.setClip(0, 0, 176, 208);
				g.setColor(8069376);
				Draw.drawInset(g, 3, rowY - 2, 170, 8);
				g.setColor(16770560);
				g.fillRect(111 + Draw.baseX + 15, rowY + 2, 1, 1);
				g.fillRect(112 + Draw.baseX + 15, rowY + 1, 1, 3);
				g.fillRect(146 + Draw.baseX + 15, rowY + 1, 1, 3);
				g.fillRect(147 + Draw.baseX + 15, rowY + 2, 1, 1);
			}

			// getMaxLevel is zero-based, hence +1. A slot is lit when its index is at most
			// skillLevel, so skillLevel 0 already lights one slot.
			int slots = this.hero.getMaxLevel(row) + 1;
			int skillLevel = this.hero.getSkillLevel(row);
			// Locked rows use menuFont and image 4 for every slot, with none lit. Unlocked rows
			// use textFont and image 3, and lit slots get a bar.
			if (super.disabled[row]) {
				GameCanvas.instance.menuFont.drawString(g, super.items[row], 15, rowY, 1);
				g.setClip(0, 0, 176, 208);
				int slotX = 114 + Draw.baseX + 15;

				for (int slot = 0; slot < slots; ++slot) {
					GameCanvas.drawImage(4, g, slotX, rowY, Graphics.TOP | Graphics.LEFT);
					slotX += 8;
				}
			} else {
				GameCanvas.instance.textFont.drawString(g, super.items[row], 15, rowY, 1);
				g.setClip(0, 0, 176, 208);
				int slotX = 114 + Draw.baseX + 15;

				for (int slot = 0; slot < slots; ++slot) {
					GameCanvas.drawImage(3, g, slotX, rowY, Graphics.TOP | Graphics.LEFT);
					if (slot <= skillLevel) {
						g.setColor(16770560);
						g.fillRect(slotX + 2, rowY + 2, 3, 1);
					}
					slotX += 8;
				}
			}

			rowY += 9;
		}

		// drawString returns the end x, so the price starts 8 pixels after the skill name.
		int nameEnd = GameCanvas.instance.textFont.drawString(g, super.items[super.cursor], 7, 149 + Draw.baseY, 1);
		int price;
		String priceText;
		// A positive cost shows text 27 followed by the number; otherwise text 30 is shown.
		if ((price = this.hero.getUpgradeCost(super.cursor)) > 0) {
			priceText = (new StringBuffer()).append(Language.getText(27)).append(price).toString();
		} else {
			priceText = Language.getText(30);
		}

		GameCanvas.instance.titleFont.drawString(g, priceText, nameEnd + 8, 149 + Draw.baseY, 1);
		// The summary breaks into lines at '|', with 2 pixels between lines.
		GameCanvas.instance.menuFont.drawStringUntil(g, this.hero.summaries[super.cursor], '|', 7, 159 + Draw.baseY, 1, 2, 0);
		if (this.hero.descriptions[super.cursor] != null) {
			GameCanvas.instance.infoFont.drawString(g, Language.getText(31), 7, 177 + Draw.baseY, 1);
			this.drawRichText(g, this.hero.descriptions[super.cursor], 70 + Draw.baseX + 5 - 25, 177 + Draw.baseY);
		}

	}

	/**
	 * Plain characters advance their width plus 1. A marked one gets a 7-by-8 inset and advances
	 * its width plus 5. Every glyph is drawn 2 pixels right of the pen.
	 */
	public final void drawRichText(Graphics g, String text, int x, int y) {
		int length = text.length();

		for (int i = 0; i < length; ++i) {
			char c;
			if ((c = text.charAt(i)) == '~') {
				// "~" marks the next character to be drawn inside a highlight box
				char marked = text.charAt(++i);
				g.setClip(0, 0, 176, 208);
				g.setColor(16770560);
				Draw.drawInset(g, x, y - 2, 7, 8);
				x += GameCanvas.instance.infoFont.drawCharColored(g, marked, x + 2, y, -1) + 5;
			} else {
				x += GameCanvas.instance.infoFont.drawCharColored(g, c, x + 2, y, -1) + 1;
			}
		}

	}

	public final void drawHeader(Graphics g, int y) {
		g.setClip(0, 0, 176, 208);
		g.setColor(4868682);
		g.fillRect(0, y, 176, 11);
		g.setColor(9211020);
		g.fillRect(0, y, 176, 1);
		g.fillRect(0, y + 10, 176, 1);
		g.fillRect(26, y + 3, 3, 5);
		g.drawLine(116, y, 112, y + 10);
		g.drawLine(115, y, 111, y + 10);
		g.drawLine(149, y, 145, y + 10);
		g.drawLine(148, y, 144, y + 10);
		g.setColor(16770560);
		g.fillRect(4, y + 5, 1, 1);
		g.fillRect(5, y + 4, 1, 3);
		g.fillRect(6, y + 3, 1, 5);
		g.fillRect(7, y + 2, 1, 7);
		g.fillRect(171, y + 5, 1, 1);
		g.fillRect(170, y + 4, 1, 3);
		g.fillRect(169, y + 3, 1, 5);
		g.fillRect(168, y + 2, 1, 7);
		GameCanvas.instance.numberFont.drawString(g, this.hero.name, 31, y + 3, 1);
		// With points left, the timer counts down from 12. The first frame gives 11, whose
		// remainder 2 hides the text. The next frames give 10 and 9, which show it.
		if (this.hero.points > 0 && this.timer > 0) {
			// blink the points while the timer runs down
			--this.timer;
			// Over 12 frames, the points text is shown on two of every three frames (timer % 3 of 0
			// or 1). Once the timer reaches 0, it stays steady.
			if (this.timer % 3 <= 1) {
				GameCanvas.instance.titleFont.drawString(g, (new StringBuffer()).append(Language.getText(27)).append(this.hero.points).toString(), 119, y + 3, 1);
				return;
			}
		} else {
			// With no points or a finished timer, the points are drawn steadily in textFont rather
			// than the blinking titleFont.
			GameCanvas.instance.textFont.drawString(g, (new StringBuffer()).append(Language.getText(27)).append(this.hero.points).toString(), 119, y + 3, 1);
		}
	}

	final public void onKeyPressed(int keyCode) {
		// A fire key other than 5 opens the stats screen at transition phase 4. Key 5 falls
		// through to list handling instead.
		if (GameCanvas.instance.isFireKey(keyCode) && keyCode != Canvas.KEY_NUM5) {
			GameCanvas.instance.setScreen(StageScreen2.instance.statsScreen);
			StageScreen2.instance.statsScreen.transitionPhase = 4;
		} else if (GameCanvas.instance.isExitKey(keyCode)) {
			this.setNextScreen(StageScreen2.instance.mainMenu);
		} else {
			super.handleFullRangeKey(keyCode);
			if (super.confirmed) {
				// A purchase is skipped entirely when no points remain.
				if (this.hero.points == 0) {
					return;
				}

				this.hero.upgradeSkill(super.cursor);
			} else if (keyCode == Canvas.KEY_NUM4) {
				// Keys 4 and 6 step to the previous or next hero. The list is rebound to that
				// hero's name and lock arrays.
				this.heroIndex = StageScreen2.instance.previousHeroIndex(this.heroIndex);
				this.hero = StageScreen2.heroes[this.heroIndex];
				super.items = this.hero.names;
				super.disabled = this.hero.skillLocked;
			} else if (keyCode == Canvas.KEY_NUM6) {
				this.heroIndex = StageScreen2.instance.nextHeroIndex(this.heroIndex);
				this.hero = StageScreen2.heroes[this.heroIndex];
				super.items = this.hero.names;
				super.disabled = this.hero.skillLocked;
			}

		}
	}
}
