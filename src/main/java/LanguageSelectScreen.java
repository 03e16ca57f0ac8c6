/*
 * Presents the language choice menu at startup. The constructor fills the item list from a
 * resource of UTF strings and falls back to Language.languageNames when that read fails. onEnter
 * resets the layout and the highlight before the first draw. drawList eases the highlight bar
 * toward its target and draws the items 10 pixels apart. A key press either leaves through the
 * exit key or, once the inherited key handling marks a choice confirmed, loads the language at the
 * cursor index and moves on to a SplashScreen.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class LanguageSelectScreen extends MenuScreen2
{
    public static LanguageSelectScreen instance;
    
    public LanguageSelectScreen() {
        // instance always points at the most recently built screen.
        LanguageSelectScreen.instance = this;
        // Six strings are read; if any read fails the whole array is null and the fallback list is
        // used instead.
        super.items = this.readStringArray("/lang_sel.txt", 6);
        try {
            if (super.items == null) {
                super.items = Language.languageNames;
            }
        }
        catch (Exception ex) {}
        // One flag per item, so its length follows whichever list was chosen.
        this.disabled = new boolean[super.items.length];
        this.title = "language";
        this.leftLabel = "*select";
        this.centerLabel = "_scroll";
        this.rightLabel = "#exit";
    }
    
    @Override
    public final void onEnter() {
        this.enableAll();
        super.onEnter();
        this.transitionPhase = 4;
        this.listHeight = 208;
        this.listTop = 1;
        // Both highlight values start at the current item's y, so the bar does not slide in from
        // elsewhere on entry.
        this.targetHighlightY = (this.highlightY = this.itemY());
    }
    
    @Override
    public final void setNextScreen(final Screen nextScreen) {
        GameCanvas.instance.setScreen(nextScreen);
    }
    
    @Override
    public final void drawList(final Graphics g, final int offset) {
        int y = 80;
        if (super.items != null) {
            y += 4;
            // Each frame moves highlightY 5 pixels toward the target, so a gap of 10 closes in two
            // frames.
            if (targetHighlightY > highlightY) {
                highlightY += 5;
            }
            if (targetHighlightY < highlightY) {
                highlightY -= 5;
            }
            g.setClip(0, 0, 176, 208);
            g.setColor(8069376);
            // The bar is drawn at highlightY + 41 (103 - 42 - 20), 126 wide and 9 tall, before the
            // items so their text lies on top.
            Draw.drawInset(g, 25, highlightY + 103 - 42 - 20, 126, 9);
            // Items start at y 84 and step by 10, so index 2 is drawn at y 104.
            for (int i = 0; i < super.items.length; ++i) {
                super.drawItem(g, y, i);
                y += 10;
            }
        }
    }
    
    @Override
    public final void drawBackground(final Graphics graphics, final int offset) {
        GameCanvas.instance.fillBackground(graphics, 0);
    }
    
    @Override
    public final void onKeyPressed(final int keyCode) {
        if (GameCanvas.instance.isExitKey(keyCode)) {
            Display.getDisplay(GameCanvas.instance.midlet).setCurrent(SplashCanvas.startMessage("studio.example"));
            return;
        }
        this.handleFullRangeKey(keyCode);
        if (this.confirmed) {
            // confirmed is set by handleFullRangeKey; the cursor index is passed straight to
            // loadLanguage, and index 0 also sets Draw.lineStyle to 2 first.
            if (this.cursor == 0) {
                Draw.lineStyle = 2;
            }
            new Language().loadLanguage(this.cursor);
            GameCanvas.instance.setScreen(new SplashScreen());
        }
    }
    
    public final String[] readStringArray(final String path, final int count) {
        String[] strings = null;
        InputStream stream = null;
        try {
            // The stream comes from the String[] class, so the path resolves from the resource
            // root. A failed read gives null.
            stream = (strings = new String[count]).getClass().getResourceAsStream(path);
            final DataInputStream dataInputStream = new DataInputStream(stream);
            for (int i = 0; i < strings.length; ++i) {
                strings[i] = dataInputStream.readUTF();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            strings = null;
        }
        // Closing has its own try, so a null stream from a missing resource, or a failing close,
        // is swallowed and the result stands.
        try {
            stream.close();
        }
        catch (Exception ex) {}
        return strings;
    }
}
