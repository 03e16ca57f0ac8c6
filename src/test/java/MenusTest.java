/*
 * Drives the in-game menu, the skill tree, the shop pad and the save slots through Play, each test
 * starting from a fresh first stage, and checks the shared game state (GameState, StageScreen2's
 * heroes, LevelTable) after the keys. Keys use MIDP codes: 53 is the 5 key, 56 and 50 move down
 * and up, 52 and 54 left and right. The tests use code 7 to back out or close a box and code 6 to
 * confirm. toPad puts the hero on the shop pad before 5 opens the shop, and refuseStorage makes
 * the emulator's record store throw so a failed save can be checked.
 */
import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The in-game menu, the shop pad, saving and continuing. */
@RunWith(GameRunner.class)
public class MenusTest {
	@Test
	public void inGameMenuShowsStatsAndSkillsOpensOptionsAndQuitsAfterAsking() throws Exception {
		StageScreen2 st = Play.toStage();
		// Code 7 on the running stage opens the in-game menu, and choose walks its cursor down
		// with 8 before confirming with 5.
		Play.key(7);
		assertSame(st.mainMenu, Play.current());
		Play.choose(st.mainMenu, 0);
		assertSame(st.statsScreen, Play.current());
		assertSame(StageScreen2.heroes[0], st.statsScreen.hero);
		// On the stats screen the 6 key steps to the other hero, but code 6 then opens the upgrade
		// menu for the hero on the stage, not the one shown.
		Play.key(54);
		assertSame(StageScreen2.heroes[1], st.statsScreen.hero);
		Play.key(6);
		assertSame(st.upgradeMenu, Play.current());
		assertSame(st.hero, st.upgradeMenu.hero);
		Play.key(7);
		// The eight frames let the screen change finish before the next choice reads the menu's
		// cursor.
		Play.frames(8);
		Play.choose(st.mainMenu, 2);
		assertSame(GameCanvas.instance.optionsScreen, Play.current());
		Play.key(7);
		Play.frames(8);
		assertSame(st.mainMenu, Play.current());
		// Row 3 is quit, and it asks first: code 7 dismisses the box and leaves the stage and its
		// instance in place.
		Play.choose(st.mainMenu, 3);
		assertTrue(MessageBox.instance.visible);
		Play.key(7);
		assertFalse(MessageBox.instance.visible);
		assertSame(st.mainMenu, Play.current());
		assertSame(st, StageScreen2.instance);
		// Quitting again and confirming with code 6 tears the stage down, so StageScreen2.instance
		// becomes null and the title returns.
		Play.choose(st.mainMenu, 3);
		Play.key(6);
		Play.frames(4);
		assertTrue(Play.current() instanceof TitleScreen);
		assertNull(StageScreen2.instance);
	}

	@Test
	public void skillsCostPointsStopAtTheirCapAndLockedRowsCannotBeChosen() throws Exception {
		StageScreen2 st = Play.toStage();
		Play.key(7);
		Play.choose(st.mainMenu, 1);
		UpgradeMenu menu = st.upgradeMenu;
		Hero hero = menu.hero;
		assertTrue(hero instanceof SkillTreeScreen);
		// With two points, row 1 costs one: choosing it raises its level from -1 (not learned) to
		// 0 and leaves one point.
		hero.points = 2;
		Play.choose(menu, 1);
		assertEquals(0, hero.skillLevels[1]);
		assertEquals(1, hero.points);
		// A second 5 on row 1 is refused at its cap, and no point is spent.
		Play.key(53);
		assertEquals("one level only: refused at the cap", 0, hero.skillLevels[1]);
		assertEquals(1, hero.points);
		Play.choose(menu, 4);
		assertEquals("costs 2: refused with 1 point", -1, hero.skillLevels[4]);
		assertEquals(1, hero.points);
		// Down from row 4 skips the locked rows 5 to 7 and wraps to row 0.
		Play.key(56);
		assertEquals("rows 5..7 are locked and skipped", 0, menu.cursor);
		// Rows 2, 3 and 4 together use all four points, since row 4 alone costs two, and learning
		// them unlocks slot 6.
		hero.points = 4;
		Play.choose(menu, 2);
		Play.choose(menu, 3);
		Play.choose(menu, 4);
		assertEquals(0, hero.points);
		assertFalse("slot 6 opens once 2, 3 and 4 are learned", hero.skillLocked[6]);
		// With slot 6 open, down from row 4 stops there, but with no points left the purchase is
		// refused.
		Play.key(56);
		assertEquals(6, menu.cursor);
		Play.key(53);
		assertEquals("no points: nothing bought", -1, hero.skillLevels[6]);
	}

