/*
 * Runs the whole game on one full-screen MIDP Canvas. A background thread ticks at frameInterval:
 * it turns the last key press into a state change in updateState, paints the current screen into
 * an offscreen image in drawState, then copies that image to the display. Two bytes, state and
 * subState, select both the input handler and the drawing routine. previousState/previousSubState
 * and savedState/savedSubState hold the way back from the loading, message, help, in-game menu and
 * pause screens. Rule work, saving and loading go through GameLogic calls, shared tables and
 * images come from GameAssets statics, and text is drawn through TextRenderer. Many fields, such
 * as cursor, selection and animFrame, are reused from screen to screen, so each transition resets
 * the ones the next screen reads.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas
  extends Canvas
  implements Runnable
{
  /**
   * Offscreen buffer that every draw routine paints into through screenGraphics. paint only copies
   * it, so a frame becomes visible only after drawState has finished and run has called repaint.
   */
  public Image screen;
  public Graphics screenGraphics;
  public SnoCrossMidlet midlet;
  /**
   * The rider. posX/posY place its sprites, mode picks the lean image (0..6, with 3 upright), air
   * switches drawing to trick poses, and trick holds the number of the last trick shown.
   */
  public Pointer player;
  private Thread thread;
  public GameLogic logic;
  public GameAssets gameData;
  public TextRenderer renderer;
  public MusicPlayer music;
  /**
   * Raw device key codes for each action. mapKeyCode turns a matching code into the fixed internal
   * codes: -5 fire, -6 and -7 soft keys, -1..-4 up, down, left and right. The defaults equal those
   * internal codes, so the mapping does nothing until applyKeyProfile replaces them.
   */
  public static int fireKey = -5;
  public static int softLeftKey = -6;
  public static int softRightKey = -7;
  public static int upKey = -1;
  public static int downKey = -2;
  public static int leftKey = -3;
  public static int rightKey = -4;
  /**
   * Profile name read from the descriptor. applyKeyProfile uses it once, during initGame.
   */
  public String vendorKey;
  /**
   * Set from the descriptor. When true, the '*' key (code 42) unlocks stages or tricks, or ends a
   * race or challenge, depending on the screen.
   */
  public boolean cheatEnabled;
  /**
   * 1 means music may be queued; queueMusic does nothing while it is 0. It is toggled in settings
   * and in the in-game menu.
   */
  public int soundOn;
  public int vibrateSupport;
  /**
   * Minimum milliseconds between frames. run starts a frame only once more than this has passed,
   * so 60 gives at most about 16 frames per second.
   */
  public int frameInterval;
  /**
   * Language index, 1..6 when picked from the menus; the descriptor letter can also give 0.
   * loadLanguage appends it to the text resource name.
   */
  public int language;
  /**
   * 0 sends the flow to the language menu after the splash; handleLanguageInput sets it to 1.
   */
  public int languageChosen;
  /**
   * 1 when a saved career exists. It decides the default main-menu row and whether play asks
   * before overwriting.
   */
  public int hasSave;
  /**
   * Top-level screen id read by updateState and drawState. subState refines it for the menu (3),
   * help (6), career (10) and challenge (11) screens.
   */
  public byte state;
  public byte subState;
  /**
   * Return point for the loading (13), message (8), help, result and in-game menu screens. It also
   * tells updateTransitions which work to run.
   */
  public byte previousState;
  public byte previousSubState;
  /**
   * Kept apart from previousState so that a pause from any screen, even a message or loading
   * screen, restores it exactly, without disturbing the return point that screen holds.
   */
  public byte savedState;
  public byte savedSubState;
  public int screenWidth;
  public int screenHeight;
  public int centerX;
  public int centerY;
  /**
   * Curve value of the road row 20 ahead, minus 7, passed to drawTrackSegments as the curve of the
   * whole visible road.
   */
  public int trackOffset;
  /**
   * Vertical parallax offsets that drawTrack derives from logic.jumpHeight, a quarter for the sky
   * and a third for the hills.
   */
  public int skyOffsetY;
  public int hillOffsetY;
  /**
   * Background scroll, set in drawTrack to half of logic.curveScroll; scrollX2 takes the full
   * value.
   */
  public int scrollX;
  public int scrollX2;
  public String version;
  public String vendorName;
  public String gameName;
  public String gameSubtitle;
  /**
   * False while a key press waits for updateState; see keyPressed.
   */
  public boolean tickReady;
  /**
   * Internal code of the last pressed key. Handlers rewrite digit codes 50, 52, 54 and 56 ('2',
   * '4', '6', '8') into up, left, right and down before they move the cursor.
   */
  public int keyAction;
  /**
   * Incremented once per drawState. Many animations use frameCounter % n so that they run every
   * n-th frame.
   */
  public int frameCounter;
  /**
   * Horizontal or page index on the menus. The value 1000 is a marker that a pop-up text box is
   * open on the hub and race details screens.
   */
  public int selection;
  /**
   * Vertical menu row or text scroll line. Most transitions reset it to 0 because each screen
   * reads it differently.
   */
  public int cursor;
  public long lastFrameTime;
  public long currentTime;
  /**
   * Horizontal distance between repeated background strips in drawScrollingBackground.
   */
  public int scrollStep;
  /**
   * Shared timer. It holds the countdown value during the start sequence and, once a trick locks,
   * the frame count of the trick label.
   */
  public int effectTimer;
  /**
   * Per-screen animation counter, reset by the transition into each screen. drawMainMenu treats a
   * preset 4 as "skip the slide-in".
   */
  public int animFrame;
  /**
   * Cloud drift in pixels, raised by drawCloudLayer.
   */
  public int cloudOffset;
  /**
   * Speed gauge counter. drawSpeedHud moves it one step per frame toward speedLevel*5 and reveals
   * 41 - gaugeWidth pixels of the gauge image.
   */
  public int gaugeWidth;
  public int flashX;
  public int flashY;
  /**
   * Beam animation step, 0..15, for drawFlashBeam. flashX and flashY hold the rider position that
   * startFlash captured.
   */
  public int flashStep;
  /**
   * Frames spent on the loading screen. updateTransitions waits for at least 1 before it does the
   * slow work.
   */
  public int actionTimer;
  /**
   * Also picks the steering style. 1 means held-direction steering through moveDir and
   * steerPlayer; 0 means one step per key press in handlePlayInput.
   */
  public int vibrateOn;
  /**
   * Direction being held: 0 left, 1 right, 2 up (lower speedLevel), 3 down (higher speedLevel).
   * steerPlayer sets 99 once no key is held.
   */
  public int moveDir;
  /**
   * True between a key release and the next press during play. While it holds, steerPlayer eases
   * the lean back to upright.
   */
  public boolean noKeyHeld = true;
  /**
   * Palette set by setStageColors and used by every panel helper.
   */
  public int colorAccent;
  public int colorShadow;
  public int colorBackground;
  /**
   * Shared loop counter for several draw helpers. A method that loops on it must not call another
   * method that also loops on it, such as drawTriangle.
   */
  public int loopIndex;
  public int loopIndex2;
  /**
   * Last valid scroll line of the text that drawWrappedText most recently laid out. Handlers pass
   * it to moveCursor as the cursor limit.
   */
  public int maxScroll;
  /**
   * Four sparkles, each {x, y, frame}; frames 0..3 pick effectImages 11..14.
   */
  public int[][] particles;
  public int pendingTrack;
  public boolean pendingLoop;
  public boolean musicStarted;
  /**
   * 0 while the level-end tally converts score every second frame; 1 after the player presses fire
   * once, which makes it convert every frame.
   */
  public int fastTally;
  /**
   * Raw Max-fps value from the descriptor, from which frameInterval is chosen.
   */
  public int maxFpsSetting;
  /**
   * Per-band colour steps for drawSkyGradient, set through setBackgroundMode.
   */
  public int gradientR;
  public int gradientG;
  public int gradientB;
  /**
   * Points removed by the last crash, drawn above the rider until the crash sequence ends.
   */
  public int deductAmount;
  /**
   * The run loop ends, and quitApp runs, when this is 1 at the end of a frame.
   */
  public int quitRequested;
  /**
   * Context code for the message and shop result screens: 4 marks the confirm-before-new-career
   * box, 5 the locked-stage box, and in the shop it holds the purchase result code from GameLogic.
   */
  public int pendingAction;
  /**
   * Adds a seventh main-menu row that opens moreGamesUrl.
   */
  public boolean moreGamesOn;
  private String moreGamesUrl;
  /**
   * Highest challenge index that the right arrow can reach on challenge select.
   */
  public int unlockedChallenge;
  /**
   * Set by hideNotify and checked after each frame to enter the pause screen; drawPauseScreen
   * clears it.
   */
  public boolean hidden;
  /**
   * Flags that stop each one-time load from running twice.
   */
  public boolean uiLoaded;
  public boolean splashImagesLoaded;
  public boolean raceBikesLoaded;
  public int baseY;
  
  /**
   * The constructor only prepares fields and starts the thread. All loading happens in initGame on
   * that thread.
   */
  public GameCanvas(SnoCrossMidlet midlet)
  {
    // Frames start staggered at 1, 2, 0, 1, so the four sparkles do not flash in step before
    // resetParticles first runs.
    this.particles = new int[][] { { 0, 0, 1 }, { 0, 0, 2 }, new int[3], { 0, 0, 1 } };
    
    // Track number for the first MusicPlayer.play call. queueMusic overwrites it before any later
    // playback.
    this.pendingTrack = 99;
    
    // Address opened by the last main-menu row when moreGamesOn is set.
    this.moreGamesUrl = "http://wap.portal.example/games?categoryID=2205";
    
    this.uiLoaded = false;
    this.splashImagesLoaded = false;
    this.raceBikesLoaded = false;
    // -1 marks that no reference height has been taken yet. drawPlayer records it when roadPosition is
    // 0.
    this.baseY = -1;
    // Full-screen mode is set before the thread starts, so the getWidth call in initGame comes
    // after it.
    setFullScreenMode(true);
    this.midlet = midlet;
    this.thread = new Thread(this);
    this.thread.start();
  }
  
  /**
   * Reads the descriptor attributes into fields. Every attribute read here must be present:
   * getAppProperty returns null for an absent one, and the equals, charAt or parseInt call on it
   * would then throw on the game thread.
   */
  private void loadAppSettings()
  {
    if (this.midlet.getAppProperty("Default-Cheat").equals("ON")) {
      this.cheatEnabled = true;
    } else {
      this.cheatEnabled = false;
    }
    if (this.midlet.getAppProperty("Sound-Support").equals("ON")) {
      this.soundOn = 1;
    } else {
      this.soundOn = 0;
    }
    if (this.midlet.getAppProperty("Vibrate-Support").equals("ON")) {
      this.vibrateSupport = 1;
    } else {
      this.vibrateSupport = 0;
    }
    if (this.midlet.getAppProperty("More-Games").equals("ON")) {
      this.moreGamesOn = true;
    } else {
      this.moreGamesOn = false;
    }
    // Only the first letter counts. An unlisted letter leaves language at its current value, 0 on
    // a fresh start, and loadConfig may replace it later.
    switch (this.midlet.getAppProperty("Force-Language").charAt(0))
    {
    case 'D': 
      this.language = 6;
      break;
    case 'E': 
      this.language = 1;
      break;
    case 'F': 
      this.language = 2;
      break;
    case 'G': 
      this.language = 3;
      break;
    case 'I': 
      this.language = 4;
      break;
    case 'O': 
      this.language = 0;
      break;
    case 'S': 
      this.language = 5;
    }
    // Max-fps chooses the frame interval: 0 gives 120 ms, 1 gives 90 ms and 2 gives 60 ms. Any
    // other number leaves frameInterval unchanged (0 at start), so run starts a frame on every
    // pass in which the clock has moved.
    this.maxFpsSetting = Integer.parseInt(this.midlet.getAppProperty("Max-fps"));
    switch (this.maxFpsSetting)
    {
    case 0: 
      this.frameInterval = 120;
      break;
    case 1: 
      this.frameInterval = 90;
      break;
    case 2: 
      this.frameInterval = 60;
    }
    this.vendorKey = this.midlet.getAppProperty("Default-Vendor-Key");
    this.version = this.midlet.getAppProperty("MIDlet-Version");
    this.vendorName = this.midlet.getAppProperty("MIDlet-Vendor");
    this.gameName = this.midlet.getAppProperty("Game-Name");
    this.gameSubtitle = this.midlet.getAppProperty("Game-Name2");
  }
  
  /**
   * Runs once on the game thread before the frame loop. Order matters: settings and key profile
   * first, then the offscreen buffer that the renderer receives, then the assets the intro shows
   * on its first frame.
   */
  private void initGame()
  {
    loadAppSettings();
    applyKeyProfile(this.vendorKey);
    this.vibrateOn = 1;
    
    this.screenWidth = getWidth();
    // Height is fixed at 208 whatever the device reports. Every layout below is computed from
    // screenHeight, centerX and centerY.
    this.screenHeight = 208;
    this.centerX = (this.screenWidth >> 1);
    this.centerY = (this.screenHeight >> 1);
    // screenGraphics is created once and shared with TextRenderer, so both draw into the same
    // buffer and share its colour and clip. Helpers that set a clip reset it to the full screen
    // afterwards.
    this.screen = Image.createImage(this.screenWidth, this.screenHeight);
    this.screenGraphics = this.screen.getGraphics();
    
    Display display = Display.getDisplay(this.midlet);
    display.setCurrent(this);
    
    this.gameData = new GameAssets();
    this.logic = new GameLogic(this.centerX, this.centerY);
    this.player = new Pointer();
    this.renderer = new TextRenderer(this.screenGraphics, this.screenWidth, this.screenHeight);
    
    // Allocates the intro logo arrays and starts decoding the logo images, which the intro draws from
    // its first frame.
    this.gameData.initLogo();
    loadMenuResources();
    loadSplashImages();
    // State 1 is the intro logo. subState 26 is also the value that keyPressed and keyReleased
    // check for play, so noKeyHeld is tracked from the start.
    this.state = 1;
    this.subState = 26;
    // Palette for stage 0, so the menus have colours before any stage is chosen.
    setStageColors(0);
    // Starting gauge value; drawSpeedHud moves it toward speedLevel*5.
    this.gaugeWidth = 41;
  }
  
  public final void keyPressed(int k)
  {
    // A key press clears tickReady. This lets updateState process exactly one input for the press;
    // it sets the flag again as it takes the key, so a press during the handling waits a frame.
    if (this.tickReady) {
      this.tickReady = false;
    }
    // Mapping happens at press time, so handlers see internal codes. A second press before the
    // next frame overwrites keyAction, and only the last press is handled.
    this.keyAction = mapKeyCode(k);
    // During play (subState 26) a press marks a direction as held for steerPlayer.
    if (this.subState == 26) {
      this.noKeyHeld = false;
    }
  }
  
  /**
   * Only during play does a release matter: it lets steerPlayer ease the lean back toward upright.
   */
  public final void keyReleased(int k)
  {
    if (this.subState == 26) {
      this.noKeyHeld = true;
    }
  }
  
  public final void paint(Graphics g)
  {
    // Copies the finished frame; anchor 20 is TOP|LEFT.
    g.drawImage(this.screen, 0, 0, 20);
  }
  
  /**
   * Game loop on the canvas thread. Each pass sleeps 4 ms, and a frame starts only once more than
   * frameInterval ms have passed, so slow frames lower the rate but never queue up. A frame runs
   * input, steering, drawing and music, then repaint and serviceRepaints, which blocks until the
   * buffer has been painted.
   */
  public final void run()
  {
    initGame();
    this.lastFrameTime = System.currentTimeMillis();
    this.currentTime = 0L;
    while (this.quitRequested != 1)
    {
      this.currentTime = System.currentTimeMillis();
      if (this.currentTime - this.lastFrameTime > this.frameInterval)
      {
        this.lastFrameTime = this.currentTime;
        updateState();
        // Held-key steering runs only in career or challenge play, on the ground and in subState
        // 26, and only when vibrateOn is 1.
        if ((this.vibrateOn == 1) && ((this.state == 10) || (this.state == 11)) && (!this.player.air) && (this.subState == 26)) {
          steerPlayer();
        }
        drawState();
        // Music starts after the frame is drawn, so a track that any handler or draw step queued
        // this frame begins before the repaint.
        startPendingMusic();
        repaint();
        serviceRepaints();
        // Pausing after the repaint leaves this frame intact; the next frame draws the pause
        // screen.
        if (this.hidden) {
          enterPauseState();
        }
      }
      try
      {
        Thread.sleep(4L);
      }
      catch (Exception localException) {}
    }
    // Reached only after a frame has set quitRequested to 1.
    this.midlet.quitApp();
  }
  
  /**
   * Starts the track queued by queueMusic once, and musicStarted then blocks repeats. The player
   * object is created lazily on first use.
   */
  private void startPendingMusic()
  {
    if (!this.musicStarted)
    {
      this.musicStarted = true;
      if (this.music == null) {
        this.music = new MusicPlayer();
      }
      this.music.play(this.pendingTrack, this.pendingLoop);
    }
  }
  
  /**
   * Dispatches the pending key to the handler for the current screen. Screens with no entry here
   * ignore keys, for example state 1 (intro), state 13 (loading) and subStates 28, 29 and 31
   * during play; a key that arrives there is consumed and lost.
   */
  private void updateState()
  {
    if (this.tickReady)
    {
      // This reset runs only on frames without a new key. A handler that sets quitRequested to 1
      // does so inside the frame whose end checks the loop condition, so this line never undoes
      // it.
      this.quitRequested = 0;
      return;
    }
    // Set before dispatch, so the key is handled once even if the handler changes state.
    this.tickReady = true;
    switch (this.state)
    {
    case 2: 
      proceedAfterIntro();
      break;
    case 3: 
      switch (this.subState)
      {
      case 14: 
        handleMainMenuInput();
        break;
      }
      break;
    case 5: 
      handleSettingsInput();
      break;
    case 6: 
      switch (this.subState)
      {
      case 60: 
      case 61: 
      case 62: 
      case 63: 
      case 64: 
        handleHelpInput();
        break;
      }
      break;
    case 7: 
      handleAboutInput();
      break;
    case 8: 
      handleMessageInput();
      break;
    case 9: 
      handlePauseInput();
      break;
    case 10: 
      switch (this.subState)
      {
      case 15: 
        handleStageSelectInput();
        break;
      case 16: 
        handleBriefingInput();
        break;
      case 17: 
        handleHubInput();
        break;
      case 19: 
        handleRaceInfoInput();
        break;
      case 20: 
        handleRaceDetailsInput();
        break;
      case 21: 
        handleShopInput();
        break;
      case 22: 
        handleGarageInput();
        break;
      case 23: 
        handleResultInput();
        break;
      case 24: 
        handleStageCompleteInput();
        break;
      case 26: 
        // Play keys count only while logic.playerTurn is true. In a challenge this skips the
        // rival's turn.
        if (this.logic.playerTurn) {
          handlePlayInput();
        }
        break;
      case 30: 
        handleComboInput();
        break;
      case 32: 
        handleLevelEndInput();
      }
      break;
    case 11: 
      switch (this.subState)
      {
      case 26: 
        if (this.logic.playerTurn) {
          handlePlayInput();
        }
        break;
      case 42: 
        handleChallengeSelectInput();
        break;
      case 43: 
        handleSummaryInput();
        break;
      case 44: 
        handleChallengeResultInput();
      }
      break;
    case 12: 
      handleGameMenuInput();
      break;
    case 51: 
      handleLanguageInput();
    }
  }
  
  /**
   * Draws the screen for state and subState. During play, countdown and crash scenes it also
   * advances the game, because the race logic is driven from these draw calls. frameCounter rises
   * by one at the end of every call.
   */
  private void drawState()
  {
    switch (this.state)
    {
    case 0: 
      // State 0 runs the whole setup again.
      initGame();
      break;
    case 1: 
      updateIntroScreen();
      break;
    case 2: 
      drawSplashScreen();
      break;
    case 3: 
      switch (this.subState)
      {
      case 14: 
        drawMainMenu();
        break;
      }
      break;
    case 5: 
      drawSettingsScreen();
      break;
    case 6: 
      switch (this.subState)
      {
      case 60: 
      case 61: 
      case 62: 
      case 63: 
      case 64: 
        drawHelpScreen();
        break;
      }
      break;
    case 7: 
      drawAboutScreen();
      break;
    case 8: 
      drawMessageBox();
      break;
    case 9: 
      drawPauseScreen();
      break;
    case 10: 
      switch (this.subState)
      {
      case 15: 
        drawStageSelect();
        break;
      case 16: 
        drawBriefing();
        break;
      case 17: 
        drawHub();
        break;
      case 19: 
        drawRaceInfo();
        break;
      case 20: 
        drawRaceDetails();
        break;
      case 21: 
        drawShop();
        break;
      case 22: 
        drawGarage();
        break;
      case 23: 
        drawResultScreen();
        break;
      case 24: 
        drawBriefing();
        break;
      case 26: 
      case 31: 
        // logic.screenLowestY sets the horizon line for the background layers.
        drawScrollingBackground(this.logic.screenLowestY);
        drawCloudLayer();
        drawTrack();
        drawPlayer(this.player);
        if (this.state == 10) {
          drawHud();
        }
        // Play frame, in order: background, clouds, track, rider, HUD (career only), then trick
        // and level checks. checkCombo runs after drawing so that it sees this frame's rider
        // state.
        this.logic.checkCombo(this.player);
        // Fire in the air after a trick locked in starts a combo. Clear the trick flags and
        // history, count one more combo in comboCount, and go to the combo screen (30).
        if (this.logic.comboActive)
        {
          this.logic.highJump = false;
          this.logic.locked = false;
          this.logic.buttonPressed = false;
          this.logic.clearHistory();
          this.logic.comboCount += 1;
          this.subState = 30;
        }
        else if (!this.player.air)
        {
          // When not in a trick, bestCombo keeps the best combo count seen and comboCount restarts at 0.
          if (this.logic.comboCount > this.logic.bestCombo) {
            this.logic.bestCombo = this.logic.comboCount;
          }
          this.logic.comboCount = 0;
        }
        if ((!this.logic.stopping) && (this.logic.isLevelDone()))
        {
          this.subState = 31;
          this.logic.updateRank();
        }
        else if (this.logic.isLevelDone())
        {
          this.subState = 31;
          this.logic.updateRank();
        }
        // Once the level is over, slowToStop runs every frame. When logic.speedLevel reaches 9, the
        // level-end tally screen (32) takes over.
        if (this.subState == 31)
        {
          this.logic.slowToStop(this.frameCounter);
          if (this.logic.speedLevel == 9) {
            this.subState = 32;
          }
        }
        break;
      case 28: 
        // Crash scene (28): the HUD is drawn before the rider, so the crash animation and the
        // deducted points appear on top of it.
        drawScrollingBackground(this.logic.screenLowestY);
        drawTrack();
        if (this.state == 10) {
          drawHud();
        }
        drawPlayer(this.player);
        break;
      case 29: 
        // Countdown before the race; drawCountdown switches to 26 when it ends. An exception here
        // is printed and the frame continues.
        try
        {
          drawScrollingBackground(this.logic.screenLowestY);
          drawTrack();
          drawPlayer(this.player);
          drawCountdown();
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
        }
        break;
      case 30: 
        drawComboScreen();
        break;
      case 32: 
        // Score conversion on the tally screen runs every second frame until the player presses
        // fire once (fastTally 1). After that it runs every frame to speed up the count.
        if (this.fastTally == 0)
        {
          if (this.frameCounter % 2 == 0) {
            this.logic.convertScore(this.animFrame);
          }
        }
        else {
          this.logic.convertScore(this.animFrame);
        }
        // animFrame is the step passed to convertScore and rises on every frame of this screen.
        this.animFrame += 1;
        drawScrollingBackground(this.logic.screenLowestY);
        drawTrack();
        drawLevelEnd();
      }
      break;
    case 11: 
      // Challenge screens start on white, except the result screen, which draws the frozen track
      // under its window.
      if (this.subState != 44)
      {
        this.screenGraphics.setColor(16777215);
        this.screenGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      }
      switch (this.subState)
      {
      case 26: 
        // In a challenge the two riders take turns. While it is the rival's turn rideRival moves
        // it, and updateTurn handles the turn change.
        if (!this.logic.playerTurn) {
          rideRival();
        }
        updateTurn(this.frameCounter);
        drawScrollingBackground(this.logic.screenLowestY);
        drawTrack();
        drawPlayer(this.player);
        drawStatusBar();
        break;
      case 28: 
        drawScrollingBackground(this.logic.screenLowestY);
        drawTrack();
        drawPlayer(this.player);
        drawStatusBar();
        break;
      case 29: 
        drawScrollingBackground(this.logic.screenLowestY);
        drawTrack();
        // Points bar during the countdown, drawn before the rider.
        drawPointsBar(23, 3);
        drawPlayer(this.player);
        drawStatusBar();
        drawCountdown();
        break;
      case 42: 
        drawChallengeSelect();
        break;
      case 44: 
        drawScrollingBackground(this.logic.screenLowestY);
        drawTrack();
        drawChallengeResult();
      }
      break;
    case 12: 
      drawGameMenu();
      break;
    case 13: 
      // Loading screen: the screen is drawn first, then updateTransitions does the slow work.
      drawLoadingScreen();
      updateTransitions();
      break;
    case 51: 
      drawLanguageMenu();
    }
    this.frameCounter += 1;
  }
  
  public final void hideNotify()
  {
    this.hidden = true;
  }
  
  public final void showNotify() {}
  
  /**
   * Saves the interrupted screen unless the game is already paused. A second hideNotify during the
   * pause therefore keeps the original return point instead of saving the pause screen itself.
   */
  private void enterPauseState()
  {
    stopMusic();
    if (this.state != 9)
    {
      this.savedState = this.state;
      this.savedSubState = this.subState;
    }
    this.state = 9;
  }
  
  /**
   * Any key on the splash (state 2) leaves it: to the language menu on first run, otherwise to the
   * main menu. The cursor starts on the second row when a save exists.
   */
  private void proceedAfterIntro()
  {
    if (this.languageChosen == 0)
    {
      this.state = 51;
    }
    else
    {
      if (this.hasSave == 0) {
        this.cursor = 0;
      } else {
        this.cursor = 1;
      }
      stopMusic();
      this.state = 3;
      this.subState = 14;
    }
    // animFrame 0 lets drawMainMenu play its slide-in over frames 0..3.
    this.animFrame = 0;
  }
  
  /**
   * Fire, the left soft key or '5' picks the highlighted language. Up and down, or '2' and '8',
   * move the cursor through rows 0..5.
   */
  private void handleLanguageInput()
  {
    switch (this.keyAction)
    {
    case -5: 
    case -6: 
    case 53: 
      // Rows map to languages 1..6 in order. Any other cursor value keeps the current language.
      switch (this.cursor)
      {
      case 0: 
        this.language = 1;
        break;
      case 1: 
        this.language = 2;
        break;
      case 2: 
        this.language = 3;
        break;
      case 3: 
        this.language = 4;
        break;
      case 4: 
        this.language = 5;
        break;
      case 5: 
        this.language = 6;
      }
      this.cursor = 0;
      this.languageChosen = 1;
      stopMusic();
      // Going through the loading screen with previousState 51 makes updateTransitions save the
      // config and load the text for the new language before the main menu appears.
      this.previousState = this.state;
      this.state = 13;
      return;
    case 50: 
    case 52: 
    case 54: 
    case 56: 
    case -4: 
    case -3: 
    case -2: 
    case -1: 
      // Keypad digits become the internal direction codes, so moveCursor handles both kinds of
      // key.
      if (this.keyAction == 50) {
        this.keyAction = -1;
      } else if (this.keyAction == 54) {
        this.keyAction = -4;
      } else if (this.keyAction == 56) {
        this.keyAction = -2;
      } else if (this.keyAction == 52) {
        this.keyAction = -3;
      }
      moveCursor(0, 5, this.keyAction);
    }
  }
  
  /**
   * Main menu rows 0..5, or 0..6 with moreGamesOn. Each row sets up the fields the next screen
   * reads, since cursor and selection are shared.
   */
  private void handleMainMenuInput()
  {
    switch (this.keyAction)
    {
    case -5: 
    case -6: 
    case 53: 
      switch (this.cursor)
      {
      case 0: 
        // With a save present, "play" first asks before overwriting. pendingAction 4 tells
        // handleMessageInput that key 1 means "start over".
        if (this.hasSave == 1)
        {
          this.cursor = 0;
          this.renderer.clearTable();
          this.previousState = this.state;
          this.previousSubState = this.subState;
          this.state = 8;
          this.pendingAction = 4;
        }
        else
        {
          this.animFrame = 0;
          this.state = 10;
          this.subState = 15;
          this.cursor = 0;
        }
        break;
      case 1: 
        // Row 1 goes through the loading screen with previousState 3/14. updateTransitions then
        // loads the save and enters the hub on success, or shows a message (cursor 1) when nothing
        // loads.
        this.cursor = 0;
        this.previousState = this.state;
        this.previousSubState = this.subState;
        this.state = 13;
        break;
      case 2: 
        this.animFrame = 0;
        this.state = 5;
        // Settings uses selection as the language row, 0..5, so it starts at language - 1.
        this.selection = (this.language - 1);
        this.cursor = 0;
        break;
      case 3: 
        this.selection = 0;
        this.cursor = 0;
        this.previousState = this.state;
        this.previousSubState = this.subState;
        this.state = 6;
        this.subState = 60;
        break;
      case 4: 
        this.selection = 0;
        this.cursor = 0;
        this.previousState = this.state;
        this.previousSubState = this.subState;
        this.state = 7;
        break;
      case 5: 
        // Row 5 opens a message box with pendingAction 0. In handleMessageInput, '1' then sets
        // quitRequested and '2' returns to this menu.
        this.renderer.clearTable();
        this.previousState = this.state;
        this.previousSubState = this.subState;
        this.state = 8;
        this.pendingAction = 0;
        break;
      case 6: 
        // openUrl sets quitRequested before the request, so the loop ends after this frame.
        openUrl(this.moreGamesUrl);
      }
      return;
    case 50: 
    case 52: 
    case 54: 
    case 56: 
    case -4: 
    case -3: 
    case -2: 
    case -1: 
      if (this.keyAction == 50) {
        this.keyAction = -1;
      } else if (this.keyAction == 54) {
        this.keyAction = -4;
      } else if (this.keyAction == 56) {
        this.keyAction = -2;
      } else if (this.keyAction == 52) {
        this.keyAction = -3;
      }
      // The last row can be reached only when moreGamesOn is true.
      if (this.moreGamesOn) {
        moveCursor(0, 6, this.keyAction);
      } else {
        moveCursor(0, 5, this.keyAction);
      }
      break;
    }
  }
  
  /**
   * Help index (60) and pages 61..64. The right soft key leaves a page for the index, and leaves
   * the index for wherever help was opened from.
   */
  private void handleHelpInput()
  {
    switch (this.keyAction)
    {
    case -7: 
    case -8: 
      if (this.subState == 60)
      {
        // When help was opened through the in-game menu, previousState still holds 10 or 11, so
        // leaving goes back to that menu and not straight into the race.
        if ((this.previousState == 10) || (this.previousState == 11))
        {
          this.cursor = 0;
          this.state = 12;
        }
        else
        {
          this.cursor = 0;
          this.state = this.previousState;
          this.subState = this.previousSubState;
        }
      }
      else
      {
        this.selection = 0;
        this.cursor = 0;
        this.state = 6;
        this.subState = 60;
      }
      break;
    case -5: 
    case -6: 
    case 53: 
      if (this.subState == 60)
      {
        // Rows 0..3 open pages 61..64. Any page change clears the renderer's text cache.
        switch (this.cursor)
        {
        case 0: 
          this.subState = 61;
          break;
        case 1: 
          this.subState = 62;
          break;
        case 2: 
          this.subState = 63;
          break;
        case 3: 
          this.subState = 64;
        }
        this.renderer.clearTable();
        this.selection = 0;
        this.cursor = 0;
      }
      break;
    case 50: 
    case 52: 
    case 54: 
    case 56: 
    case -4: 
    case -3: 
    case -2: 
    case -1: 
      if (this.keyAction == 50) {
        this.keyAction = -1;
      } else if (this.keyAction == 54)
      {
        if (this.subState == 63) {
          this.keyAction = -4;
        }
      }
      else if (this.keyAction == 56) {
        this.keyAction = -2;
      } else if ((this.keyAction == 52) && (this.subState == 63)) {
        this.keyAction = -3;
      }
      // Page 63 has three sub-pages (selection 0..2) and scrolls vertically up to maxScroll, which
      // drawWrappedText computes from the text length. Changing the sub-page clears the renderer cache
      // and resets the scroll.
      if (this.subState == 63)
      {
        if (this.keyAction == -3)
        {
          if (this.selection > 0)
          {
            this.cursor = 0;
            this.renderer.clearTable();
          }
        }
        else if ((this.keyAction == -4) && 
          (this.selection < 2))
        {
          this.cursor = 0;
          this.renderer.clearTable();
        }
        moveCursor(2, this.maxScroll, this.keyAction);
      }
      else
      {
        // The index has four rows. selection is clamped to 0..2 but is shown only on page 63.
        moveCursor(2, 3, this.keyAction);
      }
      break;
    }
  }
  
  /**
   * Stage select: left and right choose one of eight stages (selection 0..7); fire opens the stage
   * briefing or a locked-stage message.
   */
  private void handleStageSelectInput()
  {
    switch (this.keyAction)
    {
    case -7: 
    case -8: 
      if (this.hasSave == 1) {
        this.cursor = 0;
      } else {
        this.cursor = 0;
      }
      // animFrame 4 makes drawMainMenu show its rows at once, without the slide-in.
      this.animFrame = 4;
      this.previousState = this.state;
      this.previousSubState = this.subState;
      this.state = 13;
      this.renderer.clearTable();
      break;
    case -5: 
    case -6: 
    case 53: 
      // Stages open in pairs per multiplier. With multiplier 1, stages 0 and 1 are open and stage
      // 2 gives the locked box (2*1 - 1 = 1 < 2); multiplier 4 opens all eight.
      if (GameAssets.multiplier * 2 - 1 < this.selection)
      {
        this.previousState = this.state;
        this.previousSubState = this.subState;
        this.state = 8;
        this.pendingAction = 5;
      }
      else
      {
        this.cursor = 0;
        // Picking a different stage restarts its races at race 1; picking the current stage again
        // keeps its progress.
        if (GameAssets.gameState[0] != this.selection)
        {
          GameAssets.gameState[0] = this.selection;
          GameAssets.gameState[1] = 1;
        }
        this.animFrame = 0;
        this.subState = 16;
        this.pendingAction = 0;
      }
      this.renderer.clearTable();
      break;
    case 50: 
    case 52: 
    case 54: 
    case 56: 
    case -4: 
    case -3: 
    case -2: 
    case -1: 
      if (this.keyAction == 50) {
        this.keyAction = -1;
      } else if (this.keyAction == 54) {
        this.keyAction = -4;
      } else if (this.keyAction == 56) {
        this.keyAction = -2;
      } else if (this.keyAction == 52) {
        this.keyAction = -3;
      }
      // The cursor limit of 7 is passed, but this screen shows only selection.
      moveCursor(7, 7, this.keyAction);
      break;
    case 42: 
      // With the cheat on, '*' opens every stage.
      if (this.cheatEnabled) {
        GameAssets.multiplier = 4;
      }
      break;
    }
  }
  
  /**
   * Briefing text for the chosen stage; up and down scroll it within the maxScroll that
   * drawWrappedText sets.
   */
  private void handleBriefingInput()
  {
    switch (this.keyAction)
    {
    case -7: 
    case -8: 
      this.selection = 0;
      this.cursor = 0;
      this.state = 10;
      this.subState = 15;
      this.renderer.clearTable();
      break;
    case -5: 
    case -6: 
    case 53: 
      this.animFrame = 0;
      // selection 1000 is carried into the hub, where drawHub shows a pop-up text box until the
      // next key.
      this.selection = 1000;
      this.previousState = this.state;
      this.previousSubState = this.subState;
      // The loading screen with previousState 10/16 saves progress and config, then opens the hub.
      this.state = 13;
      this.renderer.clearTable();
      break;
    case 50: 
    case 52: 
    case 54: 
    case 56: 
    case -4: 
    case -3: 
    case -2: 
    case -1: 
      if (this.keyAction == 50) {
        this.keyAction = -1;
      } else if (this.keyAction == 54) {
        this.keyAction = -4;
      } else if (this.keyAction == 56) {
        this.keyAction = -2;
      } else if (this.keyAction == 52) {
        this.keyAction = -3;
      }
      moveCursor(0, this.maxScroll, this.keyAction);
      break;
    }
  }
  
  /**
   * Hub rows: 0 race info, 1 challenges, 2 shop, 3 garage. While the pop-up is open (selection
   * 1000), fire only closes it.
   */
  private void handleHubInput()
  {
    switch (this.keyAction)
    {
    case -7: 
    case -8: 
      if (this.hasSave == 1)
      {
        this.cursor = 1;
        this.selection = 0;
        this.state = 10;
        this.subState = 15;
      }
      else
      {
        this.state = 10;
        this.subState = 15;
      }
      break;
    case -5: 
    case -6: 
    case 53: 
      if (this.selection != 1000) {
        switch (this.cursor)
        {
        case 0: 
          // Race info reads the race index that updateLevelIndex computes.
          GameAssets.updateLevelIndex();
          this.animFrame = 0;
          this.cursor = 0;
          this.subState = 19;
          break;
        case 1: 
          this.animFrame = 0;
          // Challenge select starts on the highest unlocked challenge, gameState[3].
          this.unlockedChallenge = GameAssets.gameState[3];
          this.selection = this.unlockedChallenge;
          this.cursor = 0;
          this.state = 11;
          this.subState = 42;
          break;
        case 2: 
          this.animFrame = 0;
          this.cursor = 0;
          this.state = 10;
          this.subState = 21;
          break;
        case 3: 
          this.animFrame = 0;
          this.cursor = 0;
          this.state = 10;
          this.subState = 22;
        }
      }
      // Any fire clears the pop-up marker.
      this.selection = 0;
      break;
    case 50: 
    case 52: 
    case 54: 
    case 56: 
    case -4: 
    case -3: 
    case -2: 
    case -1: 
      if (this.keyAction == 50) {
        this.keyAction = -1;
      } else if (this.keyAction == 54) {
        this.keyAction = -4;
      } else if (this.keyAction == 56) {
        this.keyAction = -2;
      } else if (this.keyAction == 52) {
        this.keyAction = -3;
      }
      moveCursor(0, 3, this.keyAction);
      // Up and down also close the pop-up.
      this.selection = 0;
      break;
    }
  }
  
  /**
   * Race info: fire opens race details with its pop-up (selection 1000) shown; back returns to the
   * hub.
   */
  private void handleRaceInfoInput()
  {
    switch (this.keyAction)
    {
    case -7: 
    case -8: 
      this.animFrame = 0;
      this.state = 10;
      this.subState = 17;
      this.cursor = 0;
      this.renderer.clearTable();
      break;
    case -5: 
    case -6: 
    case 53: 
      this.animFrame = 0;
      this.cursor = 0;
      this.selection = 1000;
      this.state = 10;
      this.subState = 20;
      this.renderer.clearTable();
      break;
    case 50: 
    case 52: 
    case 54: 
    case 56: 
    case -4: 
    case -3: 
    case -2: 
    case -1: 
      if (this.keyAction == 50) {
        this.keyAction = -1;
      } else if (this.keyAction == 54) {
        this.keyAction = -4;
      } else if (this.keyAction == 56) {
        this.keyAction = -2;
      } else if (this.keyAction == 52) {
        this.keyAction = -3;
      }
      // selection is clamped to 0..4 and the cursor is held at 0.
      moveCursor(4, 0, this.keyAction);
      break;
    }
  }
  
  /**
   * Race details: fire goes through the loading screen, where updateTransitions starts the race
   * and the countdown; back returns to race info.
   */
  private void handleRaceDetailsInput()
  {
    switch (this.keyAction)
    {
    case -7: 
    case -8: 
      this.state = 10;
      this.subState = 19;
      this.renderer.clearTable();
      break;
    case -5: 
    case -6: 
    case 53: 
      this.animFrame = 0;
      this.selection = 0;
      // actionTimer 0 makes the loading screen show for one frame before startRace runs.
      this.actionTimer = 0;
      this.previousState = this.state;
      this.previousSubState = this.subState;
      this.state = 13;
      break;
    case 50: 
    case 52: 
    case 54: 
    case 56: 
    case -4: 
    case -3: 
    case -2: 
    case -1: 
      // While the pop-up is open, the first direction key only closes it; later keys move the
      // cursor.
      if (this.selection != 1000)
      {
        if (this.keyAction == 50) {
          this.keyAction = -1;
        } else if (this.keyAction == 54) {
          this.keyAction = -4;
        } else if (this.keyAction == 56) {
          this.keyAction = -2;
        } else if (this.keyAction == 52) {
          this.keyAction = -3;
        }
        moveCursor(0, 7, this.keyAction);
      }
      this.selection = 0;
      break;
    }
  }
  
  /**
   * Keys during play. The first switch handles the menu and cheat keys. The second part then
   * handles either trick input or steering, depending on whether the rider is in the air.
   */
  private void handlePlayInput()
  {
    switch (this.keyAction)
    {
    case -8: 
    case -7: 
    // The soft keys or '#' stop the music and open the in-game menu, keeping
    // previousState/previousSubState so that resume returns here.
    case 35: 
      stopMusic();
      this.previousState = this.state;
      this.previousSubState = this.subState;
      this.state = 12;
      break;
    case 42: 
      if (this.cheatEnabled)
      {
        if (this.state == 10)
        {
          // Career cheat: laps becomes 5 and points become 3000 times the multiplier, for example
          // 12000 with multiplier 4.
          this.logic.laps = 5;
          this.logic.points = (3000 * GameAssets.multiplier);
        }
        else
        {
          // Challenge cheat: marks the challenge won, sets roundCount to 0 and jumps to the
          // challenge result screen.
          this.logic.challengeWon = true;
          this.logic.roundCount = 0;
          this.subState = 44;
        }
      }
      break;
    }
    // In the air, direction keys are trick moves, not steering.
    if (this.player.air)
    {
      switch (this.keyAction)
      {
      case -5: 
      case 53: 
        // Fire confirms only after a trick has locked in.
        if (this.logic.locked) {
          this.logic.buttonPressed = true;
        }
        break;
      case 50: 
      case 52: 
      case 54: 
      case 56: 
      case -4: 
      case -3: 
      case -2: 
      case -1: 
        if (this.keyAction == 50) {
          this.keyAction = -1;
        } else if (this.keyAction == 54) {
          this.keyAction = -4;
        } else if (this.keyAction == 56) {
          this.keyAction = -2;
        } else if (this.keyAction == 52) {
          this.keyAction = -3;
        }
        // Moves are only recorded while no trick is locked in, while direction is positive, and
        // while fewer than four moves are stored. This keeps writes inside tempKeypresses[0..3].
        if ((!this.logic.locked) && (this.logic.direction > 0) && (this.logic.tempKeypressesIterator < 4)) {
          this.logic.tempKeypresses[(this.logic.tempKeypressesIterator++)] = this.keyAction;
        }
        break;
      }
      // Speed level 8 is moved straight to 9 while a trick is active.
      if (this.logic.speedLevel == 8) {
        this.logic.speedLevel = 9;
      }
    }
    else if (this.vibrateOn == 0)
    {
      // Per-press steering: each press shifts the lean mode by one within 1..6, or speedLevel by
      // one within 1..9. drawTrack advances the road once every speedLevel frames and not at all
      // at 9, so down (a higher value) slows the ride and up speeds it.
      switch (this.keyAction)
      {
      case -5: 
      case 53: 
        this.logic.buttonPressed = true;
        break;
      case -4: 
      case 54: 
        if (!this.player.air)
        {
          this.player.mode += 1;
          if (this.player.mode > 6) {
            this.player.mode = 6;
          }
        }
        break;
      case -3: 
      case 52: 
        if (!this.player.air)
        {
          this.player.mode -= 1;
          if (this.player.mode <= 0) {
            this.player.mode = 1;
          }
        }
        break;
      case -2: 
      case 56: 
        this.logic.speedLevel += 1;
        if (this.logic.speedLevel > 9) {
          this.logic.speedLevel = 9;
        }
        break;
      case -1: 
      case 50: 
        this.logic.speedLevel -= 1;
        if (this.logic.speedLevel < 1) {
          this.logic.speedLevel = 1;
        }
        break;
      }
    }
    else
    {
      // Held steering: only moveDir is set here; steerPlayer applies it every frame until the key
      // is released.
      switch (this.keyAction)
      {
      case -5: 
      case 53: 
        this.logic.buttonPressed = true;
        break;
      case -4: 
      case 54: 
        this.moveDir = 1;
        break;
      case -3: 
      case 52: 
        this.moveDir = 0;
        break;
      case -2: 
      case 56: 
        this.moveDir = 3;
        break;
      case -1: 
      case 50: 
        this.moveDir = 2;
        break;
      case 57: 
        break;
      }
    }
  }
  
  /**
   * On the combo screen (30), direction keys are recorded as trick moves, up to four, while no
   * trick is locked. Unlike play there is no check on direction, so moves count while rising or
   * falling.
   */
  private void handleComboInput()
  {
    switch (this.keyAction)
    {
    case 50: 
    case 52: 
    case 54: 
    case 56: 
    case -4: 
    case -3: 
    case -2: 
    case -1: 
      if (this.keyAction == 50) {
        this.keyAction = -1;
      } else if (this.keyAction == 54) {
        this.keyAction = -4;
      } else if (this.keyAction == 56) {
        this.keyAction = -2;
      } else if (this.keyAction == 52) {
        this.keyAction = -3;
      }
      if ((!this.logic.locked) && (this.logic.tempKeypressesIterator < 4)) {
        this.logic.tempKeypresses[(this.logic.tempKeypressesIterator++)] = this.keyAction;
      }
      break;
    }
  }
  
  /**
   * Level-end tally (32). With levelExit 0, fire first speeds up the tally, then books the race
   * once it has finished. With levelExit not 0, the right soft key saves and returns to race info,
   * and fire goes to race details.
   */
  private void handleLevelEndInput()
  {
    switch (this.keyAction)
    {
    case -7: 
      if (this.logic.levelExit != 0)
      {
        stopMusic();
        this.logic.saveProgress(this);
        this.state = 10;
        this.subState = 19;
      }
      break;
    case -6: 
    case -5: 
    case 53: 
      if (this.logic.levelExit == 0)
      {
        // the score is only booked once the countdown of remaining and time score is over
        if ((this.logic.points == 0) && (this.logic.timeLeft == 0))
        {
          GameAssets.updateMultiplier();
          // raceResults rows are 0-based, while race numbers in gameState[1] start at 1.
          GameAssets.raceResults[(GameAssets.gameState[1] - 1)][0] = this.logic.points;
          GameAssets.raceResults[(GameAssets.gameState[1] - 1)][1] = this.logic.timeLeft;
          GameAssets.raceResults[(GameAssets.gameState[1] - 1)][2] = this.logic.rank;
          // totalScore is added to gameState[7], the total shown in the shop and garage.
          GameAssets.gameState[7] += this.logic.totalScore;
          this.animFrame = 0;
          // The eleventh race ends the stage when rank is 3 or better: the race number goes back
          // to 1 and the stage-complete text (24) follows. On race 11 with a worse rank the number
          // stays 11, so the same race comes up again.
          if ((GameAssets.gameState[1] >= 11) && (this.logic.rank <= 3))
          {
            GameAssets.gameState[1] = 1;
            stopMusic();
            this.renderer.clearTable();
            this.state = 10;
            this.subState = 24;
          }
          else
          {
            // Races 1..10 advance to the next number; for example, finishing race 4 sets race 5.
            if ((this.logic.levelExit == 0) && (GameAssets.gameState[1] < 11)) {
              GameAssets.gameState[1] += 1;
            }
            stopMusic();
            this.state = 10;
            this.subState = 19;
          }
          // Saved after the race number changes, so the saved progress already points at the next
          // race.
          this.logic.saveProgress(this);
          this.fastTally = 0;
          GameAssets.updateLevelIndex();
          return;
        }
        // The first press while the tally runs only switches to the faster tally; later presses do
        // nothing until it finishes.
        if (this.fastTally == 0)
        {
          this.fastTally = 1;
          return;
        }
        break;
      }
      // Reached only when levelExit is not 0.
      stopMusic();
      this.state = 10;
      this.subState = 20;
      return;
    }
  }
  
  /**
   * Stage-complete text: fire returns to stage select, and up and down scroll the text.
   */
  private void handleStageCompleteInput()
  {
    switch (this.keyAction)
    {
    case -5: 
    case -6: 
    case 53: 
      this.animFrame = 0;
      this.state = 10;
      this.subState = 15;
      return;
    case 50: 
    case 56: 
    case -2: 
    case -1: 
      if (this.keyAction == 50) {
        this.keyAction = -1;
      } else if (this.keyAction == 56) {
        this.keyAction = -2;
      }
      moveCursor(0, this.maxScroll, this.keyAction);
    }
  }
  
  /**
   * In-game menu rows 0..4: resume, help, sound, the vibrateOn flag and a message box. Left and
   * right toggle rows 2 and 3. Fire on any row saves the config.
   */
  private void handleGameMenuInput()
  {
    switch (this.keyAction)
    {
    case -6: 
    case -5: 
    case 53: 
      switch (this.cursor)
      {
      case 0: 
        // Resuming queues music from the start only when sound is on.
        if (this.soundOn == 1) {
          queueMusic(0, true);
        } else {
          stopMusic();
        }
        this.state = this.previousState;
        this.subState = this.previousSubState;
        break;
      case 1: 
        this.cursor = 0;
        this.state = 6;
        this.subState = 60;
        break;
      // Row 4 opens a message with previousState still 10 or 11 and cursor 4. There, '1' leaves
      // for the main menu through loading, and '2' resumes the race.
      case 4: 
        this.renderer.clearTable();
        this.state = 8;
        break;
      }
      this.animFrame = 0;
      this.logic.saveConfig(this);
      return;
    case -4: 
    case -3: 
    case 52: 
    case 54: 
      switch (this.cursor)
      {
      case 2: 
        if (this.soundOn == 1)
        {
          this.soundOn = 0;
          return;
        }
        this.soundOn = 1;
        return;
      case 3: 
        if (this.vibrateOn == 1)
        {
          this.vibrateOn = 0;
          return;
        }
        this.vibrateOn = 1;
        return;
      }
      return;
    case -2: 
    case 56: 
      if (this.cursor < 4) {
        this.cursor += 1;
      }
      break;
    case -1: 
    case 50: 
      if (this.cursor > 0) {
        this.cursor -= 1;
      }
      break;
    }
  }
  
  /**
   * Settings rows: 0 sound, 1 vibrateOn, 2 language. Fire saves the config and returns to the main
   * menu; on the language row it first reloads the text.
   */
  private void handleSettingsInput()
  {
    switch (this.keyAction)
    {
    case -6: 
    case -5: 
    case 53: 
      if (this.cursor == 2)
      {
        loadLanguage(this.language);
        this.logic.saveConfig(this);
        this.animFrame = 4;
        this.cursor = 0;
        this.state = 3;
        this.subState = 14;
        return;
      }
      this.logic.saveConfig(this);
      this.animFrame = 4;
      this.cursor = 0;
      this.state = 3;
      this.subState = 14;
      return;
    case -4: 
    case -3: 
    case 52: 
    case 54: 
      switch (this.cursor)
      {
      case 0: 
        if (this.soundOn == 1)
        {
          this.soundOn = 0;
          return;
        }
        this.soundOn = 1;
        return;
      case 1: 
        if (this.vibrateOn == 1)
        {
          this.vibrateOn = 0;
          return;
        }
        this.vibrateOn = 1;
        return;
      case 2: 
        // Language wraps: right from selection 5 gives 0, left from 0 gives 5, and language is
        // always selection + 1, so 1..6.
        if ((this.keyAction != -3) && (this.keyAction != 52))
        {
          if ((this.keyAction == -4) || (this.keyAction == 54))
          {
            this.selection += 1;
            if (this.selection > 5) {
              this.selection = 0;
            }
          }
        }
        else
        {
          this.selection -= 1;
          if (this.selection < 0) {
            this.selection = 5;
          }
        }
        this.language = (this.selection + 1);
        return;
      }
      return;
    case -2: 
    case 56: 
      if (this.cursor < 2) {
        this.cursor += 1;
      }
      break;
    case -1: 
    case 50: 
      if (this.cursor > 0) {
        this.cursor -= 1;
      }
      break;
    }
  }
  
  /**
   * Challenge select: left and right choose among challenges up to one past the highest unlocked
   * one. Fire stores GameLogic.challengeIndex and goes through loading, which starts the
   * challenge.
   */
  private void handleChallengeSelectInput()
  {
    switch (this.keyAction)
    {
    case -7: 
    case -8: 
      this.animFrame = 0;
      this.state = 10;
      this.subState = 17;
      this.cursor = 0;
      break;
    case -5: 
    case -6: 
    case 53: 
      GameLogic.challengeIndex = this.selection;
      this.actionTimer = 0;
      this.previousState = this.state;
      this.previousSubState = this.subState;
      this.state = 13;
      this.selection = 0;
      return;
    case 50: 
    case 52: 
    case 54: 
    case 56: 
    case -4: 
    case -3: 
    case -2: 
    case -1: 
      if (this.keyAction == 50) {
        this.keyAction = -1;
      } else if (this.keyAction == 54) {
        this.keyAction = -4;
      } else if (this.keyAction == 56) {
        this.keyAction = -2;
      } else if (this.keyAction == 52) {
        this.keyAction = -3;
      }
      // For example, gameState[3] = 2 allows selection 0..3. The limit never goes above 8.
      this.unlockedChallenge = (GameAssets.gameState[3] + 1);
      if (this.unlockedChallenge > 8) {
        this.unlockedChallenge = 8;
      }
      moveCursor(this.unlockedChallenge, 0, this.keyAction);
    }
  }
  
  /**
   * Summary screen (43): back returns to challenge select, and fire goes to loading with
   * previousState 11/43.
   */
  private void handleSummaryInput()
  {
    switch (this.keyAction)
    {
    case -7: 
    case -8: 
      this.animFrame = 0;
      this.state = 11;
      this.subState = 42;
      this.cursor = 0;
      break;
    case -5: 
    case -6: 
    case 53: 
      this.selection = 0;
      this.actionTimer = 0;
      this.previousState = this.state;
      this.previousSubState = this.subState;
      this.state = 13;
      return;
    }
  }
  
  /**
   * Challenge result: fire returns to challenge select. A win raises gameState[3] to the
   * challenge's trick number unless it is already higher and adds the challenge reward to
   * gameState[7]. Progress is saved either way.
   */
  private void handleChallengeResultInput()
  {
    switch (this.keyAction)
    {
    case -5: 
    case -6: 
    case 53: 
      stopMusic();
      this.subState = 42;
      if (this.logic.challengeWon)
      {
        // The same as gameState[3] <= trick number. When they are equal the same value is written
        // again.
        if (GameAssets.gameState[3] < GameAssets.challengeData[GameLogic.challengeIndex][3] + 1)
        {
          GameAssets.gameState[3] = GameAssets.challengeData[GameLogic.challengeIndex][3];
          this.selection = GameAssets.gameState[3];
          this.unlockedChallenge = (this.selection + 1);
          if (this.unlockedChallenge > 8) {
            this.unlockedChallenge = 8;
          }
        }
        GameAssets.gameState[7] += GameAssets.challengeData[GameLogic.challengeIndex][4];
      }
      this.logic.saveProgress(this);
    }
  }
  
  private void handleShopInput()
  {
    switch (this.keyAction)
    {
    case -7: 
    case -8: 
      this.cursor = 0;
      this.logic.saveProgress(this);
      this.state = 10;
      this.subState = 17;
      break;
    case -5: 
    case -6: 
    case 53: 
      // Buy tab (selection 0) buys item cursor+1 from itemTable. The other tab sells owned slot
      // cursor. The result code in pendingAction picks the message on the result screen.
      if (this.selection == 0) {
        this.pendingAction = this.logic.purchaseItem(this.cursor + 1);
      } else {
        this.pendingAction = this.logic.sellItem(this.cursor);
      }
      this.previousState = this.state;
      this.previousSubState = this.subState;
      this.subState = 23;
      return;
    case -4: 
    case -3: 
    case 52: 
    case 54: 
      if (this.keyAction == 54) {
        this.keyAction = -4;
      } else if (this.keyAction == 52) {
        this.keyAction = -3;
      }
      // Left and right switch between the two tabs (selection 0..1) and reset the row.
      moveCursor(1, 0, this.keyAction);
      this.cursor = 0;
      return;
    case -2: 
    case -1: 
    case 50: 
    case 56: 
      if (this.keyAction == 50) {
        this.keyAction = -1;
      } else if (this.keyAction == 56) {
        this.keyAction = -2;
      }
      // Buy-tab rows 0..8 stand for items 1..9 of itemTable; sell-tab rows 0..5 are inventory
      // slots.
      if (this.selection == 0)
      {
        moveCursor(0, 8, this.keyAction);
        return;
      }
      moveCursor(0, 5, this.keyAction);
      return;
    }
  }
  
  /**
   * Garage. Tab 0 lists inventory slots 0..5, and fire applies selectUpgrade to the row. Tab 1
   * pages through learned tricks two at a time (cursor 0..4), and fire does nothing there.
   */
  private void handleGarageInput()
  {
    switch (this.keyAction)
    {
    case -7: 
    case -8: 
      this.cursor = 0;
      this.logic.saveProgress(this);
      this.state = 10;
      this.subState = 17;
      return;
    case -5: 
    case -6: 
    case 53: 
      if (this.selection == 0)
      {
        GameLogic.selectUpgrade(this.cursor);
        this.previousState = this.state;
        this.previousSubState = this.subState;
        this.subState = 23;
        return;
      }
      break;
    case -4: 
    case -3: 
    case 52: 
    case 54: 
      if (this.keyAction == 54) {
        this.keyAction = -4;
      } else if (this.keyAction == 52) {
        this.keyAction = -3;
      }
      moveCursor(1, 0, this.keyAction);
      this.cursor = 0;
      return;
    case -2: 
    case -1: 
    case 50: 
    case 56: 
      if (this.keyAction == 50) {
        this.keyAction = -1;
      } else if (this.keyAction == 56) {
        this.keyAction = -2;
      }
      if (this.selection == 0)
      {
        moveCursor(0, 5, this.keyAction);
        return;
      }
      moveCursor(0, 4, this.keyAction);
      return;
    case 42: 
      if (this.cheatEnabled) {
        // Cheat: gameState[3] = 8 makes tricks up to number 8 count.
        GameAssets.gameState[3] = 8;
      }
      break;
    }
  }
  
  /**
   * Result box over the shop or garage; fire returns to the screen saved in
   * previousState/previousSubState.
   */
  private void handleResultInput()
  {
    switch (this.keyAction)
    {
    case -6: 
    case -5: 
    case 53: 
      this.state = this.previousState;
      this.subState = this.previousSubState;
      break;
    }
  }
  
  /**
   * Message box (8). What it means comes from previousState, previousSubState, cursor and
   * pendingAction as the opening screen left them. '1' (49) and '2' (50) answer the boxes that
   * show two choice rows; fire and the right soft key close the boxes that have no choice.
   */
  private void handleMessageInput()
  {
    switch (this.keyAction)
    {
    case -8: 
    case -7: 
      // The right soft key closes the box except for the boxes that need an answer: in-game cursor
      // 4, main-menu rows 0, 1 and 5, and any box opened from stage select.
      if ((((this.previousState != 10) && (this.previousState != 11)) || (this.cursor != 4)) && 
        ((this.previousState != 3) || ((this.cursor != 5) && (this.cursor != 0))) && 
        ((this.previousState != 3) || (this.cursor != 1)) && 
        ((this.previousState != 10) || (this.previousSubState != 15)))
      {
        this.cursor = 0;
        this.state = this.previousState;
        this.subState = this.previousSubState;
      }
      break;
    case -6: 
    case -5: 
    case 53: 
      // From the main menu, fire closes only the no-save box (cursor 1).
      if (this.previousState == 3)
      {
        switch (this.cursor)
        {
        case 1: 
          this.cursor = 0;
          this.state = this.previousState;
          this.subState = this.previousSubState;
          return;
        case 6: 
          this.quitRequested = 1;
        }
        return;
      }
      if ((this.previousState == 10) && (this.previousSubState == 15) && (this.pendingAction == 5))
      {
        this.state = this.previousState;
        this.subState = this.previousSubState;
        return;
      }
      break;
    case 49: 
      if ((this.previousState == 3) && (this.previousSubState == 14))
      {
        if (this.pendingAction == 4)
        {
          // Starting over wipes progress: stage 0, multiplier 1, defaults restored, progress
          // reset, the save record deleted and hasSave cleared. Then stage select opens.
          GameAssets.gameState[0] = 0;
          GameAssets.multiplier = 1;
          this.animFrame = 0;
          GameLogic.restoreDefaults();
          GameAssets.resetProgress();
          this.logic.deleteRecord("snoSave");
          this.hasSave = 0;
          this.logic.saveConfig(this);
          this.state = 10;
          this.subState = 15;
          this.pendingAction = 0;
          this.renderer.clearTable();
          return;
        }
        // From any other main-menu box except the no-save one (cursor 1), '1' ends the game.
        if ((this.previousState == 3) && (this.cursor != 1))
        {
          this.quitRequested = 1;
          return;
        }
        break;
      }
      if (((this.previousState != 10) && (this.previousState != 11)) || (this.cursor != 4)) {
        break;
      }
      // From the in-game box, '1' leaves the race through loading with previousState 8, which
      // reloads menu set 1 before the main menu.
      stopMusic();
      this.cursor = 0;
      this.animFrame = 4;
      this.previousState = this.state;
      this.state = 13;
      return;
    case 50: 
      if (((this.previousState != 10) && (this.previousState != 11)) || (this.cursor != 4))
      {
        if ((this.previousState == 3) && (this.cursor != 1))
        {
          this.cursor = 0;
          this.state = this.previousState;
          this.subState = this.previousSubState;
          return;
        }
        break;
      }
      // From the in-game box, '2' resumes the race and restarts its music.
      queueMusic(0, true);
      this.cursor = 0;
      this.state = this.previousState;
      this.subState = this.previousSubState;
      return;
    }
  }
  
  /**
   * Fire resumes the saved screen. Music restarts only for career or challenge subStates 26..32,
   * since stopMusic ran when the game paused.
   */
  private void handlePauseInput()
  {
    switch (this.keyAction)
    {
    case -5: 
    case -6: 
    case 53: 
      if (((this.savedState == 10) || (this.savedState == 11)) && (this.savedSubState >= 26) && (this.savedSubState <= 32)) {
        queueMusic(0, true);
      }
      this.state = this.savedState;
      this.subState = this.savedSubState;
    }
  }
  
  /**
   * About pages 0..3 (selection), with up and down scrolling the cursor. Changing the page resets
   * the scroll and clears the text cache.
   */
  private void handleAboutInput()
  {
    switch (this.keyAction)
    {
    case -7: 
    case -8: 
      this.cursor = 0;
      this.state = 3;
      this.subState = 14;
      break;
    case 50: 
    case 52: 
    case 54: 
    case 56: 
    case -4: 
    case -3: 
    case -2: 
    case -1: 
      if (this.keyAction == 50) {
        this.keyAction = -1;
      } else if (this.keyAction == 56) {
        this.keyAction = -2;
      } else if (this.keyAction == 52)
      {
        this.cursor = 0;
        this.keyAction = -3;
        if (this.selection > 0) {
          this.renderer.clearTable();
        }
      }
      else if (this.keyAction == 54)
      {
        this.cursor = 0;
        if (this.selection < 3) {
          this.renderer.clearTable();
        }
        this.keyAction = -4;
      }
      if ((this.keyAction == -3) || (this.keyAction == -4))
      {
        this.cursor = 0;
        this.renderer.clearTable();
      }
      // Page 3 scrolls a list of values[0] rows shown nine at a time, so its last start row is
      // values[0] - 9. The other pages use the maxScroll from drawWrappedText.
      if (this.selection == 3) {
        moveCursor(3, this.renderer.values[0] - 9, this.keyAction);
      } else {
        moveCursor(3, this.maxScroll, this.keyAction);
      }
      break;
    }
  }
  
  /**
   * Applies held steering once per frame. With no key held, the lean returns one step per frame
   * toward 3 (for example 6, 5, 4, 3). With a key held, moveDir changes the lean within 0..6 or
   * speedLevel within 1..9.
   */
  private void steerPlayer()
  {
    if (this.noKeyHeld)
    {
      if (this.player.mode < 3)
      {
        this.player.mode += 1;
        if (this.player.mode > 3) {
          this.player.mode = 3;
        }
      }
      else if (this.player.mode > 3)
      {
        this.player.mode -= 1;
        if (this.player.mode < 3) {
          this.player.mode = 3;
        }
      }
      // Clearing moveDir means a later press starts from its own direction, not from the last one
      // held.
      this.moveDir = 99;
      return;
    }
    switch (this.moveDir)
    {
    case 0: 
      this.player.mode -= 1;
      if (this.player.mode < 0) {
        this.player.mode = 0;
      }
      break;
    case 1: 
      this.player.mode += 1;
      if (this.player.mode > 6) {
        this.player.mode = 6;
      }
      break;
    case 2: 
      this.logic.speedLevel -= 1;
      if (this.logic.speedLevel < 1) {
        this.logic.speedLevel = 1;
      }
      break;
    case 3: 
      this.logic.speedLevel += 1;
      if (this.logic.speedLevel > 9) {
        this.logic.speedLevel = 9;
      }
      break;
    }
    if (this.logic.speedLevel <= 0) {
      this.logic.speedLevel = 1;
    }
  }
  
  /**
   * Shared menu navigation: up and down move cursor within 0..curMax, left and right move
   * selection within 0..selMax, and any other code is ignored. A value above its limit is pulled
   * back on the next move; for example, cursor 5 with curMax 3 becomes 3 on down.
   */
  private void moveCursor(int selMax, int curMax, int key)
  {
    // A negative selMax is treated as 0.
    if (selMax < 0) {
      selMax = 0;
    }
    switch (key)
    {
    case -1: 
      if (this.cursor > 0) {
        this.cursor -= 1;
      } else {
        this.cursor = 0;
      }
      break;
    case -2: 
      if (this.cursor < curMax) {
        this.cursor += 1;
      } else {
        this.cursor = curMax;
      }
      break;
    case -3: 
      if (this.selection > 0) {
        this.selection -= 1;
      } else {
        this.selection = 0;
      }
      break;
    case -4: 
      if (this.selection < selMax) {
        this.selection += 1;
      } else {
        this.selection = selMax;
      }
      break;
    }
  }
  
  /**
   * Logo screen: a white background with every logo image at its GameAssets position; anchor 20 is
   * TOP|LEFT.
   */
  private void drawIntroFrame()
  {
    this.screenGraphics.setColor(16777215);
    this.screenGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
    for (this.loopIndex = 0; this.loopIndex < GameAssets.logoImages.length; this.loopIndex += 1) {
      this.screenGraphics.drawImage(GameAssets.logoImages[this.loopIndex], GameAssets.logoX[this.loopIndex], GameAssets.logoY[this.loopIndex], 20);
    }
  }
  
  /**
   * Shows the logo for 30 frames. On the 31st frame it does the first heavy setup (fonts, config,
   * UI images, music, text in the configured language, default values) and moves to the splash
   * screen (state 2).
   */
  private void updateIntroScreen()
  {
    this.animFrame += 1;
    if (this.animFrame > 30)
    {
      // The config is loaded before loadLanguage, so a saved language, not the descriptor one,
      // picks the text.
      loadFontsAndConfig();
      GameAssets.releaseLogoArrays();
      this.animFrame = 0;
      if (!this.uiLoaded) {
        loadUiResources();
      }
      queueMusic(0, true);
      loadLanguage(this.language);
      GameLogic.restoreDefaults();
      this.state = 2;
      this.subState = 26;
    }
    else
    {
      drawIntroFrame();
    }
    // Runs every frame with the updated animFrame, including once with 0 on the frame that leaves.
    GameAssets.setOffsets(this, this.animFrame);
  }
  
  private void loadFontsAndConfig()
  {
    this.renderer.loadFonts();
    // If no config loads, the current values are saved, so a stored config exists from then on.
    if (!this.logic.loadConfig(this)) {
      this.logic.saveConfig(this);
    }
  }
  
  /**
   * Loads the UI image set; updateIntroScreen calls it only while uiLoaded is false.
   */
  private void loadUiResources()
  {
    this.uiLoaded = true;
    this.gameData.loadImages(GameAssets.uiImages, "ui");
  }
  
  private void loadMenuResources()
  {
    this.gameData.loadStage(1);
  }
  
  /**
   * Loads the four rider images the splash animation uses. A failed load is printed and the flag
   * is still set, so the images are not tried again.
   */
  private void loadSplashImages()
  {
    if (this.splashImagesLoaded) {
      return;
    }
    try
    {
      GameAssets.bbikeImages[4] = Image.createImage(this.gameData.buildImagePath("bbike", 4));
      GameAssets.bikeImages[9] = Image.createImage(this.gameData.buildImagePath("bike", 9));
      GameAssets.bikeImages[18] = Image.createImage(this.gameData.buildImagePath("bike", 18));
      GameAssets.bikeImages[19] = Image.createImage(this.gameData.buildImagePath("bike", 19));
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    this.splashImagesLoaded = true;
  }
  
  /**
   * Loads stage image set 2 once, on the first race start.
   */
  public final void loadRaceBikeImages()
  {
    if (this.raceBikesLoaded) {
      return;
    }
    this.gameData.loadStage(2);
    
    this.raceBikesLoaded = true;
  }
  
  /**
   * Splash animation. animFrame advances every second frame up to 15 and steps through the poses;
   * from 15 on, a prompt row blinks in a band near the bottom.
   */
  private void drawSplashScreen()
  {
    // Rise of the first pose, 20 px per step: at animFrame 5 its top sits 100 px above the bottom
    // (anchor 17 is HCENTER|TOP).
    int j = this.animFrame * 20;
    
    this.screenGraphics.setColor(2830655);
    
    this.screenGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
    this.screenGraphics.drawImage(GameAssets.introImages[0], this.centerX, this.centerY, 3);
    this.screenGraphics.drawImage(GameAssets.introImages[4], this.centerX, this.centerY - 50, 3);
    this.screenGraphics.drawImage(GameAssets.introImages[6], 0, 0, 20);
    this.screenGraphics.drawImage(GameAssets.introImages[7], this.screenWidth, 0, 24);
    this.screenGraphics.drawImage(GameAssets.introImages[5], this.centerX, this.screenHeight, 33);
    switch (this.animFrame)
    {
    case 0: 
    case 1: 
    case 2: 
    case 3: 
    case 4: 
    case 5: 
      this.screenGraphics.drawImage(GameAssets.bikeImages[9], this.centerX, this.screenHeight - j, 17);
      break;
    case 6: 
    case 7: 
      this.screenGraphics.drawImage(GameAssets.bikeImages[18], this.centerX, this.screenHeight - 120, 17);
      this.screenGraphics.drawImage(GameAssets.introImages[1], this.centerX - 100, this.screenHeight - 100, 17);
      break;
    case 8: 
    case 9: 
      this.screenGraphics.drawImage(GameAssets.bikeImages[19], this.centerX, this.screenHeight - 120, 17);
      this.screenGraphics.drawImage(GameAssets.introImages[2], this.centerX + 100, this.screenHeight - 100, 17);
      this.screenGraphics.drawImage(GameAssets.introImages[1], this.centerX - 60, this.screenHeight - 100, 17);
      break;
    case 10: 
    case 11: 
      this.screenGraphics.drawImage(GameAssets.bikeImages[19], this.centerX, this.screenHeight - 120, 17);
      this.screenGraphics.drawImage(GameAssets.bbikeImages[4], this.centerX, this.screenHeight - 120, 17);
      this.screenGraphics.drawImage(GameAssets.introImages[2], this.centerX + 75, this.screenHeight - 100, 17);
      this.screenGraphics.drawImage(GameAssets.introImages[1], this.centerX - 30, this.screenHeight - 100, 17);
      break;
    case 12: 
    case 13: 
      this.screenGraphics.drawImage(GameAssets.bikeImages[19], this.centerX, this.screenHeight - 120, 17);
      this.screenGraphics.drawImage(GameAssets.bbikeImages[4], this.centerX, this.screenHeight - 120, 17);
      this.screenGraphics.drawImage(GameAssets.introImages[2], this.centerX + 55, this.screenHeight - 100, 17);
      this.screenGraphics.drawImage(GameAssets.introImages[1], this.centerX, this.screenHeight - 100, 17);
      break;
    case 14: 
    case 15: 
      this.screenGraphics.drawImage(GameAssets.introImages[3], this.centerX, this.screenHeight - 120, 17);
      this.screenGraphics.drawImage(GameAssets.introImages[2], this.centerX + 60, this.screenHeight - 100, 17);
      this.screenGraphics.drawImage(GameAssets.introImages[1], this.centerX - 10, this.screenHeight - 100, 17);
      break;
    }
    if (this.animFrame >= 15)
    {
      // This band uses the colour set for the background at the top of the method.
      this.screenGraphics.fillRect(0, this.screenHeight - 43, this.screenWidth, 15);
      // Drawn on three frames out of every four, which makes the prompt blink.
      if (this.frameCounter % 4 > 0) {
        this.renderer.drawTinyRow(this.renderer.uiRows, this.centerX, this.screenHeight - 40, 1, 12);
      }
    }
    if ((this.frameCounter % 2 == 0) && (this.animFrame < 15)) {
      this.animFrame += 1;
    }
  }
  
  /**
   * Language list. Record 18 holds a title row followed by one row per language, and the highlight
   * bar moves 15 px per cursor row.
   */
  private void drawLanguageMenu()
  {
    this.screenGraphics.setColor(2830655);
    
    this.screenGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
    drawWindow(2, 20, this.screenWidth - 5, this.screenHeight - 30, 85, 1, true, false);
    
    this.screenGraphics.setColor(8949917);
    this.screenGraphics.fillRect(2, this.centerY - 51 + 15 * this.cursor, this.screenWidth - 5, 12);
    
    int i = this.renderer.readRecords(this.renderer.tableRows, 18);
    this.renderer.drawTinyRow(this.renderer.tableRows, 8, 9, 0, 0);
    // i counts every row read, including the title, so i - 1 languages are listed.
    for (int j = 0; j < i - 1; j++) {
      this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX - 40, this.centerY - 50 + 15 * j, 0, j + 1);
    }
  }
  
  /**
   * Settings box with arrows beside each value; the highlight moves 12 px per row. Row texts come
   * from record 16, and the language name from record 71 at row language - 1.
   */
  private void drawSettingsScreen()
  {
    this.screenGraphics.setColor(this.colorBackground);
    this.screenGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
    
    drawFramedPanel(0, 0, 0);
    drawWindow(this.centerX - 60, this.centerY - 50, 120, 115, 0, 0, true, false);
    this.screenGraphics.setColor(8949917);
    
    this.screenGraphics.fillRect(this.centerX - 58, this.centerY - 43 + this.cursor * 12, 116, 12);
    
    this.renderer.readRecords(this.renderer.tableRows, 16);
    this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX - 50, this.centerY - 41, 0, 2);
    drawArrow(this.centerX + 27, this.centerY - 39, 3, -3, 16777215);
    if (this.soundOn == 0) {
      this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX + 30, this.centerY - 41, 0, 7);
    } else {
      this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX + 30, this.centerY - 41, 0, 6);
    }
    drawArrow(this.centerX + 50, this.centerY - 39, 3, -4, 16777215);
    this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX - 50, this.centerY - 29, 0, 4);
    drawArrow(this.centerX + 27, this.centerY - 27, 3, -3, 16777215);
    if (this.vibrateOn == 0) {
      this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX + 30, this.centerY - 29, 0, 7);
    } else {
      this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX + 30, this.centerY - 29, 0, 6);
    }
    drawArrow(this.centerX + 50, this.centerY - 27, 3, -4, 16777215);
    this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX - 50, this.centerY - 17, 0, 8);
    drawArrow(this.centerX + 27, this.centerY - 15, 3, -3, 16777215);
    this.renderer.readRecords(this.renderer.tableRows, 71);
    this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX + 30, this.centerY - 17, 0, this.language - 1);
    
    drawArrow(this.centerX + 50, this.centerY - 15, 3, -4, 16777215);
  }
  
  /**
   * Main menu. When the splash art is loaded it is drawn, with two images sliding up 15 px per
   * frame for animFrame 0..3; the menu rows appear from animFrame 4. Entering with animFrame 4
   * skips the slide.
   */
  private void drawMainMenu()
  {
    this.screenGraphics.setColor(2830655);
    this.screenGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
    if (GameAssets.introImages != null)
    {
      this.screenGraphics.drawImage(GameAssets.introImages[0], this.centerX, this.centerY, 3);
      this.screenGraphics.drawImage(GameAssets.introImages[2], this.centerX + 60, this.screenHeight - 100 - this.animFrame * 15, 17);
      
      this.screenGraphics.drawImage(GameAssets.introImages[1], this.centerX - 10, this.screenHeight - 100 - this.animFrame * 15, 17);
      
      this.screenGraphics.drawImage(GameAssets.introImages[6], 0, 0, 20);
      this.screenGraphics.drawImage(GameAssets.introImages[7], this.screenWidth, 0, 24);
      this.screenGraphics.drawImage(GameAssets.introImages[5], this.centerX, this.screenHeight, 33);
    }
    else
    {
      this.screenGraphics.setColor(this.colorBackground);
      this.screenGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      drawFramedPanel(0, 0, 50);
    }
    this.renderer.drawTinyRow(this.renderer.uiRows, 2, this.screenHeight - 10, 0, 0);
    if (this.animFrame > 3)
    {
      drawTiledPanel(0, this.screenHeight - 118, this.screenWidth, 90);
      this.screenGraphics.setColor(481401);
      
      this.screenGraphics.fillRect(0, this.screenHeight - 118 + 13 * this.cursor, this.screenWidth, 13);
      
      int i = this.renderer.readRecords(this.renderer.tableRows, 1);
      // Without moreGamesOn the last row of record 1 is not drawn, which matches the shorter
      // cursor range in handleMainMenuInput.
      if (!this.moreGamesOn) {
        i--;
      }
      for (int j = 0; j < i; j++) {
        this.renderer.drawTinyRow(this.renderer.tableRows, 15, this.screenHeight - 116 + 13 * j, 0, j);
      }
    }
    else
    {
      this.animFrame += 1;
    }
  }
  
  /**
   * In-game menu with rows 12 px apart. The sound and vibrateOn values show row 6 of record 16
   * when on and row 7 when off.
   */
  private void drawGameMenu()
  {
    this.screenGraphics.setColor(this.colorBackground);
    
    this.screenGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
    
    drawWindow(this.centerX - 60, this.centerY - 50, 120, 115, 0, 0, true, false);
    
    this.screenGraphics.setColor(8949917);
    this.screenGraphics.fillRect(this.centerX - 58, this.centerY - 48 + this.cursor * 12, 116, 12);
    
    this.renderer.readRecords(this.renderer.tableRows, 16);
    this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX - 50, this.centerY - 45, 0, 0);
    
    this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX - 50, this.centerY - 33, 0, 1);
    
    this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX - 50, this.centerY - 21, 0, 2);
    
    drawArrow(this.centerX + 27, this.centerY - 19, 3, -3, 16777215);
    if (this.soundOn == 0) {
      this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX + 30, this.centerY - 21, 0, 7);
    } else {
      this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX + 30, this.centerY - 21, 0, 6);
    }
    drawArrow(this.centerX + 50, this.centerY - 19, 3, -4, 16777215);
    this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX - 50, this.centerY - 9, 0, 4);
    drawArrow(this.centerX + 27, this.centerY - 7, 3, -3, 16777215);
    if (this.vibrateOn == 0) {
      this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX + 30, this.centerY - 9, 0, 7);
    } else {
      this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX + 30, this.centerY - 9, 0, 6);
    }
    drawArrow(this.centerX + 50, this.centerY - 7, 3, -4, 16777215);
    this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX - 50, this.centerY + 3, 0, 5);
  }
  
  /**
   * Stage select. The palette follows the highlighted stage, and stages share one palette per
   * pair; the map marker uses selection / 2 for the same pairing.
   */
  private void drawStageSelect()
  {
    setStageColors(this.selection);
    
    this.screenGraphics.setColor(this.colorBackground);
    this.screenGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
    drawGrid(0, 10, this.screenWidth, 110);
    
    drawFramedPanel(0, 0, this.centerX + 20);
    drawSteppedBar(5, this.screenHeight - 72, this.screenWidth - 10, 60, 10, this.colorShadow);
    
    drawSteppedBar(5, this.screenHeight - 57, this.screenWidth - 10, 60, 10, this.colorShadow);
    
    drawSteppedBar(5, this.screenHeight - 42, this.screenWidth - 10, 60, 10, this.colorShadow);
    
    drawMapMarker(this.selection / 2);
    drawBarBlock(0, this.centerY, this.screenWidth, 33, 16777215);
    
    drawBarBlock(0, this.centerY + 2, this.screenWidth, 30, this.colorShadow);
    
    drawSoftKeyBar(0, this.screenHeight - 22, 110, false, true, true);
    drawStageIcon(5, this.centerY + 6, this.selection);
    
    this.renderer.readRecords(this.renderer.tableRows, 2);
    this.renderer.drawTinyRow(this.renderer.tableRows, 5, 12, 0, 6);
    
    this.renderer.drawTinyRow(this.renderer.tableRows, 8, this.screenHeight - 70, 0, 1);
    
    this.renderer.drawTinyRow(this.renderer.tableRows, 8, this.screenHeight - 55, 0, 2);
    
    this.renderer.drawTinyRow(this.renderer.tableRows, 8, this.screenHeight - 40, 0, 3);
    
    this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX, this.screenHeight - 18, 1, 4);
    if (this.selection > 0) {
      drawArrow(this.centerX - 50, this.screenHeight - 21, 4, -3, 16777215);
    }
    if (this.selection < 7) {
      drawArrow(this.centerX + 50, this.screenHeight - 21, 4, -4, 16777215);
    }
    this.renderer.readRecords(this.renderer.tableRows, 77);
    // Record 77 holds three rows per stage, read at selection*3, +1 and +2.
    this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX, this.screenHeight - 70, 0, this.selection * 3);
    
    this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX, this.screenHeight - 55, 0, this.selection * 3 + 1);
    
    this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX, this.screenHeight - 40, 0, this.selection * 3 + 2);
  }
  
  /**
   * Shared by the briefing (16) and stage-complete (24) screens. Only the title, soft keys and
   * text id differ: 80 + stage for the briefing, 90 + stage for stage complete.
   */
  private void drawBriefing()
  {
    this.screenGraphics.setColor(this.colorBackground);
    this.screenGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
    
    drawFramedPanel(0, 0, this.centerX + 20);
    drawFramedPanel(0, 0, 100);
    
    drawFramedPanel(0, this.screenHeight - 50, 30);
    drawStageIcon(5, this.screenHeight - 43, GameAssets.gameState[0]);
    
    this.renderer.readRecords(this.renderer.tableRows, 2);
    if (this.subState == 24)
    {
      drawSoftKeyBar(0, this.screenHeight - 22, 110, true, true, false);
      this.renderer.drawTinyRow(this.renderer.tableRows, 5, 12, 0, 5);
      drawWrappedText(this.renderer.textLines, this.centerX - 55, this.centerY - 44, GameAssets.gameState[0] + 90, 8, this.cursor);
    }
    else
    {
      drawSoftKeyBar(0, this.screenHeight - 22, 110, true, true, true);
      this.renderer.drawTinyRow(this.renderer.tableRows, 5, 12, 0, 0);
      this.renderer.drawTinyRow(this.renderer.uiRows, this.centerX - 6, this.screenHeight - 18, 1, 6);
      drawWrappedText(this.renderer.textLines, this.centerX - 65, this.centerY - 44, GameAssets.gameState[0] + 80, 8, this.cursor);
    }
    this.renderer.readRecords(this.renderer.tableRows, 77);
    this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX, this.screenHeight - 34, 1, GameAssets.gameState[0] * 3);
  }
  
  /**
   * Race info for the current stage and for race number gameState[1].
   */
  private void drawRaceInfo()
  {
    this.screenGraphics.setColor(this.colorBackground);
    this.screenGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
    drawGrid(0, 10, this.screenWidth, 140);
    
    drawMapMarker(GameAssets.levelData[GameLogic.raceIndex][7]);
    
    drawFramedPanel(0, 0, 100);
    drawFramedPanel(0, this.screenHeight - 50, 30);
    drawStageIcon(5, this.screenHeight - 43, GameAssets.gameState[0]);
    
    drawSoftKeyBar(0, this.screenHeight - 22, 110, false, true, true);
    
    drawLabelBox(this.centerX - 10, this.screenHeight - 84, this.centerX + 10, 13);
    drawLabelBox(this.centerX - 20, this.screenHeight - 70, this.centerX + 20, 13);
    this.renderer.readRecords(this.renderer.tableRows, 4);
    this.renderer.drawTinyRow(this.renderer.tableRows, 5, 12, 0, 0);
    // The row offset depends on the race range so that every race maps into rows 8..11 of record
    // 4: races 1..4 add 7, races 5..8 add 3, races 9..11 add nothing. For example, race 6 shows
    // row 9.
    if ((GameAssets.gameState[1] >= 5) && (GameAssets.gameState[1] <= 8))
    {
      this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX - 5, this.screenHeight - 82, 0, raceClassRow());
      
      this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX - 15, this.screenHeight - 67, 0, GameAssets.gameState[1] + 3);
    }
    else if (GameAssets.gameState[1] >= 9)
    {
      this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX - 5, this.screenHeight - 82, 0, raceClassRow());
      
      this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX - 15, this.screenHeight - 67, 0, GameAssets.gameState[1]);
    }
    else
    {
      this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX - 5, this.screenHeight - 82, 0, raceClassRow());
      
      this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX - 15, this.screenHeight - 67, 0, GameAssets.gameState[1] + 7);
    }
    this.renderer.readRecords(this.renderer.tableRows, 77);
    this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX - 5, this.screenHeight - 34, 1, GameAssets.gameState[0] * 3);
  }
  
  /**
   * Race details from levelData[raceIndex]. While the pop-up marker (selection 1000) is set, a
   * text box is drawn over the top.
   */
  private void drawRaceDetails()
  {
    // applyMultiplier runs once per entry: handleRaceInfoInput sets animFrame to 0, and it becomes
    // 1 here.
    if (this.animFrame == 0)
    {
      GameAssets.applyMultiplier();
      this.animFrame = 1;
    }
    this.screenGraphics.setColor(this.colorBackground);
    this.screenGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
    drawGrid(0, 10, this.screenWidth, this.screenHeight - 100);
    
    drawFramedPanel(0, 0, this.centerX + 35);
    drawSoftKeyBar(0, this.screenHeight - 22, 110, true, true, true);
    
    drawBarBlock(0, this.screenHeight - 100, this.screenWidth, 33, 16777215);
    
    drawBarBlock(0, this.screenHeight - 98, this.screenWidth, 30, this.colorShadow);
    
    drawSteppedBar(5, this.screenHeight - 72, this.screenWidth - 10, 60, 10, this.colorShadow);
    
    drawSteppedBar(5, this.screenHeight - 57, this.screenWidth - 10, 60, 10, this.colorShadow);
    
    drawSteppedBar(5, this.screenHeight - 42, this.screenWidth - 10, 60, 10, this.colorShadow);
    
    drawMapMarker(GameAssets.levelData[GameLogic.raceIndex][7]);
    this.renderer.readRecords(this.renderer.tableRows, 5);
    this.renderer.drawTinyRow(this.renderer.tableRows, 5, 12, 0, 0);
    
    this.renderer.drawTinyRow(this.renderer.tableRows, 5, this.screenHeight - 86, 0, 1);
    this.renderer.drawNumber(GameAssets.levelData[GameLogic.raceIndex][0], 1, 40, this.screenHeight - 86, 1);
    this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX, this.screenHeight - 86, 0, 2);
    
    drawTime(this.screenWidth - 20, this.screenHeight - 86, GameAssets.levelData[GameLogic.raceIndex][2], 1);
    this.renderer.drawTinyRow(this.renderer.tableRows, 5, this.screenHeight - 70, 0, 3);
    
    this.renderer.drawTinyRow(this.renderer.tableRows, 5, this.screenHeight - 55, 0, 4);
    
    this.renderer.drawTinyRow(this.renderer.tableRows, 5, this.screenHeight - 40, 0, 5);
    
    this.renderer.drawNumber(GameAssets.levelData[GameLogic.raceIndex][4], 5, this.screenWidth - 20, this.screenHeight - 70, 1);
    
    this.renderer.drawNumber(GameAssets.levelData[GameLogic.raceIndex][5], 5, this.screenWidth - 20, this.screenHeight - 55, 1);
    
    this.renderer.drawNumber(GameAssets.levelData[GameLogic.raceIndex][6], 5, this.screenWidth - 20, this.screenHeight - 40, 1);
    
    this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX, this.screenHeight - 18, 1, 6);
    if (this.selection == 1000)
    {
      drawFramedBar(7, this.screenHeight - 165, 140, 50);
      drawWrappedText(this.renderer.textLines, 7, this.screenHeight - 160, 30, 5, this.cursor);
    }
  }
  
  /**
   * Tally window listing points, rank, time, bonus, time bonus and total. The title and soft keys
   * depend on logic.levelExit being 0 or 1.
   */
  private void drawLevelEnd()
  {
    drawWindow(5, this.centerY - 30, this.screenWidth - 10, 100, this.screenWidth - 40, 1, false, false);
    
    this.renderer.readRecords(this.renderer.tableRows, 6);
    this.renderer.drawTinyRow(this.renderer.tableRows, 20, this.centerY - 20, 0, 2);
    
    this.renderer.drawTinyRow(this.renderer.tableRows, 20, this.centerY - 10, 0, 3);
    
    this.renderer.drawTinyRow(this.renderer.tableRows, 20, this.centerY, 0, 4);
    
    this.renderer.drawTinyRow(this.renderer.tableRows, 20, this.centerY + 12, 0, 9);
    
    this.renderer.drawTinyRow(this.renderer.tableRows, 20, this.centerY + 27, 0, 2);
    
    this.renderer.drawTinyRow(this.renderer.tableRows, 20, this.centerY + 37, 0, 11);
    
    this.renderer.drawTinyRow(this.renderer.tableRows, 20, this.centerY + 50, 0, 10);
    
    this.renderer.drawNumber(this.logic.points, 5, this.screenWidth - 30, this.centerY - 20, 1);
    
    this.renderer.drawNumber(this.logic.rank, 2, this.screenWidth - 30, this.centerY - 10, 1);
    
    drawTime(this.screenWidth - 30, this.centerY, this.logic.timeLeft, 1);
    
    this.renderer.drawNumber(this.logic.bonusPoints, 5, this.screenWidth - 30, this.centerY + 27, 1);
    
    this.renderer.drawNumber(this.logic.timeBonusPoints, 5, this.screenWidth - 30, this.centerY + 37, 1);
    
    this.renderer.drawNumber(this.logic.totalScore, 6, this.screenWidth - 30, this.centerY + 50, 1);
    if (this.logic.levelExit == 0)
    {
      drawSoftKeyBar(0, this.screenHeight - 22, 110, false, true, false);
      this.renderer.drawTinyRow(this.renderer.tableRows, 15, this.centerY - 41, 0, 0);
      this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX, this.screenHeight - 18, 1, 6);
      return;
    }
    if (this.logic.levelExit == 1)
    {
      drawSoftKeyBar(0, this.screenHeight - 22, 110, true, true, true);
      this.renderer.drawTinyRow(this.renderer.tableRows, 15, this.centerY - 41, 0, 1);
      this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX, this.screenHeight - 18, 1, 7);
    }
  }
  
  /**
   * Hub with four staggered rows (5 px further right per row) and a highlight box on the cursor
   * row; the bottom label follows the cursor. The pop-up shows text 31 + stage while selection is
   * 1000.
   */
  private void drawHub()
  {
    this.screenGraphics.setColor(this.colorBackground);
    this.screenGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
    drawFramedPanel(0, 0, 100);
    drawFramedPanel(0, this.screenHeight - 50, 30);
    drawSoftKeyBar(0, this.screenHeight - 22, 110, false, true, true);
    drawStageIcon(5, this.screenHeight - 43, GameAssets.gameState[0]);
    this.renderer.readRecords(this.renderer.tableRows, 3);
    this.renderer.drawTinyRow(this.renderer.tableRows, 5, 12, 0, 0);
    for (int i = 0; i < 4; i++) {
      drawPill(this.centerX - 60 + i * 5, this.centerY - 31 + 15 * i, 100, 13, this.colorShadow);
    }
    drawLabelBox(this.centerX - 60 + this.cursor * 5, this.centerY - 31 + 15 * this.cursor, 100, 13);
    for (int i = 0; i < 4; i++) {
      this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX - 50 + i * 5, this.centerY - 29 + 15 * i, 0, 1 + i);
    }
    this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX - 5, this.screenHeight - 18, 1, 5 + this.cursor);
    this.renderer.readRecords(this.renderer.tableRows, 77);
    this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX, this.screenHeight - 34, 1, GameAssets.gameState[0] * 3);
    if (this.selection == 1000)
    {
      drawFramedBar(7, this.screenHeight - 125, 140, 60);
      drawWrappedText(this.renderer.textLines, 7, this.screenHeight - 120, 31 + GameAssets.gameState[0], 6, this.cursor);
    }
  }
  
  /**
   * Shop with two tabs. Tab 0 shows item cursor + 1 of itemTable; tab 1 shows the item in
   * inventory slot cursor. Both show two itemTable values for the item and the total in
   * gameState[7].
   */
  private void drawShop()
  {
    this.screenGraphics.setColor(this.colorBackground);
    this.screenGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
    drawFramedPanel(0, 0, this.centerX + 20);
    
    this.renderer.readRecords(this.renderer.tableRows, 7);
    this.renderer.drawTinyRow(this.renderer.tableRows, 5, 12, 0, 0);
    if (this.selection == 0)
    {
      this.renderer.drawTinyRow(this.renderer.tableRows, 30, this.centerY - 56, 1, 1);
      this.renderer.drawTinyRow(this.renderer.tableRows, 95, this.centerY - 56, 1, 2);
    }
    else
    {
      this.renderer.drawTinyRow(this.renderer.tableRows, 30, this.centerY - 56, 1, 2);
      this.renderer.drawTinyRow(this.renderer.tableRows, 95, this.centerY - 56, 1, 1);
    }
    drawTabHeader(0, this.centerY - 50, 100);
    if (this.selection == 1) {
      drawArrow(65, this.centerY - 60, 4, -3, 16777215);
    }
    if (this.selection == 0) {
      drawArrow(65, this.centerY - 60, 4, -4, 16777215);
    }
    drawSteppedBar(40, this.centerY - 35, this.screenWidth - 45, 60, 10, this.colorShadow);
    
    this.screenGraphics.drawImage(GameAssets.uiImages[18], 19, this.centerY + 40, 20);
    
    this.renderer.readRecords(this.renderer.tableRows, 11);
    if (this.selection == 0)
    {
      if (this.cursor > 0) {
        drawArrow(26, this.centerY - 40, 4, -1, 16777215);
      }
      this.renderer.drawNumber(this.cursor, 1, 24, this.centerY - 30, 1);
      if (this.cursor < 8) {
        drawArrow(26, this.centerY - 14, 4, -2, 16777215);
      }
      // Rows come in groups of three with their own images and labels: rows 0..2 are items 1..3,
      // rows 3..5 items 4..6 and rows 6..8 items 7..9. The sell tab applies the same grouping to
      // inventory values.
      if ((this.cursor >= 0) && (this.cursor <= 2))
      {
        this.screenGraphics.drawImage(GameAssets.uiImages[9], 19, this.centerY - 33, 20);
        this.screenGraphics.drawImage(GameAssets.uiImages[19], 19, this.centerY + 44, 20);
        this.renderer.drawTinyRow(this.renderer.tableRows, 42, this.centerY - 33, 0, 3);
        this.renderer.drawTinyRow(this.renderer.tableRows, 42, this.centerY, 0, 0);
      }
      else if ((this.cursor >= 3) && (this.cursor <= 5))
      {
        this.screenGraphics.drawImage(GameAssets.uiImages[8], 19, this.centerY - 33, 20);
        this.screenGraphics.drawImage(GameAssets.uiImages[20], 27, this.centerY + 45, 20);
        this.renderer.drawTinyRow(this.renderer.tableRows, 42, this.centerY - 33, 0, 4);
        this.renderer.drawTinyRow(this.renderer.tableRows, 42, this.centerY, 0, 1);
      }
      else if ((this.cursor >= 6) && (this.cursor <= 8))
      {
        this.screenGraphics.drawImage(GameAssets.uiImages[7], 19, this.centerY - 33, 20);
        this.screenGraphics.drawImage(GameAssets.uiImages[21], 19, this.centerY + 43, 20);
        this.renderer.drawTinyRow(this.renderer.tableRows, 42, this.centerY - 33, 0, 5);
        this.renderer.drawTinyRow(this.renderer.tableRows, 42, this.centerY, 0, 2);
      }
      this.renderer.drawTinyRow(this.renderer.uiRows, this.screenWidth - 37, this.centerY, 0, 8);
      this.renderer.drawNumber(GameAssets.itemTable[(this.cursor + 1)][0], 1, this.screenWidth - 10, this.centerY, 1);
      this.renderer.drawNumber(GameAssets.itemTable[(this.cursor + 1)][1], 5, this.screenWidth - 10, this.centerY + 10, 1);
      this.renderer.drawTinyRow(this.renderer.tableRows, 42, this.centerY + 10, 0, 6);
    }
    else
    {
      if (this.cursor > 0) {
        drawArrow(26, this.centerY - 40, 4, -1, 16777215);
      }
      this.renderer.drawNumber(this.cursor, 1, 24, this.centerY - 30, 1);
      if (this.cursor < 5) {
        drawArrow(26, this.centerY - 14, 4, -2, 16777215);
      }
      // A slot value of 0 or above 9 matches no group, so only its numbers are drawn.
      if ((GameAssets.inventory[this.cursor] > 0) && (GameAssets.inventory[this.cursor] <= 3))
      {
        this.screenGraphics.drawImage(GameAssets.uiImages[9], 19, this.centerY - 33, 20);
        this.screenGraphics.drawImage(GameAssets.uiImages[19], 19, this.centerY + 44, 20);
        this.renderer.drawTinyRow(this.renderer.tableRows, 42, this.centerY - 33, 0, 3);
        this.renderer.drawTinyRow(this.renderer.tableRows, 42, this.centerY, 0, 0);
      }
      else if ((GameAssets.inventory[this.cursor] >= 4) && (GameAssets.inventory[this.cursor] <= 6))
      {
        this.screenGraphics.drawImage(GameAssets.uiImages[8], 19, this.centerY - 33, 20);
        this.screenGraphics.drawImage(GameAssets.uiImages[20], 27, this.centerY + 45, 20);
        this.renderer.drawTinyRow(this.renderer.tableRows, 42, this.centerY - 33, 0, 4);
        this.renderer.drawTinyRow(this.renderer.tableRows, 42, this.centerY, 0, 1);
      }
      else if ((GameAssets.inventory[this.cursor] >= 7) && (GameAssets.inventory[this.cursor] <= 9))
      {
        this.screenGraphics.drawImage(GameAssets.uiImages[7], 19, this.centerY - 33, 20);
        this.screenGraphics.drawImage(GameAssets.uiImages[21], 19, this.centerY + 43, 20);
        this.renderer.drawTinyRow(this.renderer.tableRows, 42, this.centerY - 33, 0, 5);
        this.renderer.drawTinyRow(this.renderer.tableRows, 42, this.centerY, 0, 2);
      }
      this.renderer.drawTinyRow(this.renderer.uiRows, this.screenWidth - 37, this.centerY, 0, 8);
      this.renderer.drawNumber(GameAssets.itemTable[GameAssets.inventory[this.cursor]][0], 1, this.screenWidth - 10, this.centerY, 1);
      this.renderer.drawNumber(GameAssets.itemTable[GameAssets.inventory[this.cursor]][1], 5, this.screenWidth - 10, this.centerY + 10, 1);
      this.renderer.drawTinyRow(this.renderer.tableRows, 42, this.centerY + 10, 0, 6);
    }
    this.renderer.drawTinyRow(this.renderer.tableRows, this.screenWidth - 55, this.centerY + 40, 2, 7);
    this.renderer.drawNumber(GameAssets.gameState[7], 7, this.screenWidth - 10, this.centerY + 40, 1);
    drawSoftKeyBar(0, this.screenHeight - 22, 110, true, true, true);
  }
  
  /**
   * Garage with two tabs. Tab 0 shows an inventory slot the way the shop's sell tab does, plus the
   * items in slots 0..2. Tab 1 lists learned tricks two per page with their four moves.
   */
  private void drawGarage()
  {
    this.screenGraphics.setColor(this.colorBackground);
    this.screenGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
    drawFramedPanel(0, 0, this.centerX + 20);
    
    drawFramedPanel(0, this.screenHeight - 50, 30);
    drawStageIcon(5, this.screenHeight - 43, GameAssets.gameState[0]);
    
    this.renderer.readRecords(this.renderer.tableRows, 8);
    this.renderer.drawTinyRow(this.renderer.tableRows, 5, 12, 0, 0);
    if (this.selection == 0)
    {
      this.renderer.drawTinyRow(this.renderer.tableRows, 30, this.centerY - 56, 1, 1);
      this.renderer.drawTinyRow(this.renderer.tableRows, 95, this.centerY - 56, 1, 2);
    }
    else
    {
      this.renderer.drawTinyRow(this.renderer.tableRows, 30, this.centerY - 56, 1, 2);
      this.renderer.drawTinyRow(this.renderer.tableRows, 95, this.centerY - 56, 1, 1);
    }
    drawTabHeader(0, this.centerY - 50, 100);
    if (this.selection == 1) {
      drawArrow(65, this.centerY - 60, 4, -3, 16777215);
    }
    if (this.selection == 0) {
      drawArrow(65, this.centerY - 60, 4, -4, 16777215);
    }
    if (this.selection != 0)
    {
      drawSoftKeyBar(0, this.screenHeight - 22, 110, true, false, true);
      if (this.cursor > 0) {
        drawArrow(this.centerX - 50, this.centerY - 23, 5, -1, 16777215);
      }
      if (this.cursor < 4) {
        drawArrow(this.centerX - 50, this.centerY + 16, 5, -2, 16777215);
      }
      this.renderer.readRecords(this.renderer.tableRows, 12);
      // Page cursor shows tricks cursor*2 and cursor*2 + 1, with the first capped at 8; a trick
      // row appears only when its number is at most gameState[3]. For example, gameState[3] = 3 on
      // page 1 shows tricks 2 and 3.
      int i = this.cursor * 2;
      if (i > 8) {
        i = 8;
      }
      for (int j = 0; j < 2; j++)
      {
        drawSteppedBar(this.centerX - 60, this.centerY - 15 + j * 15, this.screenWidth - 45, 75, 12, this.colorAccent);
        if (j + i <= GameAssets.gameState[3])
        {
          this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX - 57, this.centerY - 13 + j * 15, 0, j + i);
          for (int k = 0; k < 4; k++) {
            drawArrow(this.centerX + 37 + 10 * k, this.centerY - 13 + j * 15, 5, GameAssets.trickKeys[(j + i)][k], this.colorAccent);
          }
        }
      }
    }
    else
    {
      drawSoftKeyBar(0, this.screenHeight - 22, 110, true, true, true);
      drawSteppedBar(40, this.centerY - 35, this.screenWidth - 45, 60, 10, this.colorShadow);
      if (this.cursor > 0) {
        drawArrow(26, this.centerY - 40, 4, -1, 16777215);
      }
      this.renderer.drawNumber(this.cursor, 1, 24, this.centerY - 30, 1);
      if (this.cursor < 5) {
        drawArrow(26, this.centerY - 14, 4, -2, 16777215);
      }
      this.screenGraphics.drawImage(GameAssets.uiImages[18], this.centerX - 55, this.centerY + 40, 20);
      
      this.renderer.readRecords(this.renderer.tableRows, 11);
      if ((GameAssets.inventory[this.cursor] > 0) && (GameAssets.inventory[this.cursor] <= 3))
      {
        this.screenGraphics.drawImage(GameAssets.uiImages[9], 19, this.centerY - 33, 20);
        this.screenGraphics.drawImage(GameAssets.uiImages[19], this.centerX - 55, this.centerY + 44, 20);
        this.renderer.drawTinyRow(this.renderer.tableRows, 42, this.centerY - 33, 0, 3);
        this.renderer.drawTinyRow(this.renderer.tableRows, 42, this.centerY, 0, 0);
      }
      else if ((GameAssets.inventory[this.cursor] >= 4) && (GameAssets.inventory[this.cursor] <= 6))
      {
        this.screenGraphics.drawImage(GameAssets.uiImages[8], 19, this.centerY - 33, 20);
        this.screenGraphics.drawImage(GameAssets.uiImages[20], this.centerX - 47, this.centerY + 45, 20);
        this.renderer.drawTinyRow(this.renderer.tableRows, 42, this.centerY - 33, 0, 4);
        this.renderer.drawTinyRow(this.renderer.tableRows, 42, this.centerY, 0, 1);
      }
      else if ((GameAssets.inventory[this.cursor] >= 7) && (GameAssets.inventory[this.cursor] <= 9))
      {
        this.screenGraphics.drawImage(GameAssets.uiImages[7], 19, this.centerY - 33, 20);
        this.screenGraphics.drawImage(GameAssets.uiImages[21], this.centerX - 55, this.centerY + 43, 20);
        this.renderer.drawTinyRow(this.renderer.tableRows, 42, this.centerY - 33, 0, 5);
        this.renderer.drawTinyRow(this.renderer.tableRows, 42, this.centerY, 0, 2);
      }
      this.renderer.drawTinyRow(this.renderer.uiRows, this.screenWidth - 37, this.centerY, 0, 8);
      this.renderer.drawNumber(GameAssets.itemTable[GameAssets.inventory[this.cursor]][0], 1, this.screenWidth - 10, this.centerY, 1);
      this.renderer.drawNumber(GameAssets.itemTable[GameAssets.inventory[this.cursor]][1], 5, this.screenWidth - 10, this.centerY + 10, 1);
      this.renderer.drawTinyRow(this.renderer.tableRows, 42, this.centerY + 10, 0, 6);
      this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX - 40, this.centerY + 30, 0, 0);
      
      this.renderer.drawTinyRow(this.renderer.uiRows, this.centerX - 15, this.centerY + 30, 0, 9);
      
      this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX - 8, this.centerY + 30, 0, 1);
      
      this.renderer.drawTinyRow(this.renderer.uiRows, this.centerX + 22, this.centerY + 30, 0, 9);
      
      this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX + 27, this.centerY + 30, 0, 2);
      
      this.renderer.drawTinyRow(this.renderer.uiRows, this.centerX - 32, this.centerY + 43, 0, 8);
      this.renderer.drawNumber(GameAssets.itemTable[GameAssets.slots[0][0]][0], 1, this.centerX - 20, this.centerY + 43, 1);
      this.renderer.drawTinyRow(this.renderer.uiRows, this.centerX - 15, this.centerY + 43, 0, 9);
      
      this.renderer.drawTinyRow(this.renderer.uiRows, this.centerX, this.centerY + 43, 0, 8);
      this.renderer.drawNumber(GameAssets.itemTable[GameAssets.slots[1][0]][0], 1, this.centerX + 13, this.centerY + 43, 1);
      this.renderer.drawTinyRow(this.renderer.uiRows, this.centerX + 22, this.centerY + 43, 0, 9);
      
      this.renderer.drawTinyRow(this.renderer.uiRows, this.centerX + 35, this.centerY + 43, 0, 8);
      this.renderer.drawNumber(GameAssets.itemTable[GameAssets.slots[2][0]][0], 1, this.centerX + 50, this.centerY + 43, 1);
    }
    this.renderer.drawNumber(GameAssets.gameState[7], 7, this.centerX + 50, this.screenHeight - 48, 1);
    this.renderer.readRecords(this.renderer.tableRows, 77);
    this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX, this.screenHeight - 34, 1, GameAssets.gameState[0] * 3);
  }
  
  /**
   * Draws the shop or garage underneath, then a result box. In the shop its title follows the
   * purchase code in pendingAction; in the garage it names the group of the item in the cursor
   * slot.
   */
  private void drawResultScreen()
  {
    switch (this.previousSubState)
    {
    case 21: 
      drawShop();
      break;
    case 22: 
      drawGarage();
    }
    drawWindow(this.centerX - 60, this.centerY - 30, 120, 80, 60, 0, true, false);
    drawSteppedBar(this.centerX - 50, this.centerY - 2, 100, 60, 10, this.colorShadow);
    if (this.previousSubState == 21)
    {
      this.renderer.readRecords(this.renderer.tableRows, 17);
      if (this.selection == 0)
      {
        if (this.pendingAction == 1)
        {
          this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX, this.centerY - 20, 1, 3);
        }
        else if (this.pendingAction == 2)
        {
          this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX - 30, this.centerY - 20, 1, 5);
          
          this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX, this.centerY - 20, 0, 4);
        }
        else if (this.pendingAction == 3)
        {
          this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX, this.centerY - 20, 1, 4);
        }
        else
        {
          this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX, this.centerY - 20, 1, 0);
        }
      }
      else {
        this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX, this.centerY - 20, 1, 1);
      }
      this.renderer.readRecords(this.renderer.tableRows, 11);
      if (this.selection == 0)
      {
        if ((this.cursor >= 0) && (this.cursor <= 2))
        {
          this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX - 50, this.centerY, 0, 3);
          
          this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX - 50, this.centerY + 10, 0, 0);
        }
        else if ((this.cursor >= 3) && (this.cursor <= 5))
        {
          this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX - 50, this.centerY, 0, 4);
          
          this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX - 50, this.centerY + 10, 0, 1);
        }
        else if ((this.cursor >= 6) && (this.cursor <= 8))
        {
          this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX - 50, this.centerY, 0, 5);
          
          this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX - 50, this.centerY + 10, 0, 2);
        }
        this.renderer.drawTinyRow(this.renderer.uiRows, this.centerX + 20, this.centerY + 10, 0, 8);
        this.renderer.drawNumber(GameAssets.itemTable[(this.cursor + 1)][0], 1, this.centerX + 40, this.centerY + 10, 1);
        this.renderer.drawNumber(GameAssets.itemTable[(this.cursor + 1)][1], 5, this.centerX + 40, this.centerY + 20, 1);
        this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX - 50, this.centerY + 20, 0, 6);
        return;
      }
      // After a sale the box names the group of GameAssets.soldItem.
      if ((GameAssets.soldItem > 0) && (GameAssets.soldItem <= 3))
      {
        this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX - 40, this.centerY, 0, 3);
        
        this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX - 40, this.centerY + 20, 0, 0);
        return;
      }
      if ((GameAssets.soldItem >= 4) && (GameAssets.soldItem <= 6))
      {
        this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX - 40, this.centerY, 0, 4);
        
        this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX - 40, this.centerY + 20, 0, 1);
        return;
      }
      if ((GameAssets.soldItem >= 7) && (GameAssets.soldItem <= 9))
      {
        this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX - 40, this.centerY, 0, 5);
        
        this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX - 40, this.centerY + 20, 0, 2);
        return;
      }
    }
    else if (this.previousSubState == 22)
    {
      this.renderer.readRecords(this.renderer.tableRows, 17);
      this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX, this.centerY - 20, 1, 2);
      
      this.renderer.readRecords(this.renderer.tableRows, 11);
      if ((GameAssets.inventory[this.cursor] > 0) && (GameAssets.inventory[this.cursor] <= 3))
      {
        this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX - 40, this.centerY, 0, 3);
        this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX, this.centerY + 20, 1, 0);
        return;
      }
      if ((GameAssets.inventory[this.cursor] >= 4) && (GameAssets.inventory[this.cursor] <= 6))
      {
        this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX - 40, this.centerY, 0, 4);
        this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX, this.centerY + 20, 1, 1);
        return;
      }
      if ((GameAssets.inventory[this.cursor] >= 7) && (GameAssets.inventory[this.cursor] <= 9))
      {
        this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX - 40, this.centerY, 0, 5);
        this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX, this.centerY + 20, 1, 2);
      }
    }
  }
  
  /**
   * Two tab outlines made from layered ridges in three colours, plus two full-width lines at depth
   * below them.
   */
  private void drawTabHeader(int x, int y, int depth)
  {
    drawRidge(x + 63, y, 40, 12, 0, 8949917);
    drawRidge(x + 63, y + 1, 40, 12, 0, this.colorShadow);
    drawRidge(x + 63, y + 3, 40, 12, 0, this.colorBackground);
    drawRidge(x, y, 40, 12, 0, 16777215);
    drawRidge(x, y + 1, 40, 12, 0, this.colorShadow);
    drawRidge(x, y + 3, 40, 12, 0, this.colorBackground);
    drawRidge(x, y + depth + 1, 0, 0, 0, 16777215);
    drawRidge(x, y + depth, 0, 0, 0, this.colorShadow);
  }
  
  /**
   * Plain background with one right-aligned text row, shown while the slow work runs.
   */
  private void drawLoadingScreen()
  {
    this.screenGraphics.setColor(2830655);
    
    this.screenGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
    
    this.renderer.drawTinyRow(this.renderer.uiRows, this.screenWidth, this.screenHeight - 20, 2, 13);
  }
  
  /**
   * Advances the road and draws it. The sky and hill offsets follow jumpHeight at different rates
   * (1/4 and 1/3) to give depth.
   */
  private void drawTrack()
  {
    this.skyOffsetY = (this.logic.jumpHeight / 4);
    this.hillOffsetY = (this.logic.jumpHeight / 3);
    this.scrollX = (this.logic.curveScroll / 2);
    this.scrollX2 = (this.logic.curveScroll / 1);
    // speedLevel is the number of frames per road step: 1 advances every frame, 8 every eighth
    // frame and 9 never.
    if ((this.logic.speedLevel != 9) && (this.frameCounter % this.logic.speedLevel == 0)) {
      this.logic.roadPosition += 1;
    }
    // roadPosition % roadLength + 20 looks 20 segments ahead. roadSegments must therefore hold
    // roadLength + 20 rows, and all the lookups below rely on that.
    this.trackOffset = (GameAssets.roadSegments[(this.logic.roadPosition % this.gameData.roadLength + 20)][2] - 7);
    
    drawTrackSegments(this.centerX + this.logic.centerOffset, this.screenHeight + this.hillOffsetY, 90, this.trackOffset, 3, this.logic.roadPosition, this.gameData.roadLength, GameAssets.roadSegments);
  }
  
  /**
   * Draws rows from lane 20 (far) down to lane 1 (near), so nearer rows overdraw farther ones.
   * logic.update computes each row's edge points into sliceLeftX/Y and sliceRightX/Y. Lanes 1 and
   * 2 are computed but not drawn.
   */
  private void drawTrackSegments(int x, int y, int halfWidth, int curve, int rowHeight, int tick, int roadLen, int[][] road)
  {
    int k = tick % roadLen;
    for (int lane = 20; lane >= 1; lane--)
    {
      this.logic.update(x, y, halfWidth, curve, rowHeight, road, lane, this.player, this.centerY, k);
      if (lane > 2) {
        drawTrackSlice(this.logic.sliceLeftX, this.logic.sliceLeftY, this.logic.sliceRightX, this.logic.sliceRightY, lane, tick, k);
      }
      // On frames where the road advances, lane 14 also scrolls the background by the road's curve
      // and, in career, checks for a warning sign 10 rows ahead.
      if ((lane == 14) && 
        (this.logic.speedLevel < 9) && (this.frameCounter % this.logic.speedLevel == 0))
      {
        this.logic.scrollByCurve(lane + k);
        if (this.state == 10) {
          drawWarningSign(lane, k + 10);
        }
      }
    }
  }
  
  /**
   * Draws one road row: centre marks from roadSegments column 0, then roadside sprites chosen by
   * column 3.
   */
  private void drawTrackSlice(int x1, int y1, int x2, int y2, int lane, int frame, int phase)
  {
    this.screenGraphics.setColor(16777215);
    // A column 0 value above 2 draws one centre mark; a value above 8 adds a second mark 15 px
    // lower.
    if (GameAssets.roadSegments[(lane + frame % this.gameData.roadLength)][0] > 2)
    {
      this.screenGraphics.drawImage(GameAssets.uiImages[6], this.centerX, y1, 17);
      if (GameAssets.roadSegments[(lane + frame % this.gameData.roadLength)][0] > 8) {
        this.screenGraphics.drawImage(GameAssets.uiImages[6], this.centerX, y1 + 15, 17);
      }
    }
    drawSpriteByType(x1, y1, x2, y2, lane, GameAssets.roadSegments[(lane + frame % this.gameData.roadLength)][3], phase);
    // Lane 3 is the nearest drawn row. Seven extra lane-0 rows, each wider by 5 px per side and
    // placed further down, fill the bottom of the screen, but only while the row is at least 15 px
    // above the bottom.
    if ((lane == 3) && (y1 < this.screenHeight - 15))
    {
      drawTrackSlice(x1 - 5, y1 + 5, x2 + 5, y2 + 5, 0, frame, phase);
      drawTrackSlice(x1 - 10, y1 + 15, x2 + 10, y2 + 15, 0, frame, phase);
      drawTrackSlice(x1 - 15, y1 + 25, x2 + 15, y2 + 25, 0, frame, phase);
      drawTrackSlice(x1 - 20, y1 + 35, x2 + 20, y2 + 35, 0, frame, phase);
      drawTrackSlice(x1 - 25, y1 + 45, x2 + 25, y2 + 45, 0, frame, phase);
      drawTrackSlice(x1 - 30, y1 + 60, x2 + 30, y2 + 60, 0, frame, phase);
      drawTrackSlice(x1 - 35, y1 + 75, x2 + 35, y2 + 75, 0, frame, phase);
    }
  }
  
  /**
   * Draws the roadside sprites of one row by type. The size tier comes from lane: 17..20 give 3,
   * 12..16 give 2, 9..11 give 1 and below 9 give 0, so far rows use the smallest images.
   * patchImages holds two sets of four, the second starting at tier + 4.
   */
  private void drawSpriteByType(int x1, int y1, int x2, int y2, int lane, int type, int phase)
  {
    int tier = 0;
    // The shift binds after the subtraction, so this is x1 + (x2 - x1) / 2, the midpoint of the
    // row.
    int midX = x1 + (x2 - x1 >> 1);
    if (lane >= 17) {
      tier = 3;
    } else if ((lane < 17) && (lane >= 12)) {
      tier = 2;
    } else if ((lane < 12) && (lane >= 9)) {
      tier = 1;
    } else if (lane < 9) {
      tier = 0;
    }
    switch (type)
    {
    case 1: 
      this.screenGraphics.drawImage(GameAssets.patchImages[tier], x1 + 3, y1 + 3, 36);
      this.screenGraphics.drawImage(GameAssets.flagXImages[tier], x1, y1 + 3, 33);
      this.screenGraphics.drawImage(GameAssets.patchImages[(tier + 4)], midX + 5, y1 + 3, 33);
      this.screenGraphics.drawImage(GameAssets.patchImages[(tier + 4)], midX - 5, y1 + 3, 33);
      this.screenGraphics.drawImage(GameAssets.patchImages[(tier + 4)], x2 - 3, y2 + 3, 40);
      this.screenGraphics.drawImage(GameAssets.flagXImages[tier], x2, y2 + 3, 33);
      return;
    case 2: 
      this.screenGraphics.drawImage(GameAssets.patchImages[tier], x1 + 3, y1 + 3, 36);
      this.screenGraphics.drawImage(GameAssets.guardImages[tier], x1, y1 + 3, 33);
      this.screenGraphics.drawImage(GameAssets.patchImages[(tier + 4)], midX + 5, y1 + 3, 33);
      this.screenGraphics.drawImage(GameAssets.patchImages[(tier + 4)], midX - 5, y1 + 3, 33);
      this.screenGraphics.drawImage(GameAssets.patchImages[(tier + 4)], x2 - 3, y2 + 3, 40);
      this.screenGraphics.drawImage(GameAssets.guardImages[tier], x2, y2 + 3, 33);
      return;
    case 3: 
      this.screenGraphics.drawImage(GameAssets.patchImages[tier], x1 + 3, y1 + 3, 36);
      this.screenGraphics.drawImage(GameAssets.flagImages[tier], x1, y1 + 3, 33);
      this.screenGraphics.drawImage(GameAssets.patchImages[(tier + 4)], midX + 5, y1 + 3, 33);
      this.screenGraphics.drawImage(GameAssets.patchImages[(tier + 4)], midX - 5, y1 + 3, 33);
      this.screenGraphics.drawImage(GameAssets.patchImages[(tier + 4)], x2 - 3, y2 + 3, 40);
      this.screenGraphics.drawImage(GameAssets.flagImages[tier], x2, y2 + 3, 33);
      return;
    case 4: 
      drawFlashingBand(x1, y1, x2, y2, lane, phase);
      this.screenGraphics.drawImage(GameAssets.patchImages[tier], x1 + 3, y1 + 3, 36);
      this.screenGraphics.drawImage(GameAssets.patchImages[(tier + 4)], midX + 5, y1 + 3, 33);
      this.screenGraphics.drawImage(GameAssets.patchImages[(tier + 4)], midX - 5, y1 + 3, 33);
      this.screenGraphics.drawImage(GameAssets.patchImages[(tier + 4)], x2 - 3, y2 + 3, 40);
      return;
    case 5: 
      this.screenGraphics.drawImage(GameAssets.flagImages[tier], x1, y1 + 3, 33);
      this.screenGraphics.drawImage(GameAssets.patchImages[(tier + 4)], x1 + 3, y1 + 3, 36);
      this.screenGraphics.drawImage(GameAssets.patchImages[(tier + 4)], x2 - 3, y2 + 3, 40);
      this.screenGraphics.drawImage(GameAssets.flagImages[tier], x2, y2 + 3, 33);
      return;
    case 9: 
      // Type 9 draws a gate across the road first, so the patches lie over its posts.
      drawGate(x1, y1, x2, y2, lane);
      this.screenGraphics.drawImage(GameAssets.patchImages[tier], x1 + 3, y1 + 3, 36);
      this.screenGraphics.drawImage(GameAssets.patchImages[tier], midX, y1 + 5, 36);
      this.screenGraphics.drawImage(GameAssets.patchImages[tier], x2 - 3, y2 + 3, 40);
      return;
    case 14: 
      this.screenGraphics.drawImage(GameAssets.patchImages[tier], x1 + 3, y1, 6);
      this.screenGraphics.drawImage(GameAssets.patchImages[tier], x2 - 3, y2, 10);
      this.screenGraphics.drawImage(GameAssets.patchImages[tier], x1 + 23, y1 + 5, 6);
      this.screenGraphics.drawImage(GameAssets.patchImages[tier], x2 - 23, y2 + 5, 10);
      this.screenGraphics.drawImage(GameAssets.jumpImages[tier], x1, y1, 33);
      this.screenGraphics.drawImage(GameAssets.jumpImages[tier], x2, y2, 33);
      return;
    default: 
      this.screenGraphics.drawImage(GameAssets.patchImages[(tier + 4)], x1 + 10, y1, 6);
      this.screenGraphics.drawImage(GameAssets.patchImages[(tier + 4)], x2 - 10, y2, 10);
      this.screenGraphics.drawImage(GameAssets.guardImages[tier], x1, y1, 33);
      this.screenGraphics.drawImage(GameAssets.guardImages[tier], x2, y2, 33);
    }
  }
  
  /**
   * Gate over the road. Its height, 130 - lane*6, and bar size, 20 - lane, shrink with distance;
   * lane 10, for example, gives 70 px and a 10 px bar. A tiled banner is clipped to the bar, then
   * a flag image is drawn in its corner.
   */
  private void drawGate(int x1, int y1, int x2, int y2, int lane)
  {
    int h = 130 - lane * 6;
    int cap = 20 - lane;
    int w = x2 - x1;
    int tier = 0;
    this.screenGraphics.setColor(8949917);
    
    this.screenGraphics.fillRect(x1, y1 - h, w, cap);
    
    this.screenGraphics.fillRect(x1 - cap / 2, y1 - h, cap / 2, h);
    
    this.screenGraphics.fillRect(x2, y2 - h, cap / 2, h);
    this.screenGraphics.setColor(2830655);
    
    this.screenGraphics.fillRect(x1 - cap / 4, y1 - h, cap / 4, h);
    
    this.screenGraphics.fillRect(x2, y2 - h, cap / 4, h);
    if (lane >= 17) {
      tier = 3;
    } else if ((lane < 17) && (lane >= 12)) {
      tier = 2;
    } else if ((lane < 12) && (lane >= 9)) {
      tier = 1;
    } else if (lane < 9) {
      tier = 0;
    }
    // The clip keeps the banner tiles inside the gate. It is reset to the full screen at the end
    // because screenGraphics is shared.
    this.screenGraphics.setClip(x1, y1 - h, w, GameAssets.flagImages[tier].getHeight());
    for (int i = 0; i < 13; i++)
    {
      this.screenGraphics.drawImage(GameAssets.uiImages[32], x1 - 24 + i * 14, y1 - h, 20);
      this.screenGraphics.drawImage(GameAssets.uiImages[32], x1 - 21 + i * 14, y1 - h + 5, 20);
      this.screenGraphics.drawImage(GameAssets.uiImages[32], x1 - 18 + i * 14, y1 - h + 10, 20);
      this.screenGraphics.drawImage(GameAssets.uiImages[32], x1 - 14 + i * 14, y1 - h + 15, 20);
      this.screenGraphics.drawImage(GameAssets.uiImages[33], x1 - 17 + i * 14, y1 - h, 20);
      this.screenGraphics.drawImage(GameAssets.uiImages[33], x1 - 14 + i * 14, y1 - h + 5, 20);
      this.screenGraphics.drawImage(GameAssets.uiImages[33], x1 - 11 + i * 14, y1 - h + 10, 20);
      this.screenGraphics.drawImage(GameAssets.uiImages[33], x1 - 7 + i * 14, y1 - h + 15, 20);
    }
    // This fill uses the dark colour that is still set from above.
    this.screenGraphics.fillRect(x1, y1 - h, GameAssets.flagImages[tier].getWidth() + 4, GameAssets.flagImages[tier].getHeight());
    
    this.screenGraphics.drawImage(GameAssets.flagImages[tier], x1 + 1, y1 + 1 - h, 20);
    this.screenGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
  }
  
  /**
   * Fills the sky above one row and the sides beside it with one of three colours picked by (lane
   * + road position) % 4, so the bands shift as the road moves. Band height f is ((20 - lane) / 2)
   * * 10 + 10; lane 4, for example, gives 90. The method then scrolls by curve and checks for a
   * warning 20 rows ahead.
   */
  private void drawFlashingBand(int x1, int y1, int x2, int y2, int lane, int phase)
  {
    int h = 130 - lane * 6;
    int s = (20 - lane) / 2;
    int f = s * 10 + 10;
    if ((lane + this.logic.roadPosition % this.gameData.roadLength) % 4 == 0) {
      this.screenGraphics.setColor(16777215);
    } else if ((lane + this.logic.roadPosition % this.gameData.roadLength) % 4 == 1) {
      this.screenGraphics.setColor(2830655);
    } else {
      this.screenGraphics.setColor(8949917);
    }
    this.screenGraphics.fillRect(0, y1 - (h + f), this.screenWidth, f);
    
    this.screenGraphics.fillRect(0, y1 - h, x1, h);
    
    this.screenGraphics.fillRect(x2, y2 - h, this.screenWidth - x2, h);
    
    this.logic.scrollByCurve(lane + phase);
    drawWarningSign(lane, phase + 20);
  }
  
  /**
   * Background layers for play: a white clear, the sky gradient, two or three background strips
   * and a row of hills, all shifted by scrollX. The sign of curveScroll decides which side the
   * second strip goes on.
   */
  private void drawScrollingBackground(int top)
  {
    top -= 6;
    int sky = top - 100;
    this.screenGraphics.setColor(16777215);
    this.screenGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
    if (this.logic.curveScroll <= 0)
    {
      // scrollX wraps at 352 px in either direction. Resetting curveScroll too means the next
      // drawTrack computes scrollX from 0 instead of bringing back the old value.
      if (this.scrollX < -352)
      {
        this.logic.curveScroll = 0;
        this.scrollX = 0;
      }
      if (this.scrollX2 < -352) {
        this.scrollX2 = 0;
      }
      drawSkyGradient(0, -(this.screenHeight - top + 10) + this.skyOffsetY);
      
      drawBackgroundStrip(-this.scrollX - this.scrollStep, sky + this.skyOffsetY, 1);
      drawBackgroundStrip(-this.scrollX, sky + this.skyOffsetY, 0);
      // Past 176 px a third strip fills the gap that opens on the far side.
      if (this.scrollX < -176) {
        drawBackgroundStrip(-this.scrollX - this.scrollStep * 2, sky + this.skyOffsetY, 0);
      }
      drawHillRow(-this.scrollX, top + this.hillOffsetY);
      return;
    }
    if (this.scrollX > 352)
    {
      this.logic.curveScroll = 0;
      this.scrollX = 0;
    }
    if (this.scrollX2 > 352) {
      this.scrollX2 = 0;
    }
    drawSkyGradient(0, -(this.screenHeight - top + 10) + this.skyOffsetY);
    
    drawBackgroundStrip(-this.scrollX, sky + this.skyOffsetY, 0);
    drawBackgroundStrip(-this.scrollX + this.scrollStep, sky + this.skyOffsetY, 1);
    if (this.scrollX > 176) {
      drawBackgroundStrip(-this.scrollX + this.scrollStep * 2, sky + this.skyOffsetY, 0);
    }
    drawHillRow(-this.scrollX, top + this.hillOffsetY);
  }
  
  private void drawBackgroundStrip(int x, int y, int mode)
  {
    int i = 0;
    if (mode == 0)
    {
      // firstStrip and secondStrip are triples of (image, dx, dy) that end at the renderer's
      // missingValue marker.
      for (; this.gameData.firstStrip[i] != this.renderer.missingValue; i += 3) {
        this.screenGraphics.drawImage(GameAssets.bgImages[this.gameData.firstStrip[i]], x + this.gameData.firstStrip[(i + 1)], y + this.gameData.firstStrip[(i + 2)], 20);
      }
      return;
    }
    for (; this.gameData.secondStrip[i] != this.renderer.missingValue; i += 3) {
      this.screenGraphics.drawImage(GameAssets.bgImages[this.gameData.secondStrip[i]], x + this.gameData.secondStrip[(i + 1)], y + this.gameData.secondStrip[(i + 2)], 20);
    }
  }
  
  /**
   * Nine hill tiles 40 px apart. The scroll is reduced modulo 40 and doubled, which keeps the row
   * within a fixed range; Java keeps the sign, so x = -50 gives -20 and the tiles start at -100.
   */
  private void drawHillRow(int x, int y)
  {
    int offset = x % 40 * 2;
    for (int i = 0; i < 9; i++) {
      this.screenGraphics.drawImage(GameAssets.bgImages[3], offset - 80 + 40 * i, y + 7, 36);
    }
  }
  
  private void drawSkyGradient(int x, int y)
  {
    // Every band starts at the same y, and later, darker bands are shorter. The darkest colour
    // therefore ends up at the top, and the lightest one shows only near the bottom.
    for (this.loopIndex = 0; this.loopIndex < 5; this.loopIndex += 1)
    {
      // Five bands, each darker by the gradient step. For example, with a red step of 35 the red
      // value goes 255, 220, 185, 150, 115. Each band is shorter: screenHeight - (i*i + 13).
      int r = 255 - this.loopIndex * this.gradientR;
      int g = 255 - this.loopIndex * this.gradientG;
      int b = 255 - this.loopIndex * this.gradientB;
      this.screenGraphics.setColor(r, g, b);
      this.screenGraphics.fillRect(x, y, this.screenWidth, this.screenHeight - (this.loopIndex * this.loopIndex + 13));
    }
  }
  
  /**
   * Draws the rider after running the collision check, so the pose reflects this frame's collision
   * result. On the ground the image follows subState; in the air it follows the recorded trick
   * moves.
   */
  private void drawPlayer(Pointer pointer)
  {
    checkCollisions(pointer);
    this.screenGraphics.setColor(0);
    if (!this.player.air)
    {
      switch (this.subState)
      {
      case 26: 
      case 31: 
        if (this.player.mode == 3)
        {
          // Rider upright with the road stopped (speedLevel 9).
          if (this.logic.speedLevel >= 9)
          {
            // roadPosition % 2 gives a one-pixel bob that alternates as the road advances.
            int j = pointer.posY - this.logic.roadPosition % 2;
            if (this.logic.roadPosition == 0) {
              this.baseY = j;
            }
            // When the rider is drawn more than 10 px above the height recorded at roadPosition 0
            // while the gauge is at least 38, speed is forced to 7 and the gauge to 50.
            if ((this.logic.speedLevel >= 8) && (this.gaugeWidth >= 38) && (this.baseY - j > 10))
            {
              this.logic.speedLevel = 7;
              this.gaugeWidth = 50;
            }
            this.screenGraphics.drawImage(GameAssets.bikeImages[0], pointer.posX + this.logic.centerOffset, j, 33);
          }
          else
          {
            int j = pointer.posY - 3 - this.logic.roadPosition % 2;
            this.screenGraphics.drawImage(GameAssets.bikeImages[this.player.mode], pointer.posX + this.logic.centerOffset, j, 33);
            this.screenGraphics.drawImage(GameAssets.effectImages[8], pointer.posX + this.logic.centerOffset, pointer.posY + this.logic.roadPosition % 2 * 2, 33);
          }
          // The spray image depends on speed: speedLevel below 3, the fastest, uses effectImages
          // 2..3, and any other speed uses 0..1.
          if (this.logic.speedLevel < 3) {
            this.screenGraphics.drawImage(GameAssets.effectImages[(2 + this.logic.roadPosition % 2)], pointer.posX + this.logic.centerOffset, pointer.posY, 3);
          } else {
            this.screenGraphics.drawImage(GameAssets.effectImages[(this.logic.roadPosition % 2)], pointer.posX + this.logic.centerOffset, pointer.posY, 3);
          }
        }
        else
        {
          this.screenGraphics.drawImage(GameAssets.bikeImages[this.player.mode], pointer.posX + this.logic.centerOffset, pointer.posY - this.logic.roadPosition % 2, 33);
        }
        drawPlayerEffects(pointer);
        break;
      case 28: 
        // drawPlayerEffects raises animFrame on every crash frame, so the deduction runs once, on
        // the frame where animFrame is 2.
        if (this.animFrame == 2) {
          deductCrashPoints();
        }
        drawPlayerEffects(pointer);
        break;
      case 29: 
        this.screenGraphics.drawImage(GameAssets.bikeImages[0], pointer.posX + this.logic.centerOffset, pointer.posY - this.logic.roadPosition % 2, 33);
      }
    }
    else
    {
      if (this.logic.locked)
      {
        if (this.logic.highJump) {
          drawFlashBeam();
        }
        drawSparkles();
      }
      // While falling and not in a combo, recorded moves are removed every second frame.
      if ((!this.logic.comboActive) && (this.logic.direction < 0) && 
        (this.frameCounter % 2 == 0)) {
        this.logic.popHistory();
      }
      if (this.subState == 28) {
        this.screenGraphics.drawImage(GameAssets.bikeImages[7], pointer.posX + this.logic.centerOffset, pointer.posY, 33);
      } else {
        drawPlayerState();
      }
    }
    // The trick label shows while a trick is locked and its timer runs, but not during the
    // countdown.
    if ((this.logic.locked) && (this.effectTimer > 0) && (this.subState != 29)) {
      drawTrickLabel(0, this.screenHeight - 17);
    }
  }
  
  /**
   * Extra rider images. In play they are spray effects chosen by lean mode, skipped at speedLevel
   * 8 and 9. In a crash (28) this method runs the crash timeline, which ends by returning to play.
   */
  private void drawPlayerEffects(Pointer pointer)
  {
    switch (this.subState)
    {
    case 26: 
      if (this.logic.speedLevel < 8)
      {
        switch (pointer.mode)
        {
        case 0: 
          this.screenGraphics.drawImage(GameAssets.effectImages[(6 + this.logic.roadPosition % 2)], pointer.posX + this.logic.centerOffset + 5, pointer.posY + 5, 33);
          break;
        case 1: 
          this.screenGraphics.drawImage(GameAssets.effectImages[(6 + this.logic.roadPosition % 2)], pointer.posX + this.logic.centerOffset + 5, pointer.posY + 5, 33);
          break;
        case 2: 
          if (this.logic.speedLevel < 3) {
            this.screenGraphics.drawImage(GameAssets.effectImages[(2 + this.logic.roadPosition % 2)], pointer.posX + this.logic.centerOffset, pointer.posY, 3);
          } else {
            this.screenGraphics.drawImage(GameAssets.effectImages[(this.logic.roadPosition % 2)], pointer.posX + this.logic.centerOffset, pointer.posY, 3);
          }
          break;
        case 4: 
          if (this.logic.speedLevel < 3) {
            this.screenGraphics.drawImage(GameAssets.effectImages[(2 + this.logic.roadPosition % 2)], pointer.posX + this.logic.centerOffset, pointer.posY, 3);
          } else {
            this.screenGraphics.drawImage(GameAssets.effectImages[(this.logic.roadPosition % 2)], pointer.posX + this.logic.centerOffset, pointer.posY, 3);
          }
          break;
        case 5: 
          this.screenGraphics.drawImage(GameAssets.effectImages[(4 + this.logic.roadPosition % 2)], pointer.posX + this.logic.centerOffset - 5, pointer.posY + 5, 33);
          break;
        case 6: 
          this.screenGraphics.drawImage(GameAssets.effectImages[(4 + this.logic.roadPosition % 2)], pointer.posX + this.logic.centerOffset - 5, pointer.posY + 5, 33);
        }
        return;
      }
      break;
    case 28: 
      // Crash timeline by animFrame: 1..2 the first pose, 3..5 the second, 6..14 shaking with
      // ground effects, 15..24 a recovery pose while speedLevel climbs back to 9, then back to
      // play.
      this.animFrame += 1;
      if (this.animFrame <= 2)
      {
        this.screenGraphics.drawImage(GameAssets.bikeImages[9], pointer.posX + this.logic.centerOffset, pointer.posY, 33);
      }
      else if ((this.animFrame > 2) && (this.animFrame <= 5))
      {
        this.screenGraphics.drawImage(GameAssets.bikeImages[7], pointer.posX + this.logic.centerOffset, pointer.posY, 33);
      }
      else if ((this.animFrame > 5) && (this.animFrame <= 14))
      {
        this.screenGraphics.drawImage(GameAssets.bikeImages[7], pointer.posX + this.logic.centerOffset, pointer.posY + this.frameCounter % 2, 33);
        if (!this.player.air) {
          this.screenGraphics.drawImage(GameAssets.effectImages[(9 + this.animFrame % 2)], pointer.posX + this.logic.centerOffset, pointer.posY + 5 * (this.animFrame % 2), 33);
        }
      }
      else if ((this.animFrame > 14) && (this.animFrame <= 24))
      {
        this.screenGraphics.drawImage(GameAssets.bikeImages[8], pointer.posX + this.logic.centerOffset, pointer.posY, 33);
        if (this.logic.speedLevel < 9) {
          this.logic.speedLevel += 1;
        }
      }
      else
      {
        // Leaving the crash: the road is stopped, steering released, the rider reset by
        // resetPosition and the deduction cleared.
        this.subState = 26;
        this.logic.speedLevel = 9;
        this.animFrame = 0;
        this.noKeyHeld = true;
        this.logic.resetPosition(this.player);
        this.deductAmount = 0;
      }
      // In career, the deducted points float up one pixel per frame from animFrame 2.
      if ((this.animFrame >= 2) && (this.state == 10))
      {
        this.renderer.drawSign(pointer.posX + this.logic.centerOffset, pointer.posY - 40 - this.animFrame, 1);
        this.renderer.drawNumber(this.deductAmount, 4, pointer.posX + this.logic.centerOffset + 45, pointer.posY - 40 - this.animFrame, 2);
      }
      break;
    }
  }
  
  /**
   * Chooses the trick pose from the recorded moves (1..3 entries). A completed pattern calls
   * drawTrick with its trick number. Anything else shows the default pose.
   */
  private void drawPlayerState()
  {
    switch (this.logic.tempKeypressesIterator)
    {
    // One move: right, left, down and up each have their own pose. Moves use the internal codes -1
    // up, -2 down, -3 left and -4 right.
    case 1: 
      switch (this.logic.tempKeypresses[0])
      {
      case -4: 
        this.screenGraphics.drawImage(GameAssets.bikeImages[15], this.player.posX + this.logic.centerOffset, this.player.posY, 33);
        return;
      case -3: 
        this.screenGraphics.drawImage(GameAssets.bikeImages[10], this.player.posX + this.logic.centerOffset, this.player.posY, 33);
        return;
      case -2: 
        this.screenGraphics.drawImage(GameAssets.bikeImages[20], this.player.posX + this.logic.centerOffset, this.player.posY, 33);
        return;
      case -1: 
        this.screenGraphics.drawImage(GameAssets.bikeImages[9], this.player.posX + this.logic.centerOffset, this.player.posY, 33);
        return;
      default: 
        this.screenGraphics.drawImage(GameAssets.bikeImages[9], this.player.posX + this.logic.centerOffset, this.player.posY, 33);
        return;
      }
    // Two-move tricks: left then right gives trick 8, and up then right gives trick 2. Other pairs
    // show poses only.
    case 2: 
      switch (this.logic.tempKeypresses[0])
      {
      case -4: 
        switch (this.logic.tempKeypresses[1])
        {
        case -4: 
          this.screenGraphics.drawImage(GameAssets.bikeImages[18], this.player.posX + this.logic.centerOffset, this.player.posY, 33);
          return;
        default: 
          this.screenGraphics.drawImage(GameAssets.bikeImages[9], this.player.posX + this.logic.centerOffset, this.player.posY, 33);
          return;
        }
      case -3: 
        switch (this.logic.tempKeypresses[1])
        {
        case -4: 
          drawTrick(8);
          if (this.logic.comboActive)
          {
            this.logic.comboFrames = 0;
            this.logic.comboActive = false;
            this.subState = 26;
          }
          startFlash();
          return;
        default: 
          this.screenGraphics.drawImage(GameAssets.bikeImages[9], this.player.posX + this.logic.centerOffset, this.player.posY, 33);
          return;
        }
      case -2: 
        switch (this.logic.tempKeypresses[1])
        {
        case -3: 
          this.screenGraphics.drawImage(GameAssets.bikeImages[25], this.player.posX + this.logic.centerOffset, this.player.posY, 33);
          return;
        case -2: 
          this.screenGraphics.drawImage(GameAssets.bikeImages[21], this.player.posX + this.logic.centerOffset, this.player.posY, 33);
          return;
        case -1: 
          this.screenGraphics.drawImage(GameAssets.bikeImages[27], this.player.posX + this.logic.centerOffset, this.player.posY, 33);
          return;
        default: 
          this.screenGraphics.drawImage(GameAssets.bikeImages[9], this.player.posX + this.logic.centerOffset, this.player.posY, 33);
          return;
        }
      case -1: 
        switch (this.logic.tempKeypresses[1])
        {
        case -4: 
          drawTrick(2);
          if (this.logic.comboActive)
          {
            this.logic.comboFrames = 0;
            this.logic.comboActive = false;
            this.subState = 26;
          }
          startFlash();
          return;
        case -3: 
          this.screenGraphics.drawImage(GameAssets.bikeImages[16], this.player.posX + this.logic.centerOffset, this.player.posY, 33);
          return;
        case -2: 
          this.screenGraphics.drawImage(GameAssets.bikeImages[23], this.player.posX + this.logic.centerOffset, this.player.posY, 33);
          return;
        case -1: 
          this.screenGraphics.drawImage(GameAssets.bikeImages[12], this.player.posX + this.logic.centerOffset, this.player.posY, 33);
          return;
        default: 
          this.screenGraphics.drawImage(GameAssets.bikeImages[9], this.player.posX + this.logic.centerOffset, this.player.posY, 33);
          return;
        }
      default: 
        this.screenGraphics.drawImage(GameAssets.bikeImages[9], this.player.posX + this.logic.centerOffset, this.player.posY, 33);
        return;
      }
    // Three-move tricks: right-right-down 4, right-left-down 3, down-left-right 7, down-down-down
    // 6, down-up-up 5, up-down-down 0 and up-up-up 1.
    case 3: 
      switch (this.logic.tempKeypresses[0])
      {
      case -4: 
        switch (this.logic.tempKeypresses[1])
        {
        case -4: 
          switch (this.logic.tempKeypresses[2])
          {
          case -2: 
            drawTrick(4);
            if (this.logic.comboActive)
            {
              this.logic.comboFrames = 0;
              this.logic.comboActive = false;
              this.subState = 26;
            }
            startFlash();
            return;
          default: 
            this.screenGraphics.drawImage(GameAssets.bikeImages[9], this.player.posX + this.logic.centerOffset, this.player.posY, 33);
            return;
          }
        case -3: 
          switch (this.logic.tempKeypresses[2])
          {
          case -2: 
            drawTrick(3);
            if (this.logic.comboActive)
            {
              this.logic.comboFrames = 0;
              this.logic.comboActive = false;
              this.subState = 26;
            }
            startFlash();
            return;
          default: 
            this.screenGraphics.drawImage(GameAssets.bikeImages[9], this.player.posX + this.logic.centerOffset, this.player.posY, 33);
            return;
          }
        }
        return;
      case -2: 
        switch (this.logic.tempKeypresses[1])
        {
        case -3: 
          switch (this.logic.tempKeypresses[2])
          {
          case -4: 
            drawTrick(7);
            if (this.logic.comboActive)
            {
              this.logic.comboFrames = 0;
              this.logic.comboActive = false;
              this.subState = 26;
            }
            startFlash();
            break;
          default: 
            this.screenGraphics.drawImage(GameAssets.bikeImages[9], this.player.posX + this.logic.centerOffset, this.player.posY, 33);
          }
          break;
        case -2: 
          switch (this.logic.tempKeypresses[2])
          {
          case -2: 
            drawTrick(6);
            if (this.logic.comboActive)
            {
              this.logic.comboFrames = 0;
              this.logic.comboActive = false;
              this.subState = 26;
            }
            startFlash();
            break;
          default: 
            this.screenGraphics.drawImage(GameAssets.bikeImages[9], this.player.posX + this.logic.centerOffset, this.player.posY, 33);
          }
          break;
        case -1: 
          switch (this.logic.tempKeypresses[2])
          {
          case -1: 
            drawTrick(5);
            if (this.logic.comboActive)
            {
              this.logic.comboFrames = 0;
              this.logic.comboActive = false;
              this.subState = 26;
            }
            startFlash();
            break;
          default: 
            this.screenGraphics.drawImage(GameAssets.bikeImages[9], this.player.posX + this.logic.centerOffset, this.player.posY, 33);
          }
          break;
        }
        return;
      case -1: 
        switch (this.logic.tempKeypresses[1])
        {
        case -2: 
          switch (this.logic.tempKeypresses[2])
          {
          case -2: 
            drawTrick(0);
            if (this.logic.comboActive)
            {
              this.logic.comboFrames = 0;
              this.logic.comboActive = false;
              this.subState = 26;
            }
            startFlash();
            return;
          default: 
            this.screenGraphics.drawImage(GameAssets.bikeImages[9], this.player.posX + this.logic.centerOffset, this.player.posY, 33);
            return;
          }
        case -1: 
          switch (this.logic.tempKeypresses[2])
          {
          case -1: 
            drawTrick(1);
            if (this.logic.comboActive)
            {
              this.logic.comboFrames = 0;
              this.logic.comboActive = false;
              this.subState = 26;
            }
            startFlash();
            return;
          default: 
            this.screenGraphics.drawImage(GameAssets.bikeImages[9], this.player.posX + this.logic.centerOffset, this.player.posY, 33);
            return;
          }
        default: 
          this.screenGraphics.drawImage(GameAssets.bikeImages[9], this.player.posX + this.logic.centerOffset, this.player.posY, 33);
          return;
        }
      default: 
        this.screenGraphics.drawImage(GameAssets.bikeImages[9], this.player.posX + this.logic.centerOffset, this.player.posY, 33);
        return;
      }
    default: 
      // With no moves or four moves recorded, the default pose shows.
      if (this.subState != 28)
      {
        this.screenGraphics.drawImage(GameAssets.bikeImages[9], this.player.posX + this.logic.centerOffset, this.player.posY, 33);
        return;
      }
      this.screenGraphics.drawImage(GameAssets.bikeImages[9], this.player.posX + this.logic.centerOffset, this.player.posY, 33);
    }
  }
  
  /**
   * Shows the given trick and locks it in. In challenges only the target trick counts. In career only
   * tricks up to the best completed challenge count, and points are awarded once, before the lock
   * is set.
   */
  private void drawTrick(int trick)
  {
    if (this.state == 11)
    {
      if (trick != GameAssets.challengeData[GameLogic.challengeIndex][3])
      {
        this.screenGraphics.drawImage(GameAssets.bikeImages[9], this.player.posX + this.logic.centerOffset, this.player.posY, 33);
        return;
      }
    }
    else
    {
      if (trick > GameAssets.gameState[3])
      {
        this.screenGraphics.drawImage(GameAssets.bikeImages[9], this.player.posX + this.logic.centerOffset, this.player.posY, 33);
        return;
      }
      if (!this.logic.locked) {
        scoreTrick(trick);
      }
    }
    // The trick number picks its pose image. Through player.trick the same number also indexes
    // trickPoints, bbikeImages and label row 15 + trick.
    switch (trick)
    {
    case 0: 
      this.screenGraphics.drawImage(GameAssets.bikeImages[24], this.player.posX + this.logic.centerOffset, this.player.posY, 33);
      break;
    case 1: 
      this.screenGraphics.drawImage(GameAssets.bikeImages[13], this.player.posX + this.logic.centerOffset, this.player.posY, 33);
      break;
    case 2: 
      this.screenGraphics.drawImage(GameAssets.bikeImages[14], this.player.posX + this.logic.centerOffset, this.player.posY, 33);
      break;
    case 3: 
      this.screenGraphics.drawImage(GameAssets.bikeImages[17], this.player.posX + this.logic.centerOffset, this.player.posY, 33);
      break;
    case 4: 
      this.screenGraphics.drawImage(GameAssets.bikeImages[19], this.player.posX + this.logic.centerOffset, this.player.posY, 33);
      break;
    case 5: 
      this.screenGraphics.drawImage(GameAssets.bikeImages[28], this.player.posX + this.logic.centerOffset, this.player.posY, 33);
      break;
    case 6: 
      this.screenGraphics.drawImage(GameAssets.bikeImages[22], this.player.posX + this.logic.centerOffset, this.player.posY, 33);
      break;
    case 7: 
      this.screenGraphics.drawImage(GameAssets.bikeImages[26], this.player.posX + this.logic.centerOffset, this.player.posY, 33);
      break;
    case 8: 
      this.screenGraphics.drawImage(GameAssets.bikeImages[11], this.player.posX + this.logic.centerOffset, this.player.posY, 33);
    }
    startFlash();
    // The lock stops further move recording in handlePlayInput and handleComboInput, and
    // effectTimer 1 starts the trick label.
    this.logic.locked = true;
    this.player.trick = trick;
    this.effectTimer = 1;
  }
  
  /**
   * Career HUD: the current lap out of the total, points, time left and the speed gauge.
   */
  private void drawHud()
  {
    this.renderer.drawSmallRow(this.renderer.uiRows, 10, 4, 0, 2);
    // Shows laps + 1 as the current lap until the last lap is done. With 3 laps, for example, laps
    // 1 shows 2 and laps 3 shows 3.
    if (this.logic.laps == GameAssets.levelData[GameLogic.raceIndex][0]) {
      this.renderer.drawNumber(this.logic.laps, 1, 37, 4, 0);
    } else {
      this.renderer.drawNumber(this.logic.laps + 1, 1, 37, 4, 0);
    }
    this.renderer.drawSmallRow(this.renderer.uiRows, 45, 4, 0, 9);
    this.renderer.drawNumber(GameAssets.levelData[GameLogic.raceIndex][0], 1, 53, 4, 0);
    this.renderer.drawNumber(this.logic.points, 4, 37, 16, 0);
    this.renderer.drawSmallRow(this.renderer.uiRows, 48, 16, 0, 10);
    // During the countdown the timer is neither drawn nor run.
    if (this.subState != 29) {
      drawTimer(this.screenWidth - 10, 4, this.logic.timeLimit);
    }
    drawSpeedHud(this.screenWidth - 50, 12);
  }
  
  /**
   * Challenge HUD: points bars, the icon of whoever's turn it is, and the target trick until one
   * is locked.
   */
  private void drawStatusBar()
  {
    drawPointsBar(23, 3);
    if (this.logic.playerTurn) {
      this.screenGraphics.drawImage(GameAssets.uiImages[(10 + GameAssets.gameState[0])], 2, 2, 20);
    } else {
      this.screenGraphics.drawImage(GameAssets.uiImages[(10 + GameAssets.challengeData[GameLogic.challengeIndex][0])], 2, 2, 20);
    }
    if ((!this.logic.locked) && (this.effectTimer < 10)) {
      drawTargetTrick(0, this.screenHeight - 17);
    }
  }
  
  /**
   * Draws the time and, during play or a crash, counts logic.timeLimit down by one per drawn
   * frame, stopping at 0. The subState check keeps the help page, which also calls this, from
   * changing it.
   */
  private void drawTimer(int x, int y, int time)
  {
    drawTime(x, y, time, 0);
    if ((this.subState == 26) || (this.subState == 28)) {
      this.logic.timeLimit -= 1;
    }
    if (this.logic.timeLimit <= 0) {
      this.logic.timeLimit = 0;
    }
  }
  
  /**
   * Splits value into value / 600, (value % 600) / 10 and value % 10 with separators between;
   * 1685, for example, shows 2, 48 and 5. align 0 is the HUD layout, and any other value the wider
   * right-aligned one.
   */
  private void drawTime(int x, int y, int value, int align)
  {
    if (align == 0)
    {
      this.renderer.drawNumber(value / 600, 1, x - 37, y, 0);
      this.renderer.drawTinyRow(this.renderer.uiRows, x - 30, y, 0, 7);
      this.renderer.drawNumber(value % 600 / 10, 2, x - 14, y, 0);
      this.renderer.drawTinyRow(this.renderer.uiRows, x - 7, y, 0, 7);
      this.renderer.drawNumber(value % 600 % 10, 1, x, y, 0);
      return;
    }
    this.renderer.drawNumber(value / 600, 1, x - 25, y, 1);
    this.renderer.drawTinyRow(this.renderer.uiRows, x - 21, y, 0, 7);
    this.renderer.drawNumber(value % 600 / 10, 2, x - 10, y, 1);
    this.renderer.drawTinyRow(this.renderer.uiRows, x - 6, y, 0, 7);
    this.renderer.drawNumber(value % 600 % 10, 1, x, y, 1);
  }
  
  /**
   * Start countdown. effectTimer starts at 3 and drops every 5 frames: it shows 3 for animFrame
   * 1..5, 2 for 6..10, 1 for 11..15 and 0 for 16..20. When -1 is seen on frame 21, music is queued
   * and play (26) begins.
   */
  private void drawCountdown()
  {
    if (this.animFrame == 0) {
      this.effectTimer = 3;
    }
    this.animFrame += 1;
    if (this.effectTimer == -1)
    {
      queueMusic(0, true);
      this.subState = 26;
      this.effectTimer = 0;
      this.animFrame = 0;
    }
    else if (this.state == 10)
    {
      drawStartLights(this.centerX - 40, this.centerY - 20, this.effectTimer);
    }
    else if (this.state == 11)
    {
      // In a challenge, a box names whose turn it is instead of the lights, with a start image
      // once the value reaches 0.
      this.renderer.readRecords(this.renderer.tableRows, 15);
      drawWindow(this.centerX - 60, this.centerY - 30, 120, 80, 90, 1, false, false);
      
      this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX - 55, this.centerY - 40, 0, 0);
      if (this.logic.playerTurn)
      {
        this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX, this.centerY, 1, 1);
        drawWrappedText(this.renderer.textLines, this.centerX - 55, this.centerY + 15, 70, 3, 0);
      }
      else
      {
        this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX, this.centerY, 1, 4);
        this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX, this.centerY + 15, 1, 5);
      }
      if (this.effectTimer == 0) {
        this.screenGraphics.drawImage(GameAssets.uiImages[26], this.centerX, this.centerY - 5, 3);
      }
    }
    if (this.animFrame % 5 == 0) {
      this.effectTimer -= 1;
    }
  }
  
  /**
   * Five columns of light housings, 15 px apart. Mode 3 lights the outer pair, 2 the inner pair
   * and 1 the middle one; mode 0 lights all five and adds the start image.
   */
  private void drawStartLights(int x, int y, int mode)
  {
    for (this.loopIndex = 0; this.loopIndex < 5; this.loopIndex += 1)
    {
      this.screenGraphics.drawImage(GameAssets.uiImages[27], x + this.loopIndex * 15, y, 20);
      this.screenGraphics.drawImage(GameAssets.uiImages[27], x + this.loopIndex * 15, y + 9, 20);
      if (mode == 0)
      {
        this.screenGraphics.drawImage(GameAssets.uiImages[25], x + 1 + this.loopIndex * 15, y + 1, 20);
        this.screenGraphics.drawImage(GameAssets.uiImages[25], x + 1 + this.loopIndex * 15, y + 10, 20);
      }
    }
    switch (mode)
    {
    case 0: 
      this.screenGraphics.drawImage(GameAssets.uiImages[26], x + 31, y + 25, 3);
      break;
    case 1: 
      this.screenGraphics.drawImage(GameAssets.uiImages[24], x + 31, y + 1, 20);
      this.screenGraphics.drawImage(GameAssets.uiImages[24], x + 31, y + 10, 20);
      break;
    case 2: 
      this.screenGraphics.drawImage(GameAssets.uiImages[23], x + 16, y + 1, 20);
      this.screenGraphics.drawImage(GameAssets.uiImages[23], x + 16, y + 10, 20);
      this.screenGraphics.drawImage(GameAssets.uiImages[23], x + 46, y + 1, 20);
      this.screenGraphics.drawImage(GameAssets.uiImages[23], x + 46, y + 10, 20);
      break;
    case 3: 
      this.screenGraphics.drawImage(GameAssets.uiImages[22], x + 1, y + 1, 20);
      this.screenGraphics.drawImage(GameAssets.uiImages[22], x + 1, y + 10, 20);
      this.screenGraphics.drawImage(GameAssets.uiImages[22], x + 61, y + 1, 20);
      this.screenGraphics.drawImage(GameAssets.uiImages[22], x + 61, y + 10, 20);
    }
  }
  
  /**
   * Speed gauge. The clip reveals 41 - gaugeWidth pixels of the bar image, then gaugeWidth moves
   * one step toward speedLevel*5 and settles alternating between target - 1 and target; speedLevel
   * 2 shows 31 or 32 px. At 9 it is set to 40 and then stepped to 41, so the bar is empty.
   */
  private void drawSpeedHud(int x, int y)
  {
    this.screenGraphics.drawImage(GameAssets.uiImages[0], x + 5, y + 4, 20);
    this.screenGraphics.setClip(x + 6, y + 5, 41 - this.gaugeWidth, 11);
    this.screenGraphics.drawImage(GameAssets.uiImages[5], x + 6, y + 5, 20);
    this.screenGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    if (this.logic.speedLevel == 9) {
      this.gaugeWidth = 40;
    }
    if (this.gaugeWidth > 0) {
      if (this.gaugeWidth >= this.logic.speedLevel * 5)
      {
        this.gaugeWidth -= 1;
        if (this.gaugeWidth < 1) {
          this.gaugeWidth = 1;
        }
      }
      else if (this.gaugeWidth <= this.logic.speedLevel * 5)
      {
        this.gaugeWidth += 1;
      }
    }
  }
  
  /**
   * Combo screen (30): dark background, light beam, rider, sparkles and the trick image, after
   * which updateCombo advances the combo logic.
   */
  private void drawComboScreen()
  {
    this.screenGraphics.setColor(2830655);
    this.screenGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
    drawFlashBeam();
    drawPlayer(this.player);
    drawSparkles();
    this.screenGraphics.drawImage(GameAssets.bbikeImages[this.player.trick], this.flashX, this.flashY, 33);
    updateCombo();
  }
  
  /**
   * flashMode 1 restarts the sparkles at the rider. Frames advance every second frame, and only
   * frames below 4 are drawn.
   */
  private void drawSparkles()
  {
    if (this.logic.flashMode == 1) {
      resetParticles();
    }
    if (this.frameCounter % 2 == 0) {
      updateParticles();
    }
    if (this.particles[0][2] < 4) {
      this.screenGraphics.drawImage(GameAssets.effectImages[(11 + this.particles[0][2])], this.particles[0][0], this.particles[0][1], 33);
    }
    if (this.particles[1][2] < 4) {
      this.screenGraphics.drawImage(GameAssets.effectImages[(11 + this.particles[1][2])], this.particles[1][0], this.particles[1][1], 33);
    }
    if (this.particles[2][2] < 4) {
      this.screenGraphics.drawImage(GameAssets.effectImages[(11 + this.particles[2][2])], this.particles[2][0], this.particles[2][1], 33);
    }
    if (this.particles[3][2] < 4) {
      this.screenGraphics.drawImage(GameAssets.effectImages[(11 + this.particles[3][2])], this.particles[3][0], this.particles[3][1], 33);
    }
    // In a challenge the trick image is drawn here as well.
    if (this.state == 11) {
      this.screenGraphics.drawImage(GameAssets.bbikeImages[this.player.trick], this.flashX, this.flashY, 33);
    }
  }
  
  /**
   * Advances each sparkle frame through 0..3. Whenever one wraps, all four are placed again around
   * the flash point: right, left, below and above.
   */
  private void updateParticles()
  {
    for (this.loopIndex = 0; this.loopIndex < 4; this.loopIndex += 1) {
      if (this.particles[this.loopIndex][2] < 3)
      {
        this.particles[this.loopIndex][2] += 1;
      }
      else
      {
        this.particles[this.loopIndex][2] = 0;
        this.particles[0][0] = (this.flashX + 15);
        this.particles[0][1] = (this.flashY - 3);
        this.particles[1][0] = (this.flashX - 15);
        this.particles[1][1] = (this.flashY - 3);
        this.particles[2][0] = this.flashX;
        this.particles[2][1] = (this.flashY + 25);
        this.particles[3][0] = this.flashX;
        this.particles[3][1] = (this.flashY - 31);
      }
    }
  }
  
  /**
   * Puts all four sparkles at the rider with frames 0, 1, 2, 0, so they cycle out of step.
   */
  private void resetParticles()
  {
    for (this.loopIndex = 0; this.loopIndex < 4; this.loopIndex += 1)
    {
      this.particles[this.loopIndex][2] = (this.loopIndex % 3);
      this.particles[this.loopIndex][0] = this.player.posX;
      this.particles[this.loopIndex][1] = this.player.posY;
    }
  }
  
  /**
   * Vertical light beam over flashX. Step 1 draws a thin core. Every other step draws four nested
   * bands that narrow by 4 px per step, from 60 px wide at step 0 to 0 at step 15, after which the
   * step goes back to 0.
   */
  private void drawFlashBeam()
  {
    if ((this.flashStep > 0) && (this.flashStep < 2))
    {
      this.screenGraphics.setColor(12303359);
      this.screenGraphics.fillRect(this.flashX - 4 - this.flashStep, 0, 8 + this.flashStep * 4, this.screenHeight);
    }
    else
    {
      this.screenGraphics.setColor(10066431);
      this.screenGraphics.fillRect(this.flashX - 30 + this.flashStep * 2, 0, 60 - this.flashStep * 4, this.screenHeight);
      this.screenGraphics.setColor(12303359);
      this.screenGraphics.fillRect(this.flashX - 27 + this.flashStep * 2, 0, 54 - this.flashStep * 4, this.screenHeight);
      this.screenGraphics.setColor(14540287);
      this.screenGraphics.fillRect(this.flashX - 22 + this.flashStep, 0, 44 - this.flashStep * 2, this.screenHeight);
      this.screenGraphics.setColor(16777215);
      this.screenGraphics.fillRect(this.flashX - 15 + this.flashStep, 0, 30 - this.flashStep * 2, this.screenHeight);
    }
    this.screenGraphics.drawImage(GameAssets.bbikeImages[this.player.trick], this.flashX, this.flashY, 33);
    if (this.flashStep < 15)
    {
      this.flashStep += 1;
      return;
    }
    this.flashStep = 0;
  }
  
  /**
   * Centres the beam and sparkles on the rider's current position and restarts the beam.
   */
  private void startFlash()
  {
    this.flashStep = 0;
    this.flashX = this.player.posX;
    this.flashY = this.player.posY;
  }
  
  /**
   * Label bar with the trick's name and points, plus the score floating up one pixel per frame.
   * effectTimer counts 1..29 while shown and drops to 0 at 30, which hides it.
   */
  private void drawTrickLabel(int x, int y)
  {
    drawTrickScore(this.flashX - 20, this.flashY - 50 - this.effectTimer);
    drawWindow(x, y, this.screenWidth, 15, 0, 0, false, false);
    this.renderer.drawTinyRow(this.renderer.uiRows, x + 5, y + 3, 0, 15 + this.player.trick);
    this.renderer.drawNumber(GameAssets.trickPoints[this.player.trick], 2, this.screenWidth - 15, y + 3, 0);
    if ((this.effectTimer > 0) && (this.effectTimer < 30))
    {
      this.effectTimer += 1;
      return;
    }
    this.effectTimer = 0;
  }
  
  /**
   * Shows the points just scored: the trick's base points, or base times comboCount together with
   * the combo counter during a combo. For example, 15 points at combo 3 shows 45.
   */
  private void drawTrickScore(int x, int y)
  {
    if (this.logic.comboCount != 0)
    {
      this.renderer.drawSign(x, y, 0);
      this.renderer.drawNumber(GameAssets.trickPoints[this.player.trick] * this.logic.comboCount, 3, x + 30, y, 2);
      this.screenGraphics.drawImage(GameAssets.uiImages[31], 15, 40, 20);
      this.screenGraphics.drawImage(GameAssets.uiImages[30], 45, 40, 20);
      this.renderer.drawNumber(this.logic.comboCount, 2, 77, 42, 2);
      return;
    }
    this.renderer.drawSign(x, y, 0);
    this.renderer.drawNumber(GameAssets.trickPoints[this.player.trick], 3, x + 30, y, 2);
  }
  
  /**
   * Stage icons start at uiImages[10], one per stage.
   */
  private void drawStageIcon(int x, int y, int value)
  {
    this.screenGraphics.drawImage(GameAssets.uiImages[value + 10], x, y, 20);
  }
  
  /**
   * Lays out text textId through loadWrappedText and draws rows first to first + rows - 1, 11 px
   * apart. It also updates maxScroll (lines beyond the window, at least 0), which handlers use as
   * the cursor limit, so the text must be drawn once before scrolling works. The arrows check
   * cursor, not first.
   */
  private synchronized void drawWrappedText(byte[][] table, int x, int y, int textId, int rows, int first)
  {
    this.maxScroll = (this.renderer.loadWrappedText(textId, 22) - rows);
    if (this.maxScroll < 0) {
      this.maxScroll = 0;
    }
    for (this.loopIndex = 0; this.loopIndex < rows; this.loopIndex += 1) {
      this.renderer.drawTinyRow(table, x, y + this.loopIndex * 11, 0, this.loopIndex + first);
    }
    if (this.maxScroll > 0)
    {
      if (this.cursor > 0) {
        drawArrow(this.centerX, y - 5, 4, -1, 13763106);
      }
      if (this.cursor < this.maxScroll) {
        drawArrow(this.centerX, y + rows * 11, 4, -2, 13763106);
      }
    }
  }
  
  /**
   * Challenge select: the challenge's stage icon, description rows from record 77, the target
   * trick name from record 12 and the reward. The right arrow shows while selection is below
   * unlockedChallenge.
   */
  private void drawChallengeSelect()
  {
    setStageColors(GameAssets.gameState[0]);
    this.screenGraphics.setColor(this.colorBackground);
    this.screenGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
    drawFramedPanel(0, 0, 100);
    drawFramedPanel(0, this.screenHeight - 50, 30);
    drawSoftKeyBar(0, this.screenHeight - 22, 110, false, true, true);
    drawLabelBox(this.centerX, this.centerY - 60, this.centerX, 15);
    if (this.selection > 0) {
      drawArrow(15, this.centerY - 57, 5, -3, 16777215);
    }
    drawStageIcon(25, this.centerY - 57, GameAssets.challengeData[this.selection][0]);
    if (this.selection < this.unlockedChallenge) {
      drawArrow(50, this.centerY - 57, 5, -4, 16777215);
    }
    drawStageIcon(5, this.screenHeight - 43, GameAssets.gameState[0]);
    this.renderer.readRecords(this.renderer.tableRows, 9);
    this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX, this.centerY - 57, 0, 6);
    for (int i = 0; i < 4; i++)
    {
      drawSteppedBar(10, this.centerY - 30 + i * 17, this.screenWidth - 20, 60, 10, this.colorShadow);
      this.renderer.drawTinyRow(this.renderer.tableRows, 10, this.centerY - 28 + i * 17, 0, i + 1);
    }
    this.renderer.drawTinyRow(this.renderer.tableRows, 5, 12, 0, 0);
    this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX, this.screenHeight - 18, 1, 5);
    this.renderer.readRecords(this.renderer.tableRows, 77);
    this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX, this.centerY - 28, 0, GameAssets.challengeData[this.selection][0] * 3);
    this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX, this.centerY - 11, 0, GameAssets.challengeData[this.selection][0] * 3 + 1);
    this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX - 5, this.screenHeight - 34, 1, GameAssets.gameState[0] * 3);
    this.renderer.readRecords(this.renderer.tableRows, 12);
    this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX, this.centerY + 6, 0, GameAssets.challengeData[this.selection][3]);
    this.renderer.drawNumber(GameAssets.challengeData[this.selection][4], 5, this.centerX + 30, this.centerY + 23, 1);
  }
  
  /**
   * Challenge result box: on a win, the trick name and its four moves; otherwise row 1 of record
   * 14.
   */
  private void drawChallengeResult()
  {
    drawWindow(2, this.screenHeight - 80, this.screenWidth - 4, 70, 0, 0, true, false);
    this.renderer.readRecords(this.renderer.tableRows, 14);
    if (this.logic.challengeWon)
    {
      this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX, this.screenHeight - 62, 1, 0);
      this.renderer.readRecords(this.renderer.tableRows, 12);
      this.renderer.drawTinyRow(this.renderer.tableRows, 6, this.screenHeight - 47, 0, GameAssets.challengeData[GameLogic.challengeIndex][3]);
      for (int i = 0; i < 4; i++) {
        drawArrow(this.screenWidth - 40 + 10 * i, this.screenHeight - 45, 5, GameAssets.trickKeys[GameAssets.challengeData[GameLogic.challengeIndex][3]][i], 13763106);
      }
      return;
    }
    this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX, this.screenHeight - 62, 1, 1);
  }
  
  /**
   * Shows a warning image for the terrain kind that getTerrainType reports at index; kinds 1..3
   * pick uiImages 1..3. Indexes at or past roadLength are skipped.
   */
  private void drawWarningSign(int lane, int index)
  {
    if (index < this.gameData.roadLength)
    {
      int kind;
      if ((kind = GameLogic.getTerrainType(GameAssets.roadSegments, lane, index)) == 1)
      {
        this.screenGraphics.drawImage(GameAssets.uiImages[1], this.centerX, this.centerY - 10, 33);
        return;
      }
      if (kind == 2)
      {
        this.screenGraphics.drawImage(GameAssets.uiImages[2], this.centerX, this.centerY - 10, 33);
        return;
      }
      if (kind == 3) {
        this.screenGraphics.drawImage(GameAssets.uiImages[3], this.centerX, this.centerY - 10, 33);
      }
    }
  }
  
  /**
   * Filled triangle drawn one line per row, size rows down from (x, y). Corner 0 grows rightward
   * from x, 1 grows leftward, 2 shrinks rightward, 3 shrinks leftward ending at x, and 4 widens
   * symmetrically about x. It uses the shared loopIndex, so no caller may be inside its own
   * loopIndex loop.
   */
  private void drawTriangle(int x, int y, int size, int corner, int color)
  {
    this.screenGraphics.setColor(color);
    for (this.loopIndex = 0; this.loopIndex < size; this.loopIndex += 1)
    {
      switch (corner)
      {
      case 0: 
        this.screenGraphics.drawLine(x, y + this.loopIndex, x + this.loopIndex, y + this.loopIndex);
        break;
      case 1: 
        this.screenGraphics.drawLine(x - this.loopIndex, y + this.loopIndex, x, y + this.loopIndex);
        break;
      case 2: 
        this.screenGraphics.drawLine(x, y + this.loopIndex, x + size - this.loopIndex, y + this.loopIndex);
        break;
      case 3: 
        this.screenGraphics.drawLine(x - size + this.loopIndex, y + this.loopIndex, x, y + this.loopIndex);
        break;
      case 4: 
        this.screenGraphics.drawLine(x - this.loopIndex / 2, y + this.loopIndex, x + this.loopIndex / 2, y + this.loopIndex);
      }
    }
  }
  
  /**
   * Header band: three stacked bar blocks (white, accent, shadow) with a rounded inset and a
   * corner image; width sets the tab length.
   */
  private void drawFramedPanel(int x, int y, int width)
  {
    drawBarBlock(x, y, this.screenWidth, width + 13, 16777215);
    drawBarBlock(x, y + 2, this.screenWidth, width + 10, this.colorAccent);
    drawBarBlock(x, y + 4, this.screenWidth, width, this.colorShadow);
    drawRoundedRect(x, y + 8, width - 2, 1, 7, this.colorBackground);
    this.screenGraphics.drawImage(GameAssets.uiImages[29], this.screenWidth - 4, y + 16, 24);
  }
  
  /**
   * Bottom bar behind the soft-key labels: an optional ridge, notched layers and a shadow strip.
   * leftLabel and rightLabel draw uiRows rows 0 and 1 at the two ends.
   */
  private void drawSoftKeyBar(int x, int y, int width, boolean ridge, boolean leftLabel, boolean rightLabel)
  {
    if (ridge) {
      drawCenteredRidge(x, y, this.screenWidth, width + 10, 4, this.colorAccent);
    }
    this.screenGraphics.setColor(this.colorBackground);
    this.screenGraphics.fillRect(x + (this.screenWidth - (width + 10)) / 2 - 1, y, width + 13, 2);
    this.screenGraphics.fillRect(0, y + 2, this.screenWidth, 15);
    drawCenteredRidge(x, y + 2, this.screenWidth, width + 10, 4, 8949917);
    drawNotchedBar(x, y + 4, this.screenWidth, width, 8949917);
    drawNotchedBar(x, y + 6, this.screenWidth, width, this.colorAccent);
    drawNotchedBar(x, y + 10, this.screenWidth, width, this.colorShadow);
    this.screenGraphics.setColor(this.colorShadow);
    this.screenGraphics.fillRect(x, y + 13, this.screenWidth, 8);
    if (leftLabel) {
      this.renderer.drawTinyRow(this.renderer.uiRows, x + 2, y + 14, 0, 0);
    }
    if (rightLabel) {
      this.renderer.drawTinyRow(this.renderer.uiRows, this.screenWidth - 2, y + 14, 2, 1);
    }
  }
  
  /**
   * A tab of tabWidth with a sloped right end, above a full bar of width with a slanted lower
   * corner.
   */
  private void drawBarBlock(int x, int y, int width, int tabWidth, int color)
  {
    this.screenGraphics.setColor(color);
    this.screenGraphics.fillRect(x, y, tabWidth, 10);
    drawTriangle(x + tabWidth, y, 10, 0, color);
    this.screenGraphics.fillRect(x, y + 10, width, 12);
    drawTriangle(x, y + 20, 10, 2, color);
  }
  
  /**
   * Bar with a notch of width gap centred in its top part; each side slopes down toward the notch.
   */
  private void drawNotchedBar(int x, int y, int width, int gap, int color)
  {
    int side = (width - gap) / 2;
    this.screenGraphics.setColor(color);
    this.screenGraphics.fillRect(x, y, side - 10, 10);
    drawTriangle(x + (side - 10), y, 10, 0, color);
    drawTriangle(x + gap + side + 10, y, 10, 1, color);
    this.screenGraphics.fillRect(x + gap + side + 10, y, side - 10, 10);
    this.screenGraphics.fillRect(x, y + 10, width, 9);
  }
  
  /**
   * Centres a raised section of width top across width by computing the lead-in length for
   * drawRidge.
   */
  private void drawCenteredRidge(int x, int y, int width, int top, int slope, int color)
  {
    drawRidge(x, y, top, slope, (width - top - slope * 2) / 2, color);
  }
  
  /**
   * 2-px line with a raised section: lead px flat, a slope up, top px flat, a slope down, then
   * flat to the right edge of the screen.
   */
  private void drawRidge(int x, int y, int top, int slope, int lead, int color)
  {
    int riseX = x + lead + slope;
    int riseY = y - slope;
    int fallX = riseX + top;
    int fallY = riseY;
    this.screenGraphics.setColor(color);
    this.screenGraphics.fillRect(x, y, lead, 2);
    this.screenGraphics.drawLine(riseX, riseY, riseX - slope, riseY + slope);
    this.screenGraphics.drawLine(riseX, riseY + 1, riseX - slope, riseY + slope + 1);
    this.screenGraphics.fillRect(riseX, riseY, top, 2);
    this.screenGraphics.drawLine(fallX, fallY, fallX + slope, fallY + slope);
    this.screenGraphics.drawLine(fallX, fallY + 1, fallX + slope, fallY + slope + 1);
    this.screenGraphics.fillRect(fallX + slope, fallY + slope, this.screenWidth - top - lead - slope * 2, 2);
  }
  
  /**
   * Filled block with a sloped right end, plus an underline of lineWidth.
   */
  private void drawSteppedBar(int x, int y, int lineWidth, int width, int height, int color)
  {
    this.screenGraphics.setColor(color);
    this.screenGraphics.fillRect(x, y, width, height);
    drawTriangle(x + width, y, height, 0, color);
    this.screenGraphics.drawLine(x, y + height, x + lineWidth, y + height);
  }
  
  /**
   * Window box: two decorative corner squares when taller than 20 px, a filled body with a double
   * border, an optional title tab (tabMode 1) and an optional soft-key strip with labels.
   */
  private void drawWindow(int x, int y, int w, int h, int tabWidth, int tabMode, boolean leftLabel, boolean rightLabel)
  {
    if (h > 20)
    {
      drawRoundedRect(x + w - 22, y - 4, 22, 22, 3, this.colorShadow);
      drawRoundedRect(x + w - 21, y - 2, 20, 20, 3, 16777215);
      drawRoundedRect(x - 1, y + h - 23, 22, 22, 3, this.colorShadow);
      drawRoundedRect(x + 1, y + h - 23, 20, 20, 3, 16777215);
    }
    this.screenGraphics.setColor(this.colorBackground);
    this.screenGraphics.fillRect(x, y, w, h);
    this.screenGraphics.setColor(this.colorShadow);
    this.screenGraphics.drawRect(x, y, w, h);
    this.screenGraphics.drawRect(x + 1, y + 1, w - 2, h - 2);
    if (tabMode == 1)
    {
      this.screenGraphics.fillRect(x, y - 15, tabWidth, 12);
      drawTriangle(x + tabWidth, y - 15, 12, 0, this.colorShadow);
      this.screenGraphics.fillRect(x, y - 3, tabWidth + 12, 3);
      this.screenGraphics.setColor(this.colorBackground);
      this.screenGraphics.fillRect(x + 2, y - 13, tabWidth - 4, 11);
      drawTriangle(x + tabWidth - 2, y - 13, 11, 0, this.colorBackground);
      this.screenGraphics.fillRect(x + 2, y - 2, tabWidth + 7, 1);
    }
    if ((leftLabel) || (rightLabel)) {
      drawNotchedBar(x, y + h - 13, w + 1, w - 74, this.colorShadow);
    }
    if (leftLabel) {
      this.renderer.drawTinyRow(this.renderer.uiRows, x + 2, y + h - 3, 0, 0);
    }
    if (rightLabel) {
      this.renderer.drawTinyRow(this.renderer.uiRows, x + w - 2, y + h - 3, 2, 1);
    }
  }
  
  /**
   * Highlighted pill with a white outline and two chevrons after it.
   */
  private void drawLabelBox(int x, int y, int w, int h)
  {
    drawPill(x - 1, y - 1, w + 2, h + 2, 16777215);
    drawPill(x, y, w, h, this.colorAccent);
    drawPill(x + 1, y + 1, w - 2, h - 2, this.colorShadow);
    drawChevron(x + w + 4, y + h / 2, h, 16777215);
    drawChevron(x + w + 8, y + h / 2, h, 16777215);
  }
  
  /**
   * Rectangle with pointed ends made from four triangles.
   */
  private void drawPill(int x, int y, int w, int h, int color)
  {
    this.screenGraphics.setColor(color);
    this.screenGraphics.fillRect(x, y, w, h);
    drawTriangle(x, y, h / 2, 1, color);
    drawTriangle(x, y + h / 2, h / 2, 3, color);
    drawTriangle(x + w, y, h / 2, 2, color);
    drawTriangle(x + w, y + h / 2, h / 2 + 1, 0, color);
  }
  
  /**
   * Three-pixel-thick ">" shape, size pixels tall.
   */
  private void drawChevron(int x, int y, int size, int color)
  {
    int half = size / 2;
    this.screenGraphics.setColor(color);
    this.screenGraphics.drawLine(x, y, x + half, y - half);
    this.screenGraphics.drawLine(x + 1, y, x + half + 1, y - half);
    this.screenGraphics.drawLine(x + 2, y, x + half + 2, y - half);
    this.screenGraphics.drawLine(x, y, x + half, y + half);
    this.screenGraphics.drawLine(x + 1, y, x + half + 1, y + half);
    this.screenGraphics.drawLine(x + 2, y, x + half + 2, y + half);
  }
  
  /**
   * Rectangle with diagonal corners, built from four triangles and three fills. h is the height of
   * the straight sides, so the full height is h + 2*radius.
   */
  private void drawRoundedRect(int x, int y, int w, int h, int radius, int color)
  {
    drawTriangle(x, y, radius, 1, color);
    drawTriangle(x + w, y, radius, 0, color);
    drawTriangle(x, y + radius + h, radius, 3, color);
    drawTriangle(x + w, y + radius + h, radius, 2, color);
    this.screenGraphics.setColor(color);
    this.screenGraphics.fillRect(x - radius, y + radius, radius + 1, h);
    this.screenGraphics.fillRect(x + w, y + radius, radius + 1, h);
    this.screenGraphics.fillRect(x, y, w, h + radius * 2);
  }
  
  /**
   * Arrow pointing the way of a key code: -1 up, -2 down, -3 left, -4 right. These are the same
   * codes as the trick move lists, so trickKeys entries can be passed directly. Other codes draw
   * nothing.
   */
  private void drawArrow(int x, int y, int size, int direction, int color)
  {
    switch (direction)
    {
    case -4: 
      drawTriangle(x, y, size - 1, 0, color);
      drawTriangle(x, y + (size - 1), size - 1, 2, color);
      return;
    case -3: 
      drawTriangle(x, y, size - 1, 1, color);
      drawTriangle(x, y + (size - 1), size - 1, 3, color);
      break;
    case -2: 
      drawTriangle(x, y, size, 2, color);
      drawTriangle(x + 1, y, size, 3, color);
      return;
    case -1: 
      drawTriangle(x, y, size, 0, color);
      drawTriangle(x, y, size, 1, color);
      return;
    }
  }
  
  /**
   * Challenge points bar. The frame width comes from challengeData column 6; the fill is
   * gameState[5] on the player's turn and challengeData column 5 on the rival's.
   */
  private void drawPointsBar(int x, int y)
  {
    this.screenGraphics.setColor(2830655);
    this.screenGraphics.fillRect(x, y, GameAssets.challengeData[GameLogic.challengeIndex][6] + 2, 7);
    if (this.logic.playerTurn)
    {
      this.screenGraphics.setColor(1283839);
      this.screenGraphics.fillRect(x + 1, y + 1, GameAssets.gameState[5], 5);
      return;
    }
    this.screenGraphics.setColor(13763106);
    this.screenGraphics.fillRect(x + 1, y + 1, GameAssets.challengeData[GameLogic.challengeIndex][5], 5);
  }
  
  /**
   * Target trick bar. Each of the four moves is drawn in the accent colour when the move recorded
   * at the same position matches it, and in a second colour otherwise.
   */
  private void drawTargetTrick(int x, int y)
  {
    drawWindow(x, y, this.screenWidth, 15, 0, 0, false, false);
    this.renderer.readRecords(this.renderer.tableRows, 12);
    this.renderer.drawTinyRow(this.renderer.tableRows, x + 5, y + 3, 0, GameAssets.challengeData[GameLogic.challengeIndex][3]);
    for (int i = 0; i < 4; i++) {
      if (GameAssets.trickKeys[GameAssets.challengeData[GameLogic.challengeIndex][3]][i] == this.logic.tempKeypresses[i]) {
        drawArrow(x + this.screenWidth - 40 + 10 * i, y + 5, 5, GameAssets.trickKeys[GameAssets.challengeData[GameLogic.challengeIndex][3]][i], this.colorAccent);
      } else {
        drawArrow(x + this.screenWidth - 40 + 10 * i, y + 5, 5, GameAssets.trickKeys[GameAssets.challengeData[GameLogic.challengeIndex][3]][i], 14737632);
      }
    }
  }
  
  /**
   * Grid with 8-px spacing over the given area.
   */
  private void drawGrid(int x, int y, int w, int h)
  {
    int columns = w / 8;
    int rows = h / 8;
    this.screenGraphics.setColor(8949917);
    this.screenGraphics.drawRect(x, y, w, h);
    for (this.loopIndex = 0; this.loopIndex < columns; this.loopIndex += 1) {
      this.screenGraphics.fillRect(x + this.loopIndex * 8, y, 1, h);
    }
    for (this.loopIndex = 0; this.loopIndex < rows; this.loopIndex += 1) {
      this.screenGraphics.fillRect(x, y + this.loopIndex * 8, w, 1);
    }
  }
  
  /**
   * Map image at the centre with a dot at a fixed offset for places 0..6; any other place puts the
   * dot at the map centre. On stage select a line joins the stage icon to the dot.
   */
  private void drawMapMarker(int place)
  {
    int dy = 0;
    int dx = 0;
    switch (place)
    {
    case 0: 
      dx = 49;
      dy = -10;
      break;
    case 1: 
      dx = 7;
      dy = -13;
      break;
    case 2: 
      dx = -30;
      dy = -21;
      break;
    case 3: 
      dx = -20;
      dy = -15;
      break;
    case 4: 
      dx = -1;
      dy = -14;
      break;
    case 5: 
      dx = -42;
      dy = -16;
      break;
    case 6: 
      dx = -38;
      dy = -14;
    }
    this.screenGraphics.drawImage(GameAssets.uiImages[4], this.centerX, this.centerY - 20, 3);
    drawMarkerDot(this.centerX + dx, this.centerY - 20 + dy);
    if (this.subState == 15)
    {
      this.screenGraphics.drawLine(5, this.centerY + 6, 5, this.centerY - 20 + dy);
      this.screenGraphics.drawLine(6, this.centerY - 20 + dy, this.centerX + dx, this.centerY - 20 + dy);
    }
  }
  
  private void drawMarkerDot(int x, int y)
  {
    this.screenGraphics.setColor(this.colorAccent);
    this.screenGraphics.fillArc(x - 5, y - 5, 10, 10, 0, 360);
  }
  
  /**
   * Message text picked from the same context that handleMessageInput reads. Main menu with cursor
   * 0 shows text 19 and two choice rows, cursor 1 shows text 29, the locked-stage box shows text
   * 27, and any other case shows text 28 with two choice rows.
   */
  private void drawMessageBox()
  {
    this.screenGraphics.setColor(this.colorBackground);
    this.screenGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
    drawFramedPanel(0, 0, 0);
    if ((this.previousState == 3) && (this.cursor == 0))
    {
      drawWindow(this.centerX - 60, this.centerY - 40, 120, 80, 0, 0, false, false);
      drawWrappedText(this.renderer.textLines, this.centerX - 55, this.centerY - 30, 19, 4, this.cursor);
      this.renderer.drawTinyRow(this.renderer.uiRows, this.centerX - 50, this.centerY + 15, 0, 24);
      this.renderer.drawTinyRow(this.renderer.uiRows, this.centerX - 50, this.centerY + 25, 0, 25);
      return;
    }
    if ((this.previousState == 3) && (this.cursor == 1))
    {
      drawWindow(this.centerX - 60, this.centerY - 40, 120, 80, 0, 0, true, false);
      drawWrappedText(this.renderer.textLines, this.centerX - 55, this.centerY - 30, 29, 4, 0);
      return;
    }
    if ((this.previousState == 10) && (this.previousSubState == 15))
    {
      if (this.pendingAction == 5)
      {
        drawWindow(this.centerX - 70, this.centerY - 40, 140, 80, 0, 0, true, false);
        drawWrappedText(this.renderer.textLines, this.centerX - 62, this.centerY - 20, 27, 4, 0);
      }
    }
    else
    {
      drawWindow(this.centerX - 60, this.centerY - 40, 120, 80, 0, 0, false, false);
      drawWrappedText(this.renderer.textLines, this.centerX - 55, this.centerY - 30, 28, 4, 0);
      this.renderer.drawTinyRow(this.renderer.uiRows, this.centerX - 50, this.centerY + 15, 0, 24);
      this.renderer.drawTinyRow(this.renderer.uiRows, this.centerX - 50, this.centerY + 25, 0, 25);
    }
  }
  
  /**
   * Tiles uiImages[28] every 16 px inside a clip. The row count reuses the column count (w/16 +
   * 1), so a panel is filled only up to that many tiles high; with w = 176 that is 12 rows, 192
   * px.
   */
  private void drawTiledPanel(int x, int y, int w, int h)
  {
    int columns;
    int rows = columns = w / 16 + 1;
    this.screenGraphics.setClip(x, y, w, h);
    for (this.loopIndex = 0; this.loopIndex < columns; this.loopIndex += 1) {
      for (this.loopIndex2 = 0; this.loopIndex2 < rows; this.loopIndex2 += 1) {
        this.screenGraphics.drawImage(GameAssets.uiImages[28], x + this.loopIndex * 16, y + this.loopIndex2 * 16, 20);
      }
    }
    this.screenGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
  }
  
  /**
   * Two cloud images drifting in opposite directions, one pixel every five frames, except during
   * the countdown; the first alternates between bgImages 16 and 17 each frame.
   */
  private void drawCloudLayer()
  {
    if ((this.frameCounter % 5 == 1) && (this.subState != 29)) {
      this.cloudOffset += 1;
    }
    this.screenGraphics.drawImage(GameAssets.bgImages[(16 + this.frameCounter % 2)], -this.scrollX + this.cloudOffset, this.centerY - 40, 20);
    this.screenGraphics.drawImage(GameAssets.bgImages[15], this.screenWidth - this.scrollX - this.cloudOffset, this.centerY - 50 + this.skyOffsetY, 20);
  }
  
  /**
   * Rounded box with a small pointer below it, drawn as a white outline and then a coloured fill.
   */
  private void drawFramedBar(int x, int y, int w, int h)
  {
    drawRoundedRect(x, y, w, h, 5, 16777215);
    drawArrow(x + 10, y + h + 10, 5, -2, 16777215);
    drawRoundedRect(x + 1, y + 1, w - 2, h - 2, 5, 6370834);
    drawArrow(x + 11, y + h + 9, 3, -2, 6370834);
  }
  
  /**
   * Help index and pages: 61 is a labelled HUD sample with fixed numbers, 62 a key guide, 63 three
   * pages of scrolling text, and 64 the trick list with moves and points.
   */
  private void drawHelpScreen()
  {
    this.screenGraphics.setColor(this.colorBackground);
    this.screenGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
    switch (this.subState)
    {
    case 60: 
      drawWindow(2, 15, this.screenWidth - 5, this.screenHeight - 20, 100, 1, true, true);
      this.renderer.readRecords(this.renderer.tableRows, 20);
      this.renderer.drawTinyRow(this.renderer.tableRows, 10, 5, 0, 0);
      this.screenGraphics.setColor(8949917);
      this.screenGraphics.fillRect(2, this.centerY - 43 + this.cursor * 15, this.screenWidth - 4, 15);
      for (int i = 0; i < 4; i++) {
        this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX - 40, this.centerY - 40 + i * 15, 0, i + 1);
      }
      return;
    case 61: 
      drawWindow(2, 15, this.screenWidth - 5, this.screenHeight - 20, 100, 1, false, true);
      this.renderer.readRecords(this.renderer.tableRows, 21);
      this.renderer.drawTinyRow(this.renderer.tableRows, 10, 5, 0, 0);
      this.renderer.drawSmallRow(this.renderer.uiRows, 11, 21, 0, 2);
      this.renderer.drawNumber(1, 1, 37, 21, 0);
      this.renderer.drawTinyRow(this.renderer.uiRows, 44, 21, 0, 9);
      this.renderer.drawNumber(3, 1, 53, 21, 0);
      this.renderer.drawNumber(53, 4, 34, 35, 0);
      this.renderer.drawSmallRow(this.renderer.uiRows, 45, 35, 0, 10);
      if (this.subState != 29) {
        drawTimer(this.screenWidth - 15, 21, 1685);
      }
      this.screenGraphics.drawImage(GameAssets.uiImages[0], this.screenWidth - 50, 33, 20);
      this.screenGraphics.drawImage(GameAssets.uiImages[5], this.screenWidth - 49, 34, 20);
      this.screenGraphics.setColor(this.colorShadow);
      this.screenGraphics.fillRect(4, this.centerY - 15, this.screenWidth - 10, 12);
      this.renderer.drawNumber(1, 1, 50, this.centerY - 13, 1);
      this.renderer.drawNumber(2, 1, 28, this.centerY - 13, 1);
      this.renderer.drawNumber(3, 1, this.screenWidth - 55, this.centerY - 13, 1);
      this.renderer.drawNumber(4, 1, this.screenWidth - 35, this.centerY - 13, 1);
      this.screenGraphics.setColor(this.colorAccent);
      this.screenGraphics.drawLine(53, 31, 53, this.centerY - 13);
      this.screenGraphics.drawLine(30, 45, 30, this.centerY - 13);
      this.screenGraphics.drawLine(this.screenWidth - 55, 31, this.screenWidth - 55, this.centerY - 13);
      this.screenGraphics.drawLine(this.screenWidth - 35, 45, this.screenWidth - 35, this.centerY - 13);
      this.renderer.readRecords(this.renderer.tableRows, 21);
      for (int i = 0; i < 4; i++) {
        this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX - 70, this.centerY + i * 12, 0, i + 1);
      }
      return;
    case 62: 
      drawWindow(2, 15, this.screenWidth - 5, this.screenHeight - 20, 100, 1, false, true);
      this.renderer.readRecords(this.renderer.tableRows, 22);
      this.renderer.drawTinyRow(this.renderer.tableRows, 10, 5, 0, 0);
      for (int i = 0; i < 5; i++)
      {
        drawSteppedBar(5, this.centerY - 55 + i * 25, this.screenWidth - 10, 50, 12, this.colorShadow);
        this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX, this.centerY - 40 + i * 25, 1, i + 1);
        switch (i)
        {
        case 0: 
          drawArrow(15, this.centerY - 52 + i * 25, 5, -3, 16777215);
          drawArrow(39, this.centerY - 52 + i * 25, 5, -4, 16777215);
          this.renderer.drawTinyRow(this.renderer.uiRows, 30, this.centerY - 52 + i * 25, 0, 9);
          this.renderer.drawNumber(4, 1, 22, this.centerY - 52 + i * 25, 1);
          this.renderer.drawNumber(6, 1, 46, this.centerY - 52 + i * 25, 1);
          break;
        case 1: 
          drawArrow(15, this.centerY - 52 + i * 25, 5, -1, 16777215);
          break;
        case 2: 
          drawArrow(15, this.centerY - 52 + i * 25, 5, -1, 16777215);
          drawArrow(39, this.centerY - 52 + i * 25, 5, -2, 16777215);
          this.renderer.drawTinyRow(this.renderer.uiRows, 30, this.centerY - 52 + i * 25, 0, 9);
          this.renderer.drawNumber(2, 1, 22, this.centerY - 52 + i * 25, 1);
          this.renderer.drawNumber(8, 1, 46, this.centerY - 52 + i * 25, 1);
          break;
        case 3: 
          this.renderer.drawTinyRow(this.renderer.uiRows, 15, this.centerY - 52 + i * 25, 0, 0);
          break;
        case 4: 
          this.renderer.drawTinyString("#", 15, this.centerY - 52 + i * 25, 0);
        }
      }
      return;
    case 63: 
      drawWindow(2, 15, this.screenWidth - 5, this.screenHeight - 20, 100, 1, false, true);
      this.renderer.readRecords(this.renderer.tableRows, 23);
      this.renderer.drawTinyRow(this.renderer.tableRows, 10, 5, 0, 3);
      drawSteppedBar(5, this.centerY - 55, this.screenWidth - 10, 100, 12, this.colorShadow);
      this.renderer.drawTinyRow(this.renderer.tableRows, 10, this.centerY - 53, 0, this.selection + 1);
      drawWrappedText(this.renderer.textLines, this.centerX - 70, this.centerY - 30, 24 + this.selection, 10, this.cursor);
      drawPageIndicator(this.centerX - 10, this.screenHeight - 18, this.selection + 1, 3);
      return;
    case 64: 
      drawWindow(2, 15, this.screenWidth - 5, this.screenHeight - 20, 100, 1, false, true);
      this.renderer.readRecords(this.renderer.tableRows, 20);
      this.renderer.drawTinyRow(this.renderer.tableRows, 10, 5, 0, 4);
      this.renderer.readRecords(this.renderer.tableRows, 12);
      for (int i = 0; i < 9; i++)
      {
        drawSteppedBar(this.centerX - 70, this.centerY - 60 + i * 15, this.screenWidth - 40, 70, 12, this.colorAccent);
        this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX - 68, this.centerY - 57 + i * 15, 0, i);
        for (int j = 0; j < 4; j++) {
          drawArrow(this.centerX + 20 + 10 * j, this.centerY - 58 + i * 15, 5, GameAssets.trickKeys[i][j], this.colorAccent);
        }
        this.renderer.drawNumber(GameAssets.trickPoints[i], 2, this.centerX + 55, this.centerY - 58 + i * 15, 1);
        this.renderer.drawTinyRow(this.renderer.uiRows, this.centerX + 65, this.centerY - 58 + i * 15, 0, 10);
      }
      break;
    }
  }
  
  /**
   * Shows "page / pages", with arrows whenever there are further pages in that direction.
   */
  private void drawPageIndicator(int x, int y, int page, int pages)
  {
    if (page > 1) {
      drawArrow(x + 5, y, 5, -3, 16777215);
    }
    if (page < pages) {
      drawArrow(x + 27, y, 5, -4, 16777215);
    }
    this.renderer.drawTinyRow(this.renderer.uiRows, x + 14, y, 0, 9);
    this.renderer.drawNumber(page, 1, x + 7, y, 1);
    this.renderer.drawNumber(pages, 1, x + 21, y, 1);
  }
  
  /**
   * Pause screen. Clearing hidden here stops run from re-entering the pause after this frame.
   */
  private void drawPauseScreen()
  {
    this.screenGraphics.setColor(this.colorBackground);
    this.screenGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
    drawWindow(2, 15, this.screenWidth - 5, this.screenHeight - 20, 80, 1, true, false);
    this.screenGraphics.setColor(this.colorAccent);
    this.screenGraphics.fillRect(4, this.centerY - 12, this.screenWidth - 8, 15);
    this.renderer.readRecords(this.renderer.tableRows, 16);
    this.renderer.drawTinyRow(this.renderer.tableRows, 8, 3, 0, 10);
    this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX, this.centerY - 10, 1, 0);
    this.hidden = false;
  }
  
  /**
   * About pages: 0 shows the game name, subtitle, version and vendor from the descriptor; 1
   * wrapped text 40; 2 four rows; 3 a scrolling list from record 41, nine rows from cursor.
   */
  private void drawAboutScreen()
  {
    this.screenGraphics.setColor(this.colorBackground);
    this.screenGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
    drawWindow(2, 15, this.screenWidth - 5, this.screenHeight - 20, 80, 1, false, true);
    drawPageIndicator(this.centerX - 13, this.screenHeight - 18, this.selection + 1, 4);
    this.renderer.readRecords(this.renderer.tableRows, 39);
    this.renderer.drawTinyRow(this.renderer.tableRows, 10, 5, 0, 0);
    switch (this.selection)
    {
    case 0: 
      this.renderer.drawSmallString(this.gameSubtitle, this.centerX, this.centerY - 35, 1);
      this.renderer.drawSmallString(this.gameName, this.centerX, this.centerY - 20, 1);
      this.renderer.drawSmallString(new StringBuffer("v.").append(this.version).toString(), this.centerX, this.centerY - 5, 1);
      this.renderer.drawSmallString(this.vendorName, this.centerX, this.centerY + 10, 1);
      return;
    case 1: 
      this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX, this.centerY - 70, 1, 2);
      drawWrappedText(this.renderer.textLines, this.centerX - 70, this.centerY - 40, 40, 8, this.cursor);
      return;
    case 2: 
      this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX, this.centerY - 40, 1, 3);
      this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX, this.centerY - 20, 1, 4);
      this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX, this.centerY - 5, 1, 5);
      this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX, this.centerY + 5, 1, 6);
      return;
    case 3: 
      this.renderer.readRecords(this.renderer.tableRows, 41);
      if (this.cursor > 0) {
        drawArrow(this.centerX, this.centerY - 60, 4, -1, 13763106);
      }
      if (this.cursor < this.renderer.values[0] - 9) {
        drawArrow(this.centerX, this.centerY + 60, 4, -2, 13763106);
      }
      for (int i = 0; i < 9; i++) {
        this.renderer.drawTinyRow(this.renderer.tableRows, this.centerX, this.centerY - 50 + i * 12, 1, i + this.cursor);
      }
      break;
    }
  }
  
  /**
   * Picks the three palette colours per stage pair: indexes 0..1, 2..3, 4..5 and 6..7. Any other
   * value keeps the current colours.
   */
  public final void setStageColors(int index)
  {
    switch (index / 2)
    {
    case 0: 
      this.colorAccent = 1283839;
      this.colorShadow = 27069;
      this.colorBackground = 1057641;
      return;
    case 1: 
      this.colorAccent = 4194054;
      this.colorShadow = 2262016;
      this.colorBackground = 1396480;
      return;
    case 2: 
      this.colorAccent = 16750908;
      this.colorShadow = 15494144;
      this.colorBackground = 6370834;
      return;
    case 3: 
      this.colorAccent = 13763106;
      this.colorShadow = 10166059;
      this.colorBackground = 4850176;
    }
  }
  
  /**
   * Runs on each loading-screen frame (13) and does the work for the screen that started it, found
   * in previousState and previousSubState. Most branches wait for actionTimer to reach 1, so the
   * loading screen drawn on the first frame is already on the display before the slow work blocks
   * the thread.
   */
  private void updateTransitions()
  {
    this.logic.updateLoading(this);
    switch (this.previousState)
    {
    case 3: 
      switch (this.previousSubState)
      {
      case 14: 
        // Loading a saved career: success opens the hub with that stage's colours; failure shows
        // the no-save message (cursor 1).
        if (this.logic.loadProgress())
        {
          this.cursor = 0;
          setStageColors(GameAssets.gameState[0]);
          this.state = 10;
          this.subState = 17;
        }
        else
        {
          this.cursor = 1;
          this.state = 8;
        }
        break;
      }
      break;
    case 5: 
    case 51: 
      // After a language choice the config is saved and the text reloaded.
      if (this.actionTimer >= 1)
      {
        this.logic.saveConfig(this);
        loadLanguage(this.language);
        this.actionTimer = 0;
        if (this.hasSave == 0) {
          this.cursor = 0;
        } else {
          this.cursor = 1;
        }
        this.animFrame = 4;
        this.state = 3;
        this.subState = 14;
      }
      break;
    case 8: 
      // Leaving a race from the in-game message reloads menu set 1 before the main menu.
      if (this.actionTimer >= 1)
      {
        this.gameData.loadStage(1);
        this.state = 3;
        this.subState = 14;
        this.actionTimer = 0;
      }
      break;
    case 10: 
      switch (this.previousSubState)
      {
      case 15: 
        if (this.actionTimer >= 1)
        {
          this.actionTimer = 0;
          setStageColors(GameAssets.gameState[0]);
          // Menu art is reloaded only when it is absent.
          if (GameAssets.introImages == null) {
            this.gameData.loadStage(1);
          }
          this.animFrame = 4;
          this.state = 3;
          this.subState = 14;
        }
        break;
      case 16: 
        if (this.actionTimer >= 1)
        {
          this.logic.saveProgress(this);
          this.logic.saveConfig(this);
          this.state = 10;
          this.subState = 17;
          this.cursor = 0;
        }
        break;
      case 20: 
        if (this.actionTimer >= 1)
        {
          this.actionTimer = 0;
          // startRace runs once, then the countdown (29) starts on the player's turn.
          startRace();
          this.previousState = this.state;
          this.state = 10;
          this.subState = 29;
          this.logic.playerTurn = true;
        }
        break;
      }
      break;
    case 11: 
      switch (this.previousSubState)
      {
      case 42: 
        if (this.actionTimer >= 1)
        {
          startChallenge();
          this.state = 11;
          this.subState = 29;
          this.actionTimer = 0;
          this.player.mode = 3;
        }
        break;
      }
      break;
    }
    // Counts up on every loading frame, even when no branch matched.
    this.actionTimer += 1;
  }
  
  /**
   * Puts the rider at the horizontal centre, upright.
   */
  public final void centerPlayer()
  {
    this.player.posX = this.centerX;
    this.player.mode = 3;
  }
  
  /**
   * Hands the canvas itself to GameLogic along with the rider.
   */
  private void checkCollisions(Pointer pointer)
  {
    this.logic.checkCollisions(this, pointer);
  }
  
  private void rideRival()
  {
    this.logic.rideRival(this);
  }
  
  private void updateTurn(int frame)
  {
    this.logic.updateTurn(this, frame);
  }
  
  private void updateCombo()
  {
    this.logic.updateCombo(this);
  }
  
  /**
   * Reads record 12 into tableRows, loads the race rider images on the first race, then lets
   * GameLogic set up the race.
   */
  private void startRace()
  {
    this.renderer.readRecords(this.renderer.tableRows, 12);
    if (!this.raceBikesLoaded) {
      loadRaceBikeImages();
    }
    this.logic.startRace(this);
  }
  
  private void startChallenge()
  {
    this.logic.startChallenge(this);
  }
  
  public final void scoreChallengeTrick()
  {
    this.logic.scoreChallengeTrick(this, this.effectTimer);
  }
  
  /**
   * Row of record 4 for the race class. Stage pairs 0-1, 2-3, 4-5 and 6-7 give 1, 2, 3 and 4 for
   * races 1..4; races 5..8 give 5 for the first two pairs and 6 for the others; races 9 and up
   * give 7. Stage 3, race 6, for example, gives 5. Any other stage gives 0.
   */
  private static int raceClassRow()
  {
    int tier = 0;
    switch (GameAssets.gameState[0])
    {
    case 0: 
    case 1: 
      if (GameAssets.gameState[1] <= 4) {
        tier = 1;
      } else if ((GameAssets.gameState[1] >= 5) && (GameAssets.gameState[1] <= 8)) {
        tier = 5;
      } else {
        tier = 7;
      }
      break;
    case 2: 
    case 3: 
      if (GameAssets.gameState[1] <= 4) {
        tier = 2;
      } else if ((GameAssets.gameState[1] >= 5) && (GameAssets.gameState[1] <= 8)) {
        tier = 5;
      } else {
        tier = 7;
      }
      break;
    case 4: 
    case 5: 
      if (GameAssets.gameState[1] <= 4) {
        tier = 3;
      } else if ((GameAssets.gameState[1] >= 5) && (GameAssets.gameState[1] <= 8)) {
        tier = 6;
      } else {
        tier = 7;
      }
      break;
    case 6: 
    case 7: 
      if (GameAssets.gameState[1] <= 4) {
        tier = 4;
      } else if ((GameAssets.gameState[1] >= 5) && (GameAssets.gameState[1] <= 8)) {
        tier = 6;
      } else {
        tier = 7;
      }
      break;
    }
    return tier;
  }
  
  public final void loadBackgroundStrips(int race)
  {
    this.gameData.loadBackgroundStrips(this, race);
  }
  
  /**
   * Loads the text resource "uiTitle" followed by lang and reads record 0 into uiRows, the rows
   * used for soft-key and HUD labels.
   */
  private void loadLanguage(int lang)
  {
    this.renderer.loadData(new StringBuffer("uiTitle").append(lang).toString());
    this.renderer.readRecords(this.renderer.uiRows, 0);
  }
  
  private void setGradient(int red, int green, int blue)
  {
    this.gradientR = red;
    this.gradientG = green;
    this.gradientB = blue;
  }
  
  /**
   * Gradient steps per background kind; kinds 0 and 1 share one. With steps 35, 28, 0, red falls
   * from 255 to 115 over the five bands while blue stays at 255. Any other kind keeps the previous
   * steps.
   */
  public final void setBackgroundMode(int kind)
  {
    switch (kind)
    {
    case 0: 
      setGradient(35, 28, 0);
      return;
    case 1: 
      setGradient(35, 28, 0);
      return;
    case 2: 
      setGradient(0, 28, 35);
      return;
    case 3: 
      setGradient(35, 35, 35);
    }
  }
  
  public final void recolorBikes(int direction)
  {
    this.gameData.loadBikeImages(this, direction);
  }
  
  /**
   * Queues a track that startPendingMusic plays at the end of the frame. Nothing is queued while
   * sound is off.
   */
  private void queueMusic(int track, boolean loop)
  {
    if (this.soundOn == 1)
    {
      this.musicStarted = false;
      this.pendingTrack = track;
      this.pendingLoop = loop;
    }
  }
  
  /**
   * Before any music has been created there is nothing to stop.
   */
  private void stopMusic()
  {
    if (this.music == null) {
      return;
    }
    this.pendingLoop = false;
    this.music.stop(false);
  }
  
  /**
   * Crash penalty: the points earned in the current combo are lost, or 40 if there are none, and
   * points never go below 0. For example, 25 points with no combo points leaves 0.
   */
  private void deductCrashPoints()
  {
    if (this.logic.comboPoints > 0)
    {
      this.deductAmount = this.logic.comboPoints;
      this.logic.comboPoints = 0;
    }
    else
    {
      this.deductAmount = 40;
    }
    this.logic.points -= this.deductAmount;
    if (this.logic.points < 0) {
      this.logic.points = 0;
    }
  }
  
  /**
   * Adds trick points: the base value on its own, or base times comboCount during a combo, also
   * added to comboPoints so a crash can take them back. For example, 20 at combo 3 adds 60.
   */
  private void scoreTrick(int trick)
  {
    int points = GameAssets.trickPoints[trick] * this.logic.comboCount;
    if (this.logic.comboCount != 0)
    {
      this.logic.points += points;
      this.logic.comboPoints += points;
      return;
    }
    this.logic.points += GameAssets.trickPoints[trick];
  }
  
  /**
   * Checks raw codes in a fixed order: fire, the soft keys, then the directions. Under a changed
   * profile a raw code can equal a different internal code; under the first profile, for example,
   * raw -5 is the right key and becomes -4.
   */
  private static int mapKeyCode(int keyCode)
  {
    int mapped;
    if (keyCode == fireKey) {
      mapped = -5;
    } else if (keyCode == softLeftKey) {
      mapped = -6;
    } else if (keyCode == softRightKey) {
      mapped = -7;
    } else if (keyCode == upKey) {
      mapped = -1;
    } else if (keyCode == downKey) {
      mapped = -2;
    } else if (keyCode == leftKey) {
      mapped = -3;
    } else if (keyCode == rightKey) {
      mapped = -4;
    } else {
      mapped = keyCode;
    }
    return mapped;
  }
  
  /**
   * Replaces the raw key codes for the two profile names checked; any other name keeps the
   * defaults. The second profile uses positive codes.
   */
  private static void applyKeyProfile(String profile)
  {
    if (profile.equals("MOTO1"))
    {
      fireKey = -20;
      softLeftKey = -21;
      softRightKey = -22;
      upKey = -1;
      downKey = -6;
      leftKey = -2;
      rightKey = -5;
      return;
    }
    if (profile.equals("MOTO2"))
    {
      fireKey = 20;
      softLeftKey = 21;
      softRightKey = 22;
      upKey = 1;
      downKey = 6;
      leftKey = 2;
      rightKey = 5;
    }
  }
  
  /**
   * Asks the platform to open url and ends the game after this frame. quitRequested is set first,
   * so it stays set even when the request throws.
   */
  private void openUrl(String url)
  {
    try
    {
      this.quitRequested = 1;
      this.midlet.platformRequest(url);
      return;
    }
    catch (Exception localException) {}
  }
}
