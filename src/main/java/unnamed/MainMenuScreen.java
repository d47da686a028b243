/*
 * Runs the main menu: init builds the button, windmill and popup sprites, update advances the
 * windmill and drives a fade overlay, and paint draws the menu with any open popup on top. Key
 * input moves a highlight through a left-to-right button array and acts on FIRE, while touch input
 * highlights a control on press and acts on release only if the release lands on the same control.
 * While the restart or about popup is open, input goes to that popup, and the restart popup's yes
 * choice reloads GameScene.profile. Choosing play sets startLevel, after which update fades to
 * opaque and switches to the level-select scene.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import com.chocoarts.GameMidlet;

public final class MainMenuScreen extends Scene {

	private Image background;
	private String menuPath;
	private AnimatedSprite aboutButton;
	private AnimatedSprite exitButton;
	private AnimatedSprite moreButton;
	private AnimatedSprite playButton;
	private AnimatedSprite resetButton;
	private AnimatedSprite windmill;
	private int aboutX, aboutY;
	private int exitX, exitY;
	private int moreX, moreY;
	private int playX, playY;
	private int resetX, resetY;
	private int windmillX, windmillY;
	/**
	 * Touch selection set by pointerPressed and checked by pointerReleased: 0 about, 1 play, 2
	 * more, 3 exit, 4 reset, 5 yes, 6 no, and -1 before any press; these codes differ from the
	 * indices of buttons.
	 */
	private int selectedIndex;
	/**
	 * Static, so it survives new MainMenuScreen instances and the menu music is started only once
	 * per run.
	 */
	public static boolean menuMusicStarted = false;
	/**
	 * Key-navigation order, matching the buttons' left-to-right x positions: 0 reset, 1 about, 2
	 * play, 3 more, 4 exit.
	 */
	private AnimatedSprite[] buttons;
	/**
	 * Index into buttons of the key-highlighted control; starts at 2, play, and pointer presses
	 * keep it in step with the touched button.
	 */
	private int selectedButton;
	private int popupX;
	private int popupY;
	/**
	 * Set by choosing play; update then fades the overlay in, clears the flag and opens level
	 * select.
	 */
	private boolean startLevel;
	private int yesX;
	private int yesY;
	private int noX;
	private int noY;
	private FadeOverlay fader;
	private PeriodTimer menuTimer;
	private FadeOverlay restartFader;
	private AnimatedSprite restartPopup;
	private AnimatedSprite yesButton;
	private AnimatedSprite noButton;
	private boolean restartPopupOpen;
	private boolean aboutPopupOpen;
	private FadeOverlay aboutFader;
	private AnimatedSprite aboutPopup;
	private int aboutPopupX;
	private int aboutPopupY;

	public MainMenuScreen(GameMidlet midlet) {
		super(midlet);
		selectedButton = 2;
		buttons = new AnimatedSprite[5];
		menuPath = "/main menu/";
	}

	/**
	 * Must run before update, paint or any input, because every sprite, overlay and timer used
	 * there is created here. Frame 0 of a button is its normal look and frame 1 its highlighted
	 * look, which all the input handlers rely on.
	 */
	public void init() {
		ImageCache.loadMenuImages();
		background = ImageCache.menuBackground;

		aboutX = 103;
		aboutY = 146;
		playX = 156;
		playY = 90;
		moreX = 220;
		moreY = 146;
		windmillX = 57;
		windmillY = 155;
		exitX = 280;
		exitY = 210;
		resetX = 5;
		resetY = 210;
		aboutPopupX = 10;
		aboutPopupY = 20;
		popupX = 40;
		popupY = 70;
		yesX = 100;
		yesY = 140;
		noX = 190;
		noY = 140;
		String hudPath = menuPath + "hud/";

		try {
			(aboutButton = new AnimatedSprite(Image.createImage(hudPath + "about.png"), 71, 57, 10L)).setPosition(aboutX, aboutY);
			(exitButton = new AnimatedSprite(Image.createImage(hudPath + "exit.png"), 35, 29, 10L)).setPosition(exitX, exitY);
			(moreButton = new AnimatedSprite(Image.createImage(hudPath + "more.png"), 71, 59, 10L)).setPosition(moreX, moreY);
			(playButton = new AnimatedSprite(Image.createImage(hudPath + "play.png"), 79, 66, 10L)).setPosition(playX, playY);
			(resetButton = new AnimatedSprite(Image.createImage(hudPath + "reset.png"), 35, 29, 10L)).setPosition(resetX, resetY);
		} catch (IOException e) {
			e.printStackTrace();
		}

		Image windmillImg = ImageCache.windmillImage;
		// The frame width is the sheet width divided by 31, so the sheet is cut into 31 equal
		// frames along its width; the constructor without a loop count stores -1, which
		// AnimatedSprite.update treats as looping forever.
		windmill = new AnimatedSprite(windmillImg, windmillImg.getWidth() / 31, windmillImg.getHeight(), 100L);
		windmill.setPosition(windmillX, windmillY);
		windmill.restart();
		selectedIndex = -1;
		fader = new FadeOverlay();
		fader.setAlpha(-16777216);
		// Ticks of this timer pace both the opening fade-out and the fade-in before level select.
		menuTimer = new PeriodTimer(20L);
		startLevel = false;
		restartFader = new FadeOverlay();
		restartFader.setColor(0);
		restartFader.setAlpha(Integer.MIN_VALUE);
		String popupPath = menuPath + "popup restart/";

		try {
			(restartPopup = new AnimatedSprite(Image.createImage(popupPath + "popup.png"), 240, 98, 10L, 1L)).setPosition(popupX, popupY);
			(yesButton = new AnimatedSprite(Image.createImage(popupPath + "yes.png"), 53, 42, 10L, 1L)).setFrame(1);
			yesButton.setPosition(yesX, yesY);
			(noButton = new AnimatedSprite(Image.createImage(popupPath + "tidak1.png"), 53, 42, 10L, 1L)).setPosition(noX, noY);
		} catch (IOException e) {
			e.printStackTrace();
		}

		restartPopupOpen = false;
		aboutPopupOpen = false;
		Image aboutImg = ImageCache.aboutImage;
		(aboutPopup = new AnimatedSprite(aboutImg, aboutImg.getWidth(), aboutImg.getHeight(), 10L)).setPosition(aboutPopupX, aboutPopupY);
		aboutFader = new FadeOverlay();
		aboutFader.setColor(0);
		aboutFader.setAlpha(Integer.MIN_VALUE);
		// Slots follow the buttons' on-screen left-to-right order rather than the order they were
		// created.
		buttons[0] = resetButton;
		buttons[1] = aboutButton;
		buttons[4] = exitButton;
		buttons[3] = moreButton;
		buttons[2] = playButton;
		// In key mode play and the popup's yes button start highlighted, matching selectedButton
		// 2.
		if(app.keyNavigation) {
			playButton.setFrame(1);
			yesButton.setFrame(1);
		}

		if(!MainMenuScreen.menuMusicStarted) {
			MainMenuScreen.menuMusicStarted = true;
			app.playMusic("MenuBGM");
		}

	}

	public void update(long elapsedTime) {
		windmill.update(elapsedTime);
		// While no level is starting, each tick fades the overlay out by 12 until it is
		// transparent, revealing the menu on entry.
		if(!startLevel && !fader.isTransparent() && menuTimer.tick(elapsedTime)) {
			fader.fadeOut(12);
		}

		// With startLevel false the first condition stops at !startLevel before tick is called,
		// and here false stops before it too, so the timer is ticked at most once per update.
		if(startLevel && menuTimer.tick(elapsedTime)) {
			if(!fader.isOpaque()) {
				fader.fadeIn(12);
			} else {
				startLevel = false;

				// stop before the first slot whose star count is negative
				int levelIndex;
				// Example: star counts 3, 0, -1, -1 give levelIndex 1, since slot 2 is the first
				// negative one; slot 0 is never checked, and with zero or one slot the loop does
				// not run and levelIndex stays 0.
				for(levelIndex = 0; levelIndex < GameProgress.slots.size() - 1 && ((LevelInfo)GameProgress.slots.elementAt(levelIndex + 1)).getStars() >= 0; ++levelIndex) {
					;
				}

				switchTo(new LevelSelectScreen(app, levelIndex));
			}
		}

	}

	public void paint(Graphics g) {
		// Anchor 20 is Graphics.TOP | Graphics.LEFT, so the background is placed by its top-left
		// corner.
		g.drawImage(background, 0, 0, 20);
		aboutButton.paint(g);
		playButton.paint(g);
		moreButton.paint(g);
		windmill.paint(g);
		exitButton.paint(g);
		resetButton.paint(g);
		// The menu fader is drawn only partway through its opening fade-out or while fading toward
		// level select, and never under the restart popup.
		if(!restartPopupOpen && (!fader.isTransparent() || startLevel && !fader.isOpaque())) {
			fader.draw(g);
		}

		if(restartPopupOpen) {
			restartFader.draw(g);
			restartPopup.paint(g);
			yesButton.paint(g);
			noButton.paint(g);
		}

		// Drawn last, so the about popup and its overlay cover everything else.
		if(aboutPopupOpen) {
			aboutFader.draw(g);
			aboutPopup.paint(g);
		}

	}

	public void pointerDragged(int x) {
	}

	public void keyPressed(int gameAction, int keyCode) {
		// This branch does not return, so the same press is still handled by the gameAction checks
		// below, using the updated popup flags.
		if(keyCode == -6 && !restartPopupOpen && !aboutPopupOpen) {
			restartPopupOpen = true;
			app.playSound("ButtonSF");
		}
		else if(keyCode == -7) {
			// With no popup open this key exits; with the restart popup open it closes it and
			// resets the highlight to yes; with only the about popup open nothing happens here,
			// and the check below closes that popup.
			if (!restartPopupOpen && !aboutPopupOpen) {
				exit();
			} 
			else if(restartPopupOpen) {
				restartPopupOpen = false;
				yesButton.setFrame(1);
				noButton.setFrame(0);
				app.playSound("ButtonSF");
			}
		}
		
		
		// Any key closes the about popup without acting on the key.
		if(aboutPopupOpen) {
			aboutPopupOpen = false;
		} else {
			if(restartPopupOpen) {
				if(gameAction == GameCanvas.LEFT && yesButton.getFrame() == 0) {
					yesButton.setFrame(1);
					noButton.setFrame(0);
				} else if(gameAction == GameCanvas.RIGHT && yesButton.getFrame() == 1) {
					yesButton.setFrame(0);
					noButton.setFrame(1);
				} else if(gameAction == GameCanvas.FIRE) {
					// yes shows frame 1 when highlighted, so FIRE then confirms and reloads
					// GameScene.profile; either way the popup closes and yes is highlighted for
					// the next time it opens.
					if(yesButton.getFrame() == 1) {
						GameScene.profile.reload();
					}

					restartPopupOpen = false;
					yesButton.setFrame(1);
					noButton.setFrame(0);
				}
			} else {
				// LEFT and RIGHT keep selectedButton within 0..4; every button is cleared before
				// the new one is highlighted, so only one shows frame 1.
				if(gameAction == GameCanvas.LEFT && selectedButton > 0) {
					--selectedButton;

					for(int index = 0; index < 5; ++index) {
						buttons[index].setFrame(0);
					}

					buttons[selectedButton].setFrame(1);
				} else if(gameAction == GameCanvas.RIGHT && selectedButton < 4) {
					++selectedButton;

					for(int index = 0; index < 5; ++index) {
						buttons[index].setFrame(0);
					}

					buttons[selectedButton].setFrame(1);
				} else if(gameAction == GameCanvas.FIRE) {
					app.playSound("ButtonSF");
					switch(selectedButton) {
					case 0:
						restartPopupOpen = true;
						return;
					case 1:
						aboutPopupOpen = true;
						return;
					case 2:
						// Only sets the flag; update does the fade and the scene switch.
						startLevel = true;
						return;
					case 3:
						try {
							// In MIDP, platformRequest returns true when the MIDlet has to exit
							// before the request can be served, so the menu exits only in that
							// case.
							if(app.midlet.platformRequest("http://store.example/publisher/games/")) {
								exit();
							}
						} catch (ConnectionNotFoundException e) {
							e.printStackTrace();
						}
						
						return;
					case 4:
						exit();
						break;
					default:
						break;
					}
				}
			}

		}
	}

	/**
	 * Only highlights the touched control and records its code in selectedIndex, and the action
	 * waits for pointerReleased. Clearing buttons[selectedButton] first removes any key highlight,
	 * and selectedButton moves to the touched button so key navigation continues from it. While
	 * the about popup is open, a press only plays the sound, and the release closes the popup.
	 */
	public void pointerPressed(int x, int y) {
		if(aboutPopupOpen) {
			app.playSound("ButtonSF");
		} else {
			if(!restartPopupOpen) {
				if(playButton.contains(x, y)) {
					buttons[selectedButton].setFrame(0);
					playButton.setFrame(1);
					selectedIndex = 1;
					selectedButton = 2;
					app.playSound("ButtonSF");
				} else if(aboutButton.contains(x, y)) {
					buttons[selectedButton].setFrame(0);
					aboutButton.setFrame(1);
					selectedIndex = 0;
					selectedButton = 1;
					app.playSound("ButtonSF");
				} else if(moreButton.contains(x, y)) {
					buttons[selectedButton].setFrame(0);
					moreButton.setFrame(1);
					selectedIndex = 2;
					selectedButton = 3;
					app.playSound("ButtonSF");
				} else if(exitButton.contains(x, y)) {
					buttons[selectedButton].setFrame(0);
					exitButton.setFrame(1);
					selectedIndex = 3;
					selectedButton = 4;
					app.playSound("ButtonSF");
				} else if(resetButton.contains(x, y)) {
					buttons[selectedButton].setFrame(0);
					resetButton.setFrame(1);
					selectedIndex = 4;
					selectedButton = 0;
					app.playSound("ButtonSF");
				}
			} else if(yesButton.contains(x, y)) {
				yesButton.setFrame(1);
				noButton.setFrame(0);
				selectedIndex = 5;
				app.playSound("ButtonSF");
			} else if(noButton.contains(x, y)) {
				noButton.setFrame(1);
				yesButton.setFrame(0);
				selectedIndex = 6;
				app.playSound("ButtonSF");
			}

		}
	}

	/**
	 * Pauses the menu timer and every sprite timer; the loop reaches the same five navigation
	 * buttons again through the array.
	 */
	public void unload() {
		noButton.pauseTimer();
		yesButton.pauseTimer();
		exitButton.pauseTimer();
		moreButton.pauseTimer();
		playButton.pauseTimer();
		restartPopup.pauseTimer();
		resetButton.pauseTimer();
		menuTimer.stop();
		aboutButton.pauseTimer();
		windmill.pauseTimer();
		aboutPopup.pauseTimer();

		for (int i = 0; i < buttons.length; i++) {
			buttons[i].pauseTimer();
		}
	}

	/**
	 * Acts only when the release lands inside the same control pointerPressed marked, so dragging
	 * off a button cancels it.
	 */
	public void pointerReleased(int x, int y) {
		if(aboutPopupOpen) {
			aboutPopupOpen = false;
		} else {
			if(!restartPopupOpen) {
				if(playButton.contains(x, y) && selectedIndex == 1) {
					startLevel = true;
				} else if(aboutButton.contains(x, y) && selectedIndex == 0 && !aboutPopupOpen) {
					aboutPopupOpen = true;
				} else if(moreButton.contains(x, y) && selectedIndex == 2) {
					try {
						if(app.midlet.platformRequest("http://store.example/publisher/games/")) {
							exit();
						}
					} catch (ConnectionNotFoundException e) {
						e.printStackTrace();
					}
				} else if(exitButton.contains(x, y) && selectedIndex == 3) {
					exit();
				} else if(resetButton.contains(x, y) && selectedIndex == 4) {
					restartPopupOpen = true;
				}
			} else if(yesButton.contains(x, y) && selectedIndex == 5) {
				// Prints the profile's star and badge strings to the console before and after
				// reload.
				System.out.println("sebelum reset");
				System.out.println("Bintang " + GameScene.profile.starString);
				System.out.println("Badge " + GameScene.profile.badgeString);
				restartPopupOpen = false;
				GameScene.profile.reload();
				System.out.println("setelah reset");
				System.out.println("Bintang " + GameScene.profile.starString);
				System.out.println("Badge " + GameScene.profile.badgeString);
			} else if(noButton.contains(x, y) && selectedIndex == 6) {
				restartPopupOpen = false;
			}

			// After any release outside the about popup the five menu buttons go back to frame 0;
			// in key mode yes and no keep their frames and the highlight on selectedButton is
			// restored.
			playButton.setFrame(0);
			aboutButton.setFrame(0);
			moreButton.setFrame(0);
			resetButton.setFrame(0);
			exitButton.setFrame(0);
			if(!app.keyNavigation) {
				yesButton.setFrame(0);
				noButton.setFrame(0);
			}

			if(app.keyNavigation) {
				buttons[selectedButton].setFrame(1);
			}

		}
	}

}
