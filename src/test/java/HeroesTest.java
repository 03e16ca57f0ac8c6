import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The five heroes, their skills on the keys their strings give, experience and levels. */
@RunWith(GameRunner.class)
public class HeroesTest {
	/** Hero cards picked in three new games that bring all five heroes: worlds 0 and 1, 4 and 2, 3 and 0. */
	private static final int[][] GAMES = {{0, 1}, {2, 3}, {4, 0}};
	/** By world and slot, the move a skill's keys play (-1: no move of its own, or one the hero rules test). */
	private static final int[][] MOVES = {
			{8, 7, 13, 14, 15, 16, 9, 25}, {-1, 8, 7, -1, 19, -1, 20, 9}, {7, 30, 18, 12, 15, -1, -1, 9},
			{8, 7, 13, 16, 19, 22, 23, 9}, {-1, 8, 7, 16, 19, -1, 25, 9}};
	/** world:slot of the moves that play before their skill is learned (learning makes them stronger). */
	private static final String OPEN = " 0:0 1:1 3:0 4:1";
	/** Unlock rules by world: sN learns slot N, vN raises the hero to level N, +N / -N: slot N is open / locked. */
	private static final String[] UNLOCKS = {
			"-5 -6 -7 s2 s3 -6 s4 +6 -7 s6 +7 -5 v3 -5 v4 +5", "-5 -6 -7 s3 +5 -6 s4 +6 s1 s1 -7 s1 +7",
			"-5 -6 -7 s0 +5 -6 s2 +6 -7 s1 -7 s1 +7", "-5 -6 -7 s0 s0 -6 s0 +6 s2 s3 -7 s4 +7 -5 v2 -5 v3 +5",
			"-5 -6 -7 s0 -7 s0 +7 -6 s2 +6 -5 v3 -5 v4 +5"};
	/**
	 * Shared by play and watch: the move watched, mp before the current frame, mp when the move
	 * first showed, and the mp spent.
	 */
	private static int move, last, before, spent;

	@Test
	public void fiveHeroesPickedFromTheTitleWalkTakeHitsFightAndGainExperience() throws Exception {
		for (int[] cards : GAMES) {
			StageScreen2 st = newGame(cards[0], cards[1]);
			// Two turns per game, with 0 pressed after each; st.hero is read afresh each turn.
			for (int turn = 0; turn < 2; turn++, Play.key(48)) {
				Hero hero = st.hero;
				int x = hero.posX, y = hero.posY;
				// 6 walks right and 8 down, so both coordinates grow.
				Play.hold(54, 4);
				Play.hold(56, 4);
				assertTrue("walks", hero.posX > x && hero.posY > y);
				Enemy enemy = Play.enemy(st);
				takeHit(hero, enemy);
				int exp = hero.exp, hp = ((Battle) enemy).hp;
				for (int i = 0; i < 80 && ((Battle) enemy).hp > 0; i++, Play.frames(3)) {
					// The enemy is put 24 ahead before each press so the combo reaches it.
					enemy.setPosition(hero.posX + 24, hero.posY);
					Play.key(53);
				}
				assertTrue("the attack hits", ((Battle) enemy).hp < hp);
				for (int i = 0; i < 60 && enemy.active; i++) Play.frames(1);
				assertTrue("experience from the kill", hero.exp > exp);
			}
		}
	}

