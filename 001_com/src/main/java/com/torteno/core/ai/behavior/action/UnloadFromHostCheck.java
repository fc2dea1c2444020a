package com.torteno.core.ai.behavior.action;

import com.torteno.core.ai.behavior.Check;
import com.torteno.core.ai.behavior.Context;
import com.torteno.core.ai.behavior.Node;
import com.torteno.core.ai.unit.planner.model.Mission;
import com.torteno.core.ai.unit.planner.model.MissionType;

public final strictfp class UnloadFromHostCheck extends Check {

	public UnloadFromHostCheck(Node child) {
		super(child);
	}

	@Override
	public boolean test(Context ctx) {
		final Mission mission = ctx.getTarget();
		return (mission.getMissionType() == MissionType.UNLOAD_FROM_HOST);
	}

}
