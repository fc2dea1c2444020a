/*
 * Attacks the nearest enemy within the unit's attack range that its type has an advantage over. It
 * reports SUCCESS when such an enemy exists and FAILURE otherwise.
 */
package com.torteno.core.ai.behavior.action;

import com.torteno.core.ai.behavior.Context;
import com.torteno.core.ai.behavior.Idle;
import com.torteno.core.ai.behavior.Status;
import com.torteno.core.map.EntityPoint;
import com.torteno.core.model.Unit;
import com.torteno.core.model.UnitList;
import com.torteno.core.model.UnitType;

public final strictfp class AttackClosestEnemy extends Idle {

	@Override
	public void reset() {
		// do nothing
	}

	@Override
	public Status execute(Context ctx) {
		final Unit ownUnit = ctx.getUnit();
		final UnitType ownType = ownUnit.getType();

		Unit candidate = null;

		final UnitList enemies = ctx.getMap().getAvailableUnits();

		final EntityPoint position = ownUnit.getPosition();
		final int range = ownType.getAttackRange();
		// The limit starts at the squared attack range, so a range of 4 gives 16. It then shrinks
		// to each accepted enemy's distance, so among equally near enemies the later one wins.
		float distance = range * range;

		for (int i = 0; i < enemies.size(); i++) {
			final Unit enemy = enemies.get(i);

			final float relativeDistance = position.distanceSquaredTo(enemy.getPosition());
			if (relativeDistance <= distance) {
				if (ownType.hasAdvantageOver(enemy.getType())) {
					candidate = enemy;
					distance = relativeDistance;
				}
			}
		}

		if (candidate != null) {
			// The order is sent only when the unit is not already headed for this enemy, so
			// repeated ticks do not send it again.
			if (ownUnit.getDestination() == null || ownUnit.getDestination().getEntity() != candidate) {
				ctx.canAttack(candidate);
			}

			return Status.SUCCESS;
		}

		return Status.FAILURE;
	}
}
