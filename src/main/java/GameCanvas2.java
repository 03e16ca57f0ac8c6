/*
 * Base canvas that runs the game loop on its own thread and passes painting and key input to the
 * current Screen. run repeats tick, limitFrame and GameCanvas.unloadUnused until stop clears the
 * thread. limitFrame requests a repaint through waitFrame, which polls repaintPending until paint
 * clears it, and then sleeps out the rest of frameDelay. paint fills the whole display once when a
 * clear color is pending, then translates and clips to the centered logical canvas before
 * drawScreen. hideNotify stops music, and showNotify reschedules it and restarts the loop.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class GameCanvas2 extends FullCanvas implements Runnable
{
    public MIDlet midlet;
    /**
     * Pending full-display fill color, or -1 when none; paint uses it once and resets it.
     */
    private int clearColor;
    private int offsetX;
    public Screen screen;
    public int canvasWidth;
    private int frameDelay;
    private boolean running;
    private int offsetY;
    public int canvasHeight;
    /**
     * Loop thread. run continues while it is non-null and stop sets it to null, so begin can start
     * a fresh one.
     */
    private Thread thread;
    public boolean titleMusicPending;
    public int titleMusicDelay;
    /**
     * Set by waitFrame and cleared at the end of paint; this handshake is how the loop waits for a
     * frame to be drawn.
     */
    public boolean repaintPending;
    public int gcCounter;
    public boolean cheat;
    public boolean showMoreGames;
    
    public GameCanvas2(final int canvasWidth, final int canvasHeight, final int frameDelay) {
        this.running = true;
        this.clearColor = -1;
        this.screen = null;
        this.midlet = null;
        this.cheat = false;
        this.showMoreGames = false;
        this.titleMusicPending = false;
        this.titleMusicDelay = 0;
        this.gcCounter = 0;
        this.repaintPending = false;
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        this.frameDelay = frameDelay;
        // Centers the logical canvas on the screen.
        this.offsetX = this.getWidth() - canvasWidth >> 1;
        this.offsetY = this.getHeight() - canvasHeight >> 1;
    }
    
    public final void show() {
        Display.getDisplay(this.midlet).setCurrent(this);
        this.begin();
    }
    
    public final void stop() {
        // Stops music first; clearing the thread makes run exit after its current pass.
        this.cleanup();
        this.thread = null;
    }
    
    public final void begin() {
        try {
            // A missing CHEAT property gives null, and the resulting exception is caught, leaving
            // cheat unchanged.
            this.cheat = this.midlet.getAppProperty("CHEAT").toLowerCase().equals("on");
        }
        catch (Exception ex) {}
        // Only one loop thread is started; a call while one is running just requests the full
        // clear.
        if (this.thread == null) {
            (this.thread = new Thread(this)).start();
        }
        this.setClearColor(0);
    }
    
    public void cleanup() {
        MusicPlayer.stopAll();
        MusicPlayer.stopAll();
    }
    
    public final void hideNotify() {
        try {
            this.cleanup();
        }
        catch (Exception ex) {}
    }
    
    public final void tick() {
        ++this.gcCounter;
        // Because the counter resets after reaching 10, System.gc runs on every tenth tick.
        if (this.gcCounter > 9) {
            this.gcCounter = 0;
            System.gc();
        }
        if (!this.titleMusicPending) {
            return;
        }
        ++this.titleMusicDelay;
        // Set when the title screen shows with music on; four ticks later the title music starts.
        if (this.titleMusicDelay >= 4) {
            this.titleMusicDelay = 0;
            this.titleMusicPending = false;
            MusicPlayer.play(4);
        }
    }
    
    public final void showNotify() {
        try {
            System.gc();
            Thread.sleep(1000L);
            try {
                // Title music is not started here but scheduled; tick starts it four ticks later.
                if (GameState.musicOn && MusicPlayer.instance != null && this.screen == TitleScreen.instance) {
                    this.titleMusicPending = true;
                    this.titleMusicDelay = 0;
                }
                // The intro's opening music, stopped with the rest when hidden, starts again; the
                // credits, a MessageScreen too, never play it.
                else if (GameState.musicOn && this.screen instanceof MessageScreen && !(this.screen instanceof CreditsScreen)) {
                    MusicPlayer.play(7);
                }
            }
            catch (Exception ex) {}
            // Restarts the loop if stop cleared the thread, and requests a full black clear.
            this.begin();
        }
        catch (Exception ex) {}
    }
    
    public void onShow() {
    }
    
    public void setScreen(final Screen screen) {
        // The old screen gets onExit before the new one is stored. screen must not be null,
        // because onEnter is called on it straight away.
        if (this.screen != null) {
            this.screen.onExit();
        }
        this.screen = screen;
        this.screen.onEnter();
    }
    
    public final void run() {
        while (this.thread != null) {
            try {
                this.tick();
                this.limitFrame(this.frameDelay);
                // Exceptions from any step are caught inside the loop, so a failing frame does not
                // end it.
                GameCanvas.unloadUnused();
            }
            catch (Exception ex) {}
        }
    }
    
    public final int getWidth() {
        // Fixed width used for the clear fill and for centering, whatever the display reports.
        return 176;
    }
    
    public final int getHeight() {
        return super.getHeight();
    }
    
    public final void paint(final Graphics graphics) {
        try {
            if (!this.running) {
                return;
            }
            try {
                // The fill covers the whole display, including the area outside the logical
                // canvas.
                if (this.clearColor != -1) {
                    graphics.setColor(this.clearColor);
                    graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
                    this.clearColor = -1;
                }
                if (this.screen != null) {
                    // The translate and clipRect stay on this Graphics, so drawScreen draws in
                    // canvas coordinates from (0, 0), clipped to canvasWidth by canvasHeight
                    // unless the screen resets the clip.
                    graphics.translate(this.offsetX, this.offsetY);
                    graphics.clipRect(0, 0, this.canvasWidth, this.canvasHeight);
                    this.drawScreen(graphics);
                }
            }
            catch (Exception ex) {}
            // Cleared even when drawing throws, so waitFrame is released instead of timing out.
            this.repaintPending = false;
        }
        catch (Exception ex) {}
    }
    
    public void drawScreen(final Graphics graphics) {
        this.screen.draw(graphics);
    }
    
    public void keyPressed(final int key) {
        try {
            if (this.screen != null) {
                this.screen.onKeyPressed(key);
            }
        }
        catch (Exception ex) {}
    }
    
    public void keyReleased(final int key) {
        try {
            if (this.screen != null) {
                this.screen.onKeyReleased(key);
            }
        }
        catch (Exception ex) {}
    }
    
    // Requests a repaint and waits up to 150 * 20 ms for paint() to finish.
    public final void waitFrame() {
        if (this.running) {
            int i = 0;
            this.repaintPending = true;
            this.repaint();
            try {
                // If paint never runs, the wait gives up after about three seconds.
                while (i < 150) {
                    if (!this.repaintPending) {
                        return;
                    }
                    Thread.sleep(20L);
                    ++i;
                }
            }
            catch (Exception ex) {}
        }
    }
    
    /**
     * Sleeps for the rest of the frame time; a frame slower than frameTime gets no sleep.
     */
    public final void limitFrame(final long frameTime) {
        if (this.running) {
            final long startTime = System.currentTimeMillis();
            this.waitFrame();
            final long elapsed;
            // Example: frameTime 60 with a 45 ms wait sleeps 15 ms; a 70 ms wait does not sleep at
            // all.
            if ((elapsed = System.currentTimeMillis() - startTime) < frameTime) {
                this.sleep(frameTime - elapsed);
            }
        }
    }
    
    public final void setClearColor(final int clearColor) {
        if (this.running) {
            this.clearColor = clearColor;
            this.repaint(0, 0, this.getWidth(), this.getHeight());
        }
    }
    
    public final void fillBackground(final Graphics graphics, final int color) {
        // setClip replaces any earlier clip with the canvas rectangle, so the fill stays inside
        // the logical canvas.
        this.clipToCanvas(graphics);
        graphics.setColor(color);
        graphics.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
    }
    
    public final void quit() {
        this.midlet.notifyDestroyed();
    }
    
    private boolean isDigitKey(final int key) {
        return key >= KEY_NUM0 && key <= KEY_NUM9;
    }
    
    public final int getGameAction(final int key) {
        try {
            // Digit, star and pound keys, and codes 6, 7 and 1000, never map to a game action. -1
            // is returned for them, and also whenever the platform lookup throws.
            if (this.isDigitKey(key) || key == 6 || key == KEY_STAR || key == 7 || key == KEY_POUND || key == 1000) {
                return -1;
            }
            return super.getGameAction(key);
        }
        catch (Exception ex) {
            return -1;
        }
    }
    
    public final void clipToCanvas(final Graphics graphics) {
        if (this.running) {
            graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
        }
    }
    
    public final void sleep(final long millis) {
        if (this.running) {
            try {
                Thread.sleep(millis);
            }
            catch (Exception ex) {}
        }
    }
}
