import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The language list's exit: it ends the program, so it needs a game of its own. */
@RunWith(GameRunner.class)
public class LanguageExitTest {
	@Test
	public void exitKeyOnTheLanguageListSaysGoodbyeAndEnds() throws Exception {
		Play.until(LanguageSelectScreen.class, 2000);
		Display display = Display.getDisplay(GameCanvas.instance.midlet);
		// The exit key must reach the game's canvas, so this waits until the canvas is current, at
		// most 200 x 20 ms.
		for (int i = 0; i < 200 && display.getCurrent() != GameCanvas.instance; i++) {
			Thread.sleep(20);
		}
		Play.key(-7);
		TitlePagesTest.awaitGoodbyeAndEnd(display);
	}
}
