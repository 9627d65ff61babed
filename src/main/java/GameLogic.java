/**
 * Core gameplay logic: player movement and jumping, level progress,
 * inventory handling and saving of settings and progress.
 */
public final class GameLogic {
	public SaveStore store = new SaveStore();
	
	// horizontal center of the screen; the player is pulled back toward it
	public int centerX;
	
	// the edges of the road slice being drawn; the world might be leaning at an angle, so the
	// y-coords at each edge may vary
	public int sliceLeftX;
	public int sliceLeftY;
	public int sliceRightX;
	public int sliceRightY;
	
	public int screenLowestY;
	
	public int playerFallSpd;
	public int leaningAngle;
	
	// horizontal step applied to the player each frame
	public int moveSpd;
	
	// height gained during the current jump
	public int jumpHeight;
	
	public int curveScroll;
	
	// how far the player is outside the band around the center
	public int centerOffset;
	
	public int speedLevel = 9;
	
	// jump progress and the value at which the jump ends
	public int counter;
	public int limit;
	
	// flips between 1 and -1 as the jump rises and falls
	public int direction = 1;
	
	public boolean buttonPressed;
	public boolean locked;
	
	// set once a jump has gained too much height
	public boolean highJump;

	public int[] tempKeypresses = new int[4];
	public int tempKeypressesIterator;
	
	public int laps;
	public int roundCount;
	
	public boolean playerTurn;
	public boolean stopping;
	public boolean comboActive;
	
	public int comboFrames;
	public int comboCount;
	public int bestCombo;
	
	/** row of the selected challenge in challengeData */
	public static int challengeIndex;
	
	public boolean challengeWon;
	public boolean trickScored;
	
	/** row of the selected race in levelData, which is also its road number. 0-based. */
	public static int raceIndex = 0;
	
	public int timeLimit;
	public int points;
	public int timeLeft;
	public int rank;
	public int comboPoints;
	public int bonusPoints;
	public int timeBonusPoints;
	public int totalScore;
	
	// 0 when the level was won, 1 when it was lost
	public int levelExit;
	
	public int roadPosition;
	
	// 1 re-seeds the trick particles around the rider
	public int flashMode;
	
	public boolean loaderStarted = false;
	
	/**
	 * @param centerX horizontal center of the game canvas in pixels
	 * @param height value from which the lowest screen y is derived
	 */
	public GameLogic(int centerX, int height) {
		this.centerX = centerX;
		// Lowest y the player may reach, 60 pixels above twice the given height; with a height of
		// 320 it is 580.
		screenLowestY = height * 2 - 60;
	}

	public final void update(int baseX, int baseY, int halfWidth, int curve, int rowHeight, int[][] road, int lane, Pointer p, int playerY, int position) {
		// Both edges are derived from the road row at the given lane; the scroll term grows with the
		// square of lane, so lanes further out shift more.
		sliceLeftX = baseX - halfWidth + lane * 5 + (curve * lane * lane / 35) - lane;
		// Column 0 of the row gives the tile's height; its effect shrinks as lane nears 20 and
		// turns negative past it.
		sliceLeftY = baseY - lane * rowHeight - ((road[lane + position][0]) * (20 - lane) / 3);
		sliceRightX = sliceLeftX + (halfWidth << 1) - (lane * 10) + (lane << 1);
		// Both edges share one y, so gravity never computes a leaning angle from this call.
		sliceRightY = sliceLeftY;
		
		// Only row 2, the row under the player, drives gravity, jumping and the lap count.
		if (lane == 2) {
			gravity(p, sliceLeftX, sliceLeftY, sliceRightX, sliceRightY, playerY);
			if (
					(p.air == false && isTilePitched(road, lane + 2, position) == true) ||
					(p.air == false && buttonPressed)
			) {
				// Counter and limit start equal; airAscent counts the counter down to 0, flips
				// direction, then counts back up until it reaches the limit again.
				counter = limit = getJumpLength(road, lane + 2, position);
				p.air = true;
				// The press is used up here, so holding the button does not chain a second jump in
				// the same frame.
				buttonPressed = false;
			}

			countLap(road, lane, position);
		}
		
		if (lane == 14 && speedLevel < 9) {
			driftOnCurve(p, curve);
		}
		
		computeCenterOffset(p);
	}
	
