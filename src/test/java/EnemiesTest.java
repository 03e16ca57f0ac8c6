/*
 * Checks enemies in a running stage: approach and attacks, coin drops by combo level, experience
 * per death, strike windows and delays, and the plans that fill each enemy's action queue. spawn
 * clears the stage down to the hero and loads one made-up Entry through loadStage, so every enemy
 * comes from the game's own spawn path. fixed pins the stage's random rolls. fight plays the hero
 * by keys until no enemy or coin is left. The methods run in name order.
 */
import static org.junit.Assert.*;

import java.util.Random;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/** Enemies with their AI, attacks on the hero, drops and score. */
@RunWith(GameRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EnemiesTest {
	@Test
	public void enemiesFromTheTableApproachHurtTheHeroAndDieWithCoinsAndScoreAndABossHoldsTheBar() throws Exception {
		StageScreen2 st = Play.toStage();
		Battle hero = st.hero;
		for (int i = 0; i < st.actors.size(); i++) {
			Object en = st.actors.elementAt(i);
			// Stage 1's first area starts with the hero and two type-0 enemies of 60 hp each.
			assertTrue("stage 1 area 1: two of the first type, 60 hp",
					en == hero || ((Enemy) en).type == 0 && ((Enemy) en).hp == 60);
		}
		assertEquals(3, st.actors.size());
		int gap = Math.abs(target(st).posX - hero.posX);
		int hp = hero.hp;
		int closest = gap;
		// Runs up to 600 frames, until the nearest enemy has come closer than at the start and the
		// hero has lost hp.
		for (int i = 0; i < 600 && (hero.hp == hp || closest >= gap); i++) {
			Play.frames(1);
			closest = Math.min(closest, Math.abs(target(st).posX - hero.posX));
		}
		assertTrue("an enemy comes up", closest < gap);
		assertTrue("and hurts the hero", hero.hp < hp);
		int score = GameState.score;
		int coins = GameState.coins;
		fight(st);
		assertNull("both fell", target(st));
		assertTrue("hits score", GameState.score > score);
		assertTrue("their coins were picked up", GameState.coins > coins);
		// A type-7 enemy with 120 hp and power 4, 60 ahead of the hero.
		Enemy boss = spawn(st, 7, placeHero(st).posX + 60, 120, 4);
		assertSame("the boss bar shows it", boss, st.boss);
		score = GameState.score;
		fight(st);
		assertFalse(boss.active);
		assertNull("its death clears the bar", st.boss);
		// The check is "at least" the reward times ten, because the fight's own hits score as
		// well.
		assertTrue("and pays its reward", GameState.score >= score + boss.reward * 10);
	}

	@Test
	public void fallenEnemiesDropCoinsByTheComboLevelAndTheHeroPicksThemUp() throws Exception {
		StageScreen2 st = Play.toStage();
		// The coins gained are 5 for animation 8, 1 for 7 and none for 0. So {6, 14, 8} pays 5
		// while {6, 15, 0} drops nothing.
		int[][] cases = {{8, 19, 8}, {8, 20, 7}, {6, 14, 8}, {6, 15, 0}, {4, 9, 8}, {2, 4, 8}, {2, 5, 0}, {1, 4, 7}};
		for (int i = 0; i < cases.length; i++) { // combo level, roll, coin animation (0: none)
			Hero hero = placeHero(st);
			Enemy en = spawn(st, 0, hero.posX + 30, 100, 1);
			st.random = fixed(cases[i][1]);
			en.onHit(hero, en.hp + en.armor, 0, 1, 0);
			// Combo and its timer are set after the blow, so the death sees the case's combo
			// level.
			st.comboTimer = 0;
			GameState.combo = cases[i][0];
			kill(en);
			Battle coin = target(st);
			assertEquals("case " + i, cases[i][2], coin == null ? 0 : coin.animIndex);
			int coins = GameState.coins;
			// For up to 30 frames the hero stands on the coin each frame, until the coin count
			// changes.
			for (int j = 0; j < 30 && coin != null && GameState.coins == coins; j++) {
				hero.setPosition(coin.posX, coin.posY);
				Play.frames(1);
			}
			assertEquals("case " + i, coins + (cases[i][2] == 8 ? 5 : cases[i][2] / 7), GameState.coins);
		}
		// Combo is shared game state, so it is cleared for the tests that follow.
		GameState.combo = 0;
	}

	@Test
	public void offScreenEnemiesHoldFireAndWalkBackAndAFallenHeroMakesThemBackOff() throws Exception {
		StageScreen2 st = Play.toStage();
		st.random = fixed(0);
		Hero hero = placeHero(st);
		Enemy en = spawn(st, 0, hero.posX + 60, 200, 5);
		// scrollX + 177 is one past scrollX + 176, where the next check still lets it strike.
		en.setPosition(st.scrollX + 177, hero.posY);
		en.direction = -1;
		assertEquals("off the screen: no strike", -1, strike(en, hero));
		en.posX = st.scrollX + 176;
		assertEquals(7, strike(en, hero));
		en.posX = st.scrollX + 177;
		en.updateState();
		// Off screen it plans state 12: action 33 now, then 23 with a wait of 6.
		assertEquals("state 12, off the hero's row first", "12 33 23/6", en.state + " " + en.actionType + queue(en));
		en.runQueued();
		assertEquals("back to the middle of the screen", st.scrollX + 88, en.targetX);
		en.posX = st.scrollX + 150;
		assertEquals("no strike while walking back", -1, strike(en, hero));
		en.setState(2);
		en.posX = st.scrollX + 177;
		// Animation 3 marks the hero as fallen; the enemy is still off screen, yet the fallen hero
		// decides its plan.
		hero.setAnimation(3);
		en.updateState();
		assertEquals("a fallen hero comes first: state 13, away", "13 22 22/3", en.state + " " + en.actionType + queue(en));
		assertEquals(Math.max(SpriteActor.minX + 10, hero.posX - 200), en.targetX);
		en.posX = st.scrollX + 150;
		assertEquals(-1, strike(en, hero));
		hero.initState();
	}

	@Test
	public void planningFillsTheActionQueueAndTheQueueDrivesTheMoves() throws Exception {
		StageScreen2 st = Play.toStage();
		st.random = fixed(0);
		Hero hero = placeHero(st);
		Enemy en = spawn(st, 0, hero.posX + 60, 200, 5);
		en.setState(17);
		// Each entry prints as action/wait: state 17 queues four 34s with a wait of 4, then 42.
		assertEquals(" 34/4 34/4 34/4 34/4 42/0", queue(en));
		en.setState(6);
		assertEquals("a new state replaces the queue", " 31/0", queue(en));
		en.setState(2);
		assertEquals(" 11/0 31/0", queue(en));
		for (int i = 0; i < 12; i++) {
			en.enqueueSimple(5);
		}
		// Twelve enqueues leave ten entries, so those past the tenth are dropped.
		assertEquals("the queue holds ten", 10, en.queueCount);
		en.setPosition(hero.posX + hero.currentFrame.byteX2[0] + 10, hero.posY); // the hero's far edge 20..40 ahead
		en.direction = -1;
		// At this distance think picks state 9 and runs its first entry at once, leaving 22 with a
		// wait of 0 queued.
		en.think();
		assertEquals("state 9: its head runs at once", "9 33 22/0", en.state + " " + en.actionType + queue(en));
		assertEquals("16 above the hero", hero.posY - 16, en.targetY);
		en.moveToTarget();
		assertEquals("rows first", 2, en.moveDirection);
		en.posY = en.targetY;
		en.moveToTarget();
		assertTrue(en.actionDone);
		en.onAnimEnd(0);
		assertEquals("the next entry at the animation's end", 22, en.actionType);
		assertEquals("away from the hero, inside the area", Math.max(SpriteActor.minX + 10, hero.posX - 200), en.targetX);
		en.moveToTarget();
		assertTrue("its wait of 0 ends it", en.actionDone);
		en.onAnimEnd(0);
		// With the queue empty the next plan is state 0, which first leaves the hero's row.
		assertEquals("an empty queue plans again: off the row, state 0 climbs", "0 1", en.state + " " + en.actionType);
		en.moveToTarget();
		assertEquals(2, en.moveDirection);
	}

	@Test
	public void scoreForADeathIsTheChapterValueAndAQuarterForThePartner() throws Exception {
		StageScreen2 st = Play.toStage();
		Hero hero = placeHero(st);
		Hero partner = st.nextHero();
		int chapter = LevelTable.instance.chapter;
		// Each cell gives chapter, enemy type and value. The killer gains value * 10 experience
		// and the partner a quarter of that, so {2, 7, 120} gives 1200 and 300.
		int[][] cells = {{0, 0, 10}, {1, 1, 20}, {2, 0, 30}, {2, 7, 120}, {5, 8, 240}, {10, 6, 220}, {11, 10, 240},
				{11, 3, 110}, {12, 8, 910}, {13, 9, 1170}, {14, 11, 3600}, {14, 5, 450}}; // chapter, type, value
		for (int i = 0; i < cells.length; i++) {
			LevelTable.instance.chapter = cells[i][0];
			Enemy en = spawn(st, cells[i][1], hero.posX + 40, 100, 1);
			// Level and experience are reset for each cell, so each kill's gain reads straight off
			// exp.
			hero.level = partner.level = 9;
			hero.exp = partner.exp = 0;
			kill(en);
			assertEquals("cell " + i, cells[i][2] * 10 + " " + cells[i][2] * 10 / 4, hero.exp + " " + partner.exp);
		}
		LevelTable.instance.chapter = chapter;
	}

	@Test
	public void strikesWaitForTheHeroInTheirWindowThenTheirDelayAndHurt() throws Exception {
		StageScreen2 st = Play.toStage();
		st.random = fixed(4);
		Hero hero = placeHero(st);
		Enemy en = spawn(st, 0, hero.posX + 60, 200, 40);
		// tryStrike(6, 3, 9, 0, 20): {hero edge ahead, rows apart, facing, skill expected}
		int[][] cases = {{20, 0, -1, -1}, {19, 5, -1, -1}, {19, 0, 1, -1}, {19, -4, -1, 6}, {19, 0, -1, 6}};
		for (int i = 0; i < cases.length; i++) {
			en.nextAction = -1;
			en.setPosition(hero.posX + hero.currentFrame.byteX2[0] + cases[i][0], hero.posY + cases[i][1]);
			en.direction = cases[i][2];
			en.tryStrike(6, 3, 9, 0, 20, hero);
			assertEquals("case " + i, cases[i][3], en.nextAction);
		}
		// The fixed roll of 4 over the seven values 3..9 gives 4 % 7 + 3 = 7.
		assertEquals("delay 3..9 drawn", 4 % 7 + 3, en.delay);
		en.setAnimation(2);
		en.moveByFrame();
		// While animation 2 plays, the delay does not count down.
		assertEquals("a hurt enemy's delay waits", 7, en.delay);
		en.setAnimation(0);
		// Seven frames count the delay down while the idle animation stays; the eighth starts
		// attack 6.
		for (int i = 0; i < 7; i++) {
			en.moveByFrame();
		}
		assertEquals(0, en.animIndex);
		en.moveByFrame();
		assertEquals("the attack starts once the delay has run out", 6, en.animIndex);
		assertEquals("no new strike until it ends", -1, strike(en, hero));
		int hp = hero.hp;
		// The attack plays for up to 20 frames, until it ends and its damage has landed.
		for (int i = 0; i < 20 && en.animIndex == 6; i++) {
			Play.frames(1);
		}
		assertEquals("power 40 at scale 20, less the hero's armor", hp - Math.max(1, 40 - hero.armor), hero.hp);
		en.posY = hero.posY + 30;
		en.nextAction = -1;
		// Action 41 puts the enemy on guard, and tryStrikeNear then strikes with no delay although
		// the hero is 30 rows away.
		en.applyAction(41, 0);
		en.tryStrikeNear(7, 0, 30, hero);
		assertEquals("a guard strikes back at once without a range check", "7 0", en.nextAction + " " + en.delay);
	}

	/** The nearest enemy, else the nearest coin. */
	private static Battle target(StageScreen2 st) {
		Battle aim = null;
		for (int i = 0; i < st.actors.size(); i++) {
			Battle actor = (Battle) st.actors.elementAt(i);
			// On a tie the earlier actor stays, since closer needs a strictly smaller gap.
			boolean closer = aim == null || Math.abs(actor.posX - st.hero.posX) < Math.abs(aim.posX - st.hero.posX);
			// Any enemy beats a coin at any distance. An Effect playing animation 7 or 8 counts as
			// a coin only while no enemy has been picked.
			if (actor instanceof Enemy && (closer || !(aim instanceof Enemy))
					|| actor instanceof Effect && (actor.animIndex == 7 || actor.animIndex == 8) && closer && !(aim instanceof Enemy)) {
				aim = actor;
			}
		}
		return aim;
	}

	/** tryStrike(7, 6, 15, 0, 120): the skill it leaves pending. */
	private static int strike(Enemy en, Hero hero) {
		en.nextAction = -1;
		// The arguments never change, so a different result comes only from the enemy's position
		// or state.
		en.tryStrike(7, 6, 15, 0, 120, hero);
		return en.nextAction;
	}

	private static Random fixed(final int roll) {
		// Only nextInt() is overridden; Random's other methods, nextInt(int) among them, still
		// draw from its seed.
		return new Random() {
			public int nextInt() {
				return roll;
			}
		};
	}

	/** One enemy on the hero's row through the stage's own spawn path (its area's entries). */
	private static Enemy spawn(StageScreen2 st, int type, int x, int hp, int power) throws Exception {
		// Removing from the end keeps the remaining indices valid; only the hero is kept.
		for (int i = st.actors.size() - 1; i >= 0; i--) {
			if (st.actors.elementAt(i) != st.hero) {
				st.removeActor(i);
			}
		}
		// A type that has not been set up has no sequences, so setType loads them before the stage
		// spawns it.
		if (st.enemyTypes[type].sequences == null) {
			st.enemyTypes[type].setType(type);
		}
		Entry entry = new Entry();
		entry.type = type;
		entry.x = x;
		// Entry y counts from the stage top, so this puts the enemy on the hero's row.
		entry.y = st.hero.posY - st.top;
		entry.hp = hp;
		entry.power = power;
		entry.speed = 2;
		entry.reward = 30;
		// The current area now holds only this entry, so loadStage(false) spawns it at the end of
		// the actor list.
		LevelTable.instance.currentStage().entries = new Entry[] {entry};
		LevelTable.instance.currentStage().entryCount = 1;
		st.loadStage(false);
		Battle.setUpdatesEnabled(true);
		Enemy en = (Enemy) st.actors.lastElement();
		en.nextAction = -1; // clear what planning at the spawn left
		en.striking = false;
		en.state = 0;
		en.actionType = 11;
		return en;
	}

	private static Hero placeHero(StageScreen2 st) {
		// 100 past the scroll position keeps the hero inside the 176 pixels that the off-screen
		// checks treat as the screen.
		st.hero.setPosition(st.scrollX + 100, st.top + 30);
		return st.hero;
	}

	private static String queue(Enemy en) {
		String out = "";
		for (int i = 0; i < en.queueCount; i++) {
			// A single action 31 with a wait of 0 prints as " 31/0".
			out += " " + en.actionQueue[i] + "/" + en.actionDelays[i];
		}
		return out;
	}

	/** A blow worth all its hp, then its death animation; the cleared area's dialog is read. */
	private static void kill(Enemy en) {
		// An enemy already at 0 hp is only waited on, not hit again.
		if (en.hp > 0) {
			en.onHit(StageScreen2.instance.hero, en.hp + en.armor, 0, 1, 0);
		}
		for (int i = 0; i < 40 && en.active; i++) {
			Play.frames(1);
		}
		assertFalse(en.active);
		// Two more frames let the drop appear before any dialog for the cleared area is read.
		Play.frames(2);
		Play.readDialog(StageScreen2.instance);
	}

	/** Plays the hero: onto the nearest enemy's row and side, fire when close, then onto the coins. */
	private static void fight(StageScreen2 st) {
		Random natural = st.random;
		st.random = fixed(0); // every death drops a coin
		for (int f = 0; f < 4000 && (target(st) != null || st.dialog != null); f++) {
			Battle hero = st.hero;
			Battle aim = target(st);
			int key = Play.current() != st ? 7 : 6; // out of a shop opened by chance; on through dialogs
			if (key == 6 && st.dialog == null) {
				int dx = aim.posX - hero.posX;
				int dy = aim.posY - hero.posY;
				boolean enemy = aim instanceof Enemy;
				// The hero turns first when it faces away from an enemy.
				boolean turn = enemy && dx != 0 && (dx > 0) != (hero.direction == 1);
				// The keys are '8' or '2' while the rows are 3 or more apart. Next come '6' or '4'
				// toward the target while it is over 26 away (an enemy) or over 4 away (a coin).
				// Otherwise '5' fires.
				key = Math.abs(dy) >= 3 ? (dy > 0 ? 56 : 50) : Math.abs(dx) > (enemy ? 26 : 4) || turn ? (dx > 0 ? 54 : 52) : 53;
			}
			Play.hold(key, 1);
		}
		// The stage's own random is put back.
		st.random = natural;
	}
}
