/*
 * Gates its child on whether a non-mobile unit outside any host has an enemy within its own attack
 * range that its type has an advantage over. Any other unit tests false, so Check.execute reports
 * FAILURE without running the child.
 */
package com.torteno.core.ai.behavior.action;

import com.torteno.core.ai.behavior.Check;
import com.torteno.core.ai.behavior.Context;
import com.torteno.core.ai.behavior.Node;
import com.torteno.core.map.EntityPoint;
import com.torteno.core.model.Unit;
import com.torteno.core.model.UnitList;
import com.torteno.core.model.UnitType;

public final strictfp class EnemyNearbyCheck extends Check {

	public EnemyNearbyCheck(Node child) {
		super(child);
	}

	@Override
	public boolean test(Context ctx) {
		final Unit ownUnit = ctx.getUnit();
		final UnitType ownType = ownUnit.getType();

		if (!ownType.isMobile() && ownUnit.getPosition().getEntity() == null) {

			boolean result = false;

			final UnitList enemies = ctx.getMap().getAvailableUnits();

			final EntityPoint position = ownUnit.getPosition();
			final int range = ownType.getAttackRange();
			// Compared against squared distance, so the range is squared too; a range of 3 gives
			// a limit of 9.
			final int distance = range * range;

			for (int i = 0; i < enemies.size(); i++) {
				final Unit enemy = enemies.get(i);

				// The loop stops at the first match, so the order of enemies in the list does not
				// change the answer.
				if (position.distanceSquaredTo(enemy.getPosition()) <= distance) {
					if (ownType.hasAdvantageOver(enemy.getType())) {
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
