/*
 * Checks the collision grid's walkable and visible flags and how units test them. A unit of the
 * first type needs its block both walkable and seen before it may move; the structure type may
 * move without sight.
 */
package com.torteno.core.battle;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.torteno.core.model.Terrain;
import com.torteno.core.model.Types;
import com.torteno.core.model.Unit;
import com.torteno.core.model.UnitList;

class CollisionGridTest {

	@Test
	void aUnitMovesOnWalkableAndSeenBlocksAndStructuresNeedNoSight() {
		CollisionGrid grid = new CollisionGrid(9, 9);
		UnitList units = new UnitList();
		Unit tank = units.createAndAdd(Types.type(0, Terrain.GROUND, 2, 1), null);
		Unit fort = units.createAndAdd(Types.type(1, Terrain.GROUND, 0, 0), null);
		tank.placeAt(3.9f, 2.1f);
		fort.placeAt(3.9f, 2.1f);

		// A grid made with 9 reports 9 as its largest x, and cell (9, 9) can be set, so the edges
		// are inclusive.
		assertEquals(9, grid.getMaxX());
		assertFalse(grid.canMove(tank));
		grid.setWalkable(4, 3, true);
		assertFalse(grid.canMove(tank));
		assertTrue(grid.canMove(fort));
		// any cell of the 2x2 block from the truncated position counts
		grid.setVisible(4, 3, true);
		assertTrue(grid.canSee(tank));
		assertTrue(grid.canMove(tank));
		grid.setVisible(4, 3, false);
		grid.setVisible(2, 2, true);
		assertFalse(grid.canSee(tank));

		grid.setVisibleArea(8, 8, true);
		assertTrue(grid.getVisible(9, 9));
		grid.fillVisible(false);
		assertFalse(grid.getVisible(9, 9) || grid.getVisible(2, 2));
		grid.fillWalkable(true);
		grid.setWalkableArea(3, 2, false);
		assertFalse(grid.isWalkableArea(3, 2));
		assertTrue(grid.isWalkableArea(2, 1));
	}
}
