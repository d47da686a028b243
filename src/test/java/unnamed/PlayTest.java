/*
 * Drives the running game through the Emulator helper and checks its scenes and fields: the story
 * leading into level one, finishing level ten with and without extra moves, pausing, swiping, and
 * skipping levels from the pause panel. Each test opens a level and acts through keys, taps or
 * pointer events. It then waits on fields or asserts them. The After method stops the emulator
 * loop after every test. Slot and star indexes are the level number minus one, so level ten is
 * slot nine.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** The story, a level played to its result panel, pause, restart and the panel's skip. */
public class PlayTest {

	@After
	public void stop() {
		// Runs after every test, whether it passed or failed, so no test leaves the loop running
		// for the next one.
		Emulator.stopLoop();
	}

	/**
	 * Reads the scene's transition object, which the level-ten tests take as the result panel
	 * right after the last move.
	 */
	static Object transition() {
		return Emulator.get("unnamed.GameScene", "transition");
	}

	static void walkToTheFinish() {
		// Seven moves right take the hero from the start of level ten to its finish, so any
		// earlier extra move counts as a step over par.
		for (int i = 0; i < 7; i++) {
			Emulator.move(Emulator.RIGHT);
		}
	}

	@Test
	public void theStoryLeadsToLevelOne() throws Exception {
		Object story = Emulator.openLevel(1);
		// The story has to end before FIRE, because the test expects that press to leave it for
		// the game scene.
		Emulator.waitFor("the end of the story", () -> (Boolean) Emulator.get(story, "storyDone"));
		Emulator.key(Emulator.FIRE);
		Emulator.waitForScene("GameScene");
		assertEquals(1, Emulator.get("unnamed.GameScene", "levelNumber"));
	}

	@Test
	public void finishingALevelShowsTheResultAndSavesIt() throws Exception {
		Emulator.openLevel(10);
		walkToTheFinish();
		Object result = transition();
		assertNotNull(result);
		Emulator.tap(150, 184); // restart does nothing before the panel shows its buttons
		// Waits rather than asserts because the score is shown over several frames; 1300 is the
		// total a perfect run must reach here.
		Emulator.waitFor("the final score", () -> (Boolean) Emulator.get(result, "finalScoreShown")
				&& (Integer) Emulator.get(result, "scoreToDisplay") == 1300);
		assertTrue("a perfect run earns the badge", (Boolean) Emulator.get(result, "rewardable"));
		assertEquals(3, Emulator.stars(9));
		assertTrue((Boolean) Emulator.call(Emulator.slots().elementAt(9), "isBadged"));
		// Slot ten belongs to level eleven, which must be open but still without stars.
		assertEquals("the next level is unlocked", 0, Emulator.stars(10));

		Emulator.key(Emulator.FIRE);
		Emulator.waitFor("the next level", () -> (Integer) Emulator.get("unnamed.GameScene", "levelNumber") == 11
				&& !(Boolean) Emulator.get("unnamed.GameScene", "transitionActive"));
		// The step counter starts again at zero on the new level.
		assertEquals(0, Emulator.get("unnamed.GameScene", "stepCount"));

		// The stars and the total read after restart and use must come from saved progress.
		Emulator.restart();
		Emulator.use();
		assertEquals("progress survives a restart", 3, Emulator.stars(9));
		assertEquals(0, Emulator.stars(10));
		assertEquals(3, Emulator.get("unnamed.GameProgress", "totalStars"));
	}

	@Test
	public void movesOverParLowerTheBonusAndEarnNoBadge() throws Exception {
		Emulator.openLevel(10);
		// One move right and one back add two steps over par, which must drop the step score to
		// 800 and lose the badge.
		Emulator.move(Emulator.RIGHT);
		Emulator.move(Emulator.LEFT);
		walkToTheFinish();
		Object result = transition();
		assertEquals(800, Emulator.get(result, "stepScore"));
		assertFalse((Boolean) Emulator.get(result, "rewardable"));
		assertFalse((Boolean) Emulator.call(Emulator.slots().elementAt(9), "isBadged"));
	}