	@Test
	public void eachSkillPlaysOnlyOnceLearnedOnTheKeysOfItsStringSpendingItsMpAndLevelsGivePoints() throws Exception {
		for (int[] cards : GAMES) {
			StageScreen2 st = newGame(cards[0], cards[1]);
			Play.clearArea(st);
			Play.readDialog(st);
			for (int turn = 0; turn < 2; turn++, Play.key(48)) {
				Hero hero = st.hero;
				int start = hero.points;
				// One short of level 1: with 800 needed the hero stands at 799.
				hero.addExperience(Hero.levelUpExp[0] - 1 - hero.exp);
				assertEquals(0, hero.level);
				// Half hp and no mp, so the level-up refill can be seen.
				hero.setHp(50);
				hero.setEnergy(0);
				hero.addExperience(1);
				Play.frames(1);
				assertEquals("the level-up banner", 0xffe600, Play.pixel(88, 104));
				assertEquals("level 1 at 800, 3 points", "1 0 " + (start + 3), hero.level + " " + hero.exp + " " + hero.points);
				assertTrue("hp and mp refilled", hero.isFull());
				// The costs of levels 1 to 5 plus 7 reach level 6 with 7 left; points rise by 3 +
				// 5 × 2 = 13.
				hero.addExperience(Hero.levelUpExp[1] + Hero.levelUpExp[2] + Hero.levelUpExp[3] + Hero.levelUpExp[4] + Hero.levelUpExp[5] + 7);
				assertEquals("five levels at once, the rest kept, 2 points each", "6 7 " + (start + 13), hero.level + " " + hero.exp + " " + hero.points);
				for (int s = 0; s < 8; s++) {
					int cost = hero.getUpgradeCost(s), points = hero.points;
					// Learned slots (level 0 or more) are skipped; an unlearned one must upgrade
					// and cost exactly getUpgradeCost.
					assertTrue(hero.skillLevels[s] >= 0 || hero.upgradeSkill(s) && hero.points == points - cost);
				}
				for (int s = 0; s < 8; s++) {
					int anim = MOVES[hero.unitId][s];
					if (anim < 0) continue;
					String text = hero.descriptions[s], slot = hero.name + " " + s + " " + text;
					// "(5MP)": the move takes 5; "(15+5MP)": the move takes 5 after a first one that takes 15.
					int mp = text.indexOf('(') < 0 ? 0 : Integer.parseInt(text.replaceAll(".*[(+]|MP.*", ""));
					int total = text.indexOf('+') < 0 ? mp : mp + Integer.parseInt(text.replaceAll(".*\\(|\\+.*", ""));
					byte level = hero.skillLevels[s];
					// Marked unlearned for one play, then given back its level.
					hero.skillLevels[s] = -1;
					int unlearned = play(st, hero, text, anim, hero.maxEnergy);
					hero.skillLevels[s] = level;
					boolean open = OPEN.contains(" " + hero.unitId + ":" + s);
					assertEquals(slot + (open ? " plays" : " does nothing") + " before it is learned", open ? mp : -1, unlearned);
					assertEquals(slot + " once learned", mp, play(st, hero, text, anim, hero.maxEnergy));
					// With total - 1 mp, for example 19 of 20, the move must not play.
					if (mp > 0) assertEquals(slot + " refused when mp is short", -1, play(st, hero, text, anim, total - 1));
				}
			}
		}
	}

	@Test
	public void heroRulesUnlocksChargeStanceAndMpWonBackOnHits() throws Exception {
		for (int[] cards : GAMES) {
			StageScreen2 st = newGame(cards[0], cards[1]);
			for (int turn = 0; turn < 2; turn++, Play.key(48)) {
				Hero hero = st.hero;
				if (hero instanceof PlayerCharacter) {
					assertEquals("a combo hit wins back 2 mp", 2, mpWonOnAHit(st, hero));
					hero.points = 3;
					for (int i = 0; i < 3; i++) hero.upgradeSkill(0);
					for (int i = 0, won; i < 8; i++) {
						// A hit wins back 2 mp, and focus adds 1 or 2, so 3 or 4 in eight tries.
						assertTrue("focus at level 2 adds 1 or 2: " + (won = mpWonOnAHit(st, hero)), won == 3 || won == 4);
					}
				}
				hero.points = 30;
				for (String step : UNLOCKS[hero.unitId].split(" ")) {
					char what = step.charAt(0);
					// One digit: slots and levels here run from 0 to 9.
					int n = step.charAt(1) - '0';
					if (what == 's') assertTrue(step, hero.upgradeSkill(n));
					// Each pass pays exactly the exp for the next level, with at most 9 level-ups.
					for (int i = 0; i < 9 && what == 'v' && hero.level < n; i++) hero.addExperience(Hero.levelUpExp[hero.level] - hero.exp);
					if (what == '-' || what == '+') assertEquals(hero.name + " " + UNLOCKS[hero.unitId] + " at " + step, what == '-', hero.skillLocked[n]);
				}
			}
			Play.clearArea(st);
			Play.readDialog(st);
			for (int turn = 0; turn < 2; turn++, Play.key(48)) {
				Hero hero = st.hero;
				hero.setPosition(st.minX + 60, hero.posY);
				hero.setEnergy(hero.maxEnergy);
				Play.frames(2);
				if (hero instanceof PlayerCharacter) {
					PlayerCharacter pc = (PlayerCharacter) hero;
					charge(pc);
					Play.key(54);
					// Animation 16 is the charged shot.
					assertEquals("any key fires the charge while steady aim is unlearned", 16, pc.animIndex);
					pc.upgradeSkill(5);
					charge(pc);
					int x = pc.posX;
					Play.hold(54, 4);
					// With steady aim the hero keeps charge 8 while walking.
					assertTrue("steady aim: walks charged", pc.posX > x && pc.charge == 8);
					pc.setEnergy(pc.maxEnergy);
					Play.key(55);
					Play.frames(8);
					assertEquals("~7 fires the charged beam: 10 mp", pc.maxEnergy - 10, pc.energy);
					charge(pc);
					pc.onHit(st.nextHero(), 1, 0, 1, 0);
					assertEquals("a hit drops the charge", "0 0", pc.charge + " " + pc.idleAnim);
				}
				for (int learned = 0; learned < 2 && hero instanceof CharacterSelect; learned++) {
					// The first pass runs with skill 5 unlearned, the second after learning it.
					assertTrue(learned == 0 || hero.upgradeSkill(5));
					Play.key(55);
					assertEquals("~7: the stance", 8, hero.animIndex);
					int y = hero.posY;
					Play.hold(50, 3);
					assertEquals("~2 moves up in the stance once learned", learned == 1, hero.posY < y);
					Play.key(55);
				}
			}
		}
	}

