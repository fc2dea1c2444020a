/*
 * Gates its child on a non-mobile unit outside any host being within range of an enemy it is at a
 * disadvantage against. The check first looks up the unit's mission, which stays stored in the
 * context for later nodes. It tests false while that mission is active.
 */
package com.torteno.core.ai.behavior.action;

import com.torteno.core.ai.behavior.Check;
import com.torteno.core.ai.behavior.Context;
import com.torteno.core.ai.behavior.Node;
import com.torteno.core.planning.Mission;
import com.torteno.core.map.EntityPoint;
import com.torteno.core.model.Unit;
import com.torteno.core.model.UnitList;
import com.torteno.core.model.UnitType;

public final strictfp class ThreatenedCheck extends Check {

	public ThreatenedCheck(Node child) {
		super(child);
	}

	@Override
	public boolean test(Context ctx) {
		// The lookup runs on every test, so finding no mission also clears the stored target to
		// null.
		if (ctx.findTarget()) {
			final Mission target = ctx.getTarget();
			if (target.isActive()) {
				return false;
			}
		}

		final Unit ownUnit = ctx.getUnit();
		final UnitType ownType = ownUnit.getType();

		if (!ownType.isMobile() && ownUnit.getPosition().getEntity() == null) {

			boolean result = false;

			final UnitList enemies = ctx.getMap().getAvailableUnits();

			final EntityPoint position = ownUnit.getPosition();

			for (int i = 0; i < enemies.size(); i++) {
				final Unit enemy = enemies.get(i);

				final UnitType enemyType = enemy.getType();
				// Here the range is the enemy's, since this tests whether the enemy reaches
				// our unit.
				final int range = enemyType.getAttackRange();
				final int distance = range * range;

				if (position.distanceSquaredTo(enemy.getPosition()) <= distance) {
					if (ownType.hasDisadvantageAgainst(enemyType)) {
						result = true;
						break;
					}
				}
			}

			return result;
		}

		return false;
	}

}
