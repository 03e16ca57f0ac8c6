import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Assert;

/**
 * Drives the running game from a test, on the host's event thread (Display.callSerially), in turn
 * with the host's own paints: frames are painted on an off-screen image (the screens do their work
 * in draw), keys go to the canvas as the emulator sends them. The boot to the title stops the
 * game's loop, so from there on every frame is the test's own and a run plays the same each time.
 */
public final class Play {
	/**
	 * The game's 176x208 view. Frames are painted here, off-screen.
	 */
	public static final Image shot = Image.createImage(176, 208);
	private static StageScreen2 seeded;
	private static final Callable<Void> PAINT = new Callable<Void>() {
		public Void call() {
			// The assignment inside the test reseeds only when the stage instance changes, so once
			// per new stage.
			if (StageScreen2.instance != seeded && (seeded = StageScreen2.instance) != null) {
				// Every new stage rolls from the same seed, through the game's own random field.
				seeded.random.setSeed(1);
			}
			// Screens do their work in draw, so each paint advances the game by one frame.
			GameCanvas.instance.paint(shot.getGraphics());
			return null;
		}
	};

	/** Runs code on the event thread, waits for it (a minute at most) and gives its result or throws what it threw. */
	@SuppressWarnings("unchecked")
	public static <T> T call(final Callable<T> code) {
		// out[0] holds the result and out[1] what was thrown, handed back across threads.
		final Object[] out = new Object[2];
		final CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(GameCanvas.instance.midlet).callSerially(new Runnable() {
			public void run() {
				try {
					out[0] = code.call();
				} catch (Throwable t) {
					out[1] = t;
				}
				done.countDown();
			}
		});
		try {
			// A stuck event thread fails the test after a minute instead of hanging it.
			Assert.assertTrue("the event thread answers", done.await(60, TimeUnit.SECONDS));
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		// Errors, assertion failures among them, are rethrown as they are. Checked throwables are
		// wrapped.
		if (out[1] instanceof Error) {
			throw (Error) out[1];
		}
		if (out[1] != null) {
			throw out[1] instanceof RuntimeException ? (RuntimeException) out[1] : new RuntimeException((Throwable) out[1]);
		}
		return (T) out[0];
	}

	/**
	 * Stops the game's loop, if it runs, and waits for its thread to end. The stop runs on the event
	 * thread once the canvas is shown, so after the showNotify that restarts the loop a second later.
	 */
	public static void stopLoop() throws Exception {
		Display display = Display.getDisplay(GameCanvas.instance.midlet);
		// Waits up to 10 seconds for the canvas to be current. Only then can the loop's restart be
		// stopped.
		for (int i = 0; i < 500 && display.getCurrent() != GameCanvas.instance; i++) {
			Thread.sleep(20);
		}
		// The loop thread is a private field of GameCanvas2.
		final java.lang.reflect.Field field = GameCanvas2.class.getDeclaredField("thread");
		field.setAccessible(true);
		Thread loop = call(new Callable<Thread>() {
			public Thread call() throws Exception {
				Thread loop = (Thread) field.get(GameCanvas.instance);
				if (loop != null) {
					GameCanvas.instance.stop();
				}
				return loop;
			}
		});
		if (loop != null) {
			// Waits at most 10 seconds for the loop thread to end.
			loop.join(10000);
			Assert.assertFalse("the loop ends", loop.isAlive());
			frames(1); // after the last paint the loop asked for
		}
	}

	/** Waits until the game has reached the given screen class, painting frames meanwhile. */
	public static void until(Class<?> screen, int maxFrames) throws Exception {
		// Up to maxFrames rounds, each a 20 ms sleep and one painted frame.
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
		// Stops early once the canvas instance is gone.
		for (int i = 0; i < count && GameCanvas.instance != null; i++) {
			call(PAINT);
		}
	}

	/** The music's players, by slot. */
	public static javax.microedition.media.Player[] players() throws Exception {
		java.lang.reflect.Field field = MusicPlayer.class.getDeclaredField("players");
		field.setAccessible(true);
		return (javax.microedition.media.Player[]) field.get(null);
	}

	/** The colour at a point of the 176x208 view in the last frame painted. */
	public static int pixel(int x, int y) {
		int[] rgb = new int[1];
		// The view is centred vertically. With a 320-high canvas the offset is (320 - 208) >> 1 =
		// 56.
		shot.getRGB(rgb, 0, 1, x, y + (GameCanvas.instance.getHeight() - 208 >> 1), 1, 1);
		// Drops the alpha byte.
		return rgb[0] & 0xffffff;
	}

	/** Presses and releases a key, then paints a frame. */
	public static void key(int code) {
		keys(code, code);
		frames(1);
	}

	/** Holds a key down for some frames, then releases it and paints a frame. */
	public static void hold(int code, int frames) {
		// A release of 0 sends none, so the key stays down for the given frames.
		keys(code, 0);
		frames(frames);
		keys(0, code);
		frames(1);
	}

	/** Sends the canvas a key press, then a key release (0: none). */
	public static void keys(final int press, final int release) {
		call(new Callable<Void>() {
			public Void call() {
				if (press != 0) {
					GameCanvas.instance.keyPressed(press);
				}
				if (release != 0) {
					GameCanvas.instance.keyReleased(release);
				}
				return null;
			}
		});
	}

	/** From the start: the language list, the loop stopped, English picked and the boot run to the title menu. */
	public static void toTitle() throws Exception {
		until(LanguageSelectScreen.class, 2000);
		stopLoop();
		key(53);
		until(TitleScreen.class, 400);
		frames(4);
	}

	/** Moves a menu's cursor down to the item and chooses it. */
	public static void choose(MenuScreen2 menu, int item) {
		// Moves down only, at most 10 times. The assertion fails if the item is never reached.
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
			// Key 6 confirms the quit asked above and leaves the credits. Elsewhere key 7 backs
			// out.
			key(current() instanceof MainMenu || current() instanceof CreditsScreen ? 6 : 7);
			frames(8);
		}
		frames(4);
	}

