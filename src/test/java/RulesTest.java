/*
 * Before each test, a new GameAssets, restoreDefaults and raceIndex 1 reset the shared static
 * tables, so no test sees another's purchases, slots or levels. GameLogic, GameAssets,
 * TextRenderer and the private key-mapping methods of GameCanvas are then called directly.
 * Expected numbers come from race 1's row, the shop prices and the uiTitle1 data file.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;

/** The rules the jobs rest on, run on the game's own tables without the emulator. */
public class RulesTest {
	private GameLogic logic;

	@Before
	public void newCareer() {
		// The instance is thrown away; it is built only for its effect on the static tables.
		new GameAssets();
		GameLogic.restoreDefaults();
		GameLogic.raceIndex = 1;
		logic = new GameLogic(88, 104);
	}

	@Test
	public void buyingChecksMoneyBeforeRoomAndSellingClearsTheFittedSlot() {
		GameAssets.inventory = new int[] { 1, 2, 3, 4, 5, 6 };
		// The inventory has no empty entry, yet the answer is 1 and not 2, so money is checked
		// before room.
		assertEquals("a poor player with a full inventory is told about money", 1, logic.purchaseItem(1));
		GameAssets.gameState[7] = 2000;
		assertEquals(2, logic.purchaseItem(1));
		assertEquals(2000, GameAssets.gameState[7]);

		// A slot holds the fitted part and its inventory index: part 4 at index 3 goes into slot 1
		// as {4, 3}.
		GameLogic.selectUpgrade(3);
		assertArrayEquals(new int[] { 4, 3 }, GameAssets.slots[1]);
		assertEquals(0, logic.sellItem(3));
		// Selling refunds 1100: 2000 + 1100 = 3100.
		assertEquals(3100, GameAssets.gameState[7]);
		assertArrayEquals("the sold part is no longer fitted", new int[] { 0, -1 }, GameAssets.slots[1]);
		// Part 1 costs 2000 and goes into the entry that was freed: 3100 - 2000 = 1100.
		assertEquals("the free slot takes the next part", 0, logic.purchaseItem(1));
		assertEquals(1, GameAssets.inventory[3]);
		assertEquals(1100, GameAssets.gameState[7]);
	}

	@Test
	public void eachPartGoesToTheSlotOfItsGroupAndAnEmptyOneToNone() {
		GameAssets.inventory = new int[] { 3, 4, 7, 0, 0, 0 };
		for (int slot = 0; slot < 4; slot++) {
			GameLogic.selectUpgrade(slot);
		}
		// Parts 3, 4 and 7 fill slots 0, 1 and 2, and the empty fourth entry fits nowhere.
		assertArrayEquals(new int[][] { { 3, 0 }, { 4, 1 }, { 7, 2 } }, GameAssets.slots);
	}

	@Test
	public void aRaceIsWonOnlyWithTheLapsAndThePointsAndLostOnTime() {
		// race 1: two laps, 20 points at least
		logic.timeLimit = 100;
		logic.laps = 1;
		logic.points = 500;
		// One lap is not enough, however many points there are.
		assertFalse(logic.isLevelDone());
		logic.laps = 2;
		logic.points = 19;
		// With both laps, the race ends even below the points needed, but it ends as a loss.
		assertTrue(logic.isLevelDone());
		assertEquals("too few points", 1, logic.levelExit);
		logic.points = 20;
		assertTrue(logic.isLevelDone());
		assertEquals(0, logic.levelExit);
		logic.laps = 0;
		logic.timeLimit = 0;
		// Running out of time ends the race as a loss even with no laps.
		assertTrue(logic.isLevelDone());
		assertEquals("out of time", 1, logic.levelExit);
	}

	@Test
	public void theRankFollowsThePointBandsOfTheRace() {
		logic.timeLimit = 321;
		// Each pair gives the points and the rank expected: 61 gives rank 1, 60 gives 2, 40 gives
		// 3 and 20 gives 4.
		int[][] pointsAndRank = { { 61, 1 }, { 60, 2 }, { 40, 3 }, { 20, 4 } };
		for (int[] band : pointsAndRank) {
			logic.points = band[0];
			logic.updateRank();
			assertEquals(band[0] + " points", band[1], logic.rank);
		}
		// updateRank also copies timeLimit into timeLeft.
		assertEquals(321, logic.timeLeft);
	}

	@Test
	public void theTallyConvertsInStepsDropsLeftoversAndPaysNothingForALoss() {
		logic.levelExit = 0;
		logic.points = 200;
		logic.timeLeft = 130;
		// The argument is the tally's step: at 3 nothing moves, after 6 and 7 both values are down
		// to 10, and at 8 those leftovers are dropped, leaving a totalScore of 80.
		logic.convertScore(3);
		assertEquals("not before the tally has run a while", 200, logic.points);
		logic.convertScore(6);
		logic.convertScore(7);
		assertEquals(10, logic.points);
		assertEquals(10, logic.timeLeft);
		logic.convertScore(8);
		assertEquals(0, logic.points);
		assertEquals(0, logic.timeLeft);
		assertEquals(60 + 20, logic.totalScore);
		logic.levelExit = 1;
		// On a loss the tally zeroes totalScore and bonusPoints.
		logic.convertScore(9);
		assertEquals(0, logic.totalScore);
		assertEquals(0, logic.bonusPoints);
	}

