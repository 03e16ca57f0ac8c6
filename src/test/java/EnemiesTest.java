import static org.junit.Assert.*;

import java.util.Random;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 8 of the guide: enemies with their AI, attacks on the hero, drops and score. */
@RunWith(GameRunner.class)
public class EnemiesTest {
	@Test
	public void tableEnemiesApproachHurtTheHeroAndDieWithCoinsAndScoreAndABossHoldsTheBar() throws Exception {
		StageScreen2 st = toStage(true);
		Hero hero = st.hero;
		Vector enemies = enemies(st);
		assertEquals("stage 1 area 1 places two of the first type", 2, enemies.size());
		int gap = 1000;
		for (int i = 0; i < 2; i++) {
			Enemy en = (Enemy) enemies.elementAt(i);
			assertEquals(0, en.type);
			assertEquals(60, en.hp);
			gap = Math.min(gap, Math.abs(en.posX - hero.posX));
		}
		int hp = ((Battle) hero).hp;
		int closest = gap;
		for (int i = 0; i < 600 && ((Battle) hero).hp == hp; i++) {
			Play.frames(1);
			for (int j = 0; j < enemies.size(); j++) {
				closest = Math.min(closest, Math.abs(((Enemy) enemies.elementAt(j)).posX - hero.posX));
			}
		}
		assertTrue("an enemy comes up", closest < gap);
		assertTrue("and hurts the hero", ((Battle) hero).hp < hp);
		int score = GameState.score;
		int coins = GameState.kills;
		int exp = hero.exp + hero.level * 1000;
		fight(st, 4000);
		assertTrue("both fell", enemies(st).isEmpty());
		assertTrue("hits score", GameState.score > score);
		assertTrue("kills give experience", hero.exp + hero.level * 1000 > exp);
		assertTrue("a coin dropped and was picked up", GameState.kills > coins);
		Enemy boss = spawn(st, 7, hero.posX + 90, 120, 4);
		assertSame("the boss bar shows it", boss, st.boss);
		score = GameState.score;
		fight(st, 4000);
		assertFalse(boss.active);
		assertNull("its death clears the bar", st.boss);
		assertTrue(GameState.score >= score + boss.scoreValue * 10);
	}

	@Test
	public void planningFillsTheActionQueueAndTheQueueDrivesTheMoves() throws Exception {
		StageScreen2 st = toStage(false);
		st.random = fixed(0);
		Hero hero = placeHero(st);
		Enemy en = ready(spawn(st, 0, hero.posX + 60, 200, 5));
		en.setState(17);
		assertQueue(en, new int[] {34, 34, 34, 34, 42}, new int[] {4, 4, 4, 4, 0});
		en.setState(6);
		assertQueue(en, new int[] {31}, new int[] {0});
		en.setState(2);
		assertQueue(en, new int[] {11, 31}, new int[] {0, 0});
		for (int i = 0; i < 12; i++) {
			en.enqueueSimple(5);
		}
		assertEquals("the queue holds ten", 10, en.queueCount);
		// The hero's far edge 20..40 ahead: state 9 - off the row, then away.
		en.setPosition(edge(hero) + 10, hero.posY);
		en.direction = -1;
		en.think();
		assertEquals(9, en.state);
		assertEquals("the head runs at once", 33, en.actionType);
		assertEquals(hero.posY - 16, en.targetY);
		assertQueue(en, new int[] {22}, new int[] {0});
		assertEquals(-1, en.nextAction);
		en.moveToTarget();
		assertEquals("rows first", 2, en.attackStep);
		en.posY = en.targetY;
		en.moveToTarget();
		assertTrue(en.alertFlag);
		en.onAnimEnd(0);
		assertEquals("the next entry at the animation's end", 22, en.actionType);
		assertEquals("away from the hero, inside the area", Math.max(SpriteActor.minX + 10, hero.posX - 200), en.targetX);
		assertEquals(0, en.queueCount);
		en.moveToTarget();
		assertTrue("its wait of 0 ends it", en.alertFlag);
		en.onAnimEnd(0);
		assertEquals("an empty queue plans again: off the row, state 0 climbs", 0, en.state);
		assertEquals(1, en.actionType);
		en.moveToTarget();
		assertEquals(2, en.attackStep);
	}