	private void gravity(Pointer p, int leftX, int leftY, int rightX, int rightY, int playerY) {
		if (leftY != rightY) {
			// Only computed when the edges differ, which also keeps rightX - leftX from being used as
			// a divisor for a flat row.
			leaningAngle = (leftY - rightY) * p.posX / (rightX - leftX);
		}

		if (p.air == true) {
			airAscent(p);
			
			// The step follows the counter, so the rise slows near the top of the jump and the
			// fall speeds up from it.
			playerFallSpd = getAirAscentFactor(counter);
			
			p.posY -= playerFallSpd;
			
			jumpHeight += playerFallSpd;
		} else {
			p.posY = leftY - leaningAngle;
		}
		
		// Clamp so the player never goes above playerY.
		if (p.posY < playerY) {
			p.posY = playerY;
		}
		
		// Having dropped below the floor snaps the player to 20 pixels above it, not onto it.
		if (p.posY > leftY) {
			p.posY = leftY - 20;
		}
		
		if (jumpHeight > 50) {
			highJump = true;
		}
	}
	
	public final void scrollByCurve(int tile) {
		// Column 2 of a tile is its slope, with 7 meaning flat; a value of 9 adds 2, a value of 5
		// subtracts 2.
		curveScroll += GameAssets.roadSegments[tile][2] - 7;
	}

	private void computeCenterOffset(Pointer p) {
		// The player may drift 20 pixels either way from the center before centerOffset becomes
		// nonzero.
		int maxMoveX1 = centerX - 20;
		int maxMoveX2 = centerX + 20;
		
		int maxMoveX;
		if (p.posX < maxMoveX1) {
			maxMoveX = maxMoveX1;
			centerOffset = maxMoveX - p.posX;
		} else if (p.posX > maxMoveX2) {
			maxMoveX = maxMoveX2;
			// Negative when right of the band; at p.posX = centerX + 35 this is -15.
			centerOffset = -(p.posX - maxMoveX);
		} else {
			centerOffset = 0;
		}
	}

	private int getAirAscentFactor(int val) {
		// Quadratic in the counter and capped at 16: a counter of 4 gives 1, a counter of 13 or
		// more gives 16.
		int valToRaiseBy = val * val / 10;
		
		if (valToRaiseBy >= 16) {
			valToRaiseBy = 16;
		}
		
		return direction * valToRaiseBy;
	}
	
	/**
	 * Length of the jump started on the tile ahead; tiles of type 14 give a
	 * longer jump, and longer still while the button is held.
	 */
	private int getJumpLength(int[][] road, int lane, int position) {
		// speedLevel runs up to 9, so on a plain tile a jump at level 9 has length 0.
		int valToReturn = 9 - speedLevel;
		
		if (road[lane + position][3] == 14) {
			valToReturn = 12 - speedLevel;
			if (buttonPressed == true) {
				// The item in active slot 2 lengthens a held jump on a type 14 tile.
				valToReturn = 15 - speedLevel + GameAssets.slots[2][0];
			}
		}
		
		return valToReturn;
	}

	private void airAscent(Pointer p) {
		// At the peak the counter reaches 0, and flipping direction turns the rise into the fall.
		if (p.air == true && counter == 0) {
			direction = -direction;
		}
		
		counter -= direction;
		
		// jump finished: land and reset the jump state
		if (p.air == true && counter >= limit) {
			p.air = false;
			locked = false;
			buttonPressed = false;
			highJump = false;
			trickScored = false;
			
			limit = 0;
			counter = 0;
			
			// Flipped back so the next jump begins rising.
			direction = -direction;
			
			if (speedLevel < 9) {
				speedLevel++;
			}
		}
	}

	/**
	 * @return 1 or 2 depending on the tile's slope, 3 for a flat tile of type 14, else 99
	 */
	public static int getTerrainType(int[][] road, int lane, int position) {
		// Slope is read before the type, so a sloped tile of type 14 still returns 1 or 2.
		if (road[position + lane][2] < 7) {
			return 1;
		} else if (road[position + lane][2] > 7) {
			return 2;
		}

		if (road[position + lane][3] == 14) {
			return 3;
		}
		
		return 99;
	}
	
