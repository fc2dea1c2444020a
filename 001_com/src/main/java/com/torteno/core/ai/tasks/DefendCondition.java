/*
 * Condition node for the planner tree: check passes only while the plan state's current mission
 * type is DEFEND. It reads the plan state and changes nothing.
 */
package com.torteno.core.ai.tasks;

import com.torteno.core.planning.MissionType;
import com.torteno.core.ai.planner.tree.Condition;
import com.torteno.core.ai.planner.tree.TaskContext;
import com.torteno.core.ai.planner.tree.TaskFactory;

public final strictfp class DefendCondition extends Condition {

  public DefendCondition(TaskFactory factory) {
    super(factory);
  }

  @Override
  public String getName() {
    return "CDEF";
  }

  /**
   * Identity comparison with the enum constant, so a null mission type yields false.
   */
  @Override
  public boolean check(TaskContext context) {
    // check to see if defense missions are pending
    if (context.getPlanState().getType() == MissionType.DEFEND) {
      // defend now!
    	return true;
    } else {
      return false;
    }
  }
}
