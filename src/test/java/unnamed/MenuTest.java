/*
 * Checks the sound menu and the main menu through the keys and touches the host hands on, and
 * checks that a reset reaches the saved record.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class MenuTest {

	@After
	public void stop() {
		Emulator.stopLoop();
	}

	@Test
	public void soundMenuKeysTurnSoundOnAndOpenTheMainMenu() {
		Emulator.startGame();
		// RIGHT then LEFT brings the highlight back to the first choice, which gives soundMode 0.
		// startMenu fires after RIGHT alone and gets 1.
		Emulator.key(Emulator.RIGHT);
		Emulator.key(Emulator.LEFT);
		Emulator.key(Emulator.FIRE);
		Emulator.waitForScene("MainMenuScreen");
		assertEquals(0, Emulator.get(Emulator.canvas(), "soundMode"));
	}

	@Test
	public void soundMenuTouchTurnsSoundOff() {
		Emulator.startGame();
		// On the 400 by 240 screen, this tap hits the choice that sets soundMode 1.
		Emulator.tap(270, 120);
		Emulator.waitForScene("MainMenuScreen");
		assertEquals(1, Emulator.get(Emulator.canvas(), "soundMode"));
	}

	@Test
	public void playOpensTheLevelSelectAtTheFurthestUnlockedLevel() throws Exception {
		Emulator.startMenu();
		for (int level = 1; level < 12; level++) {
			// Slots 1 to 11 get 1, 2, 3 and 0 stars in turn, so levels up to index 11 are
			// unlocked, and that index lies on page 1.
			Emulator.slots().setElementAt(Emulator.levelInfo(level % 4, false), level);
		}
		Emulator.key(Emulator.FIRE);
		Emulator.waitForScene("LevelSelectScreen");
		assertEquals(11, Emulator.get(Emulator.scene(), "selectedIndex"));
		assertEquals(1, Emulator.get(Emulator.scene(), "pageIndex"));
	}

	@Test
	public void aboutOpensAndAnyKeyClosesIt() {
		Emulator.startMenu();
		Emulator.key(Emulator.LEFT);
		Emulator.key(Emulator.FIRE);
		assertTrue((Boolean) Emulator.get(Emulator.scene(), "aboutPopupOpen"));
		Emulator.key(Emulator.DOWN);
		assertFalse((Boolean) Emulator.get(Emulator.scene(), "aboutPopupOpen"));
		assertEquals("MainMenuScreen", Emulator.scene().getClass().getSimpleName());
	}

	@Test
	public void resetWipesStarsAndBadgesAndSavesThem() throws Exception {
		Emulator.startMenu();
		Emulator.slots().setElementAt(Emulator.levelInfo(3, true), 0);
		Emulator.slots().setElementAt(Emulator.levelInfo(2, false), 1);
		Object profile = Emulator.get("unnamed.GameScene", "profile");
		// Saving first puts these stars into the record, so the checks after restart show that the
		// reset saved over them.
		Emulator.call(profile, "save");
		Emulator.key(Emulator.SOFT1);
		assertTrue((Boolean) Emulator.get(Emulator.scene(), "restartPopupOpen"));
		Emulator.key(Emulator.FIRE);
		assertFalse((Boolean) Emulator.get(Emulator.scene(), "restartPopupOpen"));
		assertEquals(0, Emulator.stars(0));
		assertEquals(-1, Emulator.stars(1));
		assertFalse((Boolean) Emulator.call(Emulator.slots().elementAt(0), "isBadged"));
		assertEquals(0, Emulator.get("unnamed.GameProgress", "totalStars"));
		// restart keeps the in-memory record stores, so these values come from the record the
		// reset wrote.
		Emulator.restart();
		Emulator.use();
		assertEquals(0, Emulator.stars(0));
		assertEquals(-1, Emulator.stars(1));
	}
}
