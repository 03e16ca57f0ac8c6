import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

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
		key(53);
		until(TitleScreen.class, 400);
		frames(4);
	}
}