	private boolean isTilePitched(int[][] road, int lane, int position) {
		boolean valToReturn = false;
		
		// Slopes launch the player only while speedLevel is below 4, when the next tile is lower
		// than this one.
		if (speedLevel < 4) {
			if (road[position + lane][0] > road[position + lane + 1][0]) {
				valToReturn = true;
			}
		}
		
		return valToReturn;
	}
	
	/**
	 * Moves the player by the step that belongs to its current movement mode.
	 */
	private void applyMovementStep(Pointer p) {
		switch(p.mode){
			case 0:
				moveSpd = -6;
				break;
			case 1:
				moveSpd = -3;
				break;
			case 2:
				moveSpd = -1;
				break;
			case 3:
				moveSpd = 0;
				break;
			case 4:
				moveSpd = 1;
				break;
			case 5:
				moveSpd = 3;
				break;
			case 6:
				moveSpd = 6;
				break;
			default:
				break;
		}
		
		p.posX += moveSpd;
	}
	
	private void driftOnCurve(Pointer p, int curve) {
		if (curve > 0) {
			// The curve pushes the player by a share inversely scaled by speedLevel; speedLevel
			// must not be 0 here.
			p.posX -= (curve / speedLevel) - (GameAssets.slots[0][0] / speedLevel);
		} else if (curve < 0) {
			p.posX -= (curve / speedLevel) + (GameAssets.slots[0][0] / speedLevel);
		}
	}
	
	private boolean isOffTrack(Pointer p) {
		boolean valToReturn = false;
		
		if (p.posX < centerX) {
			// Distances beyond 30 pixels from the band, on the side the player is on, count as out
			// of bounds.
			if (centerOffset > 30) {
				valToReturn = true;
			}
		} else {
			if (centerOffset < -30) {
				valToReturn = true;
			}
		}
		
		return valToReturn;
	}
	
	public final void clearHistory() {
		tempKeypressesIterator = 0;
		tempKeypresses[0] = 0;
		tempKeypresses[1] = 0;
		tempKeypresses[2] = 0;
		tempKeypresses[3] = 0;
	}
	
	/**
	 * Deletes last entry in temp keypresses & decrements iterator if positive
	 */
	public final void popHistory() {
		// Never underflows; on an empty history it clears entry 0.
		if (tempKeypressesIterator <= 0) {
			tempKeypressesIterator = 0;
		} else {
			tempKeypressesIterator--;
		}
		
		tempKeypresses[tempKeypressesIterator] = 0;
	}
	
	/**
	 * Puts the player back at the screen center without any movement.
	 */
	public final void resetPosition(Pointer p) {
		clearHistory();
		
		p.posX = centerX;
		
		// Mode 3 is the still mode, so applyMovementStep adds 0 afterwards.
		p.mode = 3;
		
		centerOffset = 0;
		moveSpd = 0;
	}

	private void countLap(int[][] road, int lane, int position) {
		if (
				(roadPosition > 10) && (roadPosition > laps * road.length) &&
				(stopping != true) && (road[position + lane][3] == 9)
		) {
			laps = laps + 1;
			// Capped at the race's lap count from column 0 of levelData.
			if (laps > GameAssets.levelData[raceIndex][0]) {
				laps = GameAssets.levelData[raceIndex][0];
			}
		}
	}
	
	public final void checkCombo(Pointer pointer) {
		// Latches for one call: comboActive makes the next call clear it, so the latch holds only
		// every other call.
		if ((comboActive == false) && (pointer.air == true) && (locked == true) && (buttonPressed == true)) {
			pointer.air = true;
			comboActive = true;
			return;
		}
		comboActive = false;
	}
	
	/**
	 * Checks whether the level has ended and records in levelExit whether it was won.
	 */
	public final boolean isLevelDone() {
		// The race's laps done with points at or above column 6 wins; running out of time, or
		// finishing the laps with fewer points, loses.
		if (laps >= GameAssets.levelData[raceIndex][0] && points >= GameAssets.levelData[raceIndex][6]) {
			// Sets levelExit and returns true in one expression.
			return (levelExit = 0) == 0;
		}
		if (timeLimit <= 0) {
			return (levelExit = 1) == 1;
		}
		if (laps >= GameAssets.levelData[raceIndex][0] && points < GameAssets.levelData[raceIndex][6]) {
			levelExit = 1;
			return true;
		}
		
		return false;
	}
	
