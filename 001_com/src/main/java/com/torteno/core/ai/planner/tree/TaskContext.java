package com.torteno.core.ai.planner.tree;

import com.torteno.core.command.OrderRules;
import com.torteno.core.model.Unit;
import com.torteno.core.model.UnitType;
import com.torteno.core.planning.Battle;
import com.torteno.core.planning.PlanState;

/**
 * What the steps of one plan share: the plan, the player's view of the battle, and the player's
 * orders, through which a host is told to build a unit.
 */
public final strictfp class TaskContext {

	private PlanState plan;
	private Battle battle;
	private OrderRules rules;

	public TaskContext(PlanState plan, Battle battle, OrderRules rules) {
		this.plan = plan;
		this.battle = battle;
		this.rules = rules;
	}

	public final PlanState getPlanState() {
		return this.plan;
	}

	public final Battle getBattle() {
		return this.battle;
	}

	/**
	 * Only asks the player's order rules; nothing is applied.
	 */
	public final boolean canAssign(Unit host, UnitType type) {
		return this.rules.canUseItem(host, type);
	}

	/**
	 * Goes through the player's orders, which check again before any money is spent; false when
	 * the build is refused.
	 */
	public final boolean assign(Unit host, UnitType type) {
		return this.rules.useItem(host, type);
	}

}
