import static org.junit.Assert.fail;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: runs the game's MIDlet in MicroEmulator without a window, with the descriptor the
 * jar ships and record stores kept in memory for the whole test class, and presses keys on its
 * canvas between frames.
 */
final class GameDriver {
	/**
	 * The negative codes are the arrow, fire and right soft keys as the game reads them. The
	 * others are the codes of '#', '1' and '2'.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, RIGHT_SOFT = -7;
	static final int POUND = 35, KEY_1 = 49, KEY_2 = 50;

	/**
	 * Built on the first start and reused. Its in-memory record stores last as long as it does, so
	 * later starts see earlier saves.
	 */
	private static Common emulator;
	/**
	 * The last game started. It is stopped before the next one starts.
	 */
	private static GameDriver running;

	final SnoCrossMidlet midlet;
	final GameCanvas canvas;

	private GameDriver(SnoCrossMidlet midlet, GameCanvas canvas) {
		this.midlet = midlet;
		this.canvas = canvas;
	}

	/** Starts the MIDlet as a phone would, keeping what earlier starts saved. */
	static GameDriver start() {
		if (emulator == null) {
			emulator = new Common(new EmulatorContext() {
				private final DisplayComponent displayComponent = new NoUiDisplayComponent();
				private final InputMethod inputMethod = new J2SEInputMethod();
				private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
				private final FontManager fontManager = new J2SEFontManager();

				public DisplayComponent getDisplayComponent() { return displayComponent; }
				public InputMethod getDeviceInputMethod() { return inputMethod; }
				public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
				public FontManager getDeviceFontManager() { return fontManager; }
				public InputStream getResourceAsStream(String name) {
					// Resources are loaded through the MIDlet's class, so the game's data on the
					// test class path is found.
					return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
				}
				// false tells the MIDlet it need not exit for the request to be served.
				public boolean platformRequest(String url) { return false; }
			});
			// --rms memory keeps record stores in memory. --propertiesjad reads the descriptor
			// named by the midlet.manifest system property.
			emulator.initParams(new ArrayList<String>(Arrays.asList("--usesystemclassloader", "--rms", "memory", "--propertiesjad",
					System.getProperty("midlet.manifest"), "SnoCrossMidlet")),
					new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
					J2SEDevice.class);
		}
		if (running != null) {
			running.stop();
		}
		emulator.initMIDlet(true);
		final SnoCrossMidlet midlet = (SnoCrossMidlet) MIDletBridge.getCurrentMIDlet();
		// Display.getDisplay would race the game thread's own first call and make a second display.
		final MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
		// The game thread sets the canvas as current itself, so this waits until it has.
		waitFor("the canvas is shown", () -> access.getDisplayAccess() != null
				&& access.getDisplayAccess().getCurrent() instanceof GameCanvas);
		GameDriver game = new GameDriver(midlet, (GameCanvas) access.getDisplayAccess().getCurrent());
		// A logic object and one counted frame mean the canvas can take key presses.
		game.waitUntil("the canvas is built", () -> game.canvas.logic != null && game.canvas.frameCounter > 0);
		running = game;
		return game;
	}

	/** Starts with no saved settings or progress. */
	static GameDriver startFresh() {
		// The settings and the career save. Both must go for a fresh start.
		for (String store : new String[] { "snoConfig", "snoSave" }) {
			try {
				RecordStore.deleteRecordStore(store);
			} catch (Exception notThere) {
			}
		}
		return start();
	}

	/**
	 * Quits the running MIDlet the way its own exit does, and waits until it and its loading
	 * thread are gone: the next start shares the game's static tables.
	 */
	void stop() {
		// set again until it takes: an idle frame clears the flag
		waitFor("the MIDlet quits", () -> {
			canvas.quitRequested = 1;
			return MIDletBridge.getCurrentMIDlet() != midlet;
		});
		// A thread still in GameCanvas.run or a GameLogic inner class would keep touching the
		// static tables the next MIDlet sets up.
		waitFor("the game's threads end", () -> Thread.getAllStackTraces().values().stream()
				.flatMap(Arrays::stream).noneMatch(frame -> frame.getClassName().startsWith("GameLogic$")
						|| frame.getClassName().equals("GameCanvas") && frame.getMethodName().equals("run")));
	}