	public final void slowToStop(int frame) {
		if (speedLevel < 9) {
			// Only even values raise speedLevel; odd ones still mark the rider as stopping.
			if (frame % 2 == 0) {
				speedLevel += 2;
			}

			if (speedLevel >= 9) {
				speedLevel = 9;
			}
			stopping = true;
		}
	}
	
	/**
	 * @return 1 - can't afford, 2 - no free slot, 0 - bought
	 */
	public final int purchaseItem(int itemToPurchase) {
		// gameState index 7 holds the money; affordability is checked before space, so a poor
		// player with a full inventory gets 1.
		if (GameAssets.gameState[7] < GameAssets.itemTable[itemToPurchase][1]) {
			return 1;
		} else if (isInventoryFull() == true) {
			return 2;
		}
		else {
			GameAssets.gameState[7] -= GameAssets.itemTable[itemToPurchase][1];
			addToInventory(itemToPurchase);
			
			return 0;
		}
	}
	
	public final int sellItem(int j) {
		// Both branches call removeFromInventory; only the return code tells an empty slot (3) from a
		// filled one (0).
		if (GameAssets.inventory[j] == 0) {
			removeFromInventory(j);

			return 3;
		}

		removeFromInventory(j);

		return 0;
	}
	
	private static void addToInventory(int item) {
		for (int i = 0; i < GameAssets.inventory.length; i++) {
			if (GameAssets.inventory[i] == 0) {
				// puts the item # into the first empty slot
				GameAssets.inventory[i] = item;
				
				// Stops at the first empty slot; purchase checks isInventoryFull first, so a slot
				// exists.
				return;
			}
		}
	}

	private static void removeFromInventory(int j) {
		GameAssets.soldItem = GameAssets.inventory[j];
		
		// refund the item's price
		GameAssets.gameState[7] += GameAssets.itemTable[GameAssets.inventory[j]][1];
		
		// 0 means empty item slot
		GameAssets.inventory[j] = 0;
		
		// Any active slot that pointed at this inventory index is cleared, with -1 meaning no
		// index.
		for (int i = 0; i < 3; i++) {
			if (GameAssets.slots[i][1] == j) {
				GameAssets.slots[i][0] = 0;
				GameAssets.slots[i][1] = -1;
			}
		}
	}

	/**
	 * Activates the item in the given slot: items 1-3, 4-6 and 7-9 each go to their own active slot.
	 */
	public static void selectUpgrade(int inventorySlot) {
		// Item numbers outside 1 to 9, including 0 for empty, activate nothing.
		if ((GameAssets.inventory[inventorySlot] >= 1) && (GameAssets.inventory[inventorySlot] <= 3)) {
			GameAssets.slots[0][0] = GameAssets.inventory[inventorySlot];
			GameAssets.slots[0][1] = inventorySlot;
		} else if ((GameAssets.inventory[inventorySlot] >= 4) && (GameAssets.inventory[inventorySlot] <= 6)) {
			GameAssets.slots[1][0] = GameAssets.inventory[inventorySlot];
			GameAssets.slots[1][1] = inventorySlot;
		} else if ((GameAssets.inventory[inventorySlot] >= 7) && (GameAssets.inventory[inventorySlot] <= 9)) {
			GameAssets.slots[2][0] = GameAssets.inventory[inventorySlot];
			GameAssets.slots[2][1] = inventorySlot;
		}
	}
	
	private static boolean isInventoryFull() {
		boolean inventoryFull = true;
		
		for (int i = 0; i < GameAssets.inventory.length; i++) {
			if (GameAssets.inventory[i] == 0) {
				inventoryFull = false;
				
				break;
			}
		}
		
		return inventoryFull;
	}
	
