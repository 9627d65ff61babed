/*
 * These tests check the main menu, the first-start language list, settings, help and about through
 * GameDriver. After each press they read the canvas fields and the renderer's loaded text rows.
 * The language and settings tests begin with startFresh and then call start, so the second run
 * sees only what the first one saved. The other tests stay within one run and check where each
 * menu row leads and how far the text screens page and scroll.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {
	/**
	 * Turns one byte row of a text table into a String using the platform's default charset.
	 */
	private static String row(byte[][] table, int row) {
		return new String(table[row]);
	}

	@Test
	public void theLanguageChosenOnFirstStartIsLoadedSavedAndNotAskedAgain() {
		GameDriver game = GameDriver.startFresh();
		GameCanvas canvas = game.canvas;
		game.waitUntil("the splash", () -> canvas.state == 2);
		game.press(GameDriver.FIRE);
		assertEquals("the language list", 51, canvas.state);
		// Down then FIRE picks the second entry of the language list, which sets language 2.
		game.press(GameDriver.DOWN, GameDriver.FIRE);
		game.waitUntil("the main menu", () -> canvas.state == 3);
		assertEquals(2, canvas.language);
		// Row 0 of the UI text shows which language table was loaded.
		assertEquals("Choisir", row(canvas.renderer.uiRows, 0));

		GameDriver next = GameDriver.start();
		next.waitUntil("the splash", () -> next.canvas.state == 2);
		next.press(GameDriver.FIRE);
		// Once a language is stored, the splash leads straight to the main menu.
		assertEquals("no list on the next start", 3, next.canvas.state);
		assertEquals(2, next.canvas.language);
		assertEquals("Choisir", row(next.canvas.renderer.uiRows, 0));
	}

	@Test
	public void theMainMenuMovesAndOpensEachEntry() {
		GameDriver game = GameDriver.startFresh();
		GameCanvas canvas = game.canvas;
		game.toMainMenu();
		game.press(GameDriver.UP);
		// Up on the top row leaves the cursor at 0 instead of wrapping.
		assertEquals("the cursor stops at the top", 0, canvas.cursor);
		// Each entry gives the menu row, the state it opens and the subState expected, where -1
		// skips the subState check.
		int[][] opens = { { 0, 10, 15 }, { 2, 5, -1 }, { 3, 6, 60 }, { 4, 7, -1 } };
		for (int[] entry : opens) {
			game.pick(entry[0]);
			assertEquals(entry[1], canvas.state);
			if (entry[2] >= 0) {
				assertEquals(entry[2], canvas.subState);
			}
			// State 5 is left with FIRE and every other screen with the right soft key.
			game.press(entry[1] == 5 ? GameDriver.FIRE : GameDriver.RIGHT_SOFT);
			if (canvas.state == 6) {
				game.press(GameDriver.RIGHT_SOFT);
			}
			// The test polls here because the return to the main menu may take more than the
			// frames press waits for.
			game.waitUntil("back in the menu", () -> canvas.state == 3 && canvas.subState == 14);
		}
		game.pick(1);
		assertEquals("continue without a save says so", 8, canvas.state);
		game.press(GameDriver.FIRE);
		assertEquals(3, canvas.state);
		game.pick(5);
		assertEquals("the exit prompt", 8, canvas.state);
		// KEY_2 answers no, so the MIDlet keeps running.
		game.press(GameDriver.KEY_2);
		assertEquals("no keeps the game", 3, canvas.state);
		game.pick(6);
		// Leaving for more games ends this MIDlet, which shows as a change in the emulator's
		// current MIDlet.
		GameDriver.waitFor("more games leaves the game", () -> GameDriver.current() != game.midlet);
	}

	@Test
	public void theExitPromptsYesEndsTheMidlet() {
		GameDriver game = GameDriver.startFresh();
		game.toMainMenu();
		game.pick(5);
		game.press(GameDriver.KEY_1);
		GameDriver.waitFor("the MIDlet ends", () -> GameDriver.current() != game.midlet);
		assertNotSame(game.midlet, GameDriver.current());
	}

	@Test
	public void settingsAreSavedAndReadBackAtTheNextStart() {
		GameDriver game = GameDriver.startFresh();
		GameCanvas canvas = game.canvas;
		game.toMainMenu();
		game.pick(2);
		// The settings rows run sound, vibration, language: right switches sound off, left
		// switches vibration off, and left on language steps from 1 back round to 6.
		game.press(GameDriver.RIGHT, GameDriver.DOWN, GameDriver.LEFT, GameDriver.DOWN, GameDriver.LEFT, GameDriver.FIRE);
		assertEquals(3, canvas.state);
		assertEquals("the language wraps round to the last", 6, canvas.language);
		// The first UI row changes at once, which shows the table for language 6 was loaded.
		assertEquals("Kies", row(canvas.renderer.uiRows, 0));

		GameDriver next = GameDriver.start();
		next.toMainMenu();
		// The next start reads all three settings back from the saved configuration.
		assertEquals(0, next.canvas.soundOn);
		assertEquals(0, next.canvas.vibrateOn);
		assertEquals(6, next.canvas.language);
	}

	@Test
	public void helpAndAboutPagesPageAndScroll() {
		GameDriver game = GameDriver.startFresh();
		GameCanvas canvas = game.canvas;
		game.toMainMenu();
		game.pick(3);
		// Help rows 0 to 3 open subStates 61 to 64.
		for (int page = 0; page < 4; page++) {
			game.pick(page);
			assertEquals(61 + page, canvas.subState);
			if (page == 2) {
				// Twenty downs are more than the text needs, so the cursor must stop at maxScroll.
				for (int i = 0; i < 20; i++) {
					game.press(GameDriver.DOWN);
				}
				assertTrue("the text scrolls", canvas.cursor > 0);
				assertEquals("but only to its end", canvas.maxScroll, canvas.cursor);
				// Three rights stop at selection 2 because there are only three pages, and each
				// page change resets the scroll cursor.
				game.press(GameDriver.RIGHT, GameDriver.RIGHT, GameDriver.RIGHT);
				assertEquals("three rules pages", 2, canvas.selection);
				assertEquals("each page starts at its top", 0, canvas.cursor);
			}
			game.press(GameDriver.RIGHT_SOFT);
			assertEquals(60, canvas.subState);
		}
		// This leaves help for the main menu, where row 4 opens the about pages.
		game.press(GameDriver.RIGHT_SOFT);
		game.pick(4);
		game.press(GameDriver.RIGHT, GameDriver.RIGHT, GameDriver.RIGHT, GameDriver.RIGHT);
		assertEquals("four about pages", 3, canvas.selection);
		for (int i = 0; i < 30; i++) {
			game.press(GameDriver.DOWN);
		}
		// Thirty downs reach the end of the credits, where the cursor stops at the renderer's
		// first value minus 9.
		assertEquals("the credits scroll to their last rows", canvas.renderer.values[0] - 9, canvas.cursor);
	}
}
