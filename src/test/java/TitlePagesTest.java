/*
 * Checks the title menu's pages (help, about, more games, options and rank) and the exit. Each
 * test opens its page from the title menu through choose or Play.choose and leaves with the -7
 * key, so the next test starts on the title screen. JUnit runs the tests in name order, which puts
 * the exit test last, since confirming it ends the MIDlet. The tests share the game's static state
 * and its records: the options test writes the option record and the rank test writes the score
 * table, which it reads back through a fresh load.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/** Options, rank, help and about, and exit (it ends the game, so it runs last). */
@RunWith(GameRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitlePagesTest {
	@Test
	public void helpAndAboutScrollWithTwoAndEightWithinTheirLimits() throws Exception {
		StatsScreen help = (StatsScreen) choose(4);
		// Eighteen presses of 8 reach the end of the English help text at -510; eighteen presses
		// of 2 bring it back to the top at 0.
		assertEquals("English text ends there", -510, scroll(help, 56, 18)[17]);
		assertEquals(0, scroll(help, 50, 18)[17]);
		back();
		AboutScreen about = (AboutScreen) choose(5);
		// About scrolls in steps of 30 and stops at -100: -30, -60, -90, then -100 twice; going up
		// gives -70, -40, -10, then 0 twice.
		assertArrayEquals(new int[] {-30, -60, -90, -100, -100}, scroll(about, 56, 5));
		assertArrayEquals(new int[] {-70, -40, -10, 0, 0}, scroll(about, 50, 5));
		String version = GameCanvas.instance.midlet.getAppProperty("MIDlet-Version");
		assertNotNull(version);
		// The about page shows the version from the MIDlet's own MIDlet-Version property, prefixed
		// with v.
		assertEquals("v." + version, Language.versionText);
		back();
	}

	@Test
	public void moreGamesAsksAndNoGoesBackToTheMenu() throws Exception {
		Play.toTitleMenu();
		GameCanvas2 canvas = (GameCanvas2) GameCanvas.instance;
		// The flag is set before the TitleScreen is built, and that menu's item 6 is then expected
		// to read More Games.
		canvas.showMoreGames = true;
		TitleScreen title = new TitleScreen();
		assertEquals("More Games", title.items[6]);
		screen(title);
		Play.choose(title, 6);
		assertTrue(title.showingConfirm);
		Play.key(-7);
		assertFalse(title.showingConfirm);
		Play.key(56);
		// From item 6, one press of 8 reaches 7, so the menu has an eighth item and takes keys
		// again once the question is closed.
		assertEquals("the menu answers again", 7, title.cursor);
		// The flag and the canvas's own title screen go back so that later tests see the usual
		// menu.
		canvas.showMoreGames = false;
		screen(GameCanvas.instance.titleScreen);
	}

	@Test
	public void optionsFireTogglesMusicKeptInTheOptionRecordAndReadAtStart() throws Exception {
		assertSame(GameCanvas.instance.optionsScreen, choose(2));
		// Music is on by default when no option record exists; fire turns it off and stores a
		// single 0 byte under option.
		assertTrue("no record yet: music is on", GameState.musicOn);
		Play.key(53);
		assertFalse(GameState.musicOn);
		assertArrayEquals(new byte[] {0}, RecordStorage.loadRecord("option"));
		back();
		// Forcing musicOn back to true shows that onShow reloads the value from the record instead
		// of keeping the field.
		GameState.musicOn = true;
		GameCanvas.instance.onShow();
		assertFalse("the start reads the record", GameState.musicOn);
		Play.toTitle();
	}

	@Test
	public void rankKeepsTheSixBestScoresSortedInItsRecord() throws Exception {
		RankScreen rank = (RankScreen) choose(3);
		// Trace: the table fills to six entries with 500, 300, 900, 100, 700 and 200; 800 then
		// beats the sixth entry, 100, and lands in place 1 behind 900, which the cursor marks.
		int[] scores = {500, 300, 900, 100, 700, 200, 800};
		for (int i = 0; i < scores.length; i++) {
			GameState.score = scores[i];
			LevelTable.instance.chapter = i;
			assertTrue(rank.submitScore());
		}
		assertEquals("the new entry is highlighted", 1, rank.cursor);
		GameState.score = 200;
		// 200 only ties the sixth entry, so it is rejected.
		assertFalse("a score must beat the sixth", rank.submitScore());
		// A new RankScreen loads the table from the record, so the checks read what was stored
		// rather than the first screen's memory.
		RankScreen stored = new RankScreen();
		stored.loadRanks();
		int[] best = {900, 800, 700, 500, 300, 200};
		for (int i = 0; i < best.length; i++) {
			assertEquals(best[i], stored.entries[i].score);
		}
		// 800 was submitted with chapter 6, which shows as 3-1.
		assertEquals("stage 6 of the 800", "3-1", stored.entries[1].stageText);
		back();
	}

	@Test
	public void titleExitAsksThenNoGoesBackAndYesSaysGoodbyeAndEnds() throws Exception {
		Display display = Display.getDisplay(GameCanvas.instance.midlet);
		choose(6);
		assertTrue(MessageBox.instance.visible);
		assertEquals(Language.getText(201), MessageBox.instance.text);
		// -7 answers no: the box closes and the title screen stays.
		Play.key(-7);
		assertFalse(MessageBox.instance.visible);
		assertSame(TitleScreen.instance, Play.current());
		Thread.sleep(300);
		assertSame("no goodbye", GameCanvas.instance, display.getCurrent());
		// The cursor is still on exit, so fire asks again; -6 then answers yes.
		Play.key(53);
		assertTrue(MessageBox.instance.visible);
		Play.key(-6);
		awaitGoodbyeAndEnd(display);
	}

	/** The goodbye message shows at once; two seconds later the MIDlet tells the host it ended. */
	static void awaitGoodbyeAndEnd(Display display) throws Exception {
		// The MIDlet class's private destroyed field is read by reflection to tell whether the
		// MIDlet has ended.
		java.lang.reflect.Field ended = MIDlet.class.getDeclaredField("destroyed");
		ended.setAccessible(true);
		// Allows up to one second for the goodbye canvas; the MIDlet must not have ended yet at
		// that point.
		for (int i = 0; i < 50 && !(display.getCurrent() instanceof SplashCanvas); i++) {
			Thread.sleep(20);
		}
		assertTrue(display.getCurrent() instanceof SplashCanvas);
		assertFalse(ended.getBoolean(GameCanvas.instance.midlet));
		// Then allows up to four seconds for the end, which leaves room for the two-second delay.
		for (int i = 0; i < 200 && !ended.getBoolean(GameCanvas.instance.midlet); i++) {
			Thread.sleep(20);
		}
		assertTrue("notifyDestroyed", ended.getBoolean(GameCanvas.instance.midlet));
	}

	/** Presses a key n times on a page; gives the scroll position after each press. */
	private static int[] scroll(StatsScreen page, int key, int n) {
		int[] y = new int[n];
		for (int i = 0; i < n; i++) {
			Play.key(key);
			y[i] = page.scrollY;
		}
		return y;
	}

	/** Picks a title menu item (booting the first time) and gives the screen it opens. */
	private static Screen choose(int item) throws Exception {
		Play.toTitleMenu();
		Play.choose(TitleScreen.instance, item);
		return Play.current();
	}

	/**
	 * Installs a screen on the host's event thread through Play.call, then lets four frames run so
	 * it is shown before the test goes on.
	 */
	private static void screen(final Screen screen) {
		Play.call(new java.util.concurrent.Callable<Void>() {
			public Void call() {
				GameCanvas.instance.setScreen(screen);
				return null;
			}
		});
		Play.frames(4);
	}

	private static void back() throws Exception {
		// -7 backs out of a page; until waits for the title screen to be current again.
		Play.key(-7);
		Play.until(TitleScreen.class, 20);
	}
}
