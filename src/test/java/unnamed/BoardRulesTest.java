package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Each board rule, played through the real game on a level of the shipped file. */
public class BoardRulesTest {

	@After
	public void stop() {
		Emulator.stopLoop();
	}

	static int gridX() {
		return (Integer) Emulator.get("unnamed.PlayerController", "gridX");
	}

	static int gridY() {
		return (Integer) Emulator.get("unnamed.PlayerController", "gridY");
	}

	static Object hero(Object game) {
		return Emulator.get(game, "hero");
	}

	static int steps() {
		return (Integer) Emulator.get("unnamed.GameScene", "stepCount");
	}

	@Test
	public void aCloudCarriesTheHeroUntilAPlatformStopsIt() throws Exception {
		Emulator.openLevel(2);
		Emulator.move(Emulator.RIGHT);
		Emulator.move(Emulator.RIGHT);
		assertEquals(7, gridX());
		assertEquals(2, steps());
	}

	/** Waits until the level has restarted with the hero back on the start column. */
	static void waitForTheRestart() {
		Emulator.waitFor("the restart", () -> !(Boolean) Emulator.get("unnamed.GameScene", "transitionActive") && gridX() == 1);
	}

	/** Rides up from the cloud right of the start and waits for the fall and the restart. */
	static void rideUpOffTheBoard() {
		Emulator.move(Emulator.RIGHT);
		Emulator.key(Emulator.UP);
		Emulator.waitFor("the fail picture", () -> (Boolean) Emulator.get("unnamed.PlayerController", "bounced"));
		waitForTheRestart();
		assertEquals(0, steps());
		assertEquals(2, gridY());
	}

	@Test
	public void withNothingToStopItTheHeroFallsOffAndTheLevelRestarts() throws Exception {
		Emulator.openLevel(2);
		rideUpOffTheBoard();
	}

	@Test
	public void aWhirlRideOffTheBoardFallsOffAndTheLevelRestarts() throws Exception {
		Object game = Emulator.openLevel(8);
		// a platform over the wand cloud stops it after one cell while the whirl leaves the board
		((int[][]) Emulator.get(hero(game), "blocks"))[3][8] = 1;
		rideUpOffTheBoard();
	}

	@Test
	public void aPortalSendsARidingHeroToItsOtherEnd() throws Exception {
		Emulator.openLevel(7);
		Emulator.move(Emulator.RIGHT);
		Emulator.move(Emulator.RIGHT);
		assertEquals(7, gridX());
		assertEquals(6, gridY());
	}

	/**
	 * Rides level 7's cloud, made of this tile, through the portal, whose other end now has a
	 * platform beside it: the ride stops there and the hero hops on to the platform.
	 */
	static void rideThroughThePortalOntoAPlatform(Object game, int tileType, int cloudType) {
		Object hero = hero(game);
		((int[][][]) Emulator.get(hero, "cells"))[2][2][0] = tileType;
		Emulator.set(((Object[]) Emulator.get(hero, "items"))[0], "kind", cloudType);
		((int[][][]) Emulator.get(hero, "cells"))[4][6][0] = 0;
		((int[][]) Emulator.get(hero, "blocks"))[4][6] = 1;
		Emulator.move(Emulator.RIGHT);
		Emulator.move(Emulator.RIGHT);
		assertEquals(4, gridX());
		assertEquals(6, gridY());
	}

	@Test
	public void aRideStoppedAtThePortalsOtherEndHopsOnToThePlatformBeside() throws Exception {
		Object game = Emulator.openLevel(7);
		rideThroughThePortalOntoAPlatform(game, 9, 0);
		Emulator.key(Emulator.SOFT2);
		Emulator.key(Emulator.DOWN);
		Emulator.key(Emulator.FIRE);
		waitForTheRestart();
		rideThroughThePortalOntoAPlatform(game, 15, 1);
	}

	@Test
	public void aTrampolineJumpsTwoCells() throws Exception {
		Emulator.openLevel(3);
		Emulator.move(Emulator.RIGHT);
		Emulator.move(Emulator.RIGHT);
		assertEquals(4, gridX());
		assertEquals(2, steps());
	}

	@Test
	public void foamVanishesOnceLeft() throws Exception {
		Object game = Emulator.openLevel(4);
		Emulator.move(Emulator.RIGHT);
		Emulator.move(Emulator.RIGHT);
		assertEquals(0, ((int[][]) Emulator.get(hero(game), "blocks"))[2][2]);
		Emulator.move(Emulator.LEFT);
		assertEquals("no way back onto the foam", 3, gridX());
	}

	@Test
	public void crystalsBlockRidesAndHops() throws Exception {
		Emulator.openLevel(6);
		Emulator.move(Emulator.RIGHT);
		Emulator.move(Emulator.RIGHT);
		assertEquals(6, gridX());
		Emulator.move(Emulator.RIGHT);
		assertEquals(6, gridX());
		assertEquals(2, steps());
	}

	@Test
	public void aWandCloudIsUsedUpOnceRidden() throws Exception {
		Object game = Emulator.openLevel(5);
		Emulator.move(Emulator.RIGHT);
		Emulator.move(Emulator.RIGHT);
		Emulator.move(Emulator.RIGHT);
		assertEquals(8, gridX());
		assertTrue(((boolean[]) Emulator.get(hero(game), "done"))[0]);
		assertEquals(-1, ((int[][][]) Emulator.get(hero(game), "cells"))[7][2][0]);
	}

	@Test
	public void aWhirlCloudMovesEveryCloudAtOnce() throws Exception {
		Object game = Emulator.openLevel(8);
		Emulator.move(Emulator.RIGHT);
		Emulator.move(Emulator.RIGHT);
		assertEquals(8, gridX());
		Object[] clouds = (Object[]) Emulator.get(hero(game), "items");
		for (int i = 0; i < clouds.length; i++) {
			assertEquals("cloud " + i, 8, Emulator.get(clouds[i], "col"));
		}
	}
}
