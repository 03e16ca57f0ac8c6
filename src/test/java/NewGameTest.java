/*
 * Follows a new game from the title menu into the first stage, and checks the rules it rests on.
 * JUnit runs the tests in name order, so d, which leaves the game in the stage, runs last. a and b
 * reach the hero select through Play.heroSelect and leave with code 7 back to the title. c reads
 * the stage table directly through LevelTable.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/**
 * A new game from the title through the difficulty list, the hero select and
 * the intro into the stage, then the rules it rests on (difficulty to table, hero-select moves,
 * the stage table's reading). The new game runs last (name order): it leaves the game in the stage.
 */
@RunWith(GameRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameTest {
	@Test
	public void d_newGameStartsTheStageWithTheTwoHeroesChosen() throws Exception {
		StageScreen select = Play.heroSelect(0);
		// Two downs from card 0 land on card 3; 5 picks it, and 2 moves up to card 2.
		Play.key(56);
		Play.key(56);
		assertEquals(3, select.cursor);
		Play.key(53);
		Play.key(50);
		assertEquals(2, select.cursor);
		// The second pick ends the select and shows the intro, whose title is Language.introText.
		Play.key(53);
		Play.until(MessageScreen.class, 20);
		assertNotNull(Language.introText);
		assertEquals("the intro text", Language.introText, ((MessageScreen) Play.current()).title);
		Play.frames(3);
		Play.key(6);
		Play.until(StageScreen2.class, 5);
		StageScreen2 st = StageScreen2.instance;
		assertEquals("the loading sequence", 2, st.state);
		Hero first = StageScreen2.heroes[0], second = StageScreen2.heroes[1];
		assertTrue(first instanceof CharacterSelect);
		// Card 3 gives a CharacterSelect with unitId 2 and card 2 a HeroScreen with unitId 4, each
		// named after its card.
		assertEquals(2, first.unitId);
		assertEquals(select.items[3], first.name);
		assertTrue(second instanceof HeroScreen);
		assertEquals(4, second.unitId);
		assertEquals(select.items[2], second.name);
		// State 2 is loading; within 60 frames it must reach 1, playing, with the first pick
		// active at chapter 0, stage 0.
		for (int i = 0; i < 60 && st.state == 2; i++) {
			Play.frames(1);
		}
		assertEquals("loaded and playing", 1, st.state);
		assertSame(first, st.hero);
		assertTrue(st.actors.contains(first));
		assertEquals(0, LevelTable.instance.chapter);
		assertEquals(0, LevelTable.instance.stage);
	}

	@Test
	public void a_eachDifficultyLoadsItsOwnTableAndExitGoesBackToTheTitle() throws Exception {
		// For each difficulty row, the same boss entry (chapter 2, area 1, entry 0) is taken from
		// the table that row loads.
		Entry[] boss = new Entry[3];
		for (int d = 0; d < 3; d++) {
			Play.heroSelect(d);
			assertEquals(d, GameState.difficulty);
			boss[d] = LevelTable.instance.chapters[2].items[1].entries[0];
			Play.key(7);
			Play.until(TitleScreen.class, 20);
		}
		assertEquals(7, boss[0].type);
		// Normal gives hp 470 and armor 6; integer maths makes hard 470*5/4 = 587 and legend
		// 470*3/2 = 705, and armor rises by one at each step.
		assertEquals(470, boss[0].hp);
		assertEquals("hard: hp x1.25", 470 * 5 / 4, boss[1].hp);
		assertEquals("legend: hp x1.5", 470 * 3 / 2, boss[2].hp);
		assertEquals(6, boss[0].armor);
		assertEquals(7, boss[1].armor);
		assertEquals(8, boss[2].armor);
		// Exit from the difficulty list goes straight back to the title screen.
		Play.frames(4);
		Play.choose(TitleScreen.instance, 0);
		Play.until(StageSelectScreen.class, 100);
		Play.key(7);
		assertSame(GameCanvas.instance.titleScreen, Play.current());
	}

	@Test
	public void b_heroSelectSkipsTakenHeroesAndExitGoesBackFreeingThePicks() throws Exception {
		StageScreen select = Play.heroSelect(0);
		assertEquals(0, select.cursor);
		// Down from card 0 reaches card 2; picking it records hero 4, disables the card and moves
		// the cursor on to 3.
		Play.key(56);
		Play.key(53);
		assertEquals(1, select.chosenCount);
		assertEquals("cursor 2 is hero 4", 4, select.chosenCharacters[0]);
		assertTrue(select.disabled[2]);
		assertEquals("the cursor leaves the taken card", 3, select.cursor);
		// From row 3 up, down, left and right: each move past card 2 lands beyond it.
		int[] keys = {50, 56, 52, 54};
		// The moves chain: up goes from 3 to 1, down from 1 to 3, left from 3 to 1 and right from
		// 1 to 3, so a move from either side skips card 2.
		int[] cursor = {1, 3, 1, 3};
		for (int i = 0; i < keys.length; i++) {
			Play.key(keys[i]);
			assertEquals("key " + keys[i], cursor[i], select.cursor);
		}
		Play.key(7);
		Play.until(TitleScreen.class, 20);
		// Entering the select again starts with no picks, so card 2 is free.
		select = Play.heroSelect(0);
		assertEquals(0, select.chosenCount);
		assertFalse(select.disabled[2]);
		Play.key(56);
		assertEquals("card 2 free again", 2, select.cursor);
		Play.key(7);
		Play.until(TitleScreen.class, 20);
	}

	@Test
	public void c_stageTableReadsStagesAreasEntriesMasksAndTexts() throws Exception {
		LevelTable table = LevelTable.instance;
		table.load("/stage/n_stage.xss");
		assertEquals(16, table.chapterCount);
		// Areas per chapter; each area runs from a*352 to a*352+352, except the single area of
		// chapter 15, which ends at 176.
		int[] areas = {2, 3, 2, 2, 3, 2, 2, 3, 2, 2, 3, 2, 3, 3, 2, 1};
		for (int c = 0; c < 16; c++) {
			Group stage = table.chapters[c];
			assertEquals(areas[c], stage.count);
			int mask = 0;
			for (int a = 0; a < stage.count; a++) {
				StageData area = stage.items[a];
				assertEquals(a * 352, area.startX);
				assertEquals(c == 15 ? 176 : a * 352 + 352, area.endX);
				for (int e = 0; e < area.entryCount; e++) {
					// Type 100 is the shop pad entry and is left out; every other type sets bit
					// 1<<type, so the mask is the OR of its chapter's types.
					mask |= area.entries[e].type == 100 ? 0 : 1 << area.entries[e].type;
				}
			}
			assertEquals("stage " + c + ": the mask holds the types it uses", mask, stage.enemyTypeMask);
		}
		// 0x860 sets bits 5, 6 and 11.
		assertEquals(0x860, table.chapters[14].enemyTypeMask);
		Entry boss = table.chapters[2].items[1].entries[0];
		assertArrayEquals("type x y power hp behavior speed reward armor", new int[] {7, 632, 30, 15, 470, 0, 2, 50, 6},
				new int[] {boss.type, boss.x, boss.y, boss.power, boss.hp, boss.behavior, boss.speed, boss.reward, boss.armor});
		Entry shop = table.chapters[0].items[0].entries[0];
		assertArrayEquals(new int[] {100, 30, 20}, new int[] {shop.type, shop.x, shop.y});

		assertEquals(42, table.textCount);
		// textFor(0) gives an area's opening line and textFor(1) its closing line, or null;
		// advance returns 0 for the next area, 1 for the next chapter and 2 when play wraps from
		// the last chapter to 0.
		assertTrue(table.setPosition(0, 0));
		assertEquals(Language.getLocalized(1), table.textFor(0));
		assertEquals(Language.getLocalized(33), table.textFor(1));
		assertEquals(0, table.advance());
		assertEquals(Language.getLocalized(32), table.textFor(0));
		assertEquals(Language.getLocalized(2), table.textFor(1));
		assertEquals("next stage", 1, table.advance());
		assertNull("no closing lines in its first area", table.textFor(1));
		assertTrue(table.setPosition(2, 1));
		assertEquals("a boss area", Language.getLocalized(34), table.textFor(0));
		// Chapter 2 has two areas, so setPosition refuses area 2.
		assertFalse(table.setPosition(2, 2));
		assertTrue(table.setPosition(15, 0));
		assertEquals(Language.getLocalized(31), table.textFor(0));
		assertEquals("after the last stage play wraps", 2, table.advance());
		assertEquals(0, table.chapter);
	}
}