	private static void charge(PlayerCharacter pc) {
		pc.setPosition(pc.posX, pc.posY);
		Play.hold(55, 10);
		Play.frames(4);
		// Holding 7 for 10 frames, then 4 more, leaves charge 8 and animation 14.
		assertEquals("held ~7 charges", "8 14", pc.charge + " " + pc.animIndex);
	}

	/** One combo hit on an enemy alone in front of the hero (the others pushed away): the mp it wins back. */
	private static int mpWonOnAHit(StageScreen2 st, Hero hero) {
		// Every enemy is pushed 120 to the right; the one hit is then brought back 24 in front.
		for (int i = 0; i < st.actors.size(); i++) ((SpriteActor) st.actors.elementAt(i)).posX += st.actors.elementAt(i) instanceof Enemy ? 120 : 0;
		Enemy enemy = Play.enemy(st);
		enemy.resetState();
		int hp = ((Battle) enemy).hp;
		hero.setPosition(hero.posX, hero.posY);
		enemy.setPosition(hero.posX + 24, hero.posY);
		hero.setEnergy(0);
		Play.key(53);
		Play.frames(3);
		assertTrue("the combo hits", ((Battle) enemy).hp < hp);
		return hero.energy;
	}

	/**
	 * Plays a skill's key string from idle with the given mp ("~5~5 ~6 (5MP)": the keys of a group one after another,
	 * the key after a space pressed each frame until the hero takes it; of "~4,~5" the first) and returns the mp the
	 * given move took, or -1 when it did not play.
	 */
	private static int play(StageScreen2 st, Hero hero, String text, int anim, int mp) {
		// ~7 while the aura of a ~7 plays is another move: the aura plays out first.
		for (int i = 0; i < 300 && hero instanceof SkillMenu && ((SkillMenu) hero).sprite.active; i++) Play.frames(1);
		hero.setPosition(st.minX + 60, hero.posY);
		Play.frames(2);
		hero.setEnergy(mp);
		// "~5~5 ~6 (5MP)" becomes "~5~5 ~6", and "~4,~5" becomes "~4".
		String keys = text.replaceAll(" *\\(.*|,~.", "");
		move = anim;
		before = -1;
		last = hero.energy;
		// Keys come in pairs "~k"; a space before a pair makes that key a wait key.
		for (int i = 0; i < keys.length(); i += 2) {
			boolean wait = keys.charAt(i) == ' ';
			// The key code is the digit's character: '5' is 53.
			int key = keys.charAt(wait ? ++i + 1 : i + 1);
			// A wait key is pressed each frame, up to 15 times, until the hero takes it; any other
			// key is pressed once.
			for (int t = 0; t < (wait ? 15 : 1); t++) {
				String was = hero.animIndex + " " + hero.getCurrentAnim() + " " + hero.queueSize + " " + hero.direction;
				Play.keys(key, 0);
				// The key counts as taken when the animation, queue size or direction changes.
				boolean took = !was.equals(hero.animIndex + " " + hero.getCurrentAnim() + " " + hero.queueSize + " " + hero.direction);
				watch(hero, 1);
				Play.keys(0, key);
				watch(hero, 1);
				if (took) break;
			}
		}
		// 40 more frames let the move and its mp cost play out.
		watch(hero, 40);
		// -1 when the watched animation never showed.
		return before < 0 ? -1 : spent;
	}

	/** Plays the frames, noting now and after each the mp taken since the watched move began. */
	private static void watch(Hero hero, int frames) {
		for (int f = 0; f <= frames; f++, last = hero.energy) {
			if (f > 0) Play.frames(1);
			// Counts from the mp held just before the move first showed, so mp taken on that frame
			// is included.
			if (hero.animIndex == move) spent = (before = before < 0 ? last : before) - hero.energy;
		}
	}

	/** Stands the enemy close in front of the hero, facing it, to plan anew (again every 150 frames) until its attack hits. */
	private static void takeHit(Hero hero, Enemy enemy) {
		int hp = hero.hp;
		for (int i = 0; i < 1500 && hero.hp == hp; i++) {
			// Every 150 frames the enemy is put back 30 ahead and plans anew, for at most 1500
			// frames.
			if (i % 150 == 0) {
				enemy.setPosition(hero.posX + 30, hero.posY);
				enemy.direction = -1;
				enemy.resetState();
			}
			Play.frames(1);
		}
		assertTrue("takes a hit", hero.hp < hp);
		// Waits for the hero to return to idle, for at most 40 frames.
		for (int i = 0; i < 40 && hero.animIndex != hero.idleAnim; i++) Play.frames(1);
	}

	/** A new game with the heroes on the two cards, past the stage's opening lines. */
	private static StageScreen2 newGame(int first, int second) throws Exception {
		Play.newGame(first, second);
		return Play.awaitStage();
	}
}