	public final void updateTurn(GameCanvas canvas, int frame) {
		if (laps == 1) {
			if ((speedLevel < 9)) {
				if ((frame % 2) == 0) {
					speedLevel += 3;
				}
	
				if (speedLevel > 9) {
					speedLevel = 9;
				}
				stopping = true;
			}
		}
		// Runs after the raise above, so one call can both raise speedLevel to 9 and switch the
		// mode.
		if ((laps == 1) && (speedLevel == 9)) {
			if (playerTurn == true) {
				playerTurn = false;
				trickScored = false;
	
				laps = 0;
				roadPosition = 0;

				canvas.player.trick = GameAssets.challengeData[challengeIndex][3];
				
				canvas.setStageColors(GameAssets.challengeData[challengeIndex][0]);
				
				canvas.recolorBikes(0);
			} else {
				playerTurn = true;
				trickScored = false;
	
				laps = 0;
				roadPosition = 0;

				canvas.setStageColors(GameAssets.gameState[0]);
				
				canvas.player.trick = GameAssets.challengeData[challengeIndex][3];
				
				canvas.recolorBikes(0);
			}
			canvas.noKeyHeld = true;
			resetPosition(canvas.player);
			
			stopping = false;
			
			roundCount++;

			// Reaching the goal in column 6 in either mode resets the round count and moves to
			// sub-state 44.
			if (GameAssets.gameState[5] == GameAssets.challengeData[challengeIndex][6]) {
				challengeWon = true;
				roundCount = 0;
	
				canvas.subState = 44;
			} else if (GameAssets.challengeData[challengeIndex][5] == GameAssets.challengeData[challengeIndex][6]) {
				challengeWon = false;
				roundCount = 0;
	
				canvas.subState = 44;
			} else {
				canvas.subState = 29;
			}
		}
	
		if ((trickScored == false)) {
			canvas.scoreChallengeTrick();
		}
	}
	
	/**
	 * Waits 30 calls, then switches the canvas to sub-state 26.
	 */
	public final void updateCombo(GameCanvas canvas) {
		if (comboFrames < 30) {
			comboFrames++;
		} else {
			comboFrames = 0;
			
			comboActive = false;

			canvas.subState = 26;
		}
	}
	
	public final void updateLoading(final GameCanvas canvas) {
		if (loaderStarted == false) {
			// Loading runs once, on its own thread after a short sleep; loaderStarted is set as it
			// starts, so the next transition frames start no second loader on the shared buffers.
			loaderStarted = true;
			Thread loadThread = new Thread() {
				public final void run() {
					try {
						sleep(16);
					} catch(Exception ex){
					}
					GameAssets.releaseIntroImages();
					canvas.gameData.loadStage(3);
				}
			};
			loadThread.start();
		}
	}
	
	/**
	 * Sets up a new attempt at the current race.
	 */
	public final void startRace(GameCanvas canvas) {
		canvas.gameData.loadStage(4);
	
		canvas.centerPlayer();
		canvas.setBackgroundMode(GameAssets.gameState[1] % 4);
		
		canvas.loadBackgroundStrips(raceIndex);
		canvas.recolorBikes(0);
		canvas.scrollStep = canvas.screenWidth;
		
		timeLimit = GameAssets.levelData[raceIndex][2];
		
		speedLevel = 9;
		roundCount = 0;
		roadPosition = 0;
		laps = 0;
		points = 0;
		timeLeft = 0;
		rank = 0;
		centerOffset = 0;
		curveScroll = 0;
		jumpHeight = 0;
		
		canvas.skyOffsetY = 0;
		canvas.hillOffsetY = 0;
		canvas.scrollX = 0;
		canvas.scrollX2 = 0;
		
		stopping = false;
		bestCombo = 0;

		canvas.noKeyHeld = true;
		canvas.player.air = false;
		locked = false;
		buttonPressed = false;
		highJump = false;
		trickScored = false;
		limit = 0;
		counter = 0;
		
		// Forces a rising first jump even if a jump was cut off mid-fall.
		if (direction < 0) {
			direction = -direction;
		}
		
		clearHistory();
	}
	
	public final void updateRank() {
		timeLeft = timeLimit;
		
		// Larger times give lower ranks: above column 4 is rank 1, at or below column 6 is rank 4.
		if (points > GameAssets.levelData[raceIndex][4]) {
			rank = 1;
		} else if ((points <= GameAssets.levelData[raceIndex][4]) &&
				(points > GameAssets.levelData[raceIndex][5])) {
			rank = 2;
		} else if ((points <= GameAssets.levelData[raceIndex][5]) &&
				(points > GameAssets.levelData[raceIndex][6])) {
			rank = 3;
		} else if (points <= GameAssets.levelData[raceIndex][6]) {
			rank = 4;
		}
	}
	
