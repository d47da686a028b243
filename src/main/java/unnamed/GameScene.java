/*
 * Runs one puzzle level. init builds the level model, hero, stars and a shared PlayerController;
 * update advances them each frame; paint draws them with the HUD, tutorial pictures and overlays.
 * Keys and touches either move the player or drive a pause menu and a panel of back, home and next
 * buttons, with a skip allowance kept in the static profile. Failing, restarting and skipping each
 * start a ResultScene held in the static transition, which update runs until it reports finished
 * and which gets input while transitionInteractive is set. init must run before the other methods,
 * and resetLevel relies on buttons that init creates.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import com.chocoarts.GameMidlet;

public final class GameScene extends Scene {
	/**
	 * Picture shown centred on the failure point while PlayerController.bounced is set; init takes
	 * it from ImageCache.sadImage.
	 */
	private Image hintImage;
	private Image backgroundImage;
	private Image tutorialImage;
	/**
	 * Level model loaded in init and handed to the stars, the hero and the player controller, so
	 * those must be built after it.
	 */
	private Level state;
	/**
	 * Static so other scenes can read it; set by the constructor and used for the tutorial lookup,
	 * the level 70 check, the HUD label and the skip slot lookup.
	 */
	public static int levelNumber;
	public static PlayerController player;
	private Hero hero;
	private StarRenderer stars;
	private BitmapFont textRenderer;
	/**
	 * Static step counter drawn in the HUD; init resets it to 0.
	 */
	public static int stepCount;
	private int hintX;
	private int hintY;
	private int tutorialIndex;
	private int tutorialFrame;
	/**
	 * -1 while no failure hint is showing; otherwise the update time at which the hint appeared.
	 */
	private long hintStartTime;
	private PeriodTimer tutorialTicker;
	private FadeOverlay fader;
	/**
	 * Saved progress created by SplashScene.init; its tryCount and playTimeMs drive the skip rules
	 * here.
	 */
	public static GameProgress profile;
	private AnimatedSprite rainbowButton;
	private AnimatedSprite backButton;
	private AnimatedSprite homeButton;
	private AnimatedSprite nextButton;
	private AnimatedSprite pauseButton;
	private AnimatedSprite restartButton;
	private int rainbowX;
	private int rainbowY;
	private int panelX;
	private int zeroOffset;
	private int backX;
	private int backY;
	private int homeX;
	private int homeY;
	private int nextX;
	private int nextY;
	private int pauseX;
	private int spareOffset;
	private int restartX;
	private int restartY;
	private FadeOverlay pauseFader;
	/**
	 * Pause menu: the pause and restart buttons drawn over pauseFader; paint checks this before
	 * panelOpen.
	 */
	private boolean pauseShown;
	/**
	 * Panel of back, home and next buttons plus the skip text.
	 */
	private boolean panelOpen;
	/**
	 * Button under the current touch: 0 pause, 1 restart, 2 back, 3 next, 4 home, -1 none;
	 * pointerReleased acts only when the release lands on the same button.
	 */
	private int pressedButton = -1;
	/**
	 * While set, a ResultScene runs and the board and the pause and restart buttons take no input
	 * until it finishes.
	 */
	public static boolean transitionActive = false;
	/**
	 * While set, key and pointer events are passed to transition; this class only ever clears it.
	 */
	public static boolean transitionInteractive = false;
	public static ResultScene transition;
	// Tutorial image positions, one row per tutorial level, one entry per frame
	private static int[][] tutorialX = {{112, 108}, {140, 140, 140}, {106}, {62}, {116}, {90}, {90}, {160}, {100}};
	/**
	 * Must have the same shape as tutorialX, since frame counts are read from tutorialX.
	 */
	private static int[][] tutorialY = {{140, 156}, {112, 122, 124}, {112}, {122}, {122}, {70}, {142}, {44}, {106}};
	// Levels that come with a tutorial
	private static int[] levelNumbers = {1, 2, 5, 9, 17, 25, 35, 45, 58};
	/**
	 * Start of a touch outside the buttons, -1 when there is none; used for swipe detection.
	 */
	private int pressX;
	private int pressY;
	/**
	 * Stamped by update on the first frame after a recorded press, because pointer callbacks get
	 * no time; -1 when unset.
	 */
	private long pressTime;
	/**
	 * Latest update time, which pointerReleased treats as the release time.
	 */
	private long currentTime;
	/**
	 * Time the current tutorial frame appeared, -1 until the opening fade has cleared.
	 */
	private long tutorialFrameTime;

	/**
	 * Sets the static level number and swaps the menu images for the in-game images before init
	 * loads anything.
	 */
	public GameScene(GameMidlet app, int level) {
		super(app);
		this.app.getWidth();
		this.app.getHeight();
		levelNumber = level;
		ImageCache.releaseMenuImages();
		ImageCache.loadInGameImagesOrStop(true);
	}

	public final void init() throws IOException {
		this.backgroundImage = ImageCache.inGameBackground;
		this.hintImage = ImageCache.sadImage;
		this.state = new Level();
		this.state.loadConfiguration();
		stepCount = 0;
		this.stars = new StarRenderer(this.state);
		this.hero = new Hero(this.state, this);
		System.out.println("GameScene " + this);
		// player is static and replaced here, so the controller of any earlier scene is dropped.
		player = new PlayerController(this, this.state, this.hero, this.stars);
		this.fader = new FadeOverlay();
		// Fires every 20 ms; update uses each tick to fade the opening overlay by 10 until it is
		// transparent.
		this.tutorialTicker = new PeriodTimer(20L);
		this.textRenderer = ImageCache.stepResultFont;
		this.rainbowX = 280;
		this.rainbowY = -10;
		this.panelX = 270;
		this.zeroOffset = 0;
		this.pauseX = 272;
		this.spareOffset = 0;
		this.restartX = 293;
		this.restartY = 17;
		this.nextX = 293;
		this.nextY = 33;
		// -1 marks both no hint and no pending press.
		this.hintX = -1;
		this.hintY = -1;
		this.hintStartTime = -1L;
		this.pressX = -1;
		this.pressY = -1;
		this.pressTime = -1L;
		// All HUD x positions are moved 80 pixels to the right.
		this.rainbowX += 80;
		this.panelX += 80;
		this.nextX += 80;
		this.pauseX += 80;
		this.restartX += 80;
		String hudPath = "/in game/hud in game/";
		Image rainbowImage = Image.createImage(hudPath + "rainbow.png");
		// The rainbow sheet is one full-width frame; the other buttons split their sheets into two
		// half-width frames, 0 normal and 1 highlighted.
		this.rainbowButton = new AnimatedSprite(rainbowImage, rainbowImage.getWidth(), rainbowImage.getHeight(), 10L);
		this.rainbowButton.setPosition(this.rainbowX, this.rainbowY);
		Image backImage = Image.createImage(hudPath + "back.png");
		this.backButton = new AnimatedSprite(backImage, backImage.getWidth() / 2, backImage.getHeight(), 10L);
		Image homeImage = Image.createImage(hudPath + "home.png");
		this.homeButton = new AnimatedSprite(homeImage, homeImage.getWidth() / 2, homeImage.getHeight(), 10L);
		// Next exists only below level 70; otherwise it stays null and every use checks for null.
		if (levelNumber < 70) {
			Image nextImage = Image.createImage(hudPath + "next.png");
			this.nextButton = new AnimatedSprite(nextImage, nextImage.getWidth() / 2, nextImage.getHeight(), 10L);
			this.nextButton.setPosition(this.nextX, this.nextY);
		}

		Image pauseImage = Image.createImage(hudPath + "pause.png");
		this.pauseButton = new AnimatedSprite(pauseImage, pauseImage.getWidth() / 2, pauseImage.getHeight(), 10L);
		this.pauseButton.setPosition(this.pauseX, 0);
		Image restartImage = Image.createImage(hudPath + "restart.png");
		this.restartButton = new AnimatedSprite(restartImage, restartImage.getWidth() / 2, restartImage.getHeight(), 10L);
		this.restartButton.setPosition(this.restartX, this.restartY);
		this.pauseFader = new FadeOverlay();
		this.pauseFader.setAlpha(-1073741824);
		this.panelOpen = false;
		this.pauseShown = false;
		this.app.startMusic();
		// Must come after the back and home buttons exist, because resetLevel positions them.
		this.resetLevel();
	}

	/**
	 * Finds the tutorial for the current level and places the back and home buttons; the first
	 * matching entry of levelNumbers wins. Example: level 5 matches index 2, whose row has one
	 * frame, so /tutorial/5-0.png is shown.
	 */
	public final void resetLevel() {
		this.tutorialFrameTime = -1L;
		this.tutorialIndex = -1;
		this.tutorialFrame = 0;
		this.tutorialImage = null;
		for (int index = 0; index < levelNumbers.length && this.tutorialIndex < 0; index++) {
			if (levelNumber == levelNumbers[index]) {
				this.tutorialIndex = index;
			}
		}

		if (this.tutorialIndex >= 0) {
			this.tutorialFrame = 0;
			// Level 1 on a device without touch skips frame 0 and starts at frame 1.
			if (this.tutorialIndex == 0 && !this.app.touchSupported) {
				this.tutorialFrame = 1;
			}

			// A missing image leaves tutorialImage null, so no tutorial is drawn.
			try {
				this.tutorialImage = Image.createImage("/tutorial/" + levelNumber + "-" + this.tutorialFrame + ".png");
			} catch (IOException e) {
			}
		}

		// Below 70 the buttons take the layout that includes next; at 70 and above they take other
		// positions.
		if (levelNumber < 70) {
			this.backX = 260;
			this.backY = -1;
			this.homeX = 272;
			this.homeY = 20;
		} else {
			// The last level has no next button
			this.backX = 266;
			this.backY = 4;
			this.homeX = 287;
			this.homeY = 31;
			this.nextButton = null;
		}

		this.backX += 80;
		this.homeX += 80;
		this.backButton.setPosition(this.backX, this.backY);
		this.homeButton.setPosition(this.homeX, this.homeY);
	}

	/**
	 * Runs once per frame: stamps a pending press, advances the player, hero and stars, then
	 * handles the failure hint, the fade, tutorial frames, the skip refill and any running
	 * transition.
	 */
	public final void update(long time) {
		if (this.pressTime < 0L && this.pressX >= 0) {
			this.pressTime = time;
		}

		this.currentTime = time;
		player.update(time);
		this.hero.update(time);
		this.stars.update(time);
		if (PlayerController.bounced) {
			// First frame of a failure: centre the hint on PlayerController.pendingX/Y and clamp
			// it inside 320 by 240. Example: a 60-wide hint at pendingX 10 gives hintX -20,
			// clamped to 0.
			if (this.hintStartTime == -1L) {
				this.hintStartTime = time;
				this.hintX = PlayerController.pendingX - this.hintImage.getWidth() / 2;
				this.hintY = PlayerController.pendingY - this.hintImage.getHeight() / 2;
				if (this.hintX < 0) {
					this.hintX = 0;
				} else if (this.hintX > 320 - this.hintImage.getWidth()) {
					this.hintX = 320 - this.hintImage.getWidth();
				}

				if (this.hintY < 0) {
					this.hintY = 0;
				} else if (this.hintY > 240 - this.hintImage.getHeight()) {
					this.hintY = 240 - this.hintImage.getHeight();
				}

				this.app.playSound("LoseSFX");
			} else if (time - this.hintStartTime > 2500L) {
				this.hintStartTime = -1L;
				transitionActive = true;
				PlayerController.bounced = false;
				PlayerController.fellOff = false;
				PlayerController.busy = false;
				transition = new ResultScene(this, false, true, false, 0, 0);
			}
		}

		if (!this.fader.isTransparent() && this.tutorialTicker.tick(time)) {
			this.fader.fadeOut(10);
		}

		// Each tutorial frame stays on screen for four seconds
		if (this.fader.isTransparent() && this.tutorialImage != null) {
			if (this.tutorialFrameTime < 0L) {
				this.tutorialFrameTime = time;
			} else if (time - this.tutorialFrameTime > 4000L) {
				// Advance while the row has more frames; after the last one the tutorial
				// disappears. Example: level 2 has three entries, so 2-0, 2-1 and 2-2 each stay
				// four seconds. If a load fails the previous image stays.
				if (tutorialX[this.tutorialIndex].length > this.tutorialFrame + 1) {
					++this.tutorialFrame;
					this.tutorialFrameTime = time;

					try {
						this.tutorialImage = Image.createImage("/tutorial/" + levelNumber + "-" + this.tutorialFrame + ".png");
					} catch (IOException e) {
					}
				} else {
					this.tutorialImage = null;
				}
			}
		}

		// A new skip becomes available ten minutes after the last one was used
		if (this.panelOpen && profile.tryCount <= 0 && System.currentTimeMillis() - profile.playTimeMs >= 600000L) {
			// Only checked while the panel is open; the refill is saved at once and a failed save
			// is ignored.
			try {
				profile.tryCount = 1;
				profile.save();
			} catch (Exception e) {
			}
		}

		// When the ResultScene reports finished it is dropped, ResultScene.mirrored flips and
		// input returns to the board.
		if (transitionActive && transition != null) {
			transition.update(time);
			if (transition.isFinished()) {
				transition = null;
				ResultScene.mirrored = !ResultScene.mirrored;
				transitionInteractive = false;
				transitionActive = false;
			}
		}

	}

	/**
	 * Draws in layers, later calls covering earlier ones: background, tutorial, board pieces, HUD
	 * text, hint, buttons or transition, pause menu or panel, then the fade overlay on top.
	 */
	public final void paint(Graphics graphics) {
		String stepsText = stepCount + " steps";
		String starsText = StarRenderer.currentStar + " stars";
		// Anchor 20 is Graphics.TOP | LEFT; 33 below is BOTTOM | HCENTER and 17 is TOP | HCENTER.
		graphics.drawImage(this.backgroundImage, 0, 0, 20);
		if (this.tutorialImage != null) {
			int x = tutorialX[this.tutorialIndex][this.tutorialFrame];
			int y = tutorialY[this.tutorialIndex][this.tutorialFrame];
			// Tutorial positions are shifted 40 pixels to the right.
			x += 40;
			graphics.drawImage(this.tutorialImage, x, y, 20);
		}

		this.hero.paint(graphics);
		this.stars.paintAbove(graphics);
		player.paint(graphics);
		this.hero.paintBehind(graphics);
		this.stars.paintBelow(graphics);
		this.textRenderer.drawString(graphics, stepsText, 6, 0, 20);
		this.textRenderer.drawString(graphics, starsText, 6, 17, 20);
		this.textRenderer.drawString(graphics, "Level " + levelNumber, 200, 221, 33);
		if (PlayerController.bounced) {
			graphics.drawImage(this.hintImage, this.hintX, this.hintY, 20);
		}

		this.rainbowButton.setPosition(this.rainbowX, this.rainbowY);
		this.rainbowButton.paint(graphics);
		// During a transition the pause and restart buttons are hidden and the ResultScene draws
		// instead.
		if (!transitionActive) {
			this.pauseButton.paint(graphics);
			this.restartButton.paint(graphics);
		} else if (transitionActive && transition != null) {
			transition.paint(graphics);
		}

		// The pause menu redraws the rainbow, pause and restart buttons over pauseFader so they
		// stay above it.
		if (this.pauseShown) {
			this.pauseFader.draw(graphics);
			this.rainbowButton.setPosition(this.rainbowX, this.rainbowY);
			this.rainbowButton.paint(graphics);
			this.pauseButton.paint(graphics);
			this.restartButton.paint(graphics);
		} else if (this.panelOpen) {
			this.pauseFader.draw(graphics);
			// In the panel the rainbow moves to panelX.
			this.rainbowButton.setPosition(this.panelX, 0);
			this.rainbowButton.paint(graphics);
			this.homeButton.paint(graphics);
			this.backButton.paint(graphics);
			if (this.nextButton != null) {
				this.nextButton.paint(graphics);
			}

			String skipText;
			// With no skips left, show the time until the ten-minute refill. Example: 125000 ms
			// remaining gives 2 minutes and 5 seconds, padded to 02:05.
			if (profile.tryCount <= 0) {
				long remaining = 600000L - (System.currentTimeMillis() - profile.playTimeMs);
				int seconds = (int) remaining % 60000 / 1000;
				int minutes = (int) remaining / 60000;
				String secondsText = String.valueOf(seconds);
				String minutesText = String.valueOf(minutes);
				if (secondsText.length() < 2) {
					secondsText = "0" + secondsText;
				}

				if (minutesText.length() < 2) {
					minutesText = "0" + minutesText;
				}

				skipText = "Skip available in " + minutesText + ":" + secondsText;
			} else {
				skipText = "Available skip: " + profile.tryCount;
			}

			ImageCache.blueFont16.drawString(graphics, skipText, 196, 4, 17);
		}

		// Drawn last so the fade covers everything.
		if (!this.fader.isTransparent()) {
			this.fader.draw(graphics);
		}

	}

	/**
	 * Routes a key by mode, checked in order: pause menu, panel, running transition, then the
	 * board. The highlighted button is the one whose sprite frame is 1, and FIRE acts on it.
	 */
	public final void keyPressed(int gameAction, int keyCode) {
		if (this.pauseShown) {
			// Key code -7 closes the pause menu and clears both highlights.
			if (keyCode == -7) {
				this.pauseShown = false;
				this.restartButton.setFrame(0);
				this.pauseButton.setFrame(0);
				this.app.playSound("ButtonSF");
				return;
			}

			if (gameAction == GameCanvas.LEFT || gameAction == GameCanvas.UP) {
				this.pauseButton.setFrame(1);
				this.restartButton.setFrame(0);
				return;
			}

			if (gameAction == GameCanvas.RIGHT || gameAction == GameCanvas.DOWN) {
				this.pauseButton.setFrame(0);
				this.restartButton.setFrame(1);
				return;
			}

			if (gameAction == GameCanvas.FIRE) {
				this.app.playSound("ButtonSF");
				// FIRE on pause opens the panel with back highlighted; otherwise restart is taken
				// as chosen, even when neither button is highlighted.
				if (this.pauseButton.getFrame() == 1) {
					this.pauseShown = false;
					this.panelOpen = true;
					this.backButton.setFrame(1);
					return;
				}

				this.panelOpen = false;
				this.pauseShown = false;
				transitionActive = true;
				transition = new ResultScene(this, false, true, false, 0, 0);
				this.restartButton.setFrame(0);
				return;
			}
		} else if (this.panelOpen) {
			// Key code -7 returns from the panel to the pause menu.
			if (keyCode == -7) {
				this.pauseShown = true;
				this.panelOpen = false;
				this.backButton.setFrame(0);
				this.homeButton.setFrame(0);
				if (this.nextButton != null) {
					this.nextButton.setFrame(0);
				}

				this.app.playSound("ButtonSF");
				return;
			}

			if (gameAction != GameCanvas.LEFT && gameAction != GameCanvas.UP) {
				// RIGHT or DOWN moves the highlight from back to home to next; without next it
				// stops at home.
				if (gameAction == GameCanvas.RIGHT || gameAction == GameCanvas.DOWN) {
					if (this.backButton.getFrame() != 1 && this.nextButton != null) {
						if (this.homeButton.getFrame() == 1) {
							this.nextButton.setFrame(1);
							this.homeButton.setFrame(0);
							return;
						}

						this.nextButton.setFrame(1);
						this.homeButton.setFrame(0);
						this.backButton.setFrame(0);
						return;
					}

					this.homeButton.setFrame(1);
					this.backButton.setFrame(0);
					return;
				}

				if (gameAction == GameCanvas.FIRE) {
					this.app.playSound("ButtonSF");
					// Back returns to the pause menu; home opens level select with levelNumber -
					// 1.
					if (this.backButton.getFrame() == 1) {
						this.pauseShown = true;
						this.panelOpen = false;
						this.backButton.setFrame(0);
						this.homeButton.setFrame(0);
						if (this.nextButton != null) {
							this.nextButton.setFrame(0);
							return;
						}
					} else {
						if (this.homeButton.getFrame() == 1) {
							this.homeButton.setFrame(0);
							this.switchTo(new LevelSelectScreen(this.app, levelNumber - 1));
							return;
						}

						// As with touch, an open next level is free; otherwise next needs a skip
						// and spends one.
						boolean nextSelected = this.nextButton != null && this.nextButton.getFrame() == 1;
						// The slot at index levelNumber counts as open when its stars are 0 or
						// more.
						boolean nextOpen = nextSelected && ((LevelInfo) GameProgress.slots.elementAt(levelNumber)).getStars() >= 0;
						if (nextSelected && (nextOpen || profile.tryCount > 0)) {
							try {
								// Spending the last skip sets the count to 0 and stamps
								// playTimeMs, starting the ten-minute wait. Example: tryCount 1
								// becomes 0, and the panel then counts down from 10:00.
								if (!nextOpen && --profile.tryCount <= 0) {
									profile.tryCount = 0;
									profile.playTimeMs = System.currentTimeMillis();
								}

								// A failed save is ignored; the count in memory stays changed.
								profile.save();
							} catch (Exception e) {
							}

							this.nextButton.setFrame(0);
							this.pauseButton.setFrame(0);
							this.panelOpen = false;
							this.pauseShown = false;
							transitionActive = true;
							transition = new ResultScene(this, false, false, false, 0, 0);
							return;
						}
					}
				}
			} else {
				// LEFT or UP moves the highlight from next to home to back; from back or with
				// nothing highlighted it selects back.
				if (this.homeButton.getFrame() == 1) {
					this.backButton.setFrame(1);
					this.homeButton.setFrame(0);
					return;
				}

				if (this.nextButton != null && this.nextButton.getFrame() == 1) {
					this.homeButton.setFrame(1);
					this.nextButton.setFrame(0);
					return;
				}

				this.backButton.setFrame(1);
				this.homeButton.setFrame(0);
				if (this.nextButton != null) {
					this.nextButton.setFrame(0);
					return;
				}
			}
		} else if (transitionActive) {
			// While a transition runs, keys reach it only when it is interactive.
			if (transitionInteractive) {
				transition.keyPressed(gameAction);
				return;
			}
		} else {
			// Key code -7 opens the pause menu with pause highlighted.
			if (keyCode == -7) {
				this.pauseShown = true;
				this.pauseButton.setFrame(1);
				this.app.playSound("ButtonSF");
				return;
			}

			// Direction codes for handleMove are 1 up, 2 down, 3 right and 4 left; swipes use the
			// same codes.
			if (gameAction == GameCanvas.RIGHT) {
				player.handleMove(3, PlayerController.tileState, 1);
				return;
			}

			if (gameAction == GameCanvas.DOWN) {
				player.handleMove(2, PlayerController.tileState, 1);
				return;
			}

			if (gameAction == GameCanvas.LEFT) {
				player.handleMove(4, PlayerController.tileState, 1);
				return;
			}

			if (gameAction == GameCanvas.UP) {
				player.handleMove(1, PlayerController.tileState, 1);
			}
		}

	}

	/**
	 * Records which button a touch starts on and highlights it; without the panel only pause and
	 * restart are tested, with it only home, back and next.
	 */
	public final void pointerPressed(int x, int y) {
		// An interactive transition gets the touch; any running transition then blocks the board
		// and the buttons.
		if (transitionInteractive) {
			transition.pointerPressed(x, y);
		}

		if (transitionActive) {
			return;
		}

		boolean handled = false;
		if (!this.panelOpen) {
			if (this.pauseButton.contains(x, y)) {
				this.pressedButton = 0;
				this.pauseButton.setFrame(1);
				this.restartButton.setFrame(0);
				handled = true;
				this.app.playSound("ButtonSF");
			} else if (this.restartButton.contains(x, y)) {
				this.pressedButton = 1;
				this.restartButton.setFrame(1);
				this.pauseButton.setFrame(0);
				handled = true;
				this.app.playSound("ButtonSF");
			}
		} else if (this.homeButton.contains(x, y)) {
			this.pressedButton = 4;
			this.homeButton.setFrame(1);
			handled = true;
			this.app.playSound("ButtonSF");
		} else if (this.backButton.contains(x, y)) {
			this.pressedButton = 2;
			this.backButton.setFrame(1);
			handled = true;
			this.app.playSound("ButtonSF");
		} else if (this.nextButton != null && this.nextButton.contains(x, y)) {
			this.pressedButton = 3;
			this.nextButton.setFrame(1);
			handled = true;
			this.app.playSound("ButtonSF");
		}

		// A press outside the buttons may start a swipe
		if (!handled) {
			this.pressX = x;
			this.pressY = y;
		}
	}

	public final void pointerDragged(int x) {
	}

	/**
	 * Pauses every sprite timer and the player, stops the star animation, and releases the hero
	 * and any transition.
	 */
	public final void unload() {
		this.backButton.pauseTimer();
		this.homeButton.pauseTimer();
		this.rainbowButton.pauseTimer();
		this.pauseButton.pauseTimer();
		player.pause();
		this.restartButton.pauseTimer();
		this.stars.stopAnimation();
		this.hero.release();
		if (this.nextButton != null) {
			this.nextButton.pauseTimer();
		}

		if (transition != null) {
			transition.release();
		}

	}

	/**
	 * Acts on a button only when the release is over the button that was pressed; then clears
	 * highlights and checks for a swipe.
	 */
	public final void pointerReleased(int x, int y) {
		if (transitionInteractive) {
			transition.pointerReleased(x, y);
		}

		if (transitionActive) {
			return;
		}

		if (!this.panelOpen) {
			// Releasing on pause opens the panel directly, without the pause menu.
			if (this.pauseButton.contains(x, y) && this.pressedButton == 0) {
				this.panelOpen = true;
			} else if (this.restartButton.contains(x, y) && this.pressedButton == 1) {
				this.panelOpen = false;
				this.pauseShown = false;
				transitionActive = true;
				transition = new ResultScene(this, false, true, false, 0, 0);
			}
		} else if (this.backButton.contains(x, y) && this.pressedButton == 2) {
			this.panelOpen = false;
			this.restartButton.setFrame(0);
			this.pauseButton.setFrame(0);
			this.backButton.setFrame(0);
			this.homeButton.setFrame(0);
			if (this.nextButton != null) {
				this.nextButton.setFrame(0);
			}
		} else if (this.homeButton.contains(x, y) && this.pressedButton == 4) {
			// Home leaves for level select, passing levelNumber - 1.
			this.switchTo(new LevelSelectScreen(this.app, levelNumber - 1));
		} else if (this.nextButton != null && this.nextButton.contains(x, y) && this.pressedButton == 3) {
			// Solved levels can be skipped freely, others use up a skip
			boolean canSkip = true;
			if (((LevelInfo) GameProgress.slots.elementAt(levelNumber)).getStars() < 0) {
				canSkip = false;
			}

			// Example: an unopened slot with tryCount 2 leaves 1 and the skip goes ahead; with
			// tryCount 0 nothing happens and the panel stays open.
			if (!canSkip && profile.tryCount > 0) {
				canSkip = true;

				try {
					if (--profile.tryCount <= 0) {
						profile.tryCount = 0;
						profile.playTimeMs = System.currentTimeMillis();
					}

					profile.save();
				} catch (Exception e) {
				}
			}

			if (canSkip) {
				this.panelOpen = false;
				this.pauseShown = false;
				transitionActive = true;
				transition = new ResultScene(this, false, false, false, 0, 0);
			}
		}

		this.pressedButton = -1;
		// With key navigation on, the pause and restart highlights stay so keys can keep using
		// them.
		if (!this.app.keyNavigation) {
			this.pauseButton.setFrame(0);
			this.restartButton.setFrame(0);
		}

		this.homeButton.setFrame(0);
		this.backButton.setFrame(0);
		if (this.nextButton != null) {
			this.nextButton.setFrame(0);
		}

		// pressTime is set by update only after pointerPressed has recorded a start point.
		if (this.pressTime > 0L) {
			// The duration uses the last update time, so it is only as fine as the frame rate.
			float elapsed = this.currentTime - this.pressTime;
			float dx = x - this.pressX;
			float dy = y - this.pressY;
			float distanceSquared = dx * dx + dy * dy;
			// dx is nudged only for the slope; the distance above already used the real value.
			if (dx == 0.0F) {
				dx = 0.001F;
			}

			// Long and fast enough drags count as swipes; the slope picks the direction
			if (distanceSquared >= 1000.0F && distanceSquared / (elapsed / 1000.0F) >= 5000.0F) {
				// Example: a drag of dx 10 and dy 50 in 200 ms gives 2600 squared pixels and 13000
				// per second, both over the limits; slope 5 exceeds 2.415, so direction 2, down.
				int direction = -1;
				float slope = dy / dx;
				// Screen y grows downward. Slopes steeper than 2.415 count as vertical and flatter
				// than 0.415 as horizontal, while diagonals in between give -1; for leftward drags
				// the slope sign flips, so the vertical cases swap.
				if (dx >= 0.0F) {
					if (slope > 2.415F) {
						direction = 2;
					} else if (slope < -2.415F) {
						direction = 1;
					} else if (slope < 0.415F && slope > -0.415F) {
						direction = 3;
					}
				} else if (slope > 2.415F) {
					direction = 1;
				} else if (slope < -2.415F) {
					direction = 2;
				} else if (slope < 0.415F && slope > -0.415F) {
					direction = 4;
				}

				// As with keys, the board takes no swipe while the pause menu or the panel shows.
				if (direction != -1 && !this.pauseShown && !this.panelOpen) {
					player.handleMove(direction, PlayerController.tileState, 1);
				}
			}

			// The press is consumed whether or not it formed a swipe.
			this.pressTime = -1L;
			this.pressX = -1;
			this.pressY = -1;
		}
	}
}