	@Test
	public void pauseThenRestartPutsTheHeroBackAtTheStart() throws Exception {
		Object game = Emulator.openLevel(10);
		Emulator.move(Emulator.RIGHT);
		// SOFT2 opens the pause panel and DOWN then FIRE picks restart; the hero back in column 1
		// with zero steps shows the level was reloaded.
		Emulator.key(Emulator.SOFT2);
		assertTrue((Boolean) Emulator.get(game, "pauseShown"));
		Emulator.key(Emulator.DOWN);
		Emulator.key(Emulator.FIRE);
		Emulator.waitFor("the restart", () -> !(Boolean) Emulator.get("unnamed.GameScene", "transitionActive"));
		assertEquals(1, BoardRulesTest.gridX());
		assertEquals(0, Emulator.get("unnamed.GameScene", "stepCount"));
	}

	/** Swipes right on the board, releasing once a frame has taken the press. */
	static void swipeRight(Object game) {
		Emulator.display().pointerPressed(60, 120);
		// The release waits until a frame has stored a pressTime above zero, because a release
		// before that would leave the swipe with no start.
		Emulator.waitFor("the swipe's start", () -> (Long) Emulator.get(game, "pressTime") > 0L);
		Emulator.display().pointerReleased(160, 120);
		Emulator.settle();
	}

	@Test
	public void aSwipeMovesTheHeroButNotWhilePaused() throws Exception {
		Object game = Emulator.openLevel(10);
		// The first swipe happens while paused and must leave column and steps unchanged; the
		// second, after unpausing, moves the hero one column.
		Emulator.key(Emulator.SOFT2);
		swipeRight(game);
		Emulator.key(Emulator.SOFT2);
		assertEquals(1, BoardRulesTest.gridX());
		assertEquals(0, BoardRulesTest.steps());
		swipeRight(game);
		Emulator.waitFor("the hero to land", () -> BoardRulesTest.gridX() == 2);
		assertEquals(1, BoardRulesTest.steps());
	}

	@Test
	public void thePanelSkipsALevelWithASkipCountsDownAtZeroAndPassesOpenLevelsFree() throws Exception {
		Object game = Emulator.openLevel(10);
		Object profile = Emulator.get("unnamed.GameScene", "profile");
		// SOFT2 then FIRE opens the panel, and two presses right then FIRE choose the skip, which
		// moves to level eleven and must leave tryCount at two.
		Emulator.key(Emulator.SOFT2);
		Emulator.key(Emulator.FIRE);
		assertTrue((Boolean) Emulator.get(game, "panelOpen"));
		Emulator.key(Emulator.RIGHT);
		Emulator.key(Emulator.RIGHT);
		Emulator.key(Emulator.FIRE);
		Emulator.waitFor("the next level", () -> (Integer) Emulator.get("unnamed.GameScene", "levelNumber") == 11
				&& !(Boolean) Emulator.get("unnamed.GameScene", "transitionActive"));
		assertEquals(2, Emulator.get(profile, "tryCount"));

		// With tryCount at zero the same skip must do nothing.
		Emulator.set(profile, "tryCount", 0);
		// Setting playTimeMs 599000 ms back puts it one second short of ten minutes, so the wait
		// below expects a new skip about a second later.
		Emulator.set(profile, "playTimeMs", System.currentTimeMillis() - 599000L);
		Emulator.key(Emulator.SOFT2);
		Emulator.key(Emulator.FIRE);
		Emulator.key(Emulator.RIGHT);
		Emulator.key(Emulator.RIGHT);
		Emulator.key(Emulator.FIRE);
		assertFalse("no skip, no next level", (Boolean) Emulator.get("unnamed.GameScene", "transitionActive"));
		Emulator.waitFor("a new skip after ten minutes", () -> (Integer) Emulator.get(profile, "tryCount") == 1);

		// Marking slot eleven, level twelve, as open lets FIRE on the still-shown panel move on
		// without spending the skip just earned.
		Emulator.slots().setElementAt(Emulator.levelInfo(0, false), 11);
		Emulator.key(Emulator.FIRE);
		Emulator.waitFor("the open next level", () -> (Integer) Emulator.get("unnamed.GameScene", "levelNumber") == 12);
		assertEquals("an open next level costs no skip", 1, Emulator.get(profile, "tryCount"));
	}
}