	@Test
	public void strikesWaitForTheHeroInTheirWindowThenTheirDelayAndHurt() throws Exception {
		StageScreen2 st = toStage(false);
		st.random = fixed(4);
		Hero hero = placeHero(st);
		Enemy en = spawn(st, 0, hero.posX + 60, 200, 40);
		// {hero edge ahead, rows apart, facing, skill expected} for tryStrike(6, 3, 9, 0, 20)
		int[][] cases = {{20, 0, -1, -1}, {19, 5, -1, -1}, {19, 0, 1, -1}, {19, -4, -1, 6}, {19, 0, -1, 6}};
		for (int i = 0; i < cases.length; i++) {
			ready(en).setPosition(edge(hero) + cases[i][0], hero.posY + cases[i][1]);
			en.direction = cases[i][2];
			en.tryStrike(6, 3, 9, 0, 20, hero);
			assertEquals("case " + i, cases[i][3], en.nextAction);
		}
		assertEquals("delay 3..9 drawn", 4 % 7 + 3, en.delay);
		en.setAnimation(2);
		en.moveByFrame();
		assertEquals("a hurt enemy's delay waits", 7, en.delay);
		en.setAnimation(0);
		for (int i = 0; i < 7; i++) {
			en.moveByFrame();
		}
		assertEquals(0, en.animIndex);
		en.moveByFrame();
		assertEquals("the attack starts once the delay has run out", 6, en.animIndex);
		assertEquals(-1, en.nextAction);
		en.tryStrike(7, 1, 1, 0, 120, hero);
		assertEquals("no new strike until it ends", -1, en.nextAction);
		int hp = ((Battle) hero).hp;
		for (int i = 0; i < 20 && en.animIndex == 6; i++) {
			Play.frames(1);
		}
		assertEquals("power 40 at scale 20, less the hero's armor", hp - Math.max(1, 40 - hero.armor), ((Battle) hero).hp);
		ready(en).posY = hero.posY + 30;
		en.applyAction(41, 0);
		en.tryStrikeNear(7, 0, 30, hero);
		assertEquals("a guard strikes back without a range check", 7, en.nextAction);
		assertEquals(0, en.delay);
	}

	@Test
	public void offScreenEnemiesHoldFireAndWalkBackAndAFallenHeroMakesThemBackOff() throws Exception {
		StageScreen2 st = toStage(false);
		st.random = fixed(0);
		Hero hero = placeHero(st);
		Enemy en = ready(spawn(st, 0, hero.posX + 60, 200, 5));
		en.setPosition(st.scrollX + 177, hero.posY);
		en.direction = -1;
		en.tryStrike(7, 6, 15, 0, 120, hero);
		assertEquals("off the screen: no strike", -1, en.nextAction);
		en.posX = st.scrollX + 176;
		en.tryStrike(7, 6, 15, 0, 120, hero);
		assertEquals(7, en.nextAction);
		ready(en).posX = st.scrollX + 177;
		en.updateState();
		assertEquals(12, en.state);
		assertEquals("off the hero's row first", 33, en.actionType);
		en.runQueued();
		assertEquals(23, en.actionType);
		assertEquals("back to the middle of the screen", st.scrollX + 88, en.targetX);
		en.posX = st.scrollX + 150;
		en.tryStrike(7, 6, 15, 0, 120, hero);
		assertEquals("no strike while walking back", -1, en.nextAction);
		en.setState(2);
		en.posX = st.scrollX + 177;
		hero.setAnimation(3);
		en.updateState();
		assertEquals("a fallen hero comes first", 13, en.state);
		assertEquals(22, en.actionType);
		assertEquals(Math.max(SpriteActor.minX + 10, hero.posX - 200), en.targetX);
		en.posX = st.scrollX + 150;
		en.tryStrike(7, 6, 15, 0, 120, hero);
		assertEquals(-1, en.nextAction);
		hero.initState();
	}

