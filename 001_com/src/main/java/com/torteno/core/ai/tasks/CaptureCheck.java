package com.torteno.core.ai.tasks;

import com.torteno.core.ai.planner.tree.Action;
import com.torteno.core.ai.planner.tree.TaskContext;
import com.torteno.core.ai.planner.tree.TaskResult;

/**
 * Succeeds only if every mission in the plan state is complete: no mission still waits for a unit
 * to be built.
 */
public final strictfp class CaptureCheck extends Action {

  @Override
  public String getName() {
    return "VCAP";
  }

  @Override
  public void reset() {
  	// nothing to reset
  }

  @Override
  public TaskResult execute(TaskContext context) {
  	// are the missions complete?
    if (!context.getPlanState().getTasks().hasActiveTasks()) {
    	// done!
    	return TaskResult.SUCCESS;
    } else {
      return TaskResult.FAILURE;
    }
  }
}
