import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameRunner.class)
public class EnemiesTest {
	@Test
	public void explore() throws Exception {
		StageScreen2 st = toStage();
		int[][] cases = {{5, 7, 1}, {7, 2, 1}, {10, 11, 1}, {4, 6, 1}, {8, 5, 1}, {6, 9, 1}, {9, 8, 1}, {11, 14, 1}};
		for (int c = 0; c < cases.length; c++) {
			int type = cases[c][0];
			for (int k = 0; k < 12; k++) if (st.enemyTypes[k].sequences == null) st.enemyTypes[k].setType(k);
			for (int i = st.actors.size() - 1; i >= 0; i--) if (st.actors.elementAt(i) != st.hero) st.removeActor(i);
			st.boss = null;
			LevelTable.instance.setPosition(cases[c][1], cases[c][2]);
			st.loadStage(false);
			for (int i = st.actors.size() - 1; i >= 0; i--) if (st.actors.elementAt(i) != st.hero && ((Enemy) st.actors.elementAt(i)).type != type) st.removeActor(i);
			StageData area = LevelTable.instance.currentStage();
			Hero h = st.hero;
			h.setPosition(area.startX + 58, SpriteActor.minY + 20);
			st.scrollX = st.targetScrollX = area.startX;
			Battle.setUpdatesEnabled(true);
			int hits = 0, strikes = 0, hitsOn = 0, off = 0;
			int[] byAnim = new int[12];
			for (int f = 0; f < 600 && st.actors.size() > 1; f++) {
				Enemy en = null;
				for (int i = 0; i < st.actors.size(); i++) if (st.actors.elementAt(i) != h && st.actors.elementAt(i) instanceof Enemy) en = (Enemy) st.actors.elementAt(i);
				if (en == null) break;
				int key;
				int dy = en.posY - h.posY, dx = en.posX - h.posX;
				if (Math.abs(dy) >= 3) key = dy > 0 ? 56 : 50;
				else if (Math.abs(dx) > 30) key = dx > 0 ? 54 : 52;
				else if ((dx > 0) != (h.direction == 1)) key = dx > 0 ? 54 : 52;
				else key = 53;
				int hp = ((Battle) h).hp, ehp = en.hp, a = en.animIndex;
				GameCanvas.instance.keyPressed(key);
				Play.frames(1);
				if (((Battle) h).hp < hp) { hits++; byAnim[en.animIndex]++; }
				hp = ((Battle) h).hp;
				if (en.animIndex >= 6 && a != en.animIndex) strikes++;
				GameCanvas.instance.keyReleased(key);
				Play.frames(1);
				if (((Battle) h).hp < hp) { hits++; byAnim[en.animIndex]++; }
				if (en.hp < ehp) hitsOn++;
				if (en.isOffScreen()) off++;
				if (en.animIndex >= 6) System.out.println("## S t" + type + " f" + f + " anim " + en.animIndex + "/" + en.frameIndex + " short " + en.currentFrame.hasShortPoints + " en " + en.posX + "," + en.posY + " d" + en.direction + " hero " + h.posX + "," + h.posY + " anim " + h.animIndex + "/" + h.frameIndex + " body " + h.currentFrame.hasPoints + " coll " + en.collides(h));
				((Battle) h).hp = h.maxHp;
				if (f % 50 == 0) System.out.println("## t" + type + " f" + f + " en " + en.posX + "," + en.posY + " hp " + en.hp + " state " + en.state + " act " + en.actionType + " next " + en.nextAction + " anim " + en.animIndex + " d" + en.direction + " hero " + h.posX + "," + h.posY + " d" + h.direction + " anim " + h.animIndex + " scroll " + st.scrollX);
			}
			String b = "";
			for (int i = 0; i < 12; i++) b += byAnim[i] + " ";
			System.out.println("## type " + type + " strikes " + strikes + " hitsOnHero " + hits + " heroHits " + hitsOn + " off " + off + " byAnim " + b);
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
