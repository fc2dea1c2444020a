/*
 * Clears the plan state's target and empties its mission list, then always returns SUCCESS. It
 * keeps no fields, so reset has nothing to do and repeated calls behave the same.
 */
package com.torteno.core.ai.tasks;

import com.torteno.core.planning.PlanState;
import com.torteno.core.ai.planner.tree.Action;
import com.torteno.core.ai.planner.tree.TaskContext;
import com.torteno.core.ai.planner.tree.TaskResult;

public final strictfp class ResetAction extends Action {

  @Override
  public String getName() {
    return "RSET";
  }

  @Override
  public void reset() {
  	// done... nothing to reset
  }

  @Override
  public TaskResult execute(TaskContext context) {
    PlanState state = context.getPlanState();

    // reset counters
    state.clearTarget();

    // clear missions
    state.getTasks().clear();
    return TaskResult.SUCCESS;
  }
}
