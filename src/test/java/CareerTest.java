/*
 * These tests drive the career mode end to end through GameDriver, which runs the MIDlet and sends
 * each key between frames. After every press they read the canvas's state, subState and logic
 * fields and the static GameAssets.gameState table. gameState[1] is the race counter and
 * gameState[7] the money. Most tests call startFresh so that no saved settings or progress carry
 * over. The save test calls start on purpose, so the second run reads the stores the first one
 * wrote.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CareerTest {
	/**
	 * The trick that ride keys in on each jump in the air: up, then right.
	 */
	private static final int[] CAN_CAN = { GameDriver.UP, GameDriver.RIGHT };

	@Test
	public void careerSetUpLeadsThroughStageSelectAndHubIntoARace() {
		GameDriver game = GameDriver.startFresh();
		GameCanvas canvas = game.canvas;
		game.toMainMenu();
		game.pick(0);
		// pick(0) on the main menu opens subState 15, the stage select, with the cursor in
		// selection.
		assertEquals(15, canvas.subState);
		// The loop stops as soon as selection reaches 2, the third stage, so it never overshoots
		// when the cursor starts below that.
		while (canvas.selection < 2) {
			game.press(GameDriver.RIGHT);
		}
		game.press(GameDriver.FIRE);
		assertEquals("a locked stage shows its message", 8, canvas.state);
		// pendingAction records which message screen state 8 is showing.
		assertEquals(5, canvas.pendingAction);
		game.press(GameDriver.FIRE);
		assertEquals(15, canvas.subState);
		// From selection 2, two lefts return to the first stage, which is open, and FIRE opens its
		// briefing.
		game.press(GameDriver.LEFT, GameDriver.LEFT, GameDriver.FIRE);
		assertEquals("the briefing", 16, canvas.subState);
		game.press(GameDriver.FIRE);
		// The hub comes only after loading, so the test polls for it instead of expecting it after
		// one press.
		game.waitUntil("the hub", () -> canvas.subState == 17);
		assertEquals("entering the hub saves", 1, canvas.hasSave);
		game.press(GameDriver.FIRE);
		game.pick(0);
		assertEquals("race information", 19, canvas.subState);
		game.press(GameDriver.FIRE);
		assertEquals("race details", 20, canvas.subState);
		game.press(GameDriver.FIRE);
		game.waitUntil("the countdown", () -> canvas.subState == 29);
		game.waitUntil("the start", () -> canvas.subState == 26);
		// timeLimit counts down once the race runs, so the 100 tolerance covers the frames that
		// pass before it is read.
		assertEquals(1300, canvas.logic.timeLimit, 100);
	}

	@Test
	public void aRaceCountsLapsAndPointsIsWonAndThenLostOnTime() {
		GameDriver game = GameDriver.startFresh();
		GameCanvas canvas = game.canvas;
		game.toMainMenu();
		game.toHub();
		game.toRace();
		GameLogic logic = canvas.logic;
		// A lower speedLevel is faster: the race starts at 9, and ride holds up only while it is
		// above 1.
		assertEquals(9, logic.speedLevel);
		game.hold(GameDriver.UP, 3);
		assertTrue("up speeds the rider up", logic.speedLevel < 9);
		game.hold(GameDriver.RIGHT, 2);
		assertTrue("right leans the rider", canvas.player.mode > 3);

		// Money is captured before the race so that the win's bonus can be checked exactly
		// afterwards.
		int money = GameAssets.gameState[7];
		game.ride(CAN_CAN, () -> logic.laps == 1);
		assertTrue("a trick scores points", logic.points >= 20);
		// subState 32 is the tally screen, and levelExit 0 marks a win.
		game.ride(CAN_CAN, () -> canvas.subState == 32);
		assertEquals("won", 0, logic.levelExit);
		game.press(GameDriver.FIRE);
		// The tally moves points and timeLeft into totalScore until both reach zero.
		game.waitUntil("the tally", () -> logic.points == 0 && logic.timeLeft == 0);
		int bonus = logic.totalScore;
		assertTrue(bonus > 0);
		game.press(GameDriver.FIRE);
		assertEquals("on to the next race", 19, canvas.subState);
		assertEquals(2, GameAssets.gameState[1]);
		assertEquals(money + bonus, GameAssets.gameState[7]);

		game.toRace();
		// wind the clock down instead of waiting 80 seconds for it
		logic.timeLimit = 10;
		game.waitUntil("the tally", () -> canvas.subState == 32);
		assertEquals("lost", 1, logic.levelExit);
		game.press(GameDriver.FIRE);
		// After a loss the race counter and the money stay where the win left them.
		assertEquals("a lost race is offered again", 20, canvas.subState);
		assertEquals(2, GameAssets.gameState[1]);
		assertEquals(money + bonus, GameAssets.gameState[7]);
	}

	@Test
	public void progressIsSavedAndContinuedAndPlayWipesItOnYes() {
		// The first run enters the hub from the second stage (selection 1), and entering the hub
		// writes the save.
		GameDriver first = GameDriver.startFresh();
		first.toMainMenu();
		first.pick(0);
		while (first.canvas.selection < 1) {
			first.press(GameDriver.RIGHT);
		}
		// The first FIRE picks the stage and the second leaves its briefing.
		first.press(GameDriver.FIRE, GameDriver.FIRE);
		first.waitUntil("the hub", () -> first.canvas.subState == 17);
		// start keeps the record stores that the first run wrote and stops that run's MIDlet
		// first.
		GameDriver game = GameDriver.start();
		GameCanvas canvas = game.canvas;
		game.toMainMenu();
		assertEquals("the cursor starts on continue", 1, canvas.cursor);
		// Before continuing, the stage entry still reads 0, so the 1 asserted after continuing
		// must come from loading the save.
		assertEquals(0, GameAssets.gameState[0]);
		game.pick(1);
		game.waitUntil("the hub", () -> canvas.subState == 17);
		assertEquals("the second stage was saved", 1, GameAssets.gameState[0]);

		game = GameDriver.start();
		GameCanvas again = game.canvas;
		game.toMainMenu();
		game.pick(0);
		// With a save present, play first asks for confirmation, and KEY_1 answers yes, which
		// wipes the save.
		assertEquals("play asks first", 8, again.state);
		game.press(GameDriver.KEY_1);
		assertEquals(15, again.subState);
		assertEquals(0, again.hasSave);
		assertEquals(0, GameAssets.gameState[0]);
		assertFalse(again.logic.loadProgress());
	}

	@Test
	public void hidingPausesAndTheInGameMenuWorksUpToQuitting() {
		GameDriver game = GameDriver.startFresh();
		GameCanvas canvas = game.canvas;
		game.toMainMenu();
		game.toHub();
		game.toRace();
		// This calls hideNotify the way the platform does when the application is hidden, and the
		// game reacts by pausing.
		canvas.hideNotify();
		game.waitUntil("the pause", () -> canvas.state == 9);
		game.frames(2);
		game.press(GameDriver.FIRE);
		assertEquals(10, canvas.state);
		assertEquals(26, canvas.subState);

		game.press(GameDriver.POUND);
		assertEquals("the in-game menu", 12, canvas.state);
		// From the top row of the in-game menu, two downs reach the sound row and one more reaches
		// vibration; right switches each off.
		game.press(GameDriver.DOWN, GameDriver.DOWN, GameDriver.RIGHT);
		assertEquals("sound off", 0, canvas.soundOn);
		game.press(GameDriver.DOWN, GameDriver.RIGHT);
		assertEquals("vibration off", 0, canvas.vibrateOn);
		game.pick(1);
		assertEquals("help", 60, canvas.subState);
		game.press(GameDriver.RIGHT_SOFT);
		assertEquals("back in the menu", 12, canvas.state);
		game.pick(0);
		assertEquals("resumed", 26, canvas.subState);
		game.press(GameDriver.POUND);
		// Row 4 asks before quitting, and KEY_1 confirms and returns to the main menu.
		game.pick(4);
		assertEquals(8, canvas.state);
		game.press(GameDriver.KEY_1);
		game.waitUntil("the main menu", () -> canvas.state == 3 && canvas.subState == 14);
	}
}
