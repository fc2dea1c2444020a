/*
 * Sends a unit that is not inside a host toward the nearest planned unit that can take it and that
 * the map says it can reach. It returns SUCCESS once the unit is inside a host, FAILURE when no
 * host qualifies, and null while it heads toward one.
 */
package com.torteno.core.ai.behavior.action;

import com.torteno.core.ai.behavior.Context;
import com.torteno.core.ai.behavior.Idle;
import com.torteno.core.ai.behavior.Status;
import com.torteno.core.map.EntityPoint;
import com.torteno.core.model.Unit;
import com.torteno.core.model.UnitList;

public final strictfp class BoardNearestHost extends Idle {

	@Override
	public void reset() {
		// do nothing
	}

	@Override
	public Status execute(Context ctx) {
		final Unit ownUnit = ctx.getUnit();
		if (ownUnit.getPosition().getEntity() == null) {

			Unit bestTarget = null;
			float bestTargetSQ = Float.MAX_VALUE;

			final EntityPoint position = ownUnit.getPosition();

			final UnitList units = ctx.getMap().getPlannedUnits();
			for (int i = 0; i < units.size(); i++) {
				final Unit unit = units.get(i);

				if (unit.canJoin(ownUnit) && ctx.getMap().canReach(ownUnit, unit)) {
					final float sqd = unit.getPosition().distanceSquaredTo(position);
					// The strict comparison keeps the first of equally near hosts.
					if (sqd < bestTargetSQ) {
						bestTargetSQ = sqd;
						bestTarget = unit;
					}
				}
			}
			if (bestTarget != null) {
				// The order is skipped when the unit is already heading to that host.
				if (ownUnit.getDestination() == null || ownUnit.getDestination().getEntity() != bestTarget) {
					ctx.canAttack(bestTarget);
				}
				return null;
			} else {
				// no unit to join found
				return Status.FAILURE;
			}
		} else {
			// already inside a host
			return Status.SUCCESS;
		}
	}
}
