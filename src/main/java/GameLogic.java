/**
 * Core gameplay logic: player movement and jumping, level progress,
 * inventory handling and saving of settings and progress.
 */
public final class GameLogic {
	public SaveStore store = new SaveStore();
	
	// horizontal center of the screen; the player is pulled back toward it
	public int centerX;
	
	// the world might be leaning at an angle, so the y-coords at each player edge may vary
	public int leftPlayerX;
	public int leftPlayerY;
	public int rightPlayerX;
	public int rightPlayerY;
	
	public int screenLowestY;
	
	public int playerFallSpd;
	public int leaningAngle;
	
	// horizontal step applied to the player each frame
	public int moveSpd;
	
	// height gained during the current jump
	public int side2KBuffer;
	
	public int levelCounter;
	
	// how far the player is outside the band around the center
	public int centerOffset;
	
	public int levelNumber = 9;
	
	// jump progress and the value at which the jump ends
	public int counter;
	public int limit;
	
	// flips between 1 and -1 as the jump rises and falls
	public int direction = 1;
	
	public boolean buttonPressed;
	public boolean locked;
	
	// set once a jump has gained too much height
	public boolean side2K;

	public int[] tempKeypresses = new int[4];
	public int tempKeypressesIterator;
	
	public int streak;
	public int roundCount;
	
	public boolean isLevelNormal;
	public boolean levelResetted;
	public boolean stateChanged;
	
	public int removeCoinIterCount;
	public int bonusCounter;
	public int playerBonus;
	
	/** index of the selected level in the road segment table */
	public static int levelSelected;
	
	public boolean gravitySwitched;
	public boolean levelChangedSpeed;
	
	/** world number of the level selected. 0-based. */
	public static int worldIndex = 0;
	
	public int timeLimit;
	public int time;
	public int gameRank;
	public int rank;
	public int extraTime;
	public int bonusPoints;
	public int timeBonusPoints;
	public int totalScore;
	
	// 0 when the level was won, 1 when it was lost
	public int levelExit;
	
	public int frameCounter;
	
	// 1 re-seeds the trick particles around the rider
	public int flashMode;
	
	public boolean musicPlaying = false;
	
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

	public final void update(int baseX, int calc, int playerX, int verticalScroll, int rowHeight, int[][] arr, int xOffset, Pointer p, int playerY, int heightOffset) {
		// Both edges are derived from the tile row at xOffset; the scroll term grows with the
		// square of xOffset, so rows further out shift more.
		leftPlayerX = baseX - playerX + xOffset * 5 + (verticalScroll * xOffset * xOffset / 35) - xOffset;
		// Column 0 of the row gives the tile's height; its effect shrinks as xOffset nears 20 and
		// turns negative past it.
		leftPlayerY = calc - xOffset * rowHeight - ((arr[xOffset + heightOffset][0]) * (20 - xOffset) / 3);
		rightPlayerX = leftPlayerX + (playerX << 1) - (xOffset * 10) + (xOffset << 1);
		// Both edges share one y, so gravity never computes a leaning angle from this call.
		rightPlayerY = leftPlayerY;
		
		// Only row 2, the row under the player, drives gravity, jumping and the streak.
		if (xOffset == 2) {
			gravity(p, leftPlayerX, leftPlayerY, rightPlayerX, rightPlayerY, playerY);
			if (
					(p.air == false && isTilePitched(arr, xOffset + 2, heightOffset) == true) ||
					(p.air == false && buttonPressed)
			) {
				// Counter and limit start equal; airAscent counts the counter down to 0, flips
				// direction, then counts back up until it reaches the limit again.
				counter = limit = getTileMaxTime(arr, xOffset + 2, heightOffset);
				p.air = true;
				// The press is used up here, so holding the button does not chain a second jump in
				// the same frame.
				buttonPressed = false;
			}

			incrementStreak(arr, xOffset, heightOffset);
		}
		
		if (xOffset == 14 && levelNumber < 9) {
			levelPitch(p, verticalScroll);
		}
		
		computeSlideAltitude(p);
	}
	
