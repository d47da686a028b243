/*
 * Shows the sound on/off choice over the level background with an overlay, stores the answer in
 * app.soundMode (0 on, 1 off) and switches to MainMenuScreen. Key and touch input both work
 * through the buttons' frames: frame 1 marks the highlighted button. selectedIndex indexes
 * buttons, where 0 is on and 1 is off. init must run before any input or paint, because it creates
 * the sprites.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import com.chocoarts.GameMidlet;

public final class SoundMenuScreen extends Scene {

	private int buttonGap;
	private int state = 0;
	private Image background;
	private FadeOverlay effects;
	private AnimatedSprite offButton, onButton;
	private int offX, offY;
	private int onX, onY;
	private int pressed = -1;
	private int selectedIndex = -1;	// index button yg sdg dipilih
	private AnimatedSprite[] buttons;
	
	public SoundMenuScreen(GameMidlet app) {
		super(app);
		buttons = new AnimatedSprite[2];
	}

	public final void init() throws IOException {
		
		background = ImageCache.levelBackground;
		effects =  new FadeOverlay();	
		effects.setColor(0);
		effects.setAlpha(0x80000000);
		
		// Buttons are placed at these origins plus buttonGap, so on sits at x 90 and off at x 215,
		// both at y 75.
		onX = 50;
		onY = 75;

		offX = 175;
		offY = 75;
		
		buttonGap = 40;
		state = 0;
		
		Image offImg = Image.createImage("/main menu/sound button/off.png");
		offButton = new AnimatedSprite(offImg, 110, 93, 10L, 1L);
		offButton.setPosition(offX + buttonGap, offY);
		
		Image onImg = Image.createImage("/main menu/sound button/on.png");
		onButton = new AnimatedSprite(onImg, 110, 92, 10L, 1L);
		onButton.setPosition(onX + buttonGap, onY);
		
		buttons[0] = onButton;
		buttons[1] = offButton;	
		
		// With key navigation, on starts highlighted, so FIRE without a move picks sound on.
		if (app.keyNavigation) {
			onButton.setFrame(1);
			selectedIndex = 0;
		}
	}

	public final void pointerDragged(int x) {
	}

	/**
	 * Left highlights on, Right highlights off, and Fire confirms. The frame checks make repeated
	 * presses do nothing.
	 */
	public final void keyPressed(int gameAction, int keyCode) {

		if (gameAction == GameCanvas.LEFT) {
			if (onButton.getFrame() == 0) {
				onButton.setFrame(1);
				offButton.setFrame(0);
				selectedIndex = 0;
				return;
			}
		} else if (gameAction == GameCanvas.RIGHT) {
			if (onButton.getFrame() == 1) {
				onButton.setFrame(0);
				offButton.setFrame(1);
				selectedIndex = 1;
				return;
			}
		} else if (gameAction == GameCanvas.FIRE) {
			// Anything other than on being highlighted counts as off, including when neither
			// button is highlighted.
			if (onButton.getFrame() == 1) {
				app.soundMode = 0;
				switchTo(new MainMenuScreen(app));
			} else {
				app.soundMode = 1;
				switchTo(new MainMenuScreen(app));
			}
		}
	}

	public final void pointerPressed(int x, int y) {

		// The button last dragged over is recorded in pressed, which pointerReleased checks.
		if (onButton.contains(x, y)) {
			pressed = 0;
			onButton.setFrame(1);
			offButton.setFrame(0);
			selectedIndex = 0;
		} else if (offButton.contains(x, y)) {
			
			pressed = 1;
			offButton.setFrame(1);
			onButton.setFrame(0);
			selectedIndex = 1;
		}
	}

	public final void pointerReleased(int x, int y) {

		// A switch happens only when the release lands on the button recorded in pressed;
		// otherwise the highlights are just cleared.
		if (offButton.contains(x, y) && pressed == 1) {
				
			app.soundMode = 1;	// off
			switchTo(new MainMenuScreen(app));
			
		} else if (onButton.contains(x, y) && pressed == 0) {
			
			app.soundMode = 0;	// on
			switchTo(new MainMenuScreen(app));
		}

		onButton.setFrame(0);
		offButton.setFrame(0);
		
		// Key navigation restores the highlight on the last selected button, so the key state
		// matches what is shown after a touch.
		if (app.keyNavigation) {
			buttons[selectedIndex].setFrame(1);
		}
	}

	public final void update(long lastRecordedTime) {
	}

	public final void paint(Graphics g) {
		
		g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
		effects.draw(g);
		onButton.paint(g);
		offButton.paint(g);		
	}

	/**
	 * Stops the button animations when the scene is unloaded.
	 */
	public final void unload() {

		onButton.pauseTimer();
		offButton.pauseTimer();
		System.out.println("asuuu");
	}

}
