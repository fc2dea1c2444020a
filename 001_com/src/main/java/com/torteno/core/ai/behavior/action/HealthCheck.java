/*
 * Tests true for a non-mobile unit whose hit points are at or below a quarter of its type's
 * maximum output, or that is inside a host and below full.
 */
package com.torteno.core.ai.behavior.action;

import com.torteno.core.ai.behavior.Check;
import com.torteno.core.ai.behavior.Context;
import com.torteno.core.ai.behavior.Node;
import com.torteno.core.model.Unit;
import com.torteno.core.model.UnitType;

public final strictfp class HealthCheck extends Check {

	public HealthCheck(Node child) {
		super(child);
	}

	@Override
	public boolean test(Context ctx) {
		final Unit ownUnit = ctx.getUnit();
		final UnitType ownType = ownUnit.getType();

		if (!ownType.isMobile()) {
			final int health = ownUnit.getHitPoints();
			final int maximumHealth = ownType.getMaxOutput();
			// A maximum of 100 gives a limit of 25. A unit with 25 tests true; one with 26 tests
			// false outside a host but true inside one.
			if (health <= (maximumHealth >> 2) || (ownUnit.getPosition().getEntity() != null && health < maximumHealth)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

}
