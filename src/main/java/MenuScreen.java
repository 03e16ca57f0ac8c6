/*
 * A five-slot save and load list. In mode 0 choosing a slot saves the game, asking through the
 * shared Dialog before overwriting an occupied slot; in mode 1 choosing a slot starts its game.
 * onEnter refreshes every slot through loadSlot before the base class entry, drawList draws each
 * panel and then either the dialog or the footer text, and onKeyPressed sends keys to the dialog
 * while it is visible and to the list otherwise. previousScreen is where exit and a confirmed
 * overwrite return to; onExit clears it, so it must be set again before each visit.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends MenuBase
{

    public MenuScreen()
    {
        panels = new SaveSlot2[5];
        super.items = (new String[] {
            "1", "2", "3", "4", "5"
        });
        // disabled holds six flags for five panels; drawList reads only indexes 0 to 4.
        disabled = (new boolean[] {
            false, false, false, false, false, false
        });
        // A new menu starts in mode 1, where choosing a slot starts its game.
        setMode(1);
        for (int i = 0; i < panels.length; i++)
            panels[i] = new SaveSlot2(i);
    }

    public final void onEnter()
    {
        for (int i = 0; i < panels.length; i++)
            panels[i].loadSlot();
        super.onEnter();
    }

    public final void onExit()
    {
        previousScreen = null;
    }

    public final void setMode(int mode)
    {
        this.mode = mode;
        if (mode == 0)
        {
            title = Language.getText(62);
            leftLabel = Language.getText(7);
            centerLabel = null;
            rightLabel = Language.getText(8);
            footerText = Language.getText(64);
            // Only slot 0 toggles between modes: disabled here, re-enabled in mode 1; any other
            // mode value changes only the mode field.
            disableItem(0);
        }
        else
        if (mode == 1)
        {
            title = Language.getText(63);
            leftLabel = Language.getText(7);
            centerLabel = null;
            rightLabel = Language.getText(8);
            footerText = Language.getText(65);
            disabled[0] = false;
        }
    }

    public final void drawList(Graphics g, int y)
    {
        int startY = y;
        g.setClip(0, 0, 176, 208);
        Draw.drawSeparator(g, y);
        y += 6;
        for (int i = 0; i < panels.length; i++)
        {
            y = panels[i].draw(g, y, cursor == i, disabled[i]);
            // Recomputed on each draw because it follows the cursor: in mode 1 the left label
            // disappears over a disabled or empty slot and returns over any other.
            if (mode == 1 && cursor == i)
                if (disabled[i] || !panels[i].loaded)
                    leftLabel = null;
                else
                if (leftLabel == null)
                    leftLabel = Language.getText(7);
        }

        if (Dialog.instance.visible)
        {
            Dialog.instance.draw(g, startY + 132 + FH);
        }
        else
        {
            // Index 4 draws the footer up to '|' from x 28; the other listed indexes centre it on
            // x 88, and any unlisted index draws no footer.
            switch (Language.languageIndex)
            {
            case 0:
                GameCanvas.instance.labelFont.drawStringAligned(g, footerText, 88, startY + 139, 1, 0, 1);
                break;
            case 1:
                GameCanvas.instance.labelFont.drawStringAligned(g, footerText, 88, startY + 139, 1, 0, 1);
                break;
            case 2:
                GameCanvas.instance.labelFont.drawStringAligned(g, footerText, 88, startY + 139, 1, 0, 1);
                break;
            case 3:
                GameCanvas.instance.labelFont.drawStringAligned(g, footerText, 88, startY + 139, 1, 0, 1);
                break;
            case 4:
                GameCanvas.instance.labelFont.drawStringUntil(g, footerText, '|', 28, startY + 139, 1, 2, 0);
                break;
            case 5:
                GameCanvas.instance.labelFont.drawStringAligned(g, footerText, 88, startY + 139, 1, 0, 1);
                break;
            }
        }
    }

    public final void onKeyPressed(int key)
    {
        if (Dialog.instance.visible)
        {
            int result;
            // A negative result means the dialog is still open; 1 confirms the overwrite and any other
            // positive value cancels.
            if ((result = Dialog.instance.handleKey(key)) > 0)
            {
                if (result == 1)
                {
                    panels[cursor].saveGame();
                    // Only an overwrite confirmed here leaves the screen; saving into an empty
                    // slot below stays on it.
                    setNextScreen(previousScreen);
                } else
                {
                    // Cancelling restores the mode-0 footer text.
                    footerText = Language.getText(64);
                }
                Dialog.instance.hide();
            }
        } else
        {
            handleFullRangeKey(key);
            if (confirmed)
            {
                if (mode == 0)
                {
                    // an occupied slot asks for confirmation before being overwritten
                    if (panels[cursor].loaded)
                    {
                    	Dialog.instance.show(Language.getText(66));                    
                    } else 
                    {
                    	panels[cursor].saveGame();
                    }
                } else
                {
                	panels[cursor].startGame();                
                }
            }
            // The exit check runs even after a confirm in the same key press.
            if (GameCanvas.instance.isExitKey(key))
            {
                setNextScreen(previousScreen);
            }
        }
    }

    public Screen previousScreen;
    public SaveSlot2 panels[];
    public int mode;
    public String footerText;
    /**
     * Vertical offset added below the list when placing the dialog.
     */
    private static final int FH = 10;
}
