package com.torteno.core.ai.behavior;

import com.torteno.core.command.OrderRules;
import com.torteno.core.planning.Battle;
import com.torteno.core.planning.Mission;
import com.torteno.core.model.Unit;

/**
 * This ensures that every node in the tree 'sees' the same data. It also provides a single source of truth for this shared data within the tree.
 */
public final strictfp class Context {

	private Battle map;
	private OrderRules rules;

	private Unit unit;
	private Mission target;

	public Context(Battle map, OrderRules rules) {
		this.map = map;
		this.rules = rules;
	}

	public final void setUnit(Unit unit) {
		this.unit = unit;
	}

	public final Battle getMap() {
		return this.map;
	}

	/**
	 * Stores the planned mission even when it is null, so getTarget afterwards returns null if no
	 * mission was found.
	 */
	public final boolean findTarget() {
		this.target = this.map.getMissions().findTaskFor(this.unit);
		if (this.target != null) {
			return true;
		}
		return false;
	}

	public final Mission getTarget() {
		return this.target;
	}

	public final Unit getUnit() {
		return this.unit;
	}

	/**
	 * The boolean result of these rule calls is passed back; several callers ignore it and use the
	 * call only to issue the order.
	 */
	public final boolean canMoveTo(float x, float y) {
		return rules.move(this.unit, x, y);
	}

	public final boolean canAttack(Unit target) {
		return rules.target(this.unit, target);
	}

	public final boolean isUnitIdle() {
		return this.unit.isIdle();
	}

	public final boolean isUnitBlocked() {
		return this.unit.isDestinationBlocked();
	}

}
