/*
 * Starts the game. startApp builds a GameMidlet canvas, registers the music and sound resources
 * under the name constants declared here, sets a SplashScene as the first scene and makes the
 * canvas current on the display. The constants are the only link between code that plays a sound
 * and the resource path, so a new sound needs both a constant and an addSound call before the
 * scene starts. pauseApp and destroyApp do nothing.
 */
package race;

import com.chocoarts.ChocoMIDlet;
import com.chocoarts.GameMidlet;

import javax.microedition.lcdui.Display;

import unnamed.SplashScene;

public class FTCMIDlet extends ChocoMIDlet {

	private GameMidlet gameCanvas;
	
	public static final String BGM_MENU = "MenuBGM";
	public static final String BGM_STORY = "StoryBGM";
	
	public static final String SFX_BUTTON = "ButtonSF";
	public static final String SFX_CURSOR = "CursorSFX";
	public static final String SFX_CLOUD1 = "Cloud1SFX";
	public static final String SFX_CLOUD2 = "Cloud2SFX";
	public static final String SFX_LEVEL = "LevelSFX";
	public static final String SFX_STUCK = "StuckSFX";
	public static final String SFX_STAR = "StarSFX";
	public static final String SFX_LOSE = "LoseSFX";
	public static final String SFX_WIN = "WinSFX";
	
	public void startApp() {
		
		// Under MIDP, startApp also runs on resume after a pause, so each run builds a fresh
		// canvas, sound table and splash scene.
		gameCanvas = new GameMidlet(this, false, false);
				
		gameCanvas.addMusic(BGM_STORY, "/story-bgm.mid");
		gameCanvas.addMusic(BGM_MENU, "/main-menu-bgm.mid");
		
		gameCanvas.addSound(SFX_WIN, "/win-sfx.mid");
		gameCanvas.addSound(SFX_LOSE, "/lose-sfx.mid");
		gameCanvas.addSound(SFX_STUCK, "/stuck-sfx.wav");
		gameCanvas.addSound(SFX_CLOUD1, "/cloud1-sfx.wav");
		gameCanvas.addSound(SFX_CLOUD2, "/cloud2-sfx.wav");
		gameCanvas.addSound(SFX_STAR, "/get-star-sfx.mid");
		// The cursor and button sounds are two separate keys bound to the same file.
		gameCanvas.addSound(SFX_CURSOR, "/button-sfx.wav");
		gameCanvas.addSound(SFX_BUTTON, "/button-sfx.wav");
		gameCanvas.addSound(SFX_LEVEL, "/select-level-sfx.mid");
		
		SplashScene splash = new SplashScene(gameCanvas);
		gameCanvas.setScene(splash);
				
        Display display = Display.getDisplay(this);
        display.setCurrent(gameCanvas);
        Display.getDisplay(this);
		
	}
	
	public void pauseApp() {

	}

	public void destroyApp(boolean arg0) {

	}

}
