/*
 * Main menu. The constructor builds seven items, or eight when showMoreGames is set. onEnter drops
 * any running stage and schedules title music, and draw paints the rows plus a highlight that
 * slides toward targetHighlightY. onKeyPressed ignores keys for the first frames after entry.
 * After that it offers each key to the message box first, then to the browser prompt, and only
 * then to the menu, acting on the confirmed cursor index.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class TitleScreen extends MenuBase {
    /**
     * Frames left before keys are accepted: onEnter sets 3, and each draw takes one.
     */
    public int cooldown;
    public static TitleScreen instance;
    /**
     * While set, draw shows only the browser prompt, and keys go to its yes/no handling.
     */
    public boolean showingConfirm = false;

    public TitleScreen() {
        // showMoreGames adds an eighth item. Cursor indices 6 and 7 in onKeyPressed depend on
        // this order.
        if (GameCanvas.instance.showMoreGames) {
            super.items = new String[]{
                Language.getText(69),
                Language.getText(70),
                Language.getText(13),
                Language.getText(61),
                Language.getText(46),
                Language.getText(192),
                "More Games",
                Language.getText(14)
            };
            // disabled must hold one flag per item.
            disabled = new boolean[]{false, false, false, false, false, false, false, false};
            return;
        }
        super.items = new String[]{
            Language.getText(69),
            Language.getText(70),
            Language.getText(13),
            Language.getText(61),
            Language.getText(46),
            Language.getText(192),
            Language.getText(14)
        };
        disabled = new boolean[]{false, false, false, false, false, false, false};
    }

    public final void onEnter() {
        cooldown = 3;
        if (GameState.musicOn) {
            GameCanvas.instance.titleMusicPending = true;
            GameCanvas.instance.titleMusicDelay = 0;
        }
        // The old stage is cleared and the static reference dropped before the menu takes over.
        if (StageScreen2.instance != null) {
            StageScreen2.instance.clearStage();
            StageScreen2.instance = null;
        }
        instance = this;
        enableAll();
        super.onEnter();
    }

    public final void draw(Graphics g) {
        if (cooldown > 0) {
            cooldown--;
        }
        GameCanvas.instance.fillBackground(g, 0);
        g.setClip(0, 0, 176, 208);
        if (showingConfirm) {
            g.setColor(0xde4a00);
            Draw.drawInset(g, -4, 195, 61, 9);
            g.setColor(0x631900);
            Draw.drawInset(g, 59, 195, 57, 9);
            g.setColor(0xde4a00);
            Draw.drawInset(g, 118, 195, 61, 9);
            GameCanvas.instance.textFont.drawStringAligned(g, "do you want" , 88, 99, 1, 0, 1);
            GameCanvas.instance.textFont.drawStringAligned(g, "to open the browser?", 88, 109, 1, 0, 1);
            GameCanvas.instance.textFont.drawStringAligned(g, Language.getText(44), 52, 197, 1, 0, 2);
            GameCanvas.instance.textFont.drawString(g, Language.getText(45), 123, 197, 1);
            return;
        }
        // Without the eighth item, the whole layout moves up 13 px.
        int offset = -13;
        if (GameCanvas.instance.showMoreGames) {
            offset = 0;
        }
        GameCanvas.drawImage(2, g, 5, 18 + offset, Graphics.TOP | Graphics.LEFT);
        Draw.drawSeparator(g, 78 + offset);
        for (int i = 0; i < super.items.length; i++) {
            g.setClip(0, 0, 176, 208);
            g.setColor(0xb54200);
            // Rows are 14 px apart: a line at 84, black fill from 85 to 97, and a line at 98 that
            // is also the next row's top line.
            g.fillRect(0, 84 + i * 14 + offset, 176, 1);
            g.setColor(0);
            g.fillRect(0, 85 + i * 14 + offset, 176, 13);
            g.setColor(0xb54200);
            g.fillRect(0, 98 + i * 14 + offset, 176, 1);
            GameCanvas.instance.bannerFont.drawStringAligned(g, super.items[i], 88, 89 + i * 14 + offset, 1, 0, 1);
        }
        g.setClip(0, 0, 176, 208);
        Draw.drawSeparatorAlt(g, 184 + offset);
        // The highlighted row is drawn only once the slide has reached its target; the frame and
        // arrows below follow highlightY while it moves.
        if (super.highlightY == targetHighlightY) {
            g.setClip(0, 0, 176, 208);
            g.setColor(0xb54200);
            g.fillRect(0, 94 + super.highlightY + offset, 176, 13);
            g.setColor(0xffad00);
            g.fillRect(0, 93 + super.highlightY + offset, 176, 1);
            g.fillRect(0, 107 + super.highlightY + offset, 176, 1);
            GameCanvas.instance.numberFont.drawStringAligned(g, super.items[cursor], 88, 98 + super.highlightY + offset, 1, 0, 1);
        }
        g.setClip(0, 0, 176, 208);
        int baseY = 95 + super.highlightY + offset;
        GameCanvas.drawImage(5, g, 8, baseY, Graphics.TOP | Graphics.LEFT);
        GameCanvas.drawImage(5, g, 157, baseY, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xffad00);
        g.fillRect(23, baseY, 130, 1);
        g.fillRect(22, baseY + 1, 1, 9);
        g.fillRect(23, baseY + 10, 130, 1);
        g.fillRect(153, baseY + 1, 1, 9);
        GameCanvas.drawImage(6, g, 88, 195 + offset, Graphics.TOP | Graphics.HCENTER);
        GameCanvas.instance.textFont.drawStringAligned(g, Language.versionText, 171, 195 + offset, 1, 0, 2);
        // The highlight moves 7 px per drawn frame, so a 14-px row step takes two frames.
        if (targetHighlightY > super.highlightY) {
            super.highlightY += 7;
        }
        if (targetHighlightY < super.highlightY) {
            super.highlightY -= 7;
        }
        g.setClip(0, 0, 176, 208);
        g.setColor(0xde4a00);
        // Draws the soft-key label box at the bottom left.
        Draw.drawInset(g, -4, 198, 73, 9);
        GameCanvas.instance.textFont.drawString(g, Language.getText(7), 3, 200, 1);
    }

    public final void drawBackground(Graphics g, int y) {
    }

    public final void onKeyPressed(int key) {
        if (cooldown > 0) {
            return;
        }
        if (MessageBox.instance.visible) {
            // Any positive result closes the box, and result 1 first sets the splash message as
            // the current display. Zero or negative results leave it open.
            int result = MessageBox.instance.handleKey(key);
            if (result > 0) {
                if (result == 1) {
					Display.getDisplay(GameCanvas.instance.midlet).setCurrent(SplashCanvas.startMessage("mobilegames.example"));
                }
                MessageBox.instance.hide();
            }
            return;
        }
        // The browser confirmation takes every key: yes opens the splash with the link, no goes
        // back to the menu.
        if (showingConfirm) {
            if (GameCanvas.instance.isFireKey(key) && key != Canvas.KEY_NUM5) {
                Display.getDisplay(GameCanvas.instance.midlet).setCurrent(SplashCanvas.startMessage("mobilegames.example"));
                showingConfirm = false;
            } else if (GameCanvas.instance.isExitKey(key)) {
                showingConfirm = false;
            }
            return;
        }
        handleFullRangeKey(key);
        // cursor and confirmed are read as handleFullRangeKey left them.
        if (confirmed) {
            switch (cursor) {
                case 0:
                    // The stage select and about screens are built new on each choice; the others
                    // reuse screens held by GameCanvas.
                    GameCanvas.instance.setScreen(new StageSelectScreen());
                    return;
                case 1:
                    GameCanvas.instance.slotScreen.previousScreen = this;
                    GameCanvas.instance.slotScreen.setMode(1);
                    GameCanvas.instance.setScreen(GameCanvas.instance.slotScreen);
                    return;
                case 2:
                    GameCanvas.instance.optionsScreen.previousScreen = this;
                    GameCanvas.instance.setScreen(GameCanvas.instance.optionsScreen);
                    return;
                case 3:
                    GameCanvas.instance.setScreen(GameCanvas.instance.rankScreen);
                    return;
                case 4:
                    GameCanvas.instance.setScreen(GameCanvas.instance.helpScreen);
                    return;
                case 5:
                    GameCanvas.instance.setScreen(new AboutScreen());
                    return;
                case 6:
                // Index 6 is "More Games" with showMoreGames set and the exit item otherwise.
                if (GameCanvas.instance.showMoreGames) {
                     showingConfirm = true;
                } else {
                    MessageBox.instance.show(Language.getText(201), true, true, 0);
                }
                break;
                // Reached only with eight items, where index 7 is the last entry.
                case 7 :
                    MessageBox.instance.show(Language.getText(201), true, true, 0);
                    return;
            }
        }
    }

    /**
     * Lines the highlight up with its row: draw adds 94, so cursor 0 gives 94 - 9 = 85 and cursor
     * 2 gives 113, the top of that row's black fill.
     */
    public final int itemY() {
        return cursor * 14 - 9;
    }
}