	/** From the title menu: a new game, the difficulty at the given row chosen; gives the hero select. */
	public static StageScreen heroSelect(int difficulty) throws Exception {
		toTitleMenu();
		choose(TitleScreen.instance, 0);
		until(StageSelectScreen.class, 100);
		frames(6);
		for (int i = 0; i < difficulty; i++) {
			key(56);
		}
		Assert.assertEquals(difficulty, ((StageSelectScreen) current()).cursor);
		key(53);
		until(StageScreen.class, 100);
		frames(6);
		return (StageScreen) current();
	}

	/** A new game on normal with the heroes on the two cards, past the intro: the stage as it starts loading. */
	public static StageScreen2 newGame(int first, int second) throws Exception {
		StageScreen select = heroSelect(0);
		for (int card : new int[] {first, second}) {
			for (int i = 0; i < 8 && select.cursor != card; i++) {
				// Steps right or left toward the card, at most 8 times, then picks it.
				key(select.cursor < card ? 54 : 52);
			}
			key(53);
		}
		until(MessageScreen.class, 100);
		frames(3);
		key(6);
		until(StageScreen2.class, 100);
		return StageScreen2.instance;
	}

	/** Waits for the stage to load and reads its opening dialog to the end. */
	public static StageScreen2 awaitStage() {
		// Up to 3000 rounds. Key 6 turns each dialog page, and otherwise a plain frame is painted.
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

	/** A new game's first stage with the first two heroes, running, past its opening dialog. */
	public static StageScreen2 toStage() throws Exception {
		newGame(0, 1);
		return awaitStage();
	}

	/** Reads the dialog on screen to its end. */
	public static void readDialog(StageScreen2 st) {
		for (int i = 0; i < 20 && st.dialog != null; i++) {
			key(53);
		}
		Assert.assertNull(st.dialog);
	}

	/** Knocks out every enemy of the area through the game's hit, until the area counts as clear. */
	public static void clearArea(StageScreen2 st) {
		for (int f = 0; f < 100 && st.clearFrame == 0; f++) {
			for (int i = 0; i < st.actors.size(); i++) {
				Battle b = (Battle) st.actors.elementAt(i);
				if (b.isTarget) {
					// Damage of hp + armor gets exactly hp through the armour, enough to knock any
					// enemy out.
					b.onHit(st.hero, b.hp + b.armor, 0, 1, 0);
				}
			}
			frames(1);
		}
		Assert.assertEquals(0, st.enemyCount);
		Assert.assertTrue(st.clearFrame > 0);
	}

	/** The first enemy on the stage still standing, or null. */
	public static Enemy enemy(StageScreen2 st) {
		for (int i = 0; i < st.actors.size(); i++) {
			if (st.actors.elementAt(i) instanceof Enemy && ((Battle) st.actors.elementAt(i)).hp > 0) {
				return (Enemy) st.actors.elementAt(i);
			}
		}
		return null;
	}
}