	/** Runs the intro and splash and answers the first-start language list with English. */
	void toMainMenu() {
		waitUntil("the splash", () -> canvas.state == 2);
		press(FIRE);
		// State 51 is the language list. Only a first start shows it, and fire takes its first
		// row, English.
		if (canvas.state == 51) {
			press(FIRE);
		}
		waitUntil("the main menu", () -> canvas.state == 3 && canvas.subState == 14);
	}

	/** From the main menu through a new career's stage select and briefing into its hub. */
	void toHub() {
		pick(0);
		// Back to the first stage, which a new career has open.
		while (canvas.selection > 0) {
			press(LEFT);
		}
		press(FIRE);
		press(FIRE);
		waitUntil("the career hub", () -> canvas.state == 10 && canvas.subState == 17);
		press(RIGHT);
	}

	/** From the hub through the race information screens to the running race. */
	void toRace() {
		pick(0);
		press(FIRE);
		press(FIRE);
		waitUntil("the race", () -> canvas.subState == 26);
	}

	/**
	 * Rides as a player would until the condition holds: speeds up to full speed and keys in the
	 * trick on every jump.
	 */
	void ride(int[] trick, BooleanSupplier until) {
		// Two minutes, twice waitFor's limit, since a race can run long.
		long end = System.currentTimeMillis() + 120000;
		while (!until.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("the ride did not end (at state " + canvas.state + "/" + canvas.subState + ")");
			}
			GameLogic logic = canvas.logic;
			if (canvas.subState == 26 && logic.playerTurn) {
				// Keys the trick only in the air and moving forward, with no keys queued and input
				// not locked, so one trick goes in per jump.
				if (canvas.player.air && logic.direction > 0 && logic.tempKeypressesIterator == 0 && !logic.locked) {
					press(trick);
				} else if (!canvas.player.air && logic.speedLevel > 1) {
					hold(UP, 2);
				}
			}
			frames(1);
		}
	}

	/** One key press and release, waiting until the game has handled it and drawn a frame. */
	void press(int key) {
		canvas.keyPressed(key);
		canvas.keyReleased(key);
		waitUntil("key " + key + " is handled", () -> canvas.tickReady);
		// Once a quit is requested the MIDlet is ending, so no frames are awaited.
		if (canvas.quitRequested != 1) {
			frames(2);
		}
	}

	void press(int... keys) {
		for (int key : keys) {
			press(key);
		}
	}

	/** Holds a key down for some frames, as steering and speed need. */
	void hold(int key, int count) {
		canvas.keyPressed(key);
		frames(count);
		canvas.keyReleased(key);
		frames(1);
	}

	void frames(int count) {
		// The game thread advances frameCounter. Comparing with >= still ends the wait if it jumps
		// past the target.
		final int end = canvas.frameCounter + count;
		waitUntil(count + " frames", () -> canvas.frameCounter >= end);
	}

	/** Moves the menu cursor to a row from the top, as a player would with up and down. */
	void pick(int row) {
		while (canvas.cursor > row) {
			press(UP);
		}
		while (canvas.cursor < row) {
			press(DOWN);
		}
		press(FIRE);
	}

	void waitUntil(String what, BooleanSupplier condition) {
		// State and subState are read when the wait begins, so a timeout names where it started.
		waitFor(what + " (at state " + canvas.state + "/" + canvas.subState + ")", condition);
	}

	static void waitFor(String what, BooleanSupplier condition) {
		// Polls every 5 ms for up to a minute. On timeout the test fails, naming what was awaited.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				// An interrupt fails the test instead of being swallowed.
				throw new AssertionError(e);
			}
		}
	}

	/** Counts the distinct colours of the frame buffer, to tell a drawn screen from a blank one. */
	int colours() {
		// Reads the whole screen once. Callers only compare the count, e.g. more than 4 for a
		// drawn splash.
		int[] rgb = new int[canvas.screenWidth * canvas.screenHeight];
		canvas.screen.getRGB(rgb, 0, canvas.screenWidth, 0, 0, canvas.screenWidth, canvas.screenHeight);
		return (int) Arrays.stream(rgb).distinct().count();
	}

	static MIDlet current() {
		return MIDletBridge.getCurrentMIDlet();
	}
}
