/*
 * Runs ActionHelper.runUnitLogic for mobile unit types and returns its result. For other units it
 * reads the destination, idle and blocked state but gives no order, returning null on every
 * branch.
 */
package com.torteno.core.ai.behavior.action;

import com.torteno.core.ai.behavior.Context;
import com.torteno.core.ai.behavior.Idle;
import com.torteno.core.ai.behavior.Status;
import com.torteno.core.model.Unit;

public final strictfp class UnitAction extends Idle {

	@Override
	public void reset() {
		// do nothing
	}

	@Override
	public Status execute(Context ctx) {
		if (ActionHelper.isBusy(ctx)) {
			return ActionHelper.runUnitLogic(ctx);
		} else {
			final Unit ownUnit = ctx.getUnit();
			if (ownUnit.getDestination() != null) {
				if (ctx.isUnitIdle()) {
					if (ctx.isUnitBlocked()) {
						return null;
					} else {
						return null;
					}
				} else {
					return null;
				}
			} else {
				return null;
			}
		}
	}
}
