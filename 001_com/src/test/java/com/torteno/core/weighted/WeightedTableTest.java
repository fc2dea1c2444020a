/*
 * Checks the weighted look-ups: a TableLookup or DropTableLookup chooses a table from nested lists
 * for a given site or unit, and the chosen table maps a roll onto its weighted entries. A, B and C
 * are three different 16 by 16 frames, compared only by identity.
 */
package com.torteno.core.weighted;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.torteno.core.map.Point2F;
import com.torteno.core.model.SiteTarget;
import com.torteno.core.model.StructureType;
import com.torteno.core.model.Terrain;
import com.torteno.core.model.Types;
import com.torteno.core.model.Unit;
import com.torteno.core.model.UnitList;

class WeightedTableTest {

	private static final SpriteFrame A = new SpriteFrame(0, 0, 0, 0, 16, 16);
	private static final SpriteFrame B = new SpriteFrame(0, 0, 16, 0, 16, 16);
	private static final SpriteFrame C = new SpriteFrame(0, 0, 32, 0, 16, 16);

	@Test
	void aSiteFindsItsTableAndWeightsPickHalfOpenRanges() {
		WeightedTable table = new WeightedTable(new List[] {
			Arrays.asList(new WeightedEntry(2, A), new WeightedEntry(3, B)),
			Arrays.asList(new WeightedEntry(0, C), new WeightedEntry(0, A)),
		});
		WeightedTable other = new WeightedTable(new List[] {Arrays.asList(new WeightedEntry(1, C))});
		StructureType rock = new StructureType(1, "Rock", "Rock", 'r', 'R', 2);
		TableLookup lookup = new TableLookup(new List[] {Arrays.asList(other), Arrays.asList(other, table)});

		// For this rock site the look-up lands on table, the second entry of the second list.
		WeightedTable found = lookup.lookup(SiteTarget.create(rock, 1, new Point2F(2.5f, 3.5f)));
		assertSame(table, found);
		// Weights 2 and 3 total 5, so rolls 0 and 1 give A and 2 to 4 give B; 6 and 9 give what 1
		// and 4 give, which fits the roll being taken modulo 5.
		assertSame(A, found.pick(0, 0));
		assertSame(A, found.pick(0, 6));
		assertSame(B, found.pick(0, 2));
		assertSame(B, found.pick(0, 9));
		// a table without weight gives its first entry
		assertSame(C, found.pick(1, 7));
	}

	@Test
	void aUnitFindsItsTableByTypeAndHeadingAndRollsItsPools() {
		// A unit of type id 1 at angle 0 gets the second entry of the second list.
		Unit unit = new UnitList().createAndAdd(Types.type(1, Terrain.WATER, 4, 1), null);
		unit.setAngle(0.0f);
		DropTable moving = new DropTable(8, -4, A, Arrays.asList(new FloatWeightedEntry(0.25f, B), new FloatWeightedEntry(0.75f, C)), Arrays.asList(new LongWeightedEntry(1, A), new LongWeightedEntry(1, B)));
		DropTable still = new DropTable(0, 0, null, null, null);
		DropTableLookup lookup = new DropTableLookup(new List[] {Arrays.asList(still), Arrays.asList(still, moving)});

		DropTable found = lookup.lookup(unit);
		assertSame(moving, found);
		assertEquals(8, found.getGroupId());
		// With false the fixed entry A comes back; with true a roll of 0.1 falls below 0.25 and
		// gives B, and 0.3 gives C.
		assertSame(A, found.rollFloat(false, 0.1f));
		assertSame(B, found.rollFloat(true, 0.1f));
		assertSame(C, found.rollFloat(true, 0.3f));
		// Two weights of 1 make roll 4 give A and roll 5 give B.
		assertSame(A, found.rollLong(4));
		assertSame(B, found.rollLong(5));
		// A table built with null pools returns null for both kinds of roll.
		assertNull(still.rollFloat(true, 0.5f));
		assertNull(still.rollLong(3));
	}
}
