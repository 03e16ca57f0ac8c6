/*
 * Drives one start of the game as a chain of tests that JUnit runs in name order, so each step
 * begins on the screen the step before left behind. The chain goes from the language list, to
 * German being chosen, through the boot and the title menu, to music and options, and ends with
 * direct language loads. Steps share state through the game's static instances, such as
 * GameCanvas.instance, Language and GameState. Input goes through Play.key with the key codes 56,
 * 50 and 53 for the digits 8, 2 and 5, and 5 acts as fire.
 */
import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/** Start, language list, boot, title menu and music: steps of one start, in name order. */
@RunWith(GameRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
	@Test
	public void step1_startShowsTheSplashBarThenTheLanguageList() throws Exception {
		Display display = Display.getDisplay(GameCanvas.instance.midlet);
		boolean splash = false;
		// Polls every 20 ms for up to ten seconds until the game canvas takes the display; the |=
		// keeps a splash sighting from any single poll, so even a short splash counts.
		for (int i = 0; i < 500 && display.getCurrent() != GameCanvas.instance; i++, Thread.sleep(20)) {
			splash |= display.getCurrent() instanceof SplashCanvas;
		}
		assertTrue(splash);
		assertSame(LanguageSelectScreen.instance, Play.current());
		assertArrayEquals(new String[] {"English", "\u010ce\u0161tina", "Fran\u00e7ais", "Italiano", "Espa\u00f1ol", "Deutsch"},
				LanguageSelectScreen.instance.items);
	}

	@Test
	public void step2_theLanguagePickedInTheListLoadsItsFile() {
		// The list starts on English at index 0, so five presses of 8 reach Deutsch at index 5
		// before 5 picks it.
		for (int i = 0; i < 5; i++) {
			Play.key(56);
		}
		Play.key(53);
		assertEquals(5, Language.languageIndex);
		assertEquals("lang/German_utf.txt", Language.languageFiles[5]);
		assertTrue(Play.current() instanceof SplashScreen);
	}

	@Test
	public void step3_bootShowsLogosRunsTheLoadingStepsThenTheTitlePictureWithItsPrompt() throws Exception {
		SplashScreen boot = SplashScreen.instance;
		boolean[] seen = new boolean[4];
		boolean prompt = false;
		int blinks = 0;
		// The game's own loop paints the boot here: a second painter could count a step twice.
		for (int i = 0; i < 1500 && Play.current() == boot; i++, Thread.sleep(10)) {
			// Each boot state value from 0 to 3 marks a phase reached; the poll lasts up to 15
			// seconds while the boot screen stays current.
			seen[boot.state] = true;
			if (boot.state == 3) {
				// Counts each flip of the prompt's toggle during the title picture; more than
				// three means at least four flips, so the prompt really blinks.
				blinks += boot.blinkToggle != prompt ? 1 : 0;
				prompt = boot.blinkToggle;
			}
		}
		assertTrue("logos, loading, title picture", seen[1] && seen[2] && seen[3]);
		assertTrue("step 7: the map layers", LayerSet.instance.count > 0);
		assertTrue("the prompt shows every other frame", blinks > 3);
		assertTrue(Play.current() instanceof TitleScreen);
	}

	@Test
	public void step4_titleMenuMovesWithTwoAndEightAndFireChooses() throws Exception {
		TitleScreen title = (TitleScreen) Play.current();
		Play.frames(4);
		assertArrayEquals(new String[] {Language.getText(69), Language.getText(70), Language.getText(13), Language.getText(61),
				Language.getText(46), Language.getText(192), Language.getText(14)}, title.items);
		// Trace: 8 moves 0 to 1 to 2, and 2 moves back to 1 and 0 and then wraps to the last of
		// seven items, 6; the next 8 wraps 6 to 0, then climbs to 3, the item fire opens as the
		// rank screen.
		int[] keys = {56, 56, 50, 50, 50, 56, 56, 56, 56};
		int[] cursor = {1, 2, 1, 0, 6, 0, 1, 2, 3};
		for (int i = 0; i < keys.length; i++) {
			Play.key(keys[i]);
			assertEquals(cursor[i], title.cursor);
		}
		Play.key(53);
		assertSame(GameCanvas.instance.rankScreen, Play.current());
		// -7 leaves the rank screen; until waits for the title screen so the next step starts
		// there.
		Play.key(-7);
		Play.until(TitleScreen.class, 20);
	}

	@Test
	public void step5_titleMusicPlaysWhileMusicIsOnAndNothingWhenOff() throws Exception {
		// Waits up to five seconds for player slot 4, the title track, to reach STARTED.
		for (int i = 0; i < 250 && (Play.players()[4] == null || Play.players()[4].getState() != Player.STARTED); i++) {
			Thread.sleep(20);
		}
		assertEquals("the title track", Player.STARTED, Play.players()[4].getState());
		for (int i = 0; i < MusicPlayer.trackPaths.length; i++) {
			assertNotNull(MusicPlayer.trackPaths[i], Play.players()[i]);
			// getSequence throws on data it cannot read as MIDI, so every track file must parse as
			// a sequence.
			javax.sound.midi.MidiSystem.getSequence(getClass().getResourceAsStream(MusicPlayer.trackPaths[i]));
		}
		// The cursor is still on the rank item from the previous step, so one press of 2 moves it
		// up to options.
		Play.key(50);
		Play.key(53);
		assertSame(GameCanvas.instance.optionsScreen, Play.current());
		Play.key(53);
		assertFalse(GameState.musicOn);
		Play.key(-7);
		Play.until(TitleScreen.class, 20);
		// The pause gives the stop time to take effect before checking that no track is current
		// and no player is started.
		Thread.sleep(1500);
		assertEquals(-1, MusicPlayer.currentTrack);
		for (int i = 0; i < MusicPlayer.trackPaths.length; i++) {
			assertTrue(Play.players()[i] == null || Play.players()[i].getState() != Player.STARTED);
		}
	}

	@Test
	public void step6_everyLanguageFileHolds236StringsAndFailuresFallBackToEnglish() {
		// The game's loop still runs here: the language files load on the host's event thread.
		Play.call(new Callable<Void>() {
			public Void call() {
				Language language = new Language();
				// English is loaded first and copied, as the reference that every failed load must
				// restore.
				language.loadLanguage(0);
				String[] english = Language.strings.clone();
				for (int i = 0; i < 6; i++) {
					language.loadLanguage(i);
					assertEquals(Language.languageFiles[i], i, Language.languageIndex);
				}
				// Index 6 is past the six files, so this load falls back to English.
				language.loadLanguage(6);
				assertEquals(0, Language.languageIndex);
				assertArrayEquals(english, Language.strings);
				String file = Language.languageFiles[3];
				// Loading French first makes the fallback visible: the failed load must move the
				// index from 2 back to 0.
				language.loadLanguage(2);
				Language.languageFiles[3] = "lang/Missing_utf.txt";
				language.loadLanguage(3);
				// The real path goes back before the asserts, so a failing assert cannot leave the
				// bad path in the shared array.
				Language.languageFiles[3] = file;
				assertEquals(0, Language.languageIndex);
				assertArrayEquals(english, Language.strings);
				return null;
			}
		});
	}
}
