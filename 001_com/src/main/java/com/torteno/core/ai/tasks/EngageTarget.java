package com.torteno.core.ai.tasks;

import com.torteno.core.ai.planner.tree.Action;
import com.torteno.core.ai.planner.tree.TaskContext;
import com.torteno.core.ai.planner.tree.TaskResult;
import com.torteno.core.planning.Mission;
import com.torteno.core.planning.MissionList;
import com.torteno.core.planning.TaskState;
import com.torteno.core.planning.PlanState;
import com.torteno.core.battle.Player;
import com.torteno.core.model.Unit;

/**
 * Engages a target unit or region.
 */
public final strictfp class EngageTarget extends Action {
	
	/**
	 * 0 issues orders on the next call, 1 polls for completion; reset() returns to 0 so the task
	 * can run again.
	 */
	private int phase;
	private float startTime;
	private int ticks;
	
	@Override
	public String getName() {
		return "MENG";
	}
	
	@Override
	public void reset() {
		phase = 0;
	}
	
	@Override
	public TaskResult execute(TaskContext context) {
		Player player = context.getBattle().getSide();
		PlanState plan = context.getPlanState();
		
		final Unit target = plan.getTargetUnit();
		
		// The first call records the start time, then orders the missions and returns null so the
		// next call starts polling.
		if (phase == 0) {
			startTime = context.getBattle().getTime();
			ticks = 0;
			
			// check if we're done already
			if (target != null && (target.getSector() != null && !player.isOpponent(target.getSector()))) {
				// we're already good
				return TaskResult.SUCCESS;
			}
			
			// send all missions towards the target unit or region
			MissionList missions = plan.getTasks();
			for (int i = 0; i < missions.size(); i++) {
				Mission mission = missions.get(i);
				// A target unit takes precedence over the plan's target point; the point is read
				// only when no unit is set.
				if (target != null) {
					mission.setTargetUnit(target);
				} else {
					// engage region
					mission.setTargetPosition(plan.getTargetPosition().getX(), plan.getTargetPosition().getY());
				}
				mission.setState(TaskState.MOVE_TO_POSITION);
				mission.setActive(false);
			}
			
			phase = 1;
			return null;
		} else {
			ticks++;
			
			// check if we're done with action
			if (target == null) {
				// check if all missions have reached the target region
				MissionList missions = plan.getTasks();
				boolean moved = true;
				for (int i = 0; i < missions.size(); i++) {
					Mission mission = missions.get(i);
					// Squared distance, so 7.0 means within about 2.65 tiles; one mission still
					// outside keeps the whole task running.
					if (mission.findStrongestUnit().getPosition().distanceSquaredTo(mission.getTargetPosition()) >= 7.0f) {
						 moved = false;
						 break;
					}
				}
				if (moved) {
					// we should be good...
					return TaskResult.SUCCESS;
				}
			} else {
				Player sector = target.getSector();
				boolean complete = !plan.getTasks().hasActiveTasks();
				boolean sub = target.getType().isAntiSubmarine();
				// For an anti-submarine target with all missions complete, success needs a
				// non-hostile sector; retreat alone is not enough here.
				if (complete && sub) {
					// only done once the target is no longer hostile
					if (sector != null && !player.isOpponent(sector)) {
						return TaskResult.SUCCESS;
					}
				} else if (target.isDead() || sector == null || !player.isOpponent(sector)) {
					// we did the job: done
					return TaskResult.SUCCESS;
				}
			}
			
			// has this gone on long enough?
			if (startTime + 180.0 < context.getBattle().getTime() && ticks >= 5) {
				return TaskResult.FAILURE;
			} else {
				return null;
			}
		}
	}
	
}
