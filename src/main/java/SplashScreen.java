/*
 * A three-state startup screen driven by draw, which counts frames. State 1 shows two logos for a
 * short while then frees them; state 2 calls initForState with rising step numbers once per frame
 * until it reports done and then loads the title image; state 3 shows the title with a blinking
 * prompt before switching to the title screen. onEnter restarts at state 1 and onExit drops all
 * images.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends MenuScreen2
{

    public static SplashScreen instance;
    public int frameCounter = 0;
    public Image titleImage;
    public Image marvelLogo;
    public Image activisionLogo;
    public boolean blinkToggle;

    public SplashScreen()
    {
        instance = this;
    }

    public final void onEnter()
    {
        state = 1;
        frameCounter = 0;
        try
        {
            marvelLogo = Image.createImage("/marvel");
            activisionLogo = Image.createImage("/activision");
        }
        catch (Exception e) { }
    }

    public final void onExit()
    {
        titleImage = null;
        marvelLogo = null;
        activisionLogo = null;
    }

    public final void draw(Graphics g)
    {
        GameCanvas.instance.fillBackground(g, 0);
        switch (state)
        {
        default:
            break;

        case 1:
            g.drawImage(marvelLogo, 88, 35, Graphics.TOP | Graphics.HCENTER);
            g.drawImage(activisionLogo, 88, 150, Graphics.TOP | Graphics.HCENTER);
            // Counting starts at 0 and rises after each draw, so the logos appear for 11 draws;
            // the reset plus the final increment make state 2 begin with a count of 1.
            if (frameCounter > 9)
            {
                frameCounter = 0;
                marvelLogo = null;
                activisionLogo = null;
                state = 2;
            }
            break;

        case 2:
            // loading proceeds one step per frame until the canvas reports completion
            if (frameCounter > 0)
                try
                {
                    // Each false result moves to the next step number; an exception resets the
                    // count, so the next draw skips the call and the one after restarts at step 1.
                    if (GameCanvas.instance.initForState(frameCounter))
                    {
                        frameCounter = 0;
                        titleImage = Image.createImage("/x_men_s60_title");
                        state = 3;
                    }
                }
                catch (Exception e)
                {
                    frameCounter = 0;
                }
            GameCanvas.instance.hudFont.drawStringUntil(g, Language.headlineText, '|', 10, 39, 1, 2, 0);
            Draw.drawProgress(g, 191, frameCounter, 7);
            break;

        case 3:
            g.drawImage(titleImage, 0, 0, 0);
            // The assignment flips on every draw, so the prompt shows on alternate frames.
            if (blinkToggle = !blinkToggle)
                GameCanvas.instance.menuFont.drawStringAligned(g, Language.getText(42), 88, 183, 1, 0, 1);
            // State 3 starts counting at 1, so the title stays for 13 draws.
            if (frameCounter > 12)
                GameCanvas.instance.setScreen(GameCanvas.instance.titleScreen);
            break;
        }
        frameCounter++;
    }

    public final void onKeyPressed(int key)
    {
    }
}