	/**
	 * Converts the points and the time left into bonus points step by step after a won level.
	 */
	public final void convertScore(int tallyFrame) {
		if (levelExit == 0) {
			// Each call moves at most 95 points into 30 bonus points and 60 time into 10 time bonus
			// points; leftovers below that are dropped to 0.
			if (tallyFrame > 5) {
				if (points > 95) {
					points -= 95;
	
					bonusPoints += 30;
				} else {
					points = 0;
				}
	
				if (timeLeft > 60) {
					timeLeft -= 60;
	
					timeBonusPoints += 10;
				} else {
					timeLeft = 0;
				}
				
				totalScore = bonusPoints + timeBonusPoints;
			}
		} else {
			timeBonusPoints = 0;
			bonusPoints = 0;
			totalScore = 0;
		}		
	}
	
	/**
	 * Sets up the selected level for a new game.
	 */
	public final void startChallenge(GameCanvas canvas) {
		GameAssets.releaseIntroImages();
		canvas.gameData.loadStage(3);
		canvas.gameData.loadStage(5);
		
		if(!canvas.raceBikesLoaded) {
			canvas.loadRaceBikeImages();
		}
		
		canvas.setBackgroundMode(1);
		
		canvas.loadBackgroundStrips(raceIndex);
		canvas.setStageColors(GameAssets.challengeData[challengeIndex][0]);
		canvas.recolorBikes(0);
		canvas.scrollStep = canvas.screenWidth;
		
		stopping = false;
		
		playerTurn = false;
		GameAssets.challengeData[challengeIndex][5] = 0;
		GameAssets.gameState[5] = 0;
		
		canvas.centerPlayer();
		
		limit = 0;
		counter = 0;
		canvas.player.air = false;
		
		centerOffset = 0;
		curveScroll = 0;
		jumpHeight = 0;
		
		speedLevel = 9;
		
		roundCount = 0;
		roadPosition = 0;
		laps = 0;
		points = 0;
		timeLeft = 0;
		rank = 0;
		
		stopping = false;
		
		canvas.noKeyHeld = true;
		locked = false;
		
		if (direction < 0) {
			direction = -direction;
		}
		
		clearHistory();
	}
	
	public static void restoreDefaults() {
		// gameState is overwritten from defaultGameState; gameState must not be longer than
		// defaultGameState.
		System.arraycopy(GameAssets.defaultGameState, 0, GameAssets.gameState, 0, GameAssets.gameState.length);

		GameAssets.multiplier = 1;
	}
	
	public final boolean saveConfig(GameCanvas canvas) {
		boolean isSavePerformable = false;
		
		isSavePerformable = store.open("snoConfig", true);
		if (isSavePerformable == true) {
			// Field order here must match loadConfig exactly, since the record holds plain
			// consecutive ints.
			store.writeInt(canvas.soundOn);
			store.writeInt(canvas.vibrateSupport);
			store.writeInt(canvas.vibrateOn);
			store.writeInt(canvas.language);
			store.writeInt(canvas.languageChosen);
			store.writeInt(canvas.hasSave);
			store.writeInt(canvas.frameInterval);
			store.close();
		}
		
		return isSavePerformable;
	}
	
	public final boolean loadConfig(GameCanvas canvas) {
		boolean isSavePerformable = false;
		
		isSavePerformable = store.open("snoConfig", false);
		if (isSavePerformable == true) {
			canvas.soundOn = store.readInt();
			canvas.vibrateSupport = store.readInt();
			canvas.vibrateOn = store.readInt();
			canvas.language = store.readInt();
			canvas.languageChosen = store.readInt();
			canvas.hasSave = store.readInt();
			canvas.frameInterval = store.readInt();
			store.close();
		}
		
		return isSavePerformable;
	}
	
