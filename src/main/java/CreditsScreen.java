/*
 * Shows scrolling credits: each draw renders the credits, headline and about text starting at
 * scrollY, then moves scrollY up 3 pixels. Once the text has scrolled away, or a fire key is
 * pressed, the end text is shown instead; a further fire press leaves for the rank screen or the
 * title screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class CreditsScreen extends MessageScreen {
    public boolean finished;
    public String credits;

    public CreditsScreen() {
        super(null, GameCanvas.instance.titleScreen);
    }

    public final void onEnter() {
        this.finished = false;
        this.credits = "Developed by Sample Games|help@games.example|www.games.example";
    }

    public final void draw(Graphics g) {
        int y = this.scrollY;
        g.setClip(0, 0, 176, 208);
        GameCanvas.instance.fillBackground(g, 0);
        if (this.finished) {
            GameCanvas.instance.textFont.drawStringUntil(g, Language.endText, '|', 10, 75, 1, 2, 0);
        } else {
            y = GameCanvas.instance.textFont.drawStringUntil(g, this.credits, '|', 5, y, 1, 2, 0);
            y += 10;

            y = GameCanvas.instance.hudFont.drawStringUntil(g, Language.headlineText, '|', 5, y, 1, 2, 0);
            y += 10;

            y = GameCanvas.instance.textFont.drawStringUntil(g, Language.aboutText, '|', 5, y, 1, 2, 0);

            g.setClip(0, 0, 176, 208);
            g.setColor(0);
            // The bars are filled after the text so lines passing through the top and bottom 30
            // pixels are hidden; the footer below is then painted on top of the bottom bar.
            g.fillRect(0, 0, 176, 30);
            g.fillRect(0, 178, 176, 30);

            // scroll the credits text upward each frame
            this.scrollY -= 3;
            
            // With 300 pixels of text starting at scrollY 0, this is reached after 97 frames.
            if (y < 10) {
                this.finished = true;
            }
        }

        GameCanvas.instance.textFont.drawString(g, Language.getText(198), 10, 198, 1);
    }

    public final void onKeyPressed(int keyCode) {
        // Non-fire keys are ignored, and so is KEY_NUM5 even when it counts as fire.
        if (!GameCanvas.instance.isFireKey(keyCode) || keyCode == Canvas.KEY_NUM5) {
            return;
        }

        if (this.finished) {
            // submitScore runs only when a stage instance exists and was scored; if it returns
            // false, the title screen is shown.
            if (StageScreen2.instance != null && StageScreen2.instance.scored && GameCanvas.instance.rankScreen.submitScore()) {
                GameCanvas.instance.setScreen(GameCanvas.instance.rankScreen);
            } else {
                GameCanvas.instance.setScreen(GameCanvas.instance.titleScreen);
            }
            return;
        }

        // A fire press while scrolling skips straight to the end text.
        this.finished = true;
    }
}
