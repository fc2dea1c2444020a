package com.torteno.core.model;

import java.util.Arrays;

/**
 * Builds unit types for the tests: every flag that is not a parameter is off, and the weapon is
 * a shell fired from half a tile ahead at height 0.25.
 */
public final class Types {

	public static UnitTypeList list(UnitType... types) {
		// The types are kept in argument order. Parent look-ups depend on that order.
		return new UnitTypeList(Arrays.asList(types));
	}

	public static UnitType type(int id, Terrain domain, Layer depth, float health, float speed, boolean aerial, int aircraftCount, UnitTypeList targets, UnitTypeList counters) {
		// Every type gets the symbol 'a', so symbol look-ups cannot tell these types apart. The
		// 100 is the cost seen in UnitTypeTest's priorities, and the 5 is the ammo UnitTest reads
		// back.
		return new UnitType(id, "Type" + id, "T" + id, 'a', 100, false, depth, domain, 10, 0, health, speed, false, false, WeaponType.SHELL, 0.5f, 0.25f, 5, 1, aerial, false, false, false, false, 0, 0, 8, targets, counters, aircraftCount, false);
	}

	public static UnitType type(int id, Terrain domain, float health, float speed) {
		// This builds a base-depth, non-aerial type with no aircraft and empty target and counter
		// lists.
		return type(id, domain, Layer.BASE, health, speed, false, 0, list(), list());
	}
}