	private void gravity(Pointer p, int bx, int by, int tx, int ty, int playerY) {
		if (by != ty) {
			// Only computed when the edges differ, which also keeps tx - bx from being used as a
			// divisor for a flat row.
			leaningAngle = (by - ty) * p.posX / (tx - bx);
		}

		if (p.air == true) {
			airAscent(p);
			
			// The step follows the counter, so the rise slows near the top of the jump and the
			// fall speeds up from it.
			playerFallSpd = getAirAscentFactor(counter);
			
			p.posY -= playerFallSpd;
			
			side2KBuffer += playerFallSpd;
		} else {
			p.posY = by - leaningAngle;
		}
		
		// Clamp so the player never goes above playerY.
		if (p.posY < playerY) {
			p.posY = playerY;
		}
		
		// Having dropped below the floor snaps the player to 20 pixels above it, not onto it.
		if (p.posY > by) {
			p.posY = by - 20;
		}
		
		if (side2KBuffer > 50) {
			side2K = true;
		}
	}
	
	public final void incrementLevel(int tile) {
		// Column 2 of a tile is its slope, with 7 meaning flat; a value of 9 adds 2, a value of 5
		// subtracts 2.
		levelCounter += GameAssets.roadSegments[tile][2] - 7;
	}

	private void computeSlideAltitude(Pointer p) {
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
	private int getTileMaxTime(int[][] arr, int xOffset, int heightOffset) {
		// levelNumber runs up to 9, so on a plain tile a jump at level 9 has length 0.
		int valToReturn = 9 - levelNumber;
		
		if (arr[xOffset + heightOffset][3] == 14) {
			valToReturn = 12 - levelNumber;
			if (buttonPressed == true) {
				// The item in active slot 2 lengthens a held jump on a type 14 tile.
				valToReturn = 15 - levelNumber + GameAssets.slots[2][0];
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
			side2K = false;
			levelChangedSpeed = false;
			
			limit = 0;
			counter = 0;
			
			// Flipped back so the next jump begins rising.
			direction = -direction;
			
			if (levelNumber < 9) {
				levelNumber++;
			}
		}
	}

	/**
	 * @return 1 or 2 depending on the tile's slope, 3 for a flat tile of type 14, else 99
	 */
	public static int getTerrainType(int[][] m, int offset, int level) {
		// Slope is read before the type, so a sloped tile of type 14 still returns 1 or 2.
		if (m[level + offset][2] < 7) {
			return 1;
		} else if (m[level + offset][2] > 7) {
			return 2;
		}

		if (m[level + offset][3] == 14) {
			return 3;
		}
		
		return 99;
	}
	
	private boolean isTilePitched(int[][] arr, int xOffset, int heightOffset) {
		boolean valToReturn = false;
		
		// Slopes launch the player only while levelNumber is below 4, when the next tile is lower
		// than this one.
		if (levelNumber < 4) {
			if (arr[heightOffset + xOffset][0] > arr[heightOffset + xOffset + 1][0]) {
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
	
	private void levelPitch(Pointer p, int val) {
		if (val > 0) {
			// Scroll pushes the player by a share inversely scaled by levelNumber; levelNumber
			// must not be 0 here.
			p.posX -= (val / levelNumber) - (GameAssets.slots[0][0] / levelNumber);
		} else if (val < 0) {
			p.posX -= (val / levelNumber) + (GameAssets.slots[0][0] / levelNumber);
		}
	}
	
	private boolean getEntitiesInBounds(Pointer p) {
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

	private void incrementStreak(int[][] arr, int xOffset, int heightOffset) {
		if (
				(frameCounter > 10) && (frameCounter > streak * arr.length) &&
				(levelResetted != true) && (arr[heightOffset + xOffset][3] == 9)
		) {
			streak = streak + 1;
			// Capped at the world's target streak from column 0 of levelData.
			if (streak > GameAssets.levelData[worldIndex][0]) {
				streak = GameAssets.levelData[worldIndex][0];
			}
		}
	}
	
	public final void checkLatch(Pointer pointer) {
		// Latches for one call: stateChanged makes the next call clear it, so the latch holds only
		// every other call.
		if ((stateChanged == false) && (pointer.air == true) && (locked == true) && (buttonPressed == true)) {
			pointer.air = true;
			stateChanged = true;
			return;
		}
		stateChanged = false;
	}
	
	/**
	 * Checks whether the level has ended and records in levelExit whether it was won.
	 */
	public final boolean isLevelDone() {
		// The target streak reached with time at or above column 6 wins; running out of time or
		// reaching the streak early loses.
		if (streak >= GameAssets.levelData[worldIndex][0] && time >= GameAssets.levelData[worldIndex][6]) {
			// Sets levelExit and returns true in one expression.
			return (levelExit = 0) == 0;
		}
		if (timeLimit <= 0) {
			return (levelExit = 1) == 1;
		}
		if (streak >= GameAssets.levelData[worldIndex][0] && time < GameAssets.levelData[worldIndex][6]) {
			levelExit = 1;
			return true;
		}
		
		return false;
	}
	
	public final void recoverLevel(int braveThemselves) {
		if (levelNumber < 9) {
			// Only even values raise levelNumber; odd ones still mark the level as reset.
			if (braveThemselves % 2 == 0) {
				levelNumber += 2;
			}

			if (levelNumber >= 9) {
				levelNumber = 9;
			}
			levelResetted = true;
		}
	}
	
	/**
	 * @return 1 - can't afford, 2 - no free slot, 0 - bought
	 */
	public final int purchaseItem(int itemToPurchase) {
		// gameState index 7 holds the money; affordability is checked before space, so a poor
		// player with a full inventory gets 1.
		if (GameAssets.gameState[7] < GameAssets.bonusTable[itemToPurchase][1]) {
			return 1;
		} else if (isInventoryFull() == true) {
			return 2;
		}
		else {
			GameAssets.gameState[7] -= GameAssets.bonusTable[itemToPurchase][1];
			equip(itemToPurchase);
			
			return 0;
		}
	}
	
	public final int toggleSlot(int j) {
		// Both branches unequip; only the return code tells an empty slot (3) from a filled one
		// (0).
		if (GameAssets.comboCounts[j] == 0) {
			unequip(j);

			return 3;
		}

		unequip(j);

		return 0;
	}
	
	private static void equip(int equipmentSlot) {
		for (int i = 0; i < GameAssets.comboCounts.length; i++) {
			if (GameAssets.comboCounts[i] == 0) {
				// puts the item # into the first empty slot
				GameAssets.comboCounts[i] = equipmentSlot;
				
				// Stops at the first empty slot; purchase checks isInventoryFull first, so a slot
				// exists.
				return;
			}
		}
	}

	private static void unequip(int j) {
		GameAssets.purchasedItem = GameAssets.comboCounts[j];
		
		// refund the item's price
		GameAssets.gameState[7] += GameAssets.bonusTable[GameAssets.comboCounts[j]][1];
		
		// 0 means empty item slot
		GameAssets.comboCounts[j] = 0;
		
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
	public static void selectUpgrade(int matchingEquipmentItem) {
		// Item numbers outside 1 to 9, including 0 for empty, activate nothing.
		if ((GameAssets.comboCounts[matchingEquipmentItem] >= 1) && (GameAssets.comboCounts[matchingEquipmentItem] <= 3)) {
			GameAssets.slots[0][0] = GameAssets.comboCounts[matchingEquipmentItem];
			GameAssets.slots[0][1] = matchingEquipmentItem;
		} else if ((GameAssets.comboCounts[matchingEquipmentItem] >= 4) && (GameAssets.comboCounts[matchingEquipmentItem] <= 6)) {
			GameAssets.slots[1][0] = GameAssets.comboCounts[matchingEquipmentItem];
			GameAssets.slots[1][1] = matchingEquipmentItem;
		} else if ((GameAssets.comboCounts[matchingEquipmentItem] >= 7) && (GameAssets.comboCounts[matchingEquipmentItem] <= 9)) {
			GameAssets.slots[2][0] = GameAssets.comboCounts[matchingEquipmentItem];
			GameAssets.slots[2][1] = matchingEquipmentItem;
		}
	}
	
	private static boolean isInventoryFull() {
		boolean equipmentFulld = true;
		
		for (int i = 0; i < GameAssets.comboCounts.length; i++) {
			if (GameAssets.comboCounts[i] == 0) {
				equipmentFulld = false;
				
				break;
			}
		}
		
		return equipmentFulld;
	}
	
	public final void tickLevel(GameCanvas lf, int braveThemselves) {
		if (streak == 1) {
			if ((levelNumber < 9)) {
				if ((braveThemselves % 2) == 0) {
					levelNumber += 3;
				}
	
				if (levelNumber > 9) {
					levelNumber = 9;
				}
				levelResetted = true;
			}
		}
		// Runs after the raise above, so one call can both raise levelNumber to 9 and switch the
		// mode.
		if ((streak == 1) && (levelNumber == 9)) {
			if (isLevelNormal == true) {
				isLevelNormal = false;
				levelChangedSpeed = false;
	
				streak = 0;
				frameCounter = 0;

				lf.player.extra = GameAssets.stageData[levelSelected][3];
				
				lf.setStageColors(GameAssets.stageData[levelSelected][0]);
				
				lf.recolorBikes(0);
			} else {
				isLevelNormal = true;
				levelChangedSpeed = false;
	
				streak = 0;
				frameCounter = 0;

				lf.setStageColors(GameAssets.gameState[0]);
				
				lf.player.extra = GameAssets.stageData[levelSelected][3];
				
				lf.recolorBikes(0);
			}
			lf.canAct = true;
			resetPosition(lf.player);
			
			levelResetted = false;
			
			roundCount++;

			// Reaching the goal in column 6 in either mode resets the round count and moves to
			// sub-state 44.
			if (GameAssets.gameState[5] == GameAssets.stageData[levelSelected][6]) {
				gravitySwitched = true;
				roundCount = 0;
	
				lf.subState = 44;
			} else if (GameAssets.stageData[levelSelected][5] == GameAssets.stageData[levelSelected][6]) {
				gravitySwitched = false;
				roundCount = 0;
	
				lf.subState = 44;
			} else {
				lf.subState = 29;
			}
		}
	
		if ((levelChangedSpeed == false)) {
			lf.applyEffect();
		}
	}
	
	/**
	 * Waits 30 calls, then switches the canvas to sub-state 26.
	 */
	public final void updateFinish(GameCanvas lf) {
		if (removeCoinIterCount < 30) {
			removeCoinIterCount++;
		} else {
			removeCoinIterCount = 0;
			
			stateChanged = false;

			lf.subState = 26;
		}
	}
	
	public final void updateLoading(final GameCanvas lf) {
		if (musicPlaying == false) {
			// Loading runs once, on its own thread after a short sleep; musicPlaying is set as it
			// starts, so the next transition frames start no second loader on the shared buffers.
			musicPlaying = true;
			Thread loadThread = new Thread() {
				public final void run() {
					try {
						sleep(16);
					} catch(Exception ex){
					}
					GameAssets.releaseIntroImages();
					lf.gameData.loadStage(3);
				}
			};
			loadThread.start();
		}
	}
	
	/**
	 * Sets up the stage for a new attempt at the current world.
	 */
	public final void startRace(GameCanvas lf) {
		lf.gameData.loadStage(4);
	
		lf.centerPlayer();
		lf.setBackgroundMode(GameAssets.gameState[1] % 4);
		
		lf.loadBackgroundStrips(worldIndex);
		lf.recolorBikes(0);
		lf.scrollStep = lf.screenWidth;
		
		timeLimit = GameAssets.levelData[worldIndex][2];
		
		levelNumber = 9;
		roundCount = 0;
		frameCounter = 0;
		streak = 0;
		time = 0;
		gameRank = 0;
		rank = 0;
		centerOffset = 0;
		levelCounter = 0;
		side2KBuffer = 0;
		
		lf.skyOffsetY = 0;
		lf.hillOffsetY = 0;
		lf.scrollX = 0;
		lf.scrollX2 = 0;
		
		levelResetted = false;
		playerBonus = 0;

		lf.canAct = true;
		lf.player.air = false;
		locked = false;
		buttonPressed = false;
		side2K = false;
		levelChangedSpeed = false;
		limit = 0;
		counter = 0;
		
		// Forces a rising first jump even if a jump was cut off mid-fall.
		if (direction < 0) {
			direction = -direction;
		}
		
		clearHistory();
	}
	
	public final void updateRank() {
		gameRank = timeLimit;
		
		// Larger times give lower ranks: above column 4 is rank 1, at or below column 6 is rank 4.
		if (time > GameAssets.levelData[worldIndex][4]) {
			rank = 1;
		} else if ((time <= GameAssets.levelData[worldIndex][4]) &&
				(time > GameAssets.levelData[worldIndex][5])) {
			rank = 2;
		} else if ((time <= GameAssets.levelData[worldIndex][5]) &&
				(time > GameAssets.levelData[worldIndex][6])) {
			rank = 3;
		} else if (time <= GameAssets.levelData[worldIndex][6]) {
			rank = 4;
		}
	}
	
	/**
	 * Converts remaining time and rank into bonus points step by step after a won level.
	 */
	public final void convertScore(int timeLeft) {
		if (levelExit == 0) {
			// Each call moves at most 95 time into 30 points and 60 rank into 10 points; leftovers
			// below that are dropped to 0.
			if (timeLeft > 5) {
				if (time > 95) {
					time -= 95;
	
					bonusPoints += 30;
				} else {
					time = 0;
				}
	
				if (gameRank > 60) {
					gameRank -= 60;
	
					timeBonusPoints += 10;
				} else {
					gameRank = 0;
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
	public final void startChallenge(GameCanvas lf) {
		GameAssets.releaseIntroImages();
		lf.gameData.loadStage(3);
		lf.gameData.loadStage(5);
		
		if(!lf.raceBikesLoaded) {
			lf.loadRaceBikeImages();
		}
		
		lf.setBackgroundMode(1);
		
		lf.loadBackgroundStrips(worldIndex);
		lf.setStageColors(GameAssets.stageData[levelSelected][0]);
		lf.recolorBikes(0);
		lf.scrollStep = lf.screenWidth;
		
		levelResetted = false;
		
		isLevelNormal = false;
		GameAssets.stageData[levelSelected][5] = 0;
		GameAssets.gameState[5] = 0;
		
		lf.centerPlayer();
		
		limit = 0;
		counter = 0;
		lf.player.air = false;
		
		centerOffset = 0;
		levelCounter = 0;
		side2KBuffer = 0;
		
		levelNumber = 9;
		
		roundCount = 0;
		frameCounter = 0;
		streak = 0;
		time = 0;
		gameRank = 0;
		rank = 0;
		
		levelResetted = false;
		
		lf.canAct = true;
		locked = false;
		
		if (direction < 0) {
			direction = -direction;
		}
		
		clearHistory();
	}
	
	public static void restoreDefaults() {
		// gameState is overwritten from bonusStage; gameState must not be longer than bonusStage.
		System.arraycopy(GameAssets.bonusStage, 0, GameAssets.gameState, 0, GameAssets.gameState.length);

		GameAssets.multiplier = 1;
	}
	
	public final boolean saveConfig(GameCanvas lf) {
		boolean isSavePerformable = false;
		
		isSavePerformable = store.open("snoConfig", true);
		if (isSavePerformable == true) {
			// Field order here must match loadConfig exactly, since the record holds plain
			// consecutive ints.
			store.writeInt(lf.soundOn);
			store.writeInt(lf.vibrateSupport);
			store.writeInt(lf.vibrateOn);
			store.writeInt(lf.language);
			store.writeInt(lf.languageChosen);
			store.writeInt(lf.hasSave);
			store.writeInt(lf.frameInterval);
			store.close();
		}
		
		return isSavePerformable;
	}
	
	public final boolean loadConfig(GameCanvas lf) {
		boolean isSavePerformable = false;
		
		isSavePerformable = store.open("snoConfig", false);
		if (isSavePerformable == true) {
			lf.soundOn = store.readInt();
			lf.vibrateSupport = store.readInt();
			lf.vibrateOn = store.readInt();
			lf.language = store.readInt();
			lf.languageChosen = store.readInt();
			lf.hasSave = store.readInt();
			lf.frameInterval = store.readInt();
			store.close();
		}
		
		return isSavePerformable;
	}
	
	public final boolean saveProgress(GameCanvas lf) {
		boolean isSavePerformable = false;
		
		isSavePerformable = store.open("snoSave", true);
		if (isSavePerformable == true) {
			// Writes 4 bytes each into a 128-byte buffer, so all the arrays together plus the
			// multiplier must fit in 32 ints.
			for (int i = 0; i < GameAssets.gameState.length; i++) {
				store.writeInt(GameAssets.gameState[i]);
			}
			
			for (int i = 0; i < GameAssets.comboCounts.length; i++) {
				store.writeInt(GameAssets.comboCounts[i]);
			}
			
			for (int i = 0; i < GameAssets.slots.length; i++) {
				store.writeInt(GameAssets.slots[i][0]);
				store.writeInt(GameAssets.slots[i][1]);
			}
			
			store.writeInt(GameAssets.multiplier);
			
			store.close();
			lf.hasSave = 1;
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
			
			for (int i = 0; i < GameAssets.comboCounts.length; i++) {
				GameAssets.comboCounts[i] = store.readInt();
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
	
	public final void checkCollisions(GameCanvas lf, Pointer p) {
		if (levelNumber < 9) {
			applyMovementStep(p);
		}

		// Landing with pending keypress history, or far off-center, moves to sub-state 28.
		if ((lf.player.air == false) && (tempKeypressesIterator > 0)) {
			lf.subState = 28;

			clearHistory();
		}else if((lf.player.air == false) && (getEntitiesInBounds(p) == true)) {
			lf.subState = 28;
		}
	}

	public final void tickTimers(GameCanvas lf) {
		// While no streak is running, levelNumber drops by 1 every second frame, down to 1.
		if ((streak == 0) && (levelNumber > 1)
				&& (lf.frameCounter % 2 == 0)
		) {
			levelNumber--;
		}

		if ( (lf.player.air == true)
				&& (lf.frameCounter % 2 == 0)
		) {
			if ( (locked == false)
					&& (direction > 0)
					&& (tempKeypressesIterator < 4)
			) {
				// Fills the history from the palette row of the player's level, one entry every
				// second frame while rising.
				tempKeypresses[tempKeypressesIterator] = GameAssets.paletteData[GameAssets.stageData[levelSelected][3]][tempKeypressesIterator];
				tempKeypressesIterator++;
			}

			if (tempKeypressesIterator > 0) {
				// With a chance of 1 in (level + 2), the newest entry is replaced by -8.
				if(RandomUtil.nextBounded(GameAssets.stageData[levelSelected][3] + 2) == 1) {
					tempKeypresses[tempKeypressesIterator - 1] = -8;
				}
			}
		}
	}
	
	public final void applyEffect(GameCanvas lf, int aaKeyCode) {
		// Only key code 2 in state 11 after a key was taken scores, and each score sets
		// levelChangedSpeed.
		if ((aaKeyCode == 2)
				&& (lf.state == 11)
				&& (locked == true)) {
			if (isLevelNormal == false) {
				GameAssets.stageData[levelSelected][5] += GameAssets.trickPoints[lf.player.extra];

				if (GameAssets.stageData[levelSelected][5] >= GameAssets.stageData[levelSelected][6]) {
					// Capped at the goal in column 6 so tickLevel's equality test can match.
					GameAssets.stageData[levelSelected][5] = GameAssets.stageData[levelSelected][6];
				}
			} else {
				GameAssets.gameState[5] += GameAssets.trickPoints[lf.player.extra];
				if (GameAssets.gameState[5] >= GameAssets.stageData[levelSelected][6]) {
					GameAssets.gameState[5] = GameAssets.stageData[levelSelected][6];
				}
			}

			levelChangedSpeed = true;
		}
	}
}
