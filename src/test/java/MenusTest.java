import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameRunner.class)
public class MenusTest {
	@Test
	public void probe() throws Exception {
		toStage();
		StageScreen2 st = StageScreen2.instance;
		System.out.println("## hero " + st.hero.getClass() + " pos " + st.hero.posX + "," + st.hero.posY + " pad " + st.touchZone.active + " " + st.touchZone.centerX + "," + st.touchZone.centerY + " top " + st.top + " scroll " + st.scrollX);
		for (int i = 0; i < 40 && !st.touchZone.touching; i++) {
			walk(st.hero.posX > st.touchZone.centerX ? 52 : 54, 1);
			walk(st.hero.posY > st.touchZone.centerY ? 50 : 56, 1);
			System.out.println("## pos " + st.hero.posX + "," + st.hero.posY + " touching " + st.touchZone.touching);
		}
	}

	static void walk(int key, int frames) {
		GameCanvas.instance.keyPressed(key);
		Play.frames(frames);
		GameCanvas.instance.keyReleased(key);
		Play.frames(1);
	}

	/** Title item 0, normal difficulty, the first two heroes, the intro, then the stage. */
	static void toStage() throws Exception {
		if (!(Play.current() instanceof TitleScreen)) {
			Play.toTitle();
		}
		Play.frames(4);
		Play.key(53);
		Play.until(StageSelectScreen.class, 100);
		Play.frames(6);
		Play.key(53);
		Play.until(StageScreen.class, 100);
		Play.frames(6);
		Play.key(53);
		Play.key(54);
		Play.key(53);
		Play.until(MessageScreen.class, 100);
		Play.frames(3);
		Play.key(6);
		for (int i = 0; i < 3000 && (Play.current() != StageScreen2.instance || StageScreen2.instance.state != 1); i++) {
			Play.frames(1);
		}
		assertEquals(1, StageScreen2.instance.state);
	}
}
