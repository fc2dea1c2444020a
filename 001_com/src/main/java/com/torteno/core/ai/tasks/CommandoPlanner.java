/*
 * Starts a move mission for the first aerial unit in the pool toward a nearby cell with a lower
 * influence value. It samples a 5 by 5 block of points spaced by the grid's cell size around the
 * unit, and keeps the lowest coarse value among points that are inside the battle, visible,
 * unblocked and reachable. On success it sets the plan state's target position and appends one
 * mission holding the unit and its dependents; otherwise it returns null.
 */
package com.torteno.core.ai.tasks;

import com.torteno.core.planning.Battle;
import com.torteno.core.planning.MapGrid;
import com.torteno.core.planning.Mission;
import com.torteno.core.ai.planner.tree.Action;
import com.torteno.core.ai.planner.tree.TaskContext;
import com.torteno.core.ai.planner.tree.TaskResult;
import com.torteno.core.battle.CollisionGrid;
import com.torteno.core.model.Unit;
import com.torteno.core.model.UnitList;

public final strictfp class CommandoPlanner extends Action {

  @Override
  public String getName() {
    return "ICOM";
  }

  /**
   * No fields, so each call starts the search over from the current pool.
   */
  @Override
  public void reset() {
  	// nothing to reset
  }

  @Override
  public TaskResult execute(TaskContext context) {
    Battle battle = context.getBattle();
    
    // initiate new mission...
    Unit unit = null;
  	// Takes the first aerial unit of the pool. With none, it returns null so the caller runs this
  	// task again.
  	UnitList units = battle.getPool();
  	for (int i = 0; i < units.size(); i++) {
  		Unit newUnit = (Unit) units.get(i);
  		if (newUnit.getType().isAerial()) {
  			// found a unit!
  			unit = newUnit;
        	break;
    	}
  	}
  	
  	if (unit == null) {
  		return null;
  	}
  	
  	// find optimal cell
  	MapGrid grid = battle.getInfluence();
  	// The unit's own influence value is the bar to beat; a point is chosen only if strictly lower,
  	// so with every sampled value equal or higher nothing is found.
  	float distance = grid.getValueAt(unit.getPosition());
  	CollisionGrid collisionGrid = battle.getSide().getGrid();
  	int d = grid.getCellSize();
  	
  	int xi = (int) unit.getPosition().getX();
  	int yi = (int) unit.getPosition().getY();
  	boolean found = false;
  	float xoptimal = 0;
  	float yoptimal = 0;
  	// Example: with cell size 4 and the unit at (10, 10), both x and y run over 2, 6, 10, 14 and
  	// 18.
  	for (int y = yi - 2 * d; y <= yi + 2 * d; y+= d) {
  		for (int x = xi - 2 * d; x <= xi + 2 * d; x+= d) {
  			if (battle.isInside(x, y)) {
  				float d2 = grid.getCoarseValue(x, y);
  				if ((d2 < distance) && (collisionGrid.isVisibleArea(x, y)) && !battle.isBlocked(x, y) && battle.canReachPosition(unit, x, y)) {
  					distance = d2;
  					found = true;
  					// The stored target is the sampled point shifted by half a unit in each axis.
  					xoptimal = x + 0.5f;
  					yoptimal = y + 0.5f;
  				}
  			}
  		}
  	}
  	
  	if (found) {
    	// success: move unit to location
    	context.getPlanState().setTargetPosition(xoptimal, yoptimal);
    	
    	Mission mission = Mission.create();
    	context.getPlanState().getTasks().add(mission);
    	battle.addUnitAndDependents(mission.getUnits(), unit);
  		
  		return TaskResult.SUCCESS;
  	} else {
  		// otherwise... keep searching...
  		return null;
  	}
  }
}