	@Test
	public void aDeathScoresTheChapterValueAndAQuarterForThePartner() throws Exception {
		StageScreen2 st = toStage(false);
		Hero hero = placeHero(st);
		Hero partner = st.nextHero();
		int chapter = LevelTable.instance.chapter;
		// {chapter, type, value}
		int[][] cells = {{0, 0, 10}, {1, 1, 20}, {2, 0, 30}, {2, 7, 120}, {5, 8, 240}, {10, 6, 220}, {11, 10, 240},
				{11, 3, 110}, {12, 8, 910}, {13, 9, 1170}, {14, 11, 3600}, {14, 5, 450}};
		for (int i = 0; i < cells.length; i++) {
			LevelTable.instance.chapter = cells[i][0];
			Enemy en = spawn(st, cells[i][1], hero.posX + 40, 100, 1);
			hero.level = partner.level = 9;
			hero.exp = partner.exp = 0;
			kill(en);
			assertEquals("cell " + i, cells[i][2] * 10, hero.exp);
			assertEquals("cell " + i, cells[i][2] * 10 / 4, partner.exp);
		}
		LevelTable.instance.chapter = chapter;
	}

	@Test
	public void deathsDropCoinsByTheComboLevelAndTheHeroPicksThemUp() throws Exception {
		StageScreen2 st = toStage(false);
		Hero hero = placeHero(st);
		// {combo level, roll, coin animation (0: none)}
		int[][] cases = {{8, 19, 8}, {8, 20, 7}, {6, 14, 8}, {6, 15, 0}, {4, 9, 8}, {2, 4, 8}, {2, 5, 0}, {1, 4, 7}};
		for (int i = 0; i < cases.length; i++) {
			Enemy en = spawn(st, 0, hero.posX + 30, 100, 1);
			st.random = fixed(cases[i][1]);
			en.onHit(hero, en.hp + en.armor, 0, 1, 0);
			st.comboTimer = 0;
			GameState.level = cases[i][0];
			kill(en);
			Effect coin = null;
			for (int j = 0; j < st.actors.size(); j++) {
				Object actor = st.actors.elementAt(j);
				if (actor instanceof Effect && (((Effect) actor).animIndex == 7 || ((Effect) actor).animIndex == 8)) {
					coin = (Effect) actor;
				}
			}
			assertEquals("case " + i, cases[i][2], coin == null ? 0 : coin.animIndex);
			if (coin != null) {
				int coins = GameState.kills;
				hero.setPosition(coin.posX, coin.posY);
				for (int j = 0; j < 30 && GameState.kills == coins; j++) {
					Play.frames(1);
				}
				assertEquals("case " + i, coins + (coin.animIndex == 8 ? 5 : 1), GameState.kills);
			}
		}
		GameState.level = 0;
	}

	private static Random fixed(final int roll) {
		return new Random() {
			public int nextInt() {
				return roll;
			}
		};
	}

	/** Places one enemy on the hero's row through the stage's own spawn path (its area's entries). */
	private static Enemy spawn(StageScreen2 st, int type, int x, int hp, int power) throws Exception {
		for (int i = st.actors.size() - 1; i >= 0; i--) {
			if (st.actors.elementAt(i) != st.hero) {
				st.removeActor(i);
			}
		}
		if (st.enemyTypes[type].sequences == null) {
			st.enemyTypes[type].setType(type);
		}
		Entry entry = new Entry();
		entry.type = type;
		entry.x = x;
		entry.y = st.hero.posY - st.top;
		entry.hp = hp;
		entry.power = power;
		entry.speed = 2;
		entry.reward = 30;
		StageData area = LevelTable.instance.currentStage();
		area.entries = new Entry[] {entry};
		area.entryCount = 1;
		st.loadStage(false);
		Battle.setUpdatesEnabled(true);
		return (Enemy) st.actors.lastElement();
	}

	/** Clears what planning at spawn left: no pending strike, state or guard. */
	private static Enemy ready(Enemy en) {
		en.nextAction = -1;
		en.advanceAfterGuard = false;
		en.state = 0;
		en.actionType = 11;
		return en;
	}

	private static Hero placeHero(StageScreen2 st) {
		st.hero.setPosition(st.scrollX + 100, st.top + 30);
		return st.hero;
	}

	/** The hero's front body edge (facing right). */
	private static int edge(Hero hero) {
		return hero.posX + hero.currentFrame.byteX2[0];
	}

