import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameRunner.class)
public class EnemiesTest {
	@Test
	public void explore() throws Exception {
		StageScreen2 st = toStage();
		int[][] cases = {{7, 1}, {2, 1}, {11, 1}, {3, 1}, {5, 1}, {8, 1}, {14, 1}};
		for (int pol = 3; pol < 5; pol++)
		for (int c = 0; c < cases.length; c++) {
			for (int k = 0; k < 12; k++) if (st.enemyTypes[k].sequences == null) st.enemyTypes[k].setType(k);
			for (int i = st.actors.size() - 1; i >= 0; i--) if (st.actors.elementAt(i) != st.hero) st.removeActor(i);
			st.boss = null;
			LevelTable.instance.setPosition(cases[c][0], cases[c][1]);
			st.loadStage(false);
			st.dialog = null;
			StageData area = LevelTable.instance.currentStage();
			Hero h = st.hero;
			h.setPosition(area.startX + 58, SpriteActor.minY + 20);
			st.scrollX = st.targetScrollX = area.startX;
			Battle.setUpdatesEnabled(true);
			int[] starts = new int[12], sf = new int[12], coll = new int[12], seen = new int[12];
			for (int f = 0; f < 3000; f++) {
				Enemy near = null;
				for (int i = 0; i < st.actors.size(); i++) if (st.actors.elementAt(i) instanceof Enemy) { Enemy en = (Enemy) st.actors.elementAt(i); if (near == null || Math.abs(en.posX - h.posX) + Math.abs(en.posY - h.posY) < Math.abs(near.posX - h.posX) + Math.abs(near.posY - h.posY)) near = en; }
				int key = 0;
				if (near != null) {
					int dy = near.posY - h.posY, dx = near.posX - h.posX;
					if (pol == 2 && f % 20 < 2) {
						if (Math.abs(dy) >= 3) key = dy > 0 ? 56 : 50;
						else if (Math.abs(dx) > 30) key = dx > 0 ? 54 : 52;
						else if ((dx > 0) != (h.direction == 1)) key = dx > 0 ? 54 : 52;
						else key = 53;
					} else if (pol == 1 && (dx > 0) != (h.direction == 1)) key = dx > 0 ? 54 : 52;
				}
				if (pol == 3) h.direction = -1; if (pol == 4 && f == 0) h.posX += 60;
				if (key != 0) GameCanvas.instance.keyPressed(key);
				Play.frames(1);
				if (key != 0) GameCanvas.instance.keyReleased(key);
				for (int i = 0; i < st.actors.size(); i++) if (st.actors.elementAt(i) instanceof Enemy) {
					Enemy en = (Enemy) st.actors.elementAt(i);
					seen[en.type]++;
					if (en.animIndex >= 6 && en.frameIndex == 1) starts[en.type]++;
					if (en.animIndex >= 6 && en.currentFrame.hasShortPoints) { sf[en.type]++; if (en.collides(h) || h.animIndex == 2) coll[en.type]++; }
					en.hp = en.maxHp;
				}
				((Battle) h).hp = h.maxHp;
			}
			String line = "## p" + pol + " ch " + cases[c][0] + "/" + cases[c][1];
			for (int t = 0; t < 12; t++) if (seen[t] > 0) line += " | t" + t + " " + starts[t] + "/" + sf[t] + "/" + coll[t];
			System.out.println(line);
		}
	}

	private static void choose(MenuScreen2 menu, int item) {
		for (int i = 0; i < 10 && menu.cursor != item; i++) Play.key(56);
		Play.key(53);
		Play.frames(8);
	}

	private static StageScreen2 toStage() throws Exception {
		Play.toTitle();
		choose(TitleScreen.instance, 0);
		Play.until(StageSelectScreen.class, 100);
		Play.frames(6);
		Play.key(53);
		Play.until(StageScreen.class, 100);
		Play.frames(6);
		Play.key(53);
		Play.key(53);
		Play.until(MessageScreen.class, 100);
		Play.frames(3);
		Play.key(6);
		for (int i = 0; i < 3000 && (StageScreen2.instance == null || Play.current() != StageScreen2.instance
				|| StageScreen2.instance.state != 1 || !Battle.updatesEnabled); i++) {
			if (StageScreen2.instance != null && StageScreen2.instance.dialog != null) Play.key(6);
			else Play.frames(1);
		}
		assertTrue(Battle.updatesEnabled);
		return StageScreen2.instance;
	}
}
