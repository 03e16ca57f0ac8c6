/*
 * Drives a stage under the cheat descriptor. '*' (key 42) toggles cheat mode, and the tests
 * compare the first text line of the top band with and without it. They then check what '1' (49)
 * and '3' (51) do in each mode.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Cheat mode, with CHEAT: on in the descriptor (src/test/resources/CheatTest.jad). */
@RunWith(GameRunner.class)
public class CheatTest {
	@Test
	public void starTurnsCheatModeOnOnePowersUpAndThreeSkipsToTheNextStage() throws Exception {
		StageScreen2 st = Play.toStage();
		assertTrue(((GameCanvas2) GameCanvas.instance).cheat);
		int[] plain = cheatLine();
		Play.key(42);
		assertTrue(st.cheatMode);
		assertFalse("text 176 shows", Arrays.equals(plain, cheatLine()));
		Hero hero = st.hero;
		GameState.healthPotions = 1;
		Play.key(49);
		Play.key(49);
		// Two presses at 500 each give 1000 experience: 800 reach level 1 and 200 remain.
		assertEquals("500 experience a press", 1, hero.level);
		assertEquals(200, hero.exp);
		assertEquals("no potion used", 1, GameState.healthPotions);
		Play.key(51);
		assertEquals(1, LevelTable.instance.chapter);
		assertEquals(0, LevelTable.instance.stage);
		// '3' moves the table to chapter 1 at once, and awaiting the stage loads it on the same
		// screen object.
		assertSame(st, Play.awaitStage());
		assertEquals(1, LevelTable.instance.chapter);
	}

	@Test
	public void starTurnsCheatModeOffAgainAndOneAndThreeGoBackToPotions() throws Exception {
		StageScreen2 st = Play.toStage();
		int[] plain = cheatLine();
		Play.key(42);
		Play.key(42);
		assertFalse(st.cheatMode);
		// Turned off again, the line matches the plain frame, so text 176 is gone.
		assertArrayEquals(plain, cheatLine());
		GameState.healthPotions = 1;
		int exp = st.hero.exp;
		Play.key(49);
		assertEquals(0, GameState.healthPotions);
		assertEquals(exp, st.hero.exp);
		Play.key(51);
		assertEquals(0, LevelTable.instance.chapter);
		assertEquals(1, st.state);
	}

	/** Paints a frame and reads the top band's first text line, where text 176 is drawn. */
	private static int[] cheatLine() {
		Play.frames(1);
		int[] pixels = new int[80 * 6];
		// The row sits 7 below the top of a 208-high area centred on the canvas, so a 320-high
		// canvas reads from (320 - 208) / 2 + 7 = 63.
		Play.shot.getRGB(pixels, 0, 80, 0, (GameCanvas.instance.getHeight() - 208) / 2 + 7, 80, 6);
		return pixels;
	}
}
