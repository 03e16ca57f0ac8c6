import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameRunner.class)
public class StartTest {
	@Test
	public void startReachesTheTitleMenu() throws Exception {
		Play.toTitle();
		assertEquals("English", Language.languageFiles[Language.languageIndex].substring(5, 12));
		assertEquals(7, TitleScreen.instance.items.length);
	}
}
