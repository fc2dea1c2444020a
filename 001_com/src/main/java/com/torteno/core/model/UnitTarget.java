/*
 * Adapts a unit as a target whose bounds are that unit's current retreat point field, read on each
 * call.
 */
package com.torteno.core.model;

import com.torteno.core.map.EntityPoint;

strictfp class UnitTarget extends AbstractTarget {

	final Unit unit;

	UnitTarget(final Unit unit) {
		this.unit = unit;
	}

	@Override
	public EntityPoint getBounds() {
		return this.unit.retreatPoint;
	}
}