	@Test
	public void shopPadSellsAtItsPricesUpToTheCapAndRefusesWithAMessage() throws Exception {
		StageScreen2 st = Play.toStage();
		toPad(st);
		Play.key(53);
		UpgradeMenu2 shop = st.upgradeMenu2;
		assertSame(shop, Play.current());
		// With 10 coins, item 1 costs 3 and adds a potion (4 to 5); at 5 potions a second buy is
		// refused with text 39 and nothing changes.
		GameState.coins = 10;
		GameState.healthPotions = 4;
		Play.choose(shop, 1);
		assertEquals(7, GameState.coins);
		assertEquals(5, GameState.healthPotions);
		refused(shop, 1, 39);
		assertEquals(7, GameState.coins);
		assertEquals(5, GameState.healthPotions);
		GameState.coins = 2;
		refused(shop, 2, 38);
		assertEquals(0, GameState.manaPotions);
		// After restoreIfSpawned on both heroes, item 3 with five coins is refused with text 41;
		// once the hero drops to 10 hp the same coins get text 40, and six coins buy it, spending
		// all six and filling hp.
		Hero partner = st.nextHero();
		st.hero.restoreIfSpawned();
		partner.restoreIfSpawned();
		GameState.coins = 5;
		refused(shop, 3, 41);
		st.hero.hp = 10;
		refused(shop, 3, 40);
		assertEquals(10, st.hero.hp);
		GameState.coins = 6;
		Play.choose(shop, 3);
		assertEquals(0, GameState.coins);
		assertEquals(st.hero.maxHp, st.hero.hp);
		GameState.coins = 6;
		// Item 4 is refused while the partner stands; once knocked out and inactive, the partner
		// is revived to full hp for all six coins.
		refused(shop, 4, 41);
		partner.hp = 0;
		partner.active = false;
		Play.choose(shop, 4);
		assertEquals(0, GameState.coins);
		assertTrue(partner.active);
		assertEquals(partner.maxHp, partner.hp);
		Play.key(7);
		assertSame(st, Play.current());
	}

	@Test
	public void savedGameAsksBeforeOverwritingAndContinuesWithItsHeroes() throws Exception {
		StageScreen2 st = Play.toStage();
		toPad(st);
		// Key 0 switches to the second hero, so the save has to record heroIndex 1.
		Play.key(48);
		assertEquals(1, st.heroIndex);
		Hero first = StageScreen2.heroes[0];
		Hero second = StageScreen2.heroes[1];
		// Distinct values for each hero and for GameState, so the reload can be checked field by
		// field.
		first.setLevel(3);
		first.exp = 333;
		first.points = 4;
		first.skillLevels[2] = 1;
		first.skillLocked[6] = false;
		second.exp = 77;
		second.points = 5;
		second.skillLevels[4] = 0;
		GameState.score = 12345;
		GameState.coins = 17;
		GameState.bestCombo = 7;
		GameState.healthPotions = 3;
		GameState.manaPotions = 2;
		LevelTable.instance.setPosition(4, 1);
		// 5 on the pad opens the shop, and its item 0 leads to the slot screen.
		Play.key(53);
		Play.choose(st.upgradeMenu2, 0);
		MenuScreen slots = GameCanvas.instance.slotScreen;
		assertSame(slots, Play.current());
		assertTrue("slot A holds the autosave", slots.disabled[0]);
		// While the record store refuses, pressing 5 writes nothing; the listener is cleared
		// before the real save.
		refuseStorage(true);
		Play.key(53);
		refuseStorage(false);
		assertFalse("a refused save leaves the slot empty", slots.panels[1].loaded);
		Play.key(53);
		assertTrue(slots.panels[1].loaded);
		assertEquals(12345, savedScore(1));
		GameState.score = 54321;
		// Saving over the filled slot opens a dialog: 7 declines and the record keeps 12345, while
		// 5 then 6 overwrites it with 54321.
		Play.key(53);
		assertTrue("an occupied slot asks first", Dialog.instance.visible);
		Play.key(7);
		assertFalse(Dialog.instance.visible);
		assertEquals(12345, savedScore(1));
		Play.key(53);
		Play.key(6);
		assertEquals(54321, savedScore(1));
		Play.frames(8);
		assertSame(st.upgradeMenu2, Play.current());
		Play.toTitleMenu();
		// As after a restart, nothing of the game is left in memory: only the record brings it back.
		GameState.reset();
		// A fresh slot screen can only find the save by reading the record store, and its panel
		// text comes from the saved game.
		slots = GameCanvas.instance.slotScreen = new MenuScreen();
		Play.choose(TitleScreen.instance, 1);
		assertSame(slots, Play.current());
		assertTrue(slots.panels[1].loaded);
		assertEquals("LV3 WV/LV0 CY", slots.panels[1].statusText);
		Play.choose(slots, 1);
		// Loading rebuilds each hero's class, the active hero, level, exp, points and skills;
		// level 3 also sets attackPower from levelPower.
		st = Play.awaitStage();
		Hero a = StageScreen2.heroes[0];
		Hero b = StageScreen2.heroes[1];
		assertTrue(a instanceof SkillTreeScreen);
		assertTrue(b instanceof PlayerCharacter);
		assertEquals(1, st.heroIndex);
		assertEquals(3, a.level);
		assertEquals(a.levelPower[3], a.attackPower);
		assertEquals(333, a.exp);
		assertEquals(4, a.points);
		// Rows that were never learned come back as -1, and slot 6 stays open only for the first
		// hero, whose lock was cleared.
		assertArrayEquals(new byte[] {-1, -1, 1, -1, -1, -1, -1, -1}, a.skillLevels);
		assertArrayEquals(new boolean[] {false, false, false, false, false, true, false, true}, a.skillLocked);
		assertEquals(77, b.exp);
		assertEquals(5, b.points);
		assertArrayEquals(new byte[] {-1, -1, -1, -1, 0, -1, -1, -1}, b.skillLevels);
		assertArrayEquals(new boolean[] {false, false, false, false, false, true, true, true}, b.skillLocked);
		assertEquals(54321, GameState.score);
		assertEquals(17, GameState.coins);
		assertEquals(7, GameState.bestCombo);
		assertEquals(3, GameState.healthPotions);
		assertEquals(2, GameState.manaPotions);
		assertEquals(4, LevelTable.instance.chapter);
		assertEquals(1, LevelTable.instance.stage);
	}

