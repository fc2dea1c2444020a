/*
 * Checks what UnitType.initialize derives once each type has been given the full type list and a
 * damage table: parents, threat, priority and the damage look-ups. The target and counter lists
 * are passed to the constructors empty and filled afterwards, because the types refer to each
 * other, and this happens before initialize runs.
 */
package com.torteno.core.model;

import static com.torteno.core.model.Types.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class UnitTypeTest {

	@Test
	void initializeDerivesParentsThreatsAndCarrierPriorityFromTargetsAndCounters() {
		UnitTypeList fortTargets = list(), carrierTargets = list(), planeCounters = list(), carrierCounters = list(), shipCounters = list();
		UnitType fort = type(0, Terrain.GROUND, Layer.BASE, 3, 0, false, 0, fortTargets, list());
		UnitType plane = type(1, Terrain.AIR, Layer.UPPER, 6, 2, true, 0, list(), planeCounters);
		UnitType carrier = type(2, Terrain.WATER, Layer.BASE, 4, 1, false, 2, carrierTargets, carrierCounters);
		UnitType tank = type(3, Terrain.GROUND, Layer.BASE, 2, 1, false, 0, list(), list());
		UnitType ship = type(4, Terrain.WATER, Layer.BASE, 4, 1, false, 2, list(), shipCounters);
		fortTargets.add(tank);
		carrierTargets.add(tank);
		carrierTargets.add(plane);
		planeCounters.add(tank);
		carrierCounters.add(plane);
		shipCounters.add(tank);
		UnitTypeList all = list(fort, plane, carrier, tank, ship);
		int[][] damage = new int[5][5];
		for (UnitType type : all) {
			type.initialize(all, damage);
		}

		// the first type in list order that targets a type is its parent
		assertSame(fort, tank.getParent());
		assertSame(carrier, plane.getParent());
		assertNull(fort.getParent());

		// threat: (health + the strongest counter's health) / (2 * health) * speed + 0.04
		assertEquals((2 + 6) / 4.0f * 1 + 0.04f, tank.getThreat(), 1e-5);
		// Tank gives (2 + 6) / 4 * 1 + 0.04 = 2.04, the 6 being the plane's health; plane gives (6
		// + 4) / 12 * 2 + 0.04 ≈ 1.707.
		assertEquals((6 + 4) / 12.0f * 2 + 0.04f, plane.getThreat(), 1e-5);
		assertEquals(0.0f, fort.getThreat());

		// carriers of aircraft rank first, then aircraft, then water and ground; cost is added
		assertEquals(200000 + 2 * 20000 + 10000 + 100, carrier.getPriority());
		assertEquals(2 * 20000 + 10000 + 100, ship.getPriority());
		assertEquals(15000 + 100, plane.getPriority());
		assertEquals(5000 + 100, tank.getPriority());
		assertTrue(carrierCounters.containsAircraft());
		assertFalse(shipCounters.containsAircraft());
	}

	@Test
	void theDamageTableIsReadFromTheOtherTypeAndAnAdvantageNeeds200() {
		UnitType fort = type(0, Terrain.GROUND, 3, 0);
		UnitType tank = type(1, Terrain.GROUND, 2, 1);
		UnitType plane = type(2, Terrain.AIR, Layer.UPPER, 6, 2, true, 0, list(), list());
		UnitTypeList all = list(fort, tank, plane);
		int[][] damage = {
			{0, 250, 0},
			{500, 0, 0},
			{100, 51, 0},
		};
		for (UnitType type : all) {
			type.initialize(all, damage);
		}

		// fort.getDistanceTo(tank) reads damage[1][0] = 500, the row of the other type;
		// tank.getDistanceTo(fort) reads damage[0][1] = 250.
		assertEquals(500, fort.getDistanceTo(tank));
		assertEquals(250, tank.getDistanceTo(fort));
		assertTrue(fort.hasAdvantageOver(tank));
		assertTrue(tank.hasDisadvantageAgainst(fort));
		assertFalse(tank.hasAdvantageOver(fort));
		// An advantage needs a margin of at least 200, so 450 - 250 qualifies and 449 - 250 does
		// not; the edited table is read without a new initialize.
		damage[1][0] = 450;
		assertTrue(fort.hasAdvantageOver(tank));
		damage[1][0] = 449;
		assertFalse(fort.hasAdvantageOver(tank));

		// averages over the ground types at base depth, truncated
		assertEquals(75, plane.averageDistanceTo(Terrain.GROUND, Layer.BASE));
		assertEquals(0, plane.averageDistanceFrom(Terrain.GROUND, Layer.BASE));
		assertThrows(ArithmeticException.class, () -> fort.averageDistanceTo(Terrain.WATER, Layer.BASE));
	}
}
