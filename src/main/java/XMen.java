/*
 * Runs the application lifecycle. A splash canvas is shown first, then the game canvas. loadApp
 * ends the splash phase, and only after that do startApp, pauseApp and destroyApp act on the game
 * canvas.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class XMen extends MIDlet {
	private boolean splash = true;
	private Canvas canvas = null;
	private Display display;
	private GameCanvas2 gameCanvas;
	private boolean resumed = false;

	public XMen() {
		this.setCanvas(new GameCanvas());
	}

	/**
	 * Links the canvas back to this MIDlet and calls begin before any lifecycle callback.
	 */
	final public void setCanvas(GameCanvas2 gameCanvas) {
		this.gameCanvas = gameCanvas;
		this.gameCanvas.midlet = this;
		this.display = Display.getDisplay(this);
		this.gameCanvas.begin();
	}

	public void startApp() throws MIDletStateChangeException {
		if (this.splash) {
			// The splash canvas is created once and shown again on later starts.
			if (this.canvas == null) {
				this.canvas = SplashCanvas.startSplash(this);
			}
			this.display.setCurrent(this.canvas);
		} else if (this.gameCanvas != null) {
			this.canvas = null;
			// The first start after the splash shows the game canvas. Later resumes call begin
			// again.
			if (!this.resumed) {
				this.resumed = true;
				this.gameCanvas.show();
			} else {
				this.gameCanvas.begin();
			}
		}
	}

	public void pauseApp() {
		if (!this.splash && this.gameCanvas != null) {
			this.gameCanvas.cleanup();
		}
	}

	public void destroyApp(boolean unconditional)
			throws MIDletStateChangeException {
		if (this.gameCanvas != null) {
			this.gameCanvas.stop();
		}
	}

	/**
	 * Clearing splash after onShow makes later startApp and pauseApp calls act on the game canvas.
	 */
	public void loadApp() {
		this.gameCanvas.onShow();
		this.splash = false;
	}
}