	/** Makes the host's record stores fail to open, as a full storage would, or work again. */
	private static void refuseStorage(boolean refuse) throws Exception {
		// The host's own classes, as the game's record stores reach them.
		ClassLoader host = RecordStore.class.getClassLoader();
		// Reaches the emulator's record store manager by reflection through the class loader that
		// loaded RecordStore.
		Object records = host.loadClass("org.microemu.MIDletBridge").getMethod("getRecordStoreManager").invoke(null);
		Class<?> listener = host.loadClass("org.microemu.util.ExtendedRecordListener");
		// The proxy throws on recordStoreEvent so that a store write fails; equals is answered by
		// identity, every other call returns null, and passing null instead removes the listener.
		Object refusing = !refuse ? null : Proxy.newProxyInstance(host, new Class<?>[] {listener}, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				if (method.getName().equals("recordStoreEvent")) {
					throw new RuntimeException("the storage refuses");
				}
				return method.getName().equals("equals") ? Boolean.valueOf(proxy == args[0]) : null;
			}
		});
		host.loadClass("org.microemu.RecordStoreManager").getMethod("setRecordListener", listener).invoke(records, refusing);
	}

	private static int savedScore(int slot) {
		// Reads the slot back through a new SaveSlot2, so the check does not depend on the slot
		// screen.
		SaveSlot2 saved = new SaveSlot2(slot);
		saved.loadSlot();
		return saved.score;
	}

	/** Confirms a shop item that must be refused with the given text, then closes the box. */
	private static void refused(UpgradeMenu2 shop, int item, int text) {
		// Each refusal has to show the text with that number, then code 7 closes the box.
		Play.choose(shop, item);
		assertTrue(MessageBox.instance.visible);
		assertEquals(Language.getText(text), MessageBox.instance.text);
		Play.key(7);
		assertFalse(MessageBox.instance.visible);
	}

	/** Walks the hero onto the stage's shop pad, one step at a time. */
	private static void toPad(StageScreen2 st) {
		// Alternates a horizontal and a vertical step toward the pad's centre, up to 80 tries; for
		// example, with posX above centerX the even step presses 4 to move left.
		for (int i = 0; i < 80 && !st.touchZone.touching; i++) {
			int key = i % 2 == 0 ? (st.hero.posX > st.touchZone.centerX ? 52 : 54) : (st.hero.posY > st.touchZone.centerY ? 50 : 56);
			Play.hold(key, 1);
		}
		assertTrue("hero at " + st.hero.posX + "," + st.hero.posY, st.touchZone.touching);
	}
}
