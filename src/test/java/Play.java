import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drives the running game from a test: frames are painted on an off-screen image (the screens do
 * their work in draw), keys go to the canvas as the emulator sends them.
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
				GameCanvas.instance.paint(graphics);
			}
		}
	}

	/** Presses and releases a key, then paints a frame. */
	public static void key(int code) {
		GameCanvas.instance.keyPressed(code);
		GameCanvas.instance.keyReleased(code);
		frames(1);
	}

	/** From the language list: picks English and runs the boot to the title menu. */
	public static void toTitle() throws Exception {
		until(LanguageSelectScreen.class, 2000);
		key(53);
		until(TitleScreen.class, 400);
		frames(4);
	}
}
