package com.torteno.core.ai.tasks;

import com.torteno.core.ai.planner.task.Condition;
import com.torteno.core.ai.planner.task.TaskContext;
import com.torteno.core.ai.planner.task.TaskFactory;
import com.torteno.core.ai.planner.data.mission.MissionType;

/**
 * Checks if the plan's mission type is exploration.
 */
public final strictfp class ExploreCondition extends Condition {

	/**
	 * The factory is handed to the Condition base.
	 */
	public ExploreCondition(TaskFactory factory) {
		super(factory);
	}
	
	@Override
	public String getName() {
		return "CEXP";
	}

	@Override
	public boolean isExploring(TaskContext context) {
		// True only for EXPLORE plans; any other mission type fails this condition.
		return context.getPlan().getMissionType() == MissionType.EXPLORE;
	}

}