	private static void kill(Enemy en) {
		if (en.hp > 0) {
			en.onHit(StageScreen2.instance.hero, en.hp + en.armor, 0, 1, 0);
		}
		for (int i = 0; i < 40 && en.active; i++) {
			Play.frames(1);
		}
		assertFalse(en.active);
		Play.frames(2);
		for (int i = 0; i < 20 && StageScreen2.instance.dialog != null; i++) {
			Play.key(6);
		}
	}

	private static void assertQueue(Enemy en, int[] actions, int[] delays) {
		assertEquals(actions.length, en.queueCount);
		for (int i = 0; i < actions.length; i++) {
			assertEquals(actions[i], en.actionQueue[i]);
			assertEquals(delays[i], en.actionDelays[i]);
		}
	}

	private static Vector enemies(StageScreen2 st) {
		Vector out = new Vector();
		for (int i = 0; i < st.actors.size(); i++) {
			if (st.actors.elementAt(i) instanceof Enemy) {
				out.addElement(st.actors.elementAt(i));
			}
		}
		return out;
	}

	/**
	 * Plays the hero: to the nearest enemy's row and side, attacking when close, then onto the
	 * coins; a dying enemy rolls its drop with a sure roll.
	 */
	private static void fight(StageScreen2 st, int maxFrames) {
		Random natural = st.random;
		for (int f = 0; f < maxFrames; f++) {
			Hero hero = st.hero;
			Battle aim = null;
			boolean dying = false;
			for (int i = 0; i < st.actors.size(); i++) {
				Battle actor = (Battle) st.actors.elementAt(i);
				boolean closer = aim == null || Math.abs(actor.posX - hero.posX) < Math.abs(aim.posX - hero.posX);
				if (actor instanceof Enemy) {
					dying |= actor.hp <= 0;
					aim = closer || !(aim instanceof Enemy) ? actor : aim;
				} else if (actor instanceof Effect && (actor.animIndex == 7 || actor.animIndex == 8) && closer
						&& !(aim instanceof Enemy)) {
					aim = actor;
				}
			}
			if (aim == null && st.dialog == null) {
				break;
			}
			st.random = dying ? fixed(0) : natural;
			int key = 6;
			if (Play.current() != st) {
				key = 7;
			} else if (st.dialog == null) {
				int dx = aim.posX - hero.posX;
				int dy = aim.posY - hero.posY;
				int reach = aim instanceof Enemy ? 26 : 4;
				if (Math.abs(dy) >= 3) {
					key = dy > 0 ? 56 : 50;
				} else if (Math.abs(dx) > reach || aim instanceof Enemy && dx != 0 && (dx > 0) != (hero.direction == 1)) {
					key = dx > 0 ? 54 : 52;
				} else {
					key = aim instanceof Enemy ? 53 : 0;
				}
			}
			if (key != 0) {
				GameCanvas.instance.keyPressed(key);
			}
			Play.frames(1);
			if (key != 0) {
				GameCanvas.instance.keyReleased(key);
			}
			Play.frames(1);
		}
		st.random = natural;
	}

	private static void choose(MenuScreen2 menu, int item) {
		for (int i = 0; i < 10 && menu.cursor != item; i++) {
			Play.key(56);
		}
		assertEquals(item, menu.cursor);
		Play.key(53);
		Play.frames(8);
	}

	/**
	 * The running stage, or a new game from the title (title item 0, normal, the first two heroes,
	 * the intro) after quitting a running one through its menu.
	 */
	private static StageScreen2 toStage(boolean fromTitle) throws Exception {
		if (!fromTitle && StageScreen2.instance != null && Play.current() == StageScreen2.instance) {
			return StageScreen2.instance;
		}
		if (TitleScreen.instance == null) {
			Play.toTitle();
		}
		for (int i = 0; i < 10 && !(Play.current() instanceof TitleScreen); i++) {
			if (Play.current() instanceof MainMenu && !MessageBox.instance.visible) {
				choose((MainMenu) Play.current(), 3);
				Play.key(6);
			} else {
				Play.key(7);
			}
			Play.frames(8);
		}
		Play.frames(4);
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
			if (StageScreen2.instance != null && StageScreen2.instance.dialog != null) {
				Play.key(6);
			} else {
				Play.frames(1);
			}
		}
		assertTrue(Battle.updatesEnabled);
		return StageScreen2.instance;
	}
}
