/*
 * Plays stages through Play and checks StageScreen2's states on the way: 2 while loading, 1 while
 * playing, 3 for the world tally and 4 for the wipe between stages. The first test walks the whole
 * first stage, the second calls onHit directly to check damage, score and combo arithmetic, and
 * the third jumps to a boss area and plays through the tally into the next world. Positions,
 * scores and pixels are read from the game's fields and from the frame Play paints.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Stage play in StageScreen2, and the rules it rests on. */
@RunWith(GameRunner.class)
public class StageTest {
	@Test
	public void stageLoadsPlaysClearsItsAreasAndWipesIntoTheNextStage() throws Exception {
		StageScreen2 st = Play.newGame(0, 1);
		assertEquals("the loading sequence", 2, st.state);
		for (int i = 0; i < 40 && st.state == 2; i++) {
			Play.frames(1);
		}
		assertEquals(1, st.state);
		assertSame(StageScreen2.heroes[0], st.hero);
		// The actors are the hero and the first area's two enemies, matching table entries 1 and
		// 2; entry 0 is the shop pad.
		assertEquals(3, st.actors.size());
		StageData area = LevelTable.instance.currentStage();
		assertEquals(100, area.entries[0].type);
		assertTrue("the shop pad stands where the table puts it", st.touchZone.active);
		for (int i = 0; i < 2; i++) {
			Enemy enemy = (Enemy) st.actors.elementAt(i + 1);
			assertEquals(area.entries[i + 1].type, enemy.type);
			assertEquals(area.entries[i + 1].hp, ((Battle) enemy).hp);
		}
		for (int i = 0; i < 10 && st.dialog == null; i++) {
			Play.frames(1);
		}
		assertEquals(Language.getLocalized(1), st.dialog);
		// While the opening dialog shows, Battle updates stop.
		assertFalse(Battle.updatesEnabled);
		assertEquals("The city is under attack!", st.lines[0]);
		assertEquals("Let's go.", st.lines[1]);
		assertEquals(st.hero.name, st.speaker);
		Hero hero = st.hero;
		hero.hp = hero.maxHp / 2;
		hero.energy = hero.maxEnergy / 2;
		Play.frames(1);
		// With hp and energy at half, the pixel at 28+39 shows the hp bar and the one at 28+38 the
		// mp bar, while 28+41 on each row is black.
		assertEquals("hp bar at half", 16773020, Play.pixel(28 + 39, 31));
		assertEquals(0, Play.pixel(28 + 41, 31));
		assertEquals("mp bar at half", 4911103, Play.pixel(28 + 38, 34));
		assertEquals(0, Play.pixel(28 + 41, 34));
		// 6 turns to the partner's line, and 5 closes the dialog and resumes updates.
		Play.key(6);
		assertEquals("Stay sharp. They are everywhere.", st.lines[0]);
		assertEquals(st.nextHero().name, st.speaker);
		Play.key(53);
		assertNull(st.dialog);
		assertTrue(Battle.updatesEnabled);

		int x = hero.posX, y = hero.posY;
		Play.hold(54, 3);
		assertTrue(hero.posX > x);
		Play.hold(56, 3);
		assertTrue(hero.posY > y);
		y = hero.posY;
		Play.hold(50, 3);
		assertTrue(hero.posY < y);
		Play.hold(52, 3);
		// Holding 4 turns the hero left, so direction becomes -1.
		assertEquals(-1, hero.direction);

		Enemy enemy = Play.enemy(st);
		for (int f = 0; f < 400 && ((Battle) enemy).hp == enemy.maxHp; f++) {
			int dx = enemy.posX - hero.posX, dy = enemy.posY - hero.posY;
			// Steers toward the enemy: first within 3 vertically, then within 30 and facing it,
			// then 5 attacks. For example, dy = 5 presses 8. hp is refilled after each step so the
			// hero stays up.
			Play.hold(Math.abs(dy) >= 3 ? (dy > 0 ? 56 : 50) : Math.abs(dx) > 30 || dx > 0 != (hero.direction == 1) ? (dx > 0 ? 54 : 52) : 53, 1);
			hero.hp = hero.maxHp;
		}
		assertTrue("the hero's attack hits", ((Battle) enemy).hp < enemy.maxHp);
		assertTrue(GameState.score > 0);
		assertEquals(String.valueOf(GameState.score), StageScreen2.scoreText);
		assertSame(enemy, st.target);

		GameState.healthPotions = 1;
		GameState.manaPotions = 1;
		hero.hp = 10;
		hero.energy = 0;
		Play.key(49);
		Play.key(49);
		// One potion of each: 1 adds 30 hp once (10 to 40), 3 adds 30 energy, and the second press
		// of each is refused at zero.
		assertEquals("one health potion: +30 once, then refused", 40, hero.hp);
		assertEquals(0, GameState.healthPotions);
		assertEquals("0", StageScreen2.healthPotionText);
		Play.key(51);
		Play.key(51);
		assertEquals(30, hero.energy);
		assertEquals(0, GameState.manaPotions);

		x = hero.posX;
		// 0 swaps in the second hero at the same x, and the first leaves the actors list.
		Play.key(48);
		assertEquals(1, st.heroIndex);
		assertSame(StageScreen2.heroes[1], st.hero);
		assertEquals(x, st.hero.posX);
		assertFalse(st.actors.contains(hero));

		for (int i = 0; i < 80 && st.hero.posX < st.maxX; i++) {
			Play.hold(54, 1);
		}
		assertEquals(st.maxX, st.hero.posX);
		assertEquals("no advance before the area is clear", 0, LevelTable.instance.stage);
		// Clearing from 30 short of the edge brings the area's closing dialog, text 33.
		st.hero.setPosition(st.maxX - 30, st.hero.posY);
		Play.clearArea(st);
		assertEquals(Language.getLocalized(33), st.dialog);
		Play.key(53);
		assertNull(st.dialog);
		Play.frames(10);
		int go = Play.pixel(140, 40);
		Play.frames(1);
		// Two frames in a row at one point: exactly one of them shows the yellow GO.
		assertTrue("GO blinks", go == 0xffe400 ^ Play.pixel(140, 40) == 0xffe400);

		st.hero.setPosition(st.maxX - 40, st.hero.posY);
		// Walking right from 40 short of the edge moves into area 1, whose left bound is 352.
		for (int i = 0; i < 30 && LevelTable.instance.stage == 0; i++) {
			Play.hold(54, 1);
		}
		assertEquals("next area at the right edge", 1, LevelTable.instance.stage);
		assertEquals(352, st.minX);
		assertNull(st.dialog);
		st.scrollX = st.minX - 60; // a pan of whole steps still ends in the dialog
		for (int i = 0; i < 20 && st.dialog == null; i++) {
			Play.frames(1);
		}
		// The pan must settle exactly at 352 before the area's dialog opens with its three
		// enemies.
		assertEquals(352, st.scrollX);
		assertEquals(Language.getLocalized(32), st.dialog);
		assertEquals(3, st.enemyCount);
		Play.readDialog(st);
		Play.clearArea(st);
		assertEquals(Language.getLocalized(2), st.dialog);
		Play.readDialog(st);
		boolean wiped = false;
		// After the last area, walking right must pass through state 4, the wipe, into chapter 1,
		// whose first area's end becomes maxX.
		for (int i = 0; i < 90 && (st.state != 1 || LevelTable.instance.chapter == 0); i++) {
			Play.hold(54, 1);
			wiped |= st.state == 4;
		}
		assertTrue("stage 2 follows through the wipe, not the tally", wiped);
		assertEquals(1, LevelTable.instance.chapter);
		assertEquals(0, LevelTable.instance.stage);
		assertEquals(st.maxX, LevelTable.instance.currentStage().endX);
	}

