/*
 * The first and third tests build Level and GameProgress in the test's own class loader, without
 * the host. The second opens level 2 in the host only to borrow its hero, then loads other levels
 * into that hero and measures slides by reflection. GameProgress keeps its state in static fields,
 * so the profile test sets every field it checks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.After;
import org.junit.Test;

/** The rules the jobs rest on: the level file as parsed, slide distances and the saved profile. */
public class LevelRulesTest {

	@After
	public void stop() {
		Emulator.stopLoop();
	}

	@Test
	public void theShippedFileHoldsSeventyPlayableLevelsWithEveryRule() {
		Level level = new Level();
		level.loadConfiguration();
		// The arrays are indexed by level minus one, so index 6 is level 7.
		assertEquals(70, level.steps.length);
		// Each flag array is indexed by a type or kind read from the file, so a value past its
		// size ends the test with an index error.
		boolean[] platformTypes = new boolean[8];
		boolean[] cloudTypes = new boolean[3];
		boolean[] portalKinds = new boolean[2];
		int trampolines = 0, foams = 0, crystals = 0, whirlClouds = 0;
		for (int i = 0; i < 70; i++) {
			assertEquals(1, level.starts[i].items.length);
			assertEquals(1, level.finishes[i].items.length);
			assertEquals(3, level.stars[i].items.length);
			assertTrue(level.steps[i] > 0);
			Position start = level.starts[i].items[0];
			boolean onPlatform = false;
			for (int p = 0; p < level.platforms[i].slots.length; p++) {
				Triple platform = level.platforms[i].slots[p];
				platformTypes[platform.kind] = true;
				onPlatform |= platform.col == start.col && platform.row == start.row;
			}
			assertTrue("level " + (i + 1) + " starts on a platform", onPlatform);
			for (int c = 0; c < level.clouds[i].slots.length; c++) {
				cloudTypes[level.clouds[i].slots[c].kind] = true;
			}
			// A level without portals has a null entry here.
			if (level.portals[i] != null) {
				for (int p = 0; p < level.portals[i].portals.length; p++) {
					portalKinds[level.portals[i].portals[p].kind] = true;
				}
			}
			trampolines += level.trampolines[i].items.length;
			foams += level.foams[i].items.length;
			crystals += level.crystals[i].items.length;
			// Holds the largest number of clouds found on any one level.
			whirlClouds = Math.max(whirlClouds, level.clouds[i].slots.length);
		}
		for (int t = 0; t < 8; t++) {
			assertTrue("platform type " + t, platformTypes[t]);
		}
		assertTrue(cloudTypes[0] && cloudTypes[1] && cloudTypes[2]);
		assertTrue(portalKinds[0] && portalKinds[1]);
		assertTrue(trampolines > 0 && foams > 0 && crystals > 0);
		assertTrue(whirlClouds > 1);
		Portal portal = level.portals[6].portals[0];
		assertEquals(6, portal.col1);
		assertEquals(2, portal.row1);
		assertEquals(3, portal.col2);
		assertEquals(6, portal.row2);
	}

	/**
	 * Setting the static levelNumber before loadLevel lets one hero load any level. A slide with
	 * nothing before the wall gives -1.
	 */
	private static int countFree(Object hero, int level, int direction, int col, int row) {
		Emulator.set(Emulator.type("unnamed.GameScene"), "levelNumber", level);
		Emulator.call(hero, "loadLevel", level);
		return (Integer) Emulator.call(hero, "countFree", direction, col, row);
	}

	@Test
	public void slideDistancesStopAtPlatformsCloudsCrystalsAndPortals() throws Exception {
		Object hero = Emulator.get(Emulator.openLevel(2), "hero");
		assertEquals("a platform ahead", 5, countFree(hero, 2, 3, 2, 2));
		assertEquals("right next to a platform", 0, countFree(hero, 2, 4, 2, 2));
		assertEquals("nothing up to the wall", -1, countFree(hero, 2, 1, 2, 2));
		assertEquals("another cloud", 1, countFree(hero, 8, 1, 2, 2));
		assertEquals("a crystal", 4, countFree(hero, 6, 3, 2, 2));
		// Level 7's portal end sits at column 6, row 2, four columns on from column 2, which
		// matches the 4 expected.
		assertEquals("a portal counts as reached", 4, countFree(hero, 7, 3, 2, 2));
	}

	@Test
	public void theProfileSavesAndLoadsStarsBadgesSkipsAndTime() throws Exception {
		// Starts from an empty vector, and writeState fills it to 70 entries, as the next
		// assertion shows.
		GameProgress.slots = new java.util.Vector(70);
		GameProgress saved = new GameProgress();
		saved.writeState(new DataOutputStream(new ByteArrayOutputStream()));
		assertEquals(70, GameProgress.slots.size());
		GameProgress.slots.setElementAt(new LevelInfo(2, true), 3);
		GameProgress.tryCount = 1;
		GameProgress.playTimeMs = 12345L;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		saved.writeState(new DataOutputStream(bytes));

		// These values differ from the saved ones, so each assertion below proves that readState
		// set it. totalStars and completedCount start at zero, so their 2 and 1 must come from the
		// read.
		GameProgress.tryCount = 3;
		GameProgress.totalStars = 0;
		GameProgress.completedCount = 0;
		new GameProgress().readState(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(2, ((LevelInfo) GameProgress.slots.elementAt(3)).getStars());
		assertTrue(((LevelInfo) GameProgress.slots.elementAt(3)).isBadged());
		// A slot left untouched reads back as -1.
		assertEquals(-1, ((LevelInfo) GameProgress.slots.elementAt(4)).getStars());
		assertEquals(2, GameProgress.totalStars);
		assertEquals(1, GameProgress.completedCount);
		assertEquals(1, GameProgress.tryCount);
		assertEquals(12345L, GameProgress.playTimeMs);
	}
}
