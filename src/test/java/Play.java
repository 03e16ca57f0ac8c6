import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Assert;

/**
 * Drives the running game from a test: frames are painted on an off-screen image (the screens do
 * their work in draw), keys go to the canvas as the emulator sends them. Both run on the host's
 * event thread (Display.callSerially), in turn with the host's own paints.
 */
public final class Play {
	private static final Graphics graphics = Image.createImage(176, 208).getGraphics();

	/** Waits until the start has reached the given screen class, painting frames meanwhile. */
	public static void until(Class<?> screen, int maxFrames) throws Exception {
		for (int i = 0; i < maxFrames && !screen.isInstance(current()); i++) {
			Thread.sleep(20);
			frames(1);
		}
		if (!screen.isInstance(current())) {
			throw new AssertionError("expected " + screen.getName() + ", at " + current());
		}
	}

	public static Screen current() {
		return GameCanvas.instance == null ? null : GameCanvas.instance.screen;
	}

	public static void frames(int count) {
		for (int i = 0; i < count; i++) {
			if (GameCanvas.instance != null) {
				serially(-1);
			}
		}
	}

	/** Presses and releases a key, then paints a frame. */
	public static void key(int code) {
		serially(code);
		frames(1);
	}

	/** Paints a frame (code -1) or presses and releases a key on the event thread, and waits. */
	private static void serially(final int code) {
		final boolean[] done = new boolean[1];
		Display.getDisplay(GameCanvas.instance.midlet).callSerially(new Runnable() {
			public void run() {
				try {
					if (code == -1) {
						GameCanvas.instance.paint(graphics);
					} else {
						GameCanvas.instance.keyPressed(code);
						GameCanvas.instance.keyReleased(code);
					}
				} finally {
					synchronized (done) {
						done[0] = true;
						done.notify();
					}
				}
			}
		});
		synchronized (done) {
			while (!done[0]) {
				try {
					done.wait();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	/** From the language list: picks English and runs the boot to the title menu. */
	public static void toTitle() throws Exception {
		until(LanguageSelectScreen.class, 2000);
		// The canvas (re)starts its loop a second after it is shown (showNotify); wait for that so
		// a test that stops the loop later stays stopped.
		Thread.sleep(1200);
		key(53);
		until(TitleScreen.class, 400);
		frames(4);
	}

	/** Moves a menu's cursor down to the item and chooses it. */
	public static void choose(MenuScreen2 menu, int item) {
		for (int i = 0; i < 10 && menu.cursor != item; i++) {
			key(56);
		}
		Assert.assertEquals(item, menu.cursor);
		key(53);
		frames(8);
	}

	/**
	 * Back to the title menu from wherever the game is: the boot the first time, else through the
	 * in-game menu's quit or the end of the credits.
	 */
	public static void toTitleMenu() throws Exception {
		if (TitleScreen.instance == null) {
			toTitle();
		}
		for (int i = 0; i < 10 && !(current() instanceof TitleScreen); i++) {
			if (current() instanceof MainMenu && !MessageBox.instance.visible) {
				choose((MainMenu) current(), 3);
			}
			key(current() instanceof MainMenu || current() instanceof CreditsScreen ? 6 : 7);
			frames(8);
		}
		frames(4);
	}

	/** From the title menu: a new game on normal with the first two heroes, past the intro. */
	public static StageScreen2 newGame() throws Exception {
		toTitleMenu();
		choose(TitleScreen.instance, 0);
		until(StageSelectScreen.class, 100);
		frames(6);
		key(53);
		until(StageScreen.class, 100);
		frames(6);
		key(53);
		key(53);
		until(MessageScreen.class, 100);
		frames(3);
		key(6);
		until(StageScreen2.class, 100);
		return StageScreen2.instance;
	}

	/** Waits for the stage to load and reads its opening dialog to the end. */
	public static StageScreen2 awaitStage() {
		for (int i = 0; i < 3000 && (StageScreen2.instance == null || current() != StageScreen2.instance
				|| StageScreen2.instance.state != 1 || !Battle.updatesEnabled); i++) {
			if (StageScreen2.instance != null && StageScreen2.instance.dialog != null) {
				key(6);
			} else {
				frames(1);
			}
		}
		Assert.assertTrue("at " + current(), current() == StageScreen2.instance && Battle.updatesEnabled);
		return StageScreen2.instance;
	}

	/** A new game's first stage, running, past its opening dialog. */
	public static StageScreen2 toStage() throws Exception {
		newGame();
		return awaitStage();
	}
}
