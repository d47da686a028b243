/*
 * Starts the program, chooses USE, and checks that the splash scene and then the sound menu
 * appear, with progress holding 70 level slots.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class StartTest {

	@After
	public void stop() {
		Emulator.stopLoop();
	}

	@Test
	public void startShowsTheSplashThenTheSoundMenu() {
		Emulator.start();
		Emulator.command("USE");
		Emulator.waitForScene("SplashScene");
		Emulator.waitForScene("SoundMenuScreen");
		assertEquals(70, ((java.util.Vector) Emulator.get("unnamed.GameProgress", "slots")).size());
	}
}