	public final boolean saveProgress(GameCanvas canvas) {
		boolean isSavePerformable = false;
		
		isSavePerformable = store.open("snoSave", true);
		if (isSavePerformable == true) {
			// Writes 4 bytes each into a 128-byte buffer, so all the arrays together plus the
			// multiplier must fit in 32 ints.
			for (int i = 0; i < GameAssets.gameState.length; i++) {
				store.writeInt(GameAssets.gameState[i]);
			}
			
			for (int i = 0; i < GameAssets.inventory.length; i++) {
				store.writeInt(GameAssets.inventory[i]);
			}
			
			for (int i = 0; i < GameAssets.slots.length; i++) {
				store.writeInt(GameAssets.slots[i][0]);
				store.writeInt(GameAssets.slots[i][1]);
			}
			
			store.writeInt(GameAssets.multiplier);
			
			store.close();
			canvas.hasSave = 1;
		}
		
		return isSavePerformable;
	}
	
	public final boolean loadProgress() {
		boolean isLoadPerformable = false;
		
		isLoadPerformable = store.open("snoSave", false);
		if(isLoadPerformable == true) {
			for (int i = 0; i < GameAssets.gameState.length; i++) {
				GameAssets.gameState[i] = store.readInt();
			}
			
			for (int i = 0; i < GameAssets.inventory.length; i++) {
				GameAssets.inventory[i] = store.readInt();
			}
			
			for (int i = 0; i < GameAssets.slots.length; i++) {
				GameAssets.slots[i][0] = store.readInt();
				GameAssets.slots[i][1] = store.readInt();
			}
			
			GameAssets.multiplier = store.readInt();
			
			store.close();
		}
		
		return isLoadPerformable;
	}
	
	public final void deleteRecord(String nameOfStore) {
		SaveStore.delete(nameOfStore);
	}
	
	public final void checkCollisions(GameCanvas canvas, Pointer p) {
		if (speedLevel < 9) {
			applyMovementStep(p);
		}

		// Landing with pending keypress history, or far off-center, moves to sub-state 28.
		if ((canvas.player.air == false) && (tempKeypressesIterator > 0)) {
			canvas.subState = 28;

			clearHistory();
		}else if((canvas.player.air == false) && (isOffTrack(p) == true)) {
			canvas.subState = 28;
		}
	}

	public final void rideRival(GameCanvas canvas) {
		// Until the lap is done, speedLevel drops by 1 every second frame, down to 1.
		if ((laps == 0) && (speedLevel > 1)
				&& (canvas.frameCounter % 2 == 0)
		) {
			speedLevel--;
		}

		if ( (canvas.player.air == true)
				&& (canvas.frameCounter % 2 == 0)
		) {
			if ( (locked == false)
					&& (direction > 0)
					&& (tempKeypressesIterator < 4)
			) {
				// Fills the history from the palette row of the player's level, one entry every
				// second frame while rising.
				tempKeypresses[tempKeypressesIterator] = GameAssets.trickKeys[GameAssets.challengeData[challengeIndex][3]][tempKeypressesIterator];
				tempKeypressesIterator++;
			}

			if (tempKeypressesIterator > 0) {
				// With a chance of 1 in (level + 2), the newest entry is replaced by -8.
				if(RandomUtil.nextBounded(GameAssets.challengeData[challengeIndex][3] + 2) == 1) {
					tempKeypresses[tempKeypressesIterator - 1] = -8;
				}
			}
		}
	}
	
	public final void scoreChallengeTrick(GameCanvas canvas, int labelTimer) {
		// Only a trick label in its second frame (labelTimer 2), in a challenge (state 11), with a
		// trick locked in scores, and each score sets trickScored.
		if ((labelTimer == 2)
				&& (canvas.state == 11)
				&& (locked == true)) {
			if (playerTurn == false) {
				GameAssets.challengeData[challengeIndex][5] += GameAssets.trickPoints[canvas.player.trick];

				if (GameAssets.challengeData[challengeIndex][5] >= GameAssets.challengeData[challengeIndex][6]) {
					// Capped at the goal in column 6 so updateTurn's equality test can match.
					GameAssets.challengeData[challengeIndex][5] = GameAssets.challengeData[challengeIndex][6];
				}
			} else {
				GameAssets.gameState[5] += GameAssets.trickPoints[canvas.player.trick];
				if (GameAssets.gameState[5] >= GameAssets.challengeData[challengeIndex][6]) {
					GameAssets.gameState[5] = GameAssets.challengeData[challengeIndex][6];
				}
			}

			trickScored = true;
		}
	}
}
