/*
 * Holds the shared logic for action nodes acting on mobile unit types; ResolveMove and UnitAction
 * call runUnitLogic when isBusy holds. runUnitLogic acts only on an idle unit that has no
 * destination, can fire, and sits in a host that is not itself inside another unit. It attacks the
 * mission's enemy unit, or else picks the best enemy within reach, or else sends a carrier in a
 * random direction. Every path returns null.
 */
package com.torteno.core.ai.behavior.action;

import com.elvovex.lib.math.MathUtils;
import com.torteno.core.ai.behavior.Context;
import com.torteno.core.ai.behavior.Status;
import com.torteno.core.planning.Mission;
import com.torteno.core.game.army.Army;
import com.torteno.core.battle.Difficulty;
import com.torteno.core.battle.Player;
import com.torteno.core.map.EntityPoint;
import com.torteno.core.model.Unit;
import com.torteno.core.model.UnitList;
import com.torteno.core.model.UnitType;

public final strictfp class ActionHelper {

	//
	// Unit logic
	//

	public static final boolean isBusy(Context ctx) {
		// Only the mobile flag of the unit's type is read; this is what routes callers to
		// runUnitLogic.
		return ctx.getUnit().getType().isMobile();
	}

	public static final Status runUnitLogic(Context ctx) {
		final Unit ownUnit = ctx.getUnit();
		final UnitType ownType = ownUnit.getType();

		if ((ownUnit.getDestination() == null) && (ownUnit.isIdle()) && ownUnit.canFire()) {
			final EntityPoint position = ownUnit.getPosition();
			if (position.getEntity() == null || position.getEntity().getPosition().getEntity() != null) {
				// not inside a host, or the host is itself inside another unit
				return null;
			}

			final Player player = ctx.getMap().getSide();

			final Mission currentMission = ctx.getTarget();
			final Unit enemyUnit = (currentMission != null ? currentMission.getTargetUnit() : null);

			// The mission's enemy is used only if it is alive, has a sector, and that sector is an
			// opponent's; otherwise the search below runs.
			if (enemyUnit != null && !enemyUnit.isDead() &&
					enemyUnit.getSector() != null && player.isOpponent(enemyUnit.getSector())) {
				// attack the mission's unit directly
				if (ownUnit.canTarget(enemyUnit)) {
					ctx.canAttack(enemyUnit);
					return null;
				} else {
					return null;
				}
			} else {
				final boolean isEasyDifficulty = (player.getType().getDifficulty() == Difficulty.EASY);

				final UnitList enemyUnits = ctx.getMap().getAvailableUnits();

				// Reach is speed minus threat, truncated. A speed of 7 and a threat of 2 give 5,
				// which is compared against squared distances as 25.
				final int maxPathDistance = (int) (ownType.getSpeed() - ownType.getThreat());
				final int maxAttackDistance = maxPathDistance * maxPathDistance;

				// Because the search starts at priority 0, an enemy whose priority comes out
				// negative is never chosen.
				int bestPriority = 0;
				int bestDistance = maxAttackDistance;
				Unit target = null;

				final int length = enemyUnits.size();
				for (int i = 0; i < length; i++) {
					final Unit enemy = enemyUnits.get(i);

					final int attackDistance = (int) position.distanceSquaredTo(enemy.getPosition());
					if (attackDistance <= maxAttackDistance) {
						int attackPriority;

						if (!isEasyDifficulty && enemy.hasAircraftInFleet()) {
							// above easy difficulty these units get top priority
							attackPriority = 1000;
						} else {
							attackPriority = ownType.getDistanceTo(enemy.getType());
						}

						// A higher priority wins. On equal priority the squared distance must not
						// be larger, so among equally close enemies the later one in the list
						// wins. The best values change only if the enemy is also in engagement
						// range.
						if (attackPriority > bestPriority || (attackPriority == bestPriority && attackDistance <= bestDistance)) {
							// priority or distance better?
							if (ownUnit.isInEngagementRange(enemy)) {
								target = enemy;
								bestPriority = attackPriority;
								bestDistance = attackDistance;
							}
						}
					}
				}

				final Army army = ctx.getMap().getArmy();
				if (target != null) {
					// move onto a carrier, attack anything else
					if (target.getType() == army.getFaction().getCarrierType()) {
						final EntityPoint targetPosition = target.getPosition();
						ctx.canMoveTo(targetPosition.getX(), targetPosition.getY());
					} else {
						ctx.canAttack(target);
					}
				} else if (ownType == army.getFaction().getCarrierType() && (player.isReady() || player.isLocked())) {
					// move in a pseudo-random direction
					final float x = position.getX();
					final float y = position.getY();
					// The float is scaled by 10000, truncated and taken mod 360 to give a whole
					// degree, then converted to radians by 2π. For example, 0.5 gives 5000, which
					// is 320 degrees, about 5.59 radians.
					final float direction = ((((int) (ctx.getMap().getRandom().nextFloat() * 10000f)) % 360) / 360f) * 6.2831855f;
					final float dx = x + MathUtils.cos(direction) * maxPathDistance;
					final float dy = y + MathUtils.sin(direction) * maxPathDistance;
					ctx.canMoveTo(dx, dy);
				}
				return null;
			}
		} else {
			return null;
		}
	}

}
