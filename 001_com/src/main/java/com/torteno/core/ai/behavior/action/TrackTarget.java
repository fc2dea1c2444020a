/*
 * Keeps a unit with its stored mission. A unit whose type has aircraft moves to the target
 * position's cell unless it is already there or heading there. Other units board the mission's
 * strongest unit if that unit can take them, but only once it has stopped in the target position's
 * cell. Every path returns null.
 */
package com.torteno.core.ai.behavior.action;

import com.torteno.core.ai.behavior.Context;
import com.torteno.core.ai.behavior.Idle;
import com.torteno.core.ai.behavior.Status;
import com.torteno.core.planning.Mission;
import com.torteno.core.model.Unit;

public final strictfp class TrackTarget extends Idle {

	@Override
	public void reset() {
		// do nothing
	}

	@Override
	public Status execute(Context ctx) {
		final Mission mission = ctx.getTarget();

		final Unit ownUnit = ctx.getUnit();
		if (ownUnit.getType().hasAircraft()) {
			if (!ownUnit.getPosition().isSameCell(mission.getTargetPosition())) {
				if (ownUnit.getDestination() == null ||
						!ownUnit.getDestination().isSameCell(mission.getTargetPosition())) {
					ctx.canMoveTo(mission.getTargetPosition().getX(), mission.getTargetPosition().getY());
					return null;
				}
			}
			return null;
		} else {
			final Unit assignedUnit = mission.findStrongestUnit();
			if (assignedUnit != null && assignedUnit.canJoin(ownUnit)) {
				if (ownUnit.getPosition().getEntity() != assignedUnit) {
					// not inside the assigned unit yet
					if (assignedUnit.getDestination() == null &&
							assignedUnit.getPosition().isSameCell(mission.getTargetPosition())  &&
							(ownUnit.getDestination() == null || ownUnit.getDestination().getEntity() != assignedUnit)) {
						// The order is not sent again while the unit is already heading for the
						// assigned unit.
						ctx.canAttack(assignedUnit);
						return null;
					}
				} else {
					return null;
				}
			} else {
				return null;
			}
			return null;
		}
	}
}
