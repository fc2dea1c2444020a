/*
 * Moves the unit away from the nearest enemy that has it within that enemy's own attack range and
 * that its type is at a disadvantage against. Cells 4, then 3, 2 and 1 steps away along the escape
 * direction are tried, and the first one inside the map and reachable becomes the destination. It
 * returns SUCCESS if such a cell is found and FAILURE otherwise.
 */
package com.torteno.core.ai.behavior.action;

import com.torteno.core.ai.behavior.Context;
import com.torteno.core.ai.behavior.Idle;
import com.torteno.core.ai.behavior.Status;
import com.torteno.core.planning.Battle;
import com.torteno.core.map.EntityPoint;
import com.torteno.core.model.Unit;
import com.torteno.core.model.UnitList;
import com.torteno.core.model.UnitType;

public final strictfp class RetreatFromThreat extends Idle {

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
		float distance = Float.MAX_VALUE;

		for (int i = 0; i < enemies.size(); i++) {
			final Unit enemy = enemies.get(i);

			final float relativeDistance = position.distanceSquaredTo(enemy.getPosition());
			// Only strictly closer enemies pass, so the nearest threat wins and ties keep the
			// earlier one.
			if (relativeDistance < distance) {

				final UnitType enemyType = enemy.getType();
				final int range = enemyType.getAttackRange();
				final int attackRange = range * range;

				if (relativeDistance <= attackRange) {
					if (ownType.hasDisadvantageAgainst(enemyType)) {
						candidate = enemy;
						distance = relativeDistance;
					}
				}
			}
		}

		if (candidate != null) {
			final EntityPoint target = candidate.getPosition();

			float sx = position.getX() - target.getX();
			float sy = position.getY() - target.getY();
			float r = (float) Math.sqrt(distance);
			// An enemy on the same spot gives no direction, so a random diagonal of length √2 is
			// used instead.
			if (r < 0.0001f) {
				sx = (ctx.getMap().getRandom().nextBoolean() ? 1 : -1);
				sy = (ctx.getMap().getRandom().nextBoolean() ? 1 : -1);
				r = (float) Math.sqrt(sx * sx + sy * sy);
			}

			final float rx = sx / r;
			final float ry = sy / r;

			final Battle map = ctx.getMap();
			// Tries the cells 4 steps from the unit, away from the enemy, then 3, 2 and 1.
			for (int range = 4; range > 0; range--) {
				// For a unit at (10.2, 5) and an enemy at (7.2, 1), the direction is (0.6, 0.8).
				// Step 4 gives cell (12, 8), and the move goes to its centre, (12.5, 8.5).
				final int x = (int) (position.getX() + range * rx);
				final int y = (int) (position.getY() + range * ry);
				if (map.isInside(x, y) && map.canReachPosition(ownUnit, x, y)) {
					if (ownUnit.getDestination() == null ||
							ownUnit.getDestination().getX() != x ||
							ownUnit.getDestination().getY() != y) {
						ctx.canMoveTo(x + 0.5f, y + 0.5f);
					}

					return Status.SUCCESS;
				}
			}
		}

		return Status.FAILURE;
	}
}
