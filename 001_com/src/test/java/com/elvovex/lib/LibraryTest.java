/*
 * Checks the shared library helpers one feature per test: hash mixing, a seeded random generator,
 * table-based trigonometry and rounding, license expiry, store links, file paths and a binary
 * write/read round trip. Each test builds its own objects, so no state passes between them and
 * their order does not matter.
 */
package com.elvovex.lib;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.elvovex.lib.base.data.DataReader;
import com.elvovex.lib.base.data.DataWriter;
import com.elvovex.lib.base.files.FileLocator;
import com.elvovex.lib.base.locale.Timestamp;
import com.elvovex.lib.hash.Hash;
import com.elvovex.lib.license.ExpiringLicense;
import com.elvovex.lib.math.MathUtils;
import com.elvovex.lib.random.LcgRandom;
import com.elvovex.lib.store.AmazonStore;
import com.elvovex.lib.store.DesuraStore;
import com.elvovex.lib.store.StudioStore;

class LibraryTest {

	@Test
	void hashMixesEachCellDifferentlyAndPairOrderMatters() {
		// The same input must always mix to the same value and the inputs 1 and 2 to different
		// ones; swapping the two arguments of mixPair must change the result, so the pair is
		// ordered.
		assertEquals(Hash.mix(12345), Hash.mix(12345));
		assertNotEquals(Hash.mix(1), Hash.mix(2));
		assertNotEquals(Hash.mixPair(3, 7), Hash.mixPair(7, 3));
	}

	@Test
	void randomRepeatsForTheSameSeedAndKeepsItsBounds() {
		// Two generators with the same seed must give the same sequence, and every draw must stay
		// in range: nextInt(6) from 0 to 5 and nextFloat from 0 up to but not including 1.
		LcgRandom a = new LcgRandom(42);
		LcgRandom b = new LcgRandom(42);
		for (int i = 0; i < 1000; i++) {
			int value = a.nextInt(6);
			assertEquals(value, b.nextInt(6));
			assertTrue(value >= 0 && value < 6);
			float f = a.nextFloat();
			assertEquals(f, b.nextFloat());
			assertTrue(f >= 0f && f < 1f);
		}
		// Seeds 1 and 2 must give different first draws out of a million.
		assertNotEquals(new LcgRandom(1).nextInt(1000000), new LcgRandom(2).nextInt(1000000));
		// this seed's next state is the largest one, 2^48 - 1
		assertTrue(new LcgRandom(0x817bb27b1744L).nextFloat() < 1f);
	}

	@Test
	void tablesFollowTheTrigonometryAndRoundingRules() {
		// Sweeps about two full turns either way in steps of 0.01; each table value must lie
		// within 0.01 of the Math result.
		for (float angle = -7f; angle < 7f; angle += 0.01f) {
			assertEquals(Math.sin(angle), MathUtils.sin(angle), 0.01);
			assertEquals(Math.cos(angle), MathUtils.cos(angle), 0.01);
		}
		// Walks a grid of points 0.25 apart from -5 to 5, skipping the origin, where atan2 has no
		// direction; for each point normalizeAngle of the table and Math angles must come to 0
		// within 0.01.
		for (float dy = -5f; dy <= 5f; dy += 0.25f) {
			for (float dx = -5f; dx <= 5f; dx += 0.25f) {
				if (dx != 0f || dy != 0f) {
					assertEquals(0f, MathUtils.normalizeAngle(MathUtils.atan2(dy, dx), (float) Math.atan2(dy, dx)), 0.01f);
				}
			}
		}
		// Halves round toward positive infinity, so 2.5 gives 3 but -2.5 gives -2; floorToInt goes
		// down for negatives, so -1.5 gives -2, while 1.99 gives 1.
		assertEquals(3, MathUtils.roundToInt(2.5f));
		assertEquals(-2, MathUtils.roundToInt(-2.5f));
		assertEquals(-2, MathUtils.floorToInt(-1.5f));
		assertEquals(1, MathUtils.floorToInt(1.99f));
	}

	@Test
	void licenseExpiresAfterItsPeriod() {
		// A timestamp moved 31 back is past a period of 30 but still inside one of 32, so the
		// boundary lies between them.
		Timestamp old = new Timestamp();
		old.add(-31);
		assertFalse(new ExpiringLicense(old, 30).isValid());
		assertTrue(new ExpiringLicense(old, 32).isValid());
	}

	@Test
	void storesLinkOnlyWithAUrl() {
		// A store built without arguments has a URL; one built from a game name derives its URL
		// from that name in lower case with a hyphen for the space; one built with null has none.
		assertTrue(new AmazonStore().hasUrl());
		assertEquals("http://www.desura.com/games/island-war", new DesuraStore("Island War").getUrl());
		assertFalse(new StudioStore(null).hasUrl());
	}

	@Test
	void filesLieUnderTheirRoots() {
		// Asset paths get a data/ prefix and their backslashes become slashes; storage paths are
		// joined to the root given to the locator.
		FileLocator locator = new FileLocator("/home/player/");
		assertEquals("data/gui/texture.png", locator.assetFile("gui\\texture.png").getPath());
		assertEquals("/home/player/save.dat", locator.storageFile("save.dat").getPath());
	}

	@Test
	void writtenDataReadsBackTheSame() {
		// Values must come back in the order and types they were written; a fifth read after the
		// four written values must throw.
		DataWriter out = new DataWriter();
		out.writeBoolean(true);
		out.writeByte((byte) -7);
		out.writeInt(-123456789);
		out.writeFloat(2.75f);
		DataReader in = new DataReader(out.toByteArray());
		assertTrue(in.readBoolean());
		assertEquals(-7, in.readByte());
		assertEquals(-123456789, in.readInt());
		assertEquals(2.75f, in.readFloat());
		assertThrows(RuntimeException.class, in::readInt);
	}
}
