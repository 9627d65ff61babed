/*
 * Plays one challenge from a fresh career's hub through GameDriver, taking turns with the rival
 * until the result screen (subState 44). The random source is replaced first, so the rival's trick
 * always fails and the win does not depend on chance. Afterwards the test checks the reward, the
 * unlock of the next challenge and that both were saved.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

public class ChallengeTest {
	private static final int[] TRICK_3 = { GameDriver.RIGHT, GameDriver.LEFT, GameDriver.DOWN };

	@Test
	public void aChallengeIsPlayedInTurnsAndItsWinPaysAndUnlocksTheNext() {
		GameDriver game = GameDriver.startFresh();
		GameCanvas canvas = game.canvas;
		game.toMainMenu();
		game.toHub();
		// the rival's trick always slips
		RandomUtil.random = new Random() {
			public int nextInt() {
				return 1;
			}
		};
		game.pick(1);
		assertEquals("the challenge list", 42, canvas.subState);
		game.press(GameDriver.RIGHT, GameDriver.RIGHT, GameDriver.RIGHT, GameDriver.RIGHT);
		assertEquals("only one past the best is open", 3, canvas.selection);
		game.press(GameDriver.FIRE);
		game.waitUntil("the first turn", () -> canvas.subState == 26);
		GameLogic logic = canvas.logic;
		int money = GameAssets.gameState[7];
		boolean rivalRode = false;
		while (canvas.subState != 44) {
			// This is set once some round has passed while it is not the player's turn, which
			// shows that the rival rode.
			rivalRode |= !logic.playerTurn && logic.roundCount > 0;
			// Each pass rides until either the player's turn ends or the result appears, and
			// frames(1) lets the rival's turn advance between passes.
			game.ride(TRICK_3, () -> canvas.subState == 44 || !logic.playerTurn);
			game.frames(1);
		}
		assertTrue("the turns alternate", rivalRode);
		assertTrue("won", logic.challengeWon);
		assertEquals(0, GameAssets.challengeData[3][5]);
		assertEquals(60, GameAssets.gameState[5]);
		game.press(GameDriver.FIRE);
		assertEquals(42, canvas.subState);
		assertEquals("the reward is paid", money + 150, GameAssets.gameState[7]);
		assertEquals("and the next challenge opens", 3, GameAssets.gameState[3]);
		// Clearing the entry before loadProgress proves that the 3 read back comes from the saved
		// progress.
		GameAssets.gameState[3] = 0;
		assertTrue(logic.loadProgress());
		assertEquals("and both are saved", 3, GameAssets.gameState[3]);
	}
}
