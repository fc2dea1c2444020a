/*
 * Gates its child on the stored mission being in MOVE_TO_POSITION state. An earlier lookup must
 * have stored a non-null mission, because none is checked here.
 */
package com.torteno.core.ai.behavior.action;

import com.torteno.core.ai.behavior.Check;
import com.torteno.core.ai.behavior.Context;
import com.torteno.core.ai.behavior.Node;
import com.torteno.core.planning.Mission;
import com.torteno.core.planning.TaskState;

public final strictfp class MoveToPositionCheck extends Check {

	public MoveToPositionCheck(Node child) {
		super(child);
	}

	@Override
	public boolean test(Context ctx) {
		final Mission mission = ctx.getTarget();
		return (mission.getState() == TaskState.MOVE_TO_POSITION);
	}

}