	@Test
	public void hitsLoseTheArmourAndCountCombosThatResetWhenTheTimerRunsOut() throws Exception {
		StageScreen2 st = Play.toStage();
		Battle a = null, b = null;
		for (int i = 0; i < st.actors.size(); i++) {
			if (st.actors.elementAt(i) instanceof Enemy) {
				// a ends as the last enemy in the actors list and b as the one before it.
				b = a;
				a = (Battle) st.actors.elementAt(i);
			}
		}
		Play.frames(8);
		GameState.combo = GameState.bestCombo = 0;
		GameState.score = 0;
		a.hp = 50;
		a.armor = 3;
		// Armor 3 takes 20 down to 17 damage, which scores 17*10 = 170.
		a.onHit(st.hero, 20, 0, 1, 0);
		assertEquals(33, a.hp);
		assertEquals(17 * 10, GameState.score);
		assertEquals("one hit is no combo", 0, GameState.combo);
		a.onHit(st.hero, 2, 0, 1, 0);
		// 2 against armor 3 still takes 1; this second hit is combo 1 and scores 11 per point:
		// 170+11 = 181.
		assertEquals("at least 1 through the armour", 32, a.hp);
		assertEquals(1, GameState.combo);
		assertEquals(170 + 11, GameState.score);
		// A second hit in the same frame counts its damage but does not raise the combo.
		b.onHit(st.hero, 10, 0, 1, 0);
		assertEquals("one combo step a frame", 1, GameState.combo);
		Play.frames(1);
		// Next frame, 500 against 32 hp drops hp to 0 and adds only 32*12; combo 2 shows as "3".
		a.onHit(st.hero, 500, 0, 1, 0);
		assertEquals(0, a.hp);
		assertEquals(2, GameState.combo);
		assertEquals(2, GameState.bestCombo);
		assertEquals("3", StageScreen2.comboText);
		assertEquals("only the hp it had counts", 181 + (10 - b.armor) * 11 + 32 * 12, GameState.score);
		int score = GameState.score;
		Battle hero = st.hero;
		hero.hp = hero.maxHp;
		// The hero also loses the armor from a hit, but that hit scores nothing and leaves the
		// combo as it is.
		hero.onHit(a, 50, 0, 1, 0);
		assertEquals(hero.maxHp - 50 + hero.armor, hero.hp);
		assertEquals("hits on the hero count nothing", score, GameState.score);
		assertEquals(2, GameState.combo);
		// Seven idle frames end the combo; bestCombo keeps 2 and comboText falls back to "1".
		Play.frames(7);
		assertEquals("the combo ends 6 frames after the last hit", 0, GameState.combo);
		assertEquals("the best combo stays", 2, GameState.bestCombo);
		assertEquals("1", StageScreen2.comboText);
	}

