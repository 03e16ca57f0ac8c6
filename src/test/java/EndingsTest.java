/*
 * Plays the game's endings on one shared game: the final stage's dialog into the credits, the fall
 * of both heroes into the rank table, pause and resume, and '*' without the cheat property.
 * Helpers reach the final stage through the level table and the area exit. They bring a hero down
 * through its own hit path. host and resumedMusic make their host calls through Play.call and stop
 * any loop those calls restart, so the tests keep stepping frames themselves.
 */
import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/**
 * Game over, the final stage and credits, pause and resume, and the cheat gate without the CHEAT
 * property. The methods share one game and its rank table, so they run
 * in name order.
 */
@RunWith(GameRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EndingsTest {
	@Test
	public void finalStagePlaysItsDialogIntoTheScrollingCreditsThenTheTitle() throws Exception {
		StageScreen2 st = toFinalStage(Play.toStage());
		assertEquals(5, StageScreen2.heroes.length);
		assertNull("no enemies", Play.enemy(st));
		assertNotNull(st.dialog);
		// Each key 53 ('5') moves the dialog on, for at most 20 presses, until the screen changes
		// to the credits.
		for (int i = 0; i < 20 && Play.current() == st; i++) {
			Play.key(53);
		}
		CreditsScreen credits = (CreditsScreen) Play.current();
		host("hideNotify");
		// resumedMusic shows the canvas again, so this checks that the credits do not restart slot
		// 4.
		assertFalse("no opening music on resume", Player.STARTED == resumedMusic());
		Play.frames(2);
		int scroll = credits.scrollY;
		Play.frames(2);
		assertTrue(credits.scrollY < scroll);
		for (int i = 0; i < 500 && !credits.finished; i++) {
			Play.frames(1);
		}
		assertTrue(credits.finished);
		Play.key(6);
		assertTrue("no score earned: the title", Play.current() instanceof TitleScreen);
		// This test sorts before the game-over test, which adds a score, so the table's first
		// score is still -1 here.
		assertEquals(-1, GameCanvas.instance.rankScreen.entries[0].score);
	}

	@Test
	public void finalStageRestoresAllFiveHeroesAndTheFarewellLineSendsOnlyTwoAway() throws Exception {
		StageScreen2 st = Play.toStage();
		down(st);
		// After down the partner is current; its hit of 50 means both heroes enter the final stage
		// hurt, so the checks below also show them restored.
		st.hero.onHit(Play.enemy(st), 50, 0, 1, 0);
		toFinalStage(st);
		Hero[] heroes = StageScreen2.heroes;
		Class<?>[] kinds = {SkillTreeScreen.class, PlayerCharacter.class, CharacterSelect.class, SkillMenu.class, HeroScreen.class};
		for (int i = 0; i < 5; i++) {
			assertSame(kinds[i], heroes[i].getClass());
			assertTrue(heroes[i].active);
			assertEquals(100, heroes[i].hp);
			assertEquals(100, heroes[i].energy);
		}
		assertSame(heroes[0], st.hero);
		assertEquals(-1, heroes[3].direction);
		assertEquals(-1, heroes[4].direction);
		// While the dialog moves on toward text 178, all five heroes stay on stage.
		for (int i = 0; i < 40 && !Language.getText(178).equals(st.lines[0]); i++) {
			assertEquals(5, st.actors.size());
			Play.key(53);
		}
		assertEquals(Language.getText(178), st.lines[0]);
		int x3 = heroes[3].posX, x4 = heroes[4].posX;
		// After the farewell line heroes 3 and 4 leave and an effect takes each one's place, so
		// the count stays 5: three heroes and two effects.
		Play.keys(53, 0);
		assertFalse(st.actors.contains(heroes[3]));
		assertFalse(st.actors.contains(heroes[4]));
		assertEquals(5, st.actors.size());
		int effects = 0;
		for (int i = 0; i < st.actors.size(); i++) {
			Battle actor = (Battle) st.actors.elementAt(i);
			if (actor instanceof Effect && (actor.posX == x3 || actor.posX == x4)) effects++;
		}
		assertEquals("an effect where each stood", 2, effects);
		Play.frames(40);
		assertEquals("the effects end, heroes 0..2 stay", 3, st.actors.size());
		assertTrue(st.actors.contains(heroes[0]) && st.actors.contains(heroes[1]) && st.actors.contains(heroes[2]));
	}

	@Test
	public void gameOverShowsTheBandThenTheRankTableWithTheNewScore() throws Exception {
		StageScreen2 st = Play.toStage();
		Play.enemy(st).onHit(st.hero, 20, 0, 1, 0);
		int score = GameState.score;
		assertTrue(score > 0);
		Hero first = st.hero;
		down(st);
		assertNotSame("the partner takes over", first, st.hero);
		// The first fall only hands over to the partner; the band's timer starts once no hero is
		// left.
		assertEquals(0, st.gameOverTimer);
		down(st);
		assertTrue("all heroes down: the band", st.gameOverTimer > 0);
		Play.frames(30);
		assertSame(st, Play.current());
		// The band outlasts 30 frames and gives way to the rank table within 42, with the new
		// score at the table's cursor.
		Play.frames(12);
		RankScreen rank = GameCanvas.instance.rankScreen;
		assertSame(rank, Play.current());
		assertEquals(score, rank.entries[rank.cursor].score);
	}

	@Test
	public void pauseSwitchesOnlyARunningStageToItsMenuAndResumeComesBackThere() throws Exception {
		Play.toTitleMenu();
		host("pauseApp");
		host("startApp");
		// Pausing and resuming on the title leaves the title in place.
		assertTrue(Play.current() instanceof TitleScreen);
		Play.heroSelect(0);
		Play.key(53);
		Play.key(53);
		Play.until(MessageScreen.class, 100);
		assertEquals("the opening music", Player.STARTED, Play.players()[4].getState());
		host("hideNotify");
		assertFalse("stops while hidden", Player.STARTED == Play.players()[4].getState());
		assertEquals("and plays again", Player.STARTED, resumedMusic());
		Play.key(6);
		Play.until(StageScreen2.class, 100);
		host("hideNotify");
		host("showNotify");
		// Hiding and showing while the stage loads keeps the stage; only a running stage switches
		// to its menu.
		assertSame("a loading stage stays", StageScreen2.instance, Play.current());
		StageScreen2 st = Play.awaitStage();
		host("pauseApp");
		assertSame(st.mainMenu, Play.current());
		host("startApp");
		// Four frames after startApp the menu is still current, so resuming does not leave the
		// menu on its own.
		Play.frames(4);
		assertSame(st.mainMenu, Play.current());
		Play.key(7);
		assertSame(st, Play.current());
		// Hiding the canvas sends a running stage to its menu, as pauseApp does.
		host("hideNotify");
		assertSame(st.mainMenu, Play.current());
		host("showNotify");
		Play.key(7);
		assertSame(st, Play.current());
		assertEquals(1, st.state);
	}

	@Test
	public void starDoesNothingWithoutTheCheatProperty() throws Exception {
		StageScreen2 st = Play.toStage();
		assertFalse(((GameCanvas2) GameCanvas.instance).cheat);
		Play.key(42);
		assertFalse(st.cheatMode);
		Play.key(51);
		assertEquals(0, LevelTable.instance.chapter);
		GameState.healthPotions = 1;
		int exp = st.hero.exp;
		Play.key(49);
		assertEquals("1 drinks a potion", 0, GameState.healthPotions);
		assertEquals(exp, st.hero.exp);
	}

	/** Calls the host's pause or resume of the MIDlet or the canvas, by name, on the event thread; a resumed loop is stopped again. */
	private static void host(final String name) throws Exception {
		// Names ending in "App" (pauseApp, startApp) go to the MIDlet and the others (hideNotify,
		// showNotify) go to the canvas. The no-argument method is found by reflection.
		final Object target = name.endsWith("App") ? GameCanvas.instance.midlet : GameCanvas.instance;
		Play.call(new Callable<Object>() {
			public Object call() throws Exception {
				return target.getClass().getMethod(name).invoke(target);
			}
		});
		Play.stopLoop();
	}

	/** Shows the canvas again and gives the state of the music's slot 4 before the loop it restarts is stopped. */
	private static int resumedMusic() throws Exception {
		int state = Play.call(new Callable<Integer>() {
			public Integer call() throws Exception {
				GameCanvas.instance.showNotify();
				// An empty slot 4 reads as 0, which is not Player.STARTED.
				return Play.players()[4] == null ? 0 : Play.players()[4].getState();
			}
		});
		Play.stopLoop();
		return state;
	}

	/** Brings the current hero down through the game's own hit path and plays its fall out. */
	static void down(StageScreen2 st) {
		Hero hero = st.hero;
		// hp + armor as the blow's strength leaves, after armor is taken off, a blow of at least
		// the hero's hp.
		hero.onHit(Play.enemy(st), hero.hp + hero.armor, 0, 1, 0);
		// Frames run, at most 100, until the partner takes over or the game-over timer starts.
		for (int i = 0; i < 100 && st.hero == hero && st.gameOverTimer == 0; i++) Play.frames(1);
	}

	/** Leaves the last area of stage 14 as a cleared area is left, through the tally to stage 15. */
	static StageScreen2 toFinalStage(StageScreen2 st) {
		// Sets the table to chapter 14's last area; advanceArea then leaves it as a cleared area
		// is left, into chapter 15.
		LevelTable.instance.setPosition(14, LevelTable.instance.chapters[14].count - 1);
		st.advanceArea();
		assertEquals(15, LevelTable.instance.chapter);
		// State 3 is the tally; each '5' moves it on, then frames run until the stage is back in
		// state 1.
		for (int i = 0; i < 40 && st.state == 3; i++) Play.key(53);
		for (int i = 0; i < 100 && st.state != 1; i++) Play.frames(1);
		assertEquals(1, st.state);
		return st;
	}
}
