/*
 * Moves a unit toward its stored mission, which must be set beforehand; mobile unit types go to
 * ActionHelper.runUnitLogic instead. Other units act only when their occupant is absent, destroyed
 * or of the garrison type. An active mission sends its strongest unit to the target and the other
 * units after that unit, while an inactive mission sends the unit to the target position. Orders
 * are skipped when the unit is already there or already heading there. Apart from the runUnitLogic
 * result, execute returns null.
 */
package com.torteno.core.ai.behavior.action;

import com.torteno.core.ai.behavior.Context;
import com.torteno.core.ai.behavior.Idle;
import com.torteno.core.ai.behavior.Status;
import com.torteno.core.planning.Mission;
import com.torteno.core.game.army.Army;
import com.torteno.core.model.Unit;
import com.torteno.core.model.UnitType;

public final strictfp class ResolveMove extends Idle {

	@Override
	public void reset() {
		// do nothing
	}

	@Override
	public Status execute(Context ctx) {
		if (ActionHelper.isBusy(ctx)) {
			return ActionHelper.runUnitLogic(ctx);
		} else {
			final Army army = ctx.getMap().getArmy();

			final Mission mission = ctx.getTarget();

			final Unit ownUnit = ctx.getUnit();
			final UnitType ownType = ownUnit.getType();

			final Unit occupant = ownUnit.getPosition().getEntity();
			// A destroyed occupant is treated like having none, and so is the garrison host its
			// troops leave for the mission.
			if (occupant == null || occupant.getType().isDestroyed() || occupant.getType() == army.getHostTypes().getGarrisonType()) {
				if (mission.isActive()) {
					final Unit targetUnit = mission.findStrongestUnit();
					// The strongest unit leads. It attacks the mission's target unit if one exists
					// and can be targeted, and otherwise moves to the target position.
					if (ownUnit == targetUnit) {
						if (!ownUnit.getPosition().equals(mission.getTargetPosition()) &&
							(ownUnit.getDestination() == null || !ownUnit.getDestination().equals(mission.getTargetPosition()))) {

							final Unit bestTarget = mission.getTargetUnit();
							if (bestTarget != null) {
								if (ownUnit.canTarget(bestTarget)) {
									ctx.canAttack(bestTarget);
								}
							} else {
								ctx.canMoveTo(mission.getTargetPosition().getX(), mission.getTargetPosition().getY());
							}
						}
					} else {
						// support unit
						if ((ownUnit.getDestination() == null) || (ownUnit.getDestination().getEntity() != targetUnit)) {
							// Other units follow the leader and are ordered only when not already
							// heading to it.
							ctx.canAttack(targetUnit);
						}
					}
				} else if (!ownUnit.getPosition().equals(mission.getTargetPosition()) &&
						(ownUnit.getDestination() == null || !ownUnit.getDestination().equals(mission.getTargetPosition()))) {

					// Air bases and ports stay put when the mission's target unit shares their
					// sector.
					if (ownType == army.getFaction().getAirBaseType() || ownType == army.getFaction().getPortType()) {
						// air base or port
						final Unit bestTarget = mission.getTargetUnit();
						if (bestTarget != null && ownUnit.getSector().equals(bestTarget.getSector())) {
							// nothing to do
						} else {
							if (bestTarget != null) {
								if (ownUnit.canTarget(bestTarget)) {
									ctx.canAttack(bestTarget);
								}
							} else {
								ctx.canMoveTo(mission.getTargetPosition().getX(), mission.getTargetPosition().getY());
							}
						}
					} else {
						final Unit bestTarget = mission.getTargetUnit();
						if (bestTarget != null) {
							if (ownUnit.canTarget(bestTarget)) {
								ctx.canAttack(bestTarget);
							}
						} else {
							ctx.canMoveTo(mission.getTargetPosition().getX(), mission.getTargetPosition().getY());
						}
					}
				}
			}
		}

		return null;
	}
}
