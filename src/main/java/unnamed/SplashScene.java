/*
 * Shows a centred logo while shared resources load, then moves on to SoundMenuScreen. init creates
 * the saved profile that GameScene reads. update fades the overlay out in 20 ms ticks, waits two
 * seconds once the logo is clear, fades back in, and switches scenes when the overlay is opaque.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.chocoarts.GameMidlet;

public final class SplashScene extends Scene {
	private Sprite logoSprite;
	private FadeOverlay fader;
	private boolean logoReady;
	private boolean advance;
	private long tickInterval;
	private PeriodTimer ticker;
	private long logoShownTime = -1L;
	private boolean resourcesLoaded;

	public SplashScene(GameMidlet app) {
		super(app);
		this.tickInterval = 20L;
		this.resourcesLoaded = false;
	}

	public final void init() throws IOException {
		GameScene.profile = new GameProgress();
		// GameScene.profile is shared and must exist before any GameScene runs.
		this.app.bindRecord(GameScene.profile, "FTCProfile");
		this.logoSprite = new Sprite(Image.createImage("/logo-chocoarts-260p.png"));
		// Centred on (200, 120), the middle of the 400 by 240 area that paint fills.
		this.logoSprite.setPosition(200 - this.logoSprite.getWidth() / 2, 120 - this.logoSprite.getHeight() / 2);
		this.logoSprite.setVisible(true);
		this.advance = false;
		this.logoReady = false;

		try {
			this.fader = new FadeOverlay();
			this.fader.setColor(16777215);
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.ticker = new PeriodTimer(this.tickInterval);
	}

	public final void update(long time) {
		// Checked first, so the switch happens on the update after the fade-in completes; switchTo
		// ignores repeated calls.
		if (this.advance && this.fader.isOpaque()) {
			this.switchTo(new SoundMenuScreen(this.app));
		}

		// Resources are loaded once, right after the logo has faded in
		if (!this.resourcesLoaded && this.logoReady) {
			ImageCache.loadFonts();
			ImageCache.loadMenuImages();
			ImageCache.loadLevelImages();
			this.resourcesLoaded = true;
			// Returning early skips this frame's timing; the load time counts toward the two
			// seconds, since logoShownTime was stamped before it.
			return;
		}

		// The logo stays for two seconds before fading out
		if (this.logoReady && !this.advance && this.logoShownTime >= 0L && time - this.logoShownTime >= 2000L) {
			this.advance = true;
		}

		if (this.ticker.tick(time)) {
			if (!this.logoReady && !this.fader.isTransparent()) {
				this.fader.fadeOut(8);
			} else if (!this.logoReady) {
				this.logoReady = true;
				this.logoShownTime = time;
			}

			if (this.advance && this.logoReady && !this.fader.isOpaque()) {
				this.fader.fadeIn(8);
			}
		}

	}

	public final void paint(Graphics graphics) {
		graphics.setColor(16777215);
		graphics.fillRect(0, 0, 400, 240);
		this.logoSprite.paint(graphics);
		this.fader.draw(graphics);
	}

	public final void keyPressed(int gameAction, int keyCode) {
	}

	public final void pointerPressed(int x, int y) {
	}

	public final void unload() {
		this.ticker.stop();
	}

	public final void pointerReleased(int x, int y) {
	}

	public final void pointerDragged(int x) {
	}
}