	@Test
	public void theRaceAndStageChooseTheLevelRow() {
		// Each triple is stage, race and the raceIndex expected; for example, stage 1 race 5 gives
		// 17 and stage 2 race 3 gives 7.
		int[][] stageRaceRow = { { 0, 3, 3 }, { 1, 5, 17 }, { 0, 9, 25 }, { 2, 3, 7 } };
		for (int[] c : stageRaceRow) {
			GameAssets.gameState[0] = c[0];
			GameAssets.gameState[1] = c[1];
			GameAssets.updateLevelIndex();
			assertEquals("stage " + c[0] + " race " + c[1], c[2], GameLogic.raceIndex);
		}
	}

	@Test
	public void theMultiplierScalesOnlyLateRacesAndNeverCompounds() {
		// Race 8 gives a multiplier of 1, while stage 2 race 11 gives 3.
		GameAssets.gameState[1] = 8;
		GameAssets.updateMultiplier();
		assertEquals(1, GameAssets.multiplier);
		GameAssets.gameState[0] = 2;
		GameAssets.gameState[1] = 11;
		GameAssets.updateMultiplier();
		assertEquals(3, GameAssets.multiplier);

		GameAssets.gameState[1] = 8;
		GameAssets.updateLevelIndex();
		int[] before = GameAssets.levelData[GameLogic.raceIndex].clone();
		GameAssets.applyMultiplier();
		assertArrayEquals("up to race 8 the row stays", before, GameAssets.levelData[GameLogic.raceIndex]);

		GameAssets.gameState[1] = 9;
		GameAssets.updateLevelIndex();
		before = GameAssets.levelData[GameLogic.raceIndex].clone();
		GameAssets.applyMultiplier();
		// Applying twice still leaves fields 4 and 6 at three times their value, and field 2 is
		// never scaled.
		GameAssets.applyMultiplier();
		int[] row = GameAssets.levelData[GameLogic.raceIndex];
		assertEquals(before[4] * 3, row[4]);
		assertEquals(before[6] * 3, row[6]);
		assertEquals(before[2], row[2]);
	}

	@Test
	public void textTablesParseValuesRowsAndMissingIds() {
		TextRenderer text = new TextRenderer(null, 176, 208);
		text.loadData("uiTitle1");
		// An id that is absent returns -1 and leaves -1000 in values[0]; -1000 also ends id 100's
		// list after its nine values.
		assertEquals(-1, text.readValues(999));
		assertEquals(-1000, text.values[0]);
		assertEquals(9, text.readValues(100));
		assertArrayEquals(new int[] { 0, 0, 48, 1, 70, 38, 2, 130, 58, -1000 }, java.util.Arrays.copyOf(text.values, 10));
		// Reading from record 1 fills seven UI rows, from "Play" to "More games".
		assertEquals(7, text.readRecords(text.uiRows, 1));
		assertEquals("Play", new String(text.uiRows[0]));
		assertEquals("More games", new String(text.uiRows[6]));
	}

	/**
	 * The timeout stops the test if wrapping never ends.
	 */
	@Test(timeout = 10000)
	public void longTextWrapsAtSpacesWithinTheWidth() {
		TextRenderer text = new TextRenderer(null, 176, 208);
		text.loadData("uiTitle1");
		// Text id 24 is wrapped into lines of at most 22 characters.
		int lines = text.loadWrappedText(24, 22);
		assertTrue(lines > 10);
		StringBuilder joined = new StringBuilder();
		for (int i = 0; i < lines; i++) {
			String line = new String(text.textLines[i]).trim();
			assertTrue(line, line.length() <= 22);
			joined.append(i == 0 ? "" : " ").append(line);
		}
		// The \A delimiter makes Scanner return the whole resource as one token.
		String file = new java.util.Scanner(RulesTest.class.getResourceAsStream("/data/uiTitle1.txt"), "ISO-8859-1")
				.useDelimiter("\\A").next();
		// Joined with spaces, the lines must equal the file's line after the <24 +1 header, so
		// wrapping only turns spaces into breaks.
		assertEquals("no word is cut or lost", file.split("<24 \\+1\n")[1].split("\n")[0], joined.toString());

		// A record is written straight into the renderer's buffer, and dataLength limits reading
		// to its bytes.
		byte[] longWord = "<5 +1\nRide in the Snowmobilechampionships now\n".getBytes();
		System.arraycopy(longWord, 0, text.dataBuffer, 0, longWord.length);
		text.dataLength = longWord.length;
		assertEquals("a word wider than a line takes one of its own", 3, text.loadWrappedText(5, 22));
		assertEquals("Snowmobilechampionship", new String(text.textLines[1]));
		assertEquals("now", new String(text.textLines[2]).trim());
	}

	@Test
	public void theVendorKeyProfilesMapTheirCodesToTheGameKeys() throws Exception {
		// Both methods are private and static, so they are reached through reflection and invoked
		// with a null target.
		Method profile = GameCanvas.class.getDeclaredMethod("applyKeyProfile", String.class);
		Method map = GameCanvas.class.getDeclaredMethod("mapKeyCode", int.class);
		profile.setAccessible(true);
		map.setAccessible(true);
		profile.invoke(null, "STANDARD");
		assertEquals(-5, map.invoke(null, -5));
		profile.invoke(null, "MOTO1");
		// With the GameDriver codes, MOTO1 maps raw -20 to FIRE, -6 to DOWN, -2 to LEFT and -5 to
		// RIGHT, and it passes 53 through unchanged.
		int[][] rawAndGame = { { -20, -5 }, { -21, -6 }, { -6, -2 }, { -2, -3 }, { -5, -4 }, { 53, 53 } };
		for (int[] key : rawAndGame) {
			assertEquals("raw " + key[0], key[1], map.invoke(null, key[0]));
		}
		profile.invoke(null, "MOTO2");
		assertEquals(-5, map.invoke(null, 20));
	}
}
