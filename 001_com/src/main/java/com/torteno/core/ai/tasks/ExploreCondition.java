/*
 * Condition node that passes only when the plan's mission type is EXPLORE; it reads the plan state
 * on each call and keeps no state of its own.
 */
package com.torteno.core.ai.tasks;

import com.torteno.core.ai.planner.tree.Condition;
import com.torteno.core.ai.planner.tree.TaskContext;
import com.torteno.core.ai.planner.tree.TaskFactory;
import com.torteno.core.planning.MissionType;

/**
 * Checks if the plan's mission type is exploration.
 */
public final strictfp class ExploreCondition extends Condition {

	public ExploreCondition(TaskFactory factory) {
		super(factory);
	}
	
	@Override
	public String getName() {
		return "CEXP";
	}

	@Override
	public boolean check(TaskContext context) {
		return context.getPlanState().getType() == MissionType.EXPLORE;
	}

}
