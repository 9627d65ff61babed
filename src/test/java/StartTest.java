/*
 * Checks the settings and identity a fresh start reads, that the splash screen is actually drawn
 * and that default settings are stored. It also checks that SaveStore reads its ints back in order
 * and that each write replaces the old record.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartTest {
	@Test
	public void startsFromTheDescriptorThroughTheIntroToTheSplashAndSavesDefaults() throws Exception {
		GameDriver game = GameDriver.startFresh();
		GameCanvas canvas = game.canvas;
		assertEquals(1, canvas.soundOn);
		assertEquals(1, canvas.language);
		assertEquals(60, canvas.frameInterval);
		// These values come from the descriptor that GameDriver passes through the midlet.manifest
		// property.
		assertTrue(canvas.moreGamesOn);
		assertEquals("Snowmobile", canvas.gameName);

		game.waitUntil("the splash", () -> canvas.state == 2);
		game.frames(20);
		// More than four distinct colours in the frame buffer tells a drawn splash from a blank
		// one.
		assertTrue("the splash is drawn", game.colours() > 4);
		String[] stores = RecordStore.listRecordStores();
		// The defaults are stored before the player makes any choice.
		assertTrue(java.util.Arrays.asList(stores).contains("snoConfig"));
	}

	@Test
	public void theSaveStoreReadsItsIntsBackInOrderAndAWriteReplacesTheOldRecord() {
		// The emulator must be running for SaveStore's record store calls to reach its in-memory
		// stores.
		GameDriver.start();
		SaveStore store = new SaveStore();
		assertFalse("nothing to read yet", store.open("order", false));
		// These values test byte order, sign, values above 16 bits and the minimum int.
		int[] written = { 258, -1, 70000, Integer.MIN_VALUE };
		// The second pass writes each value plus 1; reading back only the second pass's values
		// shows that a write replaces the old record instead of adding to it.
		for (int pass = 0; pass < 2; pass++) {
			assertTrue(store.open("order", true));
			for (int value : written) {
				store.writeInt(value + pass);
			}
			store.close();
		}
		assertTrue(store.open("order", false));
		int[] read = new int[written.length];
		for (int i = 0; i < read.length; i++) {
			read[i] = store.readInt();
		}
		store.close();
		assertArrayEquals(new int[] { 259, 0, 70001, Integer.MIN_VALUE + 1 }, read);
	}
}
