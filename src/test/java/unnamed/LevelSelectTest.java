/*
 * Drives the level select with keys, flicks and taps, and checks the focus and page each move
 * leads to. The expected numbers fit ten levels a page in rows of five: index 9 moves up to 4,
 * index 10 is on page 1, and page 6 is the last.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Test;

public class LevelSelectTest {

	@After
	public void stop() {
		Emulator.stopLoop();
	}

	/** Presses a key, then waits out the page scroll and the screen's 400 ms key pause. */
	private static void press(Object screen, int key) {
		long before = (Long) Emulator.get(screen, "lastKeyTime");
		Emulator.key(key);
		if (key == Emulator.LEFT || key == Emulator.RIGHT) {
			// Only left and right are awaited through lastKeyTime, which changes once the screen
			// has taken the key.
			Emulator.waitFor("the key to be read", () -> (Long) Emulator.get(screen, "lastKeyTime") != before);
		}
		Emulator.waitFor("the scroll to end", () -> !(Boolean) Emulator.get(screen, "scrolling"));
		// This wait is just over the screen's 400 ms key pause, so the next press falls after it.
		Emulator.pause(450);
	}

	@Test
	public void keysMoveTheFocusAndTurnPagesAtTheEdges() throws Exception {
		// With twelve levels unlocked, the focus starts on index 11, the furthest.
		Object screen = Emulator.openLevelSelect(12);
		assertEquals(11, Emulator.get(screen, "selectedIndex"));
		press(screen, Emulator.LEFT);
		assertEquals(10, Emulator.get(screen, "selectedIndex"));
		press(screen, Emulator.LEFT);
		assertEquals(1, Emulator.get(screen, "pressState"));
		press(screen, Emulator.LEFT);
		assertEquals(0, Emulator.get(screen, "pageIndex"));
		assertEquals(9, Emulator.get(screen, "selectedIndex"));
		press(screen, Emulator.UP);
		assertEquals(4, Emulator.get(screen, "selectedIndex"));
		press(screen, Emulator.RIGHT);
		press(screen, Emulator.RIGHT);
		assertEquals(1, Emulator.get(screen, "pageIndex"));
		assertEquals(10, Emulator.get(screen, "selectedIndex"));
		press(screen, Emulator.DOWN);
		// Index 15 lies below 10, and only indexes 0 to 11 are unlocked.
		assertEquals("a locked level below takes no focus", 10, Emulator.get(screen, "selectedIndex"));
	}

	@Test
	public void flicksTurnThePagesAndKeysTurnNoFurtherThanTheLast() throws Exception {
		Object screen = Emulator.openLevelSelect(1);
		for (int page = 1; page < 7; page++) {
			// A drag from x 300 to 100 is a flick toward the next page, and six of them reach page
			// 6.
			Emulator.drag(300, 100, 100);
			Emulator.waitFor("the scroll to end", () -> !(Boolean) Emulator.get(screen, "scrolling"));
			assertEquals(page, Emulator.get(screen, "pageIndex"));
		}
		press(screen, Emulator.RIGHT);
		press(screen, Emulator.RIGHT);
		assertEquals("level 61 is locked and there is no next page", 6, Emulator.get(screen, "pageIndex"));
	}

	@Test
	public void aLockedLevelDoesNotOpenAndLevelOneOpensTheStory() throws Exception {
		Object screen = Emulator.openLevelSelect(1);
		// Only level 1 is unlocked, so this tap hits a locked cell and leaving stays false. The
		// tap at x 65 then opens level 1.
		Emulator.tap(130, 90);
		Emulator.pause(300);
		assertFalse((Boolean) Emulator.get(screen, "leaving"));
		Emulator.tap(65, 90);
		Emulator.waitForScene("StoryScene");
	}
}
