import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The splash flag stays true until loadApp runs; until then startApp only shows the splash canvas
 * and pauseApp does nothing.
 */
public class XMen extends MIDlet {
	private boolean splash = true;
	private Canvas canvas = null;
	private Display display;
	private GameCanvas2 currentScreen;
	private boolean resumed = false;

	public XMen() {
		this.setScreen(new GameCanvas());
	}

	final public void setScreen(GameCanvas2 showScreen) {
		this.currentScreen = showScreen;
		this.currentScreen.midlet = this;
		this.display = Display.getDisplay(this);
		this.currentScreen.begin();
	}

	public void startApp() throws MIDletStateChangeException {
		if (this.splash) {
			if (this.canvas == null) {
				this.canvas = SplashCanvas.startSplash(this);
			}
			this.display.setCurrent(this.canvas);
		} else if (this.currentScreen != null) {
			this.canvas = null;
			// The first start after the splash calls show; every later resume calls begin again,
			// matching the cleanup done in pauseApp.
			if (!this.resumed) {
				this.resumed = true;
				this.currentScreen.show();
			} else {
				this.currentScreen.begin();
			}
		}
	}

	public void pauseApp() {
		if (!this.splash && this.currentScreen != null) {
			this.currentScreen.cleanup();
		}
	}

	public void destroyApp(boolean unconditional)
			throws MIDletStateChangeException {
		if (this.currentScreen != null) {
			this.currentScreen.stop();
		}
	}

	/**
	 * Called to leave the splash state; onShow runs before the flag clears so the next startApp
	 * takes the resume path.
	 */
	public void loadApp() {
		this.currentScreen.onShow();
		this.splash = false;
	}
}
