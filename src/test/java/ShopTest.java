/*
 * These tests drive the shop and garage from a fresh career's hub through GameDriver. After each
 * press they check the money (gameState[7]), the inventory and the slots. After FIRE,
 * pendingAction shows which result the screen reports: 0 for done, 1 for too little money, 2 for
 * no room and 3 for an empty slot.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ShopTest {
	@Test
	public void theShopSellsWithinMoneyAndSpaceAndBuysBack() {
		GameDriver game = GameDriver.startFresh();
		GameCanvas canvas = game.canvas;
		game.toMainMenu();
		game.toHub();
		game.pick(2);
		assertEquals("the shop", 21, canvas.subState);
		game.press(GameDriver.FIRE);
		assertEquals(23, canvas.subState);
		// The first item costs more than the 500 a career starts with.
		assertEquals("500 buys nothing", 1, canvas.pendingAction);
		assertEquals(500, GameAssets.gameState[7]);
		game.press(GameDriver.FIRE);

		GameAssets.gameState[7] = 10000;
		// Money is set directly; three downs then reach an item that costs 1100 and fills an entry
		// with part 4.
		game.press(GameDriver.DOWN, GameDriver.DOWN, GameDriver.DOWN);
		for (int bought = 0; bought < 6; bought++) {
			// The first FIRE buys and the second dismisses the result screen.
			game.press(GameDriver.FIRE);
			assertEquals(0, canvas.pendingAction);
			game.press(GameDriver.FIRE);
		}
		assertArrayEquals(new int[] { 4, 4, 4, 4, 4, 4 }, GameAssets.inventory);
		assertEquals(10000 - 6 * 1100, GameAssets.gameState[7]);
		game.press(GameDriver.FIRE);
		assertEquals("no room", 2, canvas.pendingAction);
		// A refused purchase leaves the money at 10000 - 6 * 1100 = 3400.
		assertEquals(3400, GameAssets.gameState[7]);
		game.press(GameDriver.FIRE);

		game.press(GameDriver.RIGHT, GameDriver.DOWN, GameDriver.FIRE);
		assertEquals(0, canvas.pendingAction);
		// The refund equals the price: 3400 + 1100 = 4500.
		assertEquals("selling refunds", 4500, GameAssets.gameState[7]);
		assertEquals(0, GameAssets.inventory[1]);
		assertEquals(4, GameAssets.soldItem);
		// The first FIRE dismisses the result, and the second tries to sell the entry that was
		// just emptied.
		game.press(GameDriver.FIRE, GameDriver.FIRE);
		assertEquals("an empty slot", 3, canvas.pendingAction);
		assertEquals(4500, GameAssets.gameState[7]);
	}

	@Test
	public void theGarageFitsAnOwnedPartIntoItsSlot() {
		GameDriver game = GameDriver.startFresh();
		GameCanvas canvas = game.canvas;
		game.toMainMenu();
		game.toHub();
		GameAssets.inventory[2] = 8;
		game.pick(3);
		assertEquals("the garage", 22, canvas.subState);
		game.press(GameDriver.DOWN, GameDriver.DOWN, GameDriver.FIRE);
		assertEquals(23, canvas.subState);
		// Part 8 at inventory index 2 is fitted into slot 2 as {8, 2}.
		assertArrayEquals(new int[] { 8, 2 }, GameAssets.slots[2]);
		game.press(GameDriver.FIRE);
		assertEquals(22, canvas.subState);
	}
}
