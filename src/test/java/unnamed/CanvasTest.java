/*
 * Checks the canvas in the running game: scene switching, audio held back while sound is off, and
 * binding the saved profile record. Each test starts the host afresh through Emulator, and the
 * @After sets the scene's exiting flag so the loop thread ends.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.After;
import org.junit.Test;

public class CanvasTest {

	@After
	public void stop() {
		Emulator.stopLoop();
	}

	@Test
	public void aSceneSwitchUnloadsTheOldSceneAndStartsTheNewOne() {
		Emulator.startGame();
		Object soundMenu = Emulator.scene();
		Emulator.key(Emulator.FIRE);
		Emulator.waitForScene("MainMenuScreen");
		assertTrue((Boolean) Emulator.call(soundMenu, "isFinished"));
		assertEquals("the old scene's timers are stopped", -1L, Emulator.get(Emulator.get(Emulator.get(soundMenu, "onButton"), "timer"), "lastTick"));
		assertNotNull("the new scene ran its init", Emulator.get(Emulator.scene(), "windmill"));
		Object mainMenu = Emulator.scene();
		Emulator.call(soundMenu, "switchTo", mainMenu);
		assertSame("a finished scene switches no more", mainMenu, Emulator.scene());
	}

	@Test
	public void nothingPlaysWhileSoundIsOff() {
		Emulator.startMenu();
		Object canvas = Emulator.canvas();
		// startMenu leaves the sound menu through its second choice, so soundMode is 1 here.
		assertEquals(1, Emulator.get(canvas, "soundMode"));
		Emulator.call(canvas, "playSound", "ButtonSF");
		Emulator.call(canvas, "playMusic", "MenuBGM");
		// With soundMode 1, start returns before it looks up or creates any player, so nothing is
		// cached.
		assertTrue(((Hashtable) Emulator.get(canvas, "players")).isEmpty());
		Emulator.set(canvas, "soundMode", 0);
		Emulator.call(canvas, "playMusic", "MenuBGM");
		assertTrue("with sound on the music is loaded", ((Hashtable) Emulator.get(canvas, "players")).containsKey("MenuBGM"));
	}

	@Test
	public void bindRecordSavesTheDefaultsFirstAndLoadsThemAfter() throws Exception {
		Emulator.startGame();
		Object profile = Emulator.get("unnamed.GameScene", "profile");
		// On a fresh store, bindRecord's load fails and it saves the defaults, which give this
		// starString prefix.
		assertTrue(((String) Emulator.get(profile, "starString")).startsWith("0|-1|-1|"));
		Emulator.slots().setElementAt(Emulator.levelInfo(2, true), 4);
		Emulator.call(profile, "save");
		// restart keeps the host's in-memory record stores, so the next bind loads the saved
		// record and totalStars comes back as 2 from slot 4 alone.
		Emulator.restart();
		Emulator.use();
		assertEquals(2, Emulator.stars(4));
		assertEquals(2, Emulator.get("unnamed.GameProgress", "totalStars"));
		assertEquals(-1, Emulator.stars(5));
	}
}