	@Test
	public void aBossAreaEndsTheWorldWithTheTallyAndTheNextWorldLoads() throws Exception {
		StageScreen2 st = Play.toStage();
		// setStage(1, 2) then advanceArea starts the wipe (state 4) into chapter 2, whose opening
		// text is 5.
		st.setStage(1, 2);
		st.advanceArea();
		assertEquals(4, st.state);
		for (int i = 0; i < 40 && (st.state != 1 || st.dialog == null); i++) {
			Play.frames(1);
		}
		assertEquals(2, LevelTable.instance.chapter);
		assertEquals(Language.getLocalized(5), st.dialog);
		Play.readDialog(st);
		Play.clearArea(st);
		assertNull("this area has no closing lines", st.dialog);
		assertTrue(Battle.updatesEnabled);
		// With the area clear, the hero at maxX moves into area 1, the boss area, with text 34.
		st.hero.setPosition(st.maxX, st.hero.posY);
		for (int i = 0; i < 30 && st.dialog == null; i++) {
			Play.frames(1);
		}
		assertEquals(1, LevelTable.instance.stage);
		assertEquals(Language.getLocalized(34), st.dialog);
		Play.readDialog(st);
		Enemy boss = (Enemy) st.boss;
		assertTrue(boss.boss);
		((Battle) boss).hp = boss.maxHp / 4;
		// At a quarter of the boss's hp, the pixel at x 43 is red and the one at 47 is black.
		Play.frames(1);
		assertEquals("boss bar at a quarter", 0xff0000, Play.pixel(3 + 40, 174));
		assertEquals(0, Play.pixel(3 + 44, 174));
		((Battle) boss).onHit(st.hero, boss.maxHp, 0, 1, 0);
		// One lethal hit on the boss also takes its minions down, and the closing line is Brute's,
		// not a hero's.
		for (int i = 0; i < 200 && st.clearFrame == 0; i++) {
			Play.frames(1);
		}
		assertEquals("the boss's minions fall with it", 0, st.enemyCount);
		assertEquals("Brute", st.speaker);
		assertFalse(st.heroSpeaking);
		Play.readDialog(st);

		GameState.score = 5000;
		GameState.bestCombo = 3;
		GameState.coins = 12;
		Battle partner = st.nextHero();
		partner.hp = 1;
		st.hero.setPosition(st.maxX, st.hero.posY);
		Play.frames(2);
		assertEquals("the world tally", 3, st.state);
		// Tally: 5000 + 3*2000 + 12*100 = 12200, and the partner's hp is refilled to max.
		assertEquals(5000 + 3 * 2000 + 12 * 100, GameState.totalScore);
		assertEquals(partner.maxHp, partner.hp);
		Play.key(53);
		// 5 is ignored until the tally has shown in full; after that it stores the total as the
		// score, clears bestCombo and loads chapter 3 (state 2, then 1).
		assertEquals("shown in full before it can be left", 3, st.state);
		Play.frames(12);
		Play.key(53);
		assertEquals(12200, GameState.score);
		assertEquals(0, GameState.bestCombo);
		assertEquals(2, st.state);
		for (int i = 0; i < 40 && st.state != 1; i++) {
			Play.frames(1);
		}
		assertEquals(1, st.state);
		assertEquals(3, LevelTable.instance.chapter);
		assertEquals(0, LevelTable.instance.stage);
	}
}
