/*
 * Behavior-tree action that brings each mission's aircraft-carrying strongest unit (the anchor)
 * together with a unit of one of the anchor's counter types (the host). On its first call after
 * reset, it sets every mission to WAIT_FOR_ORDERS. After that, each call gives one waiting mission
 * a meeting point chosen by the anchor's type, or drops that mission if no point is found. The
 * action succeeds once no mission still has a counter-type unit away from its anchor. It fails
 * after a time limit.
 */
package com.torteno.core.ai.tasks;

import com.esotericsoftware.minlog.Log;
import com.torteno.core.ai.planner.tree.Action;
import com.torteno.core.ai.planner.tree.TaskContext;
import com.torteno.core.ai.planner.tree.TaskResult;
import com.torteno.core.planning.Battle;
import com.torteno.core.planning.Mission;
import com.torteno.core.planning.MissionList;
import com.torteno.core.planning.TaskState;
import com.torteno.core.game.army.Army;
import com.torteno.core.map.Direction;
import com.torteno.core.map.Point2F;
import com.torteno.core.model.Terrain;
import com.torteno.core.model.Unit;
import com.torteno.core.model.UnitList;
import com.torteno.core.model.UnitType;
import com.torteno.core.model.UnitTypeList;

/**
 * Loads units into hosts.
 */
public final strictfp class LoadUnitsIntoHost extends Action {
	
	/**
	 * Zero until the first execute after reset, then one; reset clears only this field.
	 */
	private int phase;
	private float startTime;
	/**
	 * Counts calls that reach the timeout check; it is zeroed in phase 0, and startTime is taken
	 * on the first counted call.
	 */
	private int ticks;
	
	@Override
	public String getName() {
		return "LOAD";
	}

	@Override
	public void reset() {
		phase = 0;
	}

	@Override
	public TaskResult execute(TaskContext context) {
		Army army = context.getBattle().getArmy();
		MissionList missions = context.getPlanState().getTasks();
		
		if (phase == 0) {
			// set all missions to wait for orders
			ticks = 0;
			for (int i = 0; i < missions.size(); i++) {
				missions.get(i).setState(TaskState.WAIT_FOR_ORDERS);
			}
			phase = 1;
		}
		
		// Stays true only if no aircraft-carrying anchor still has a counter-type unit away from
		// it; missions whose anchor has no aircraft never block success.
		boolean allMissionsDone = true;
		for (int i = 0; i < missions.size(); i++) {
			Mission mission = missions.get(i);
			Unit anchor = mission.findStrongestUnit();
			
			if (anchor.getType().hasAircraft()) {
				UnitList units = mission.getUnits();
				UnitTypeList counters = anchor.getType().getCounters();
				Unit host = null;
				for (int j = 0; j < units.size(); j++) {
					Unit unit = units.get(j);
					// The host is the first counter-type unit whose position's entity is not the
					// anchor; once every such unit sits on the anchor, the mission counts as
					// loaded.
					if (counters.contains(unit.getType()) && unit.getPosition().getEntity() != anchor) { // not yet with the anchor
						host = unit;
						break;
					}
				}
				if (host != null) {
					allMissionsDone = false;
					// Missions already ordered to LOAD_INTO_HOST are skipped here, but they still
					// keep the action running until their host reaches the anchor.
					if (mission.getState() == TaskState.WAIT_FOR_ORDERS) {
						// try to find a suitable location near the host
						boolean found = false;
						float x = 0;
						float y = 0;
						UnitType type = anchor.getType();
						Battle battle = context.getBattle();
						if (type == army.getRoster().getJetFighter()) {
							// jet fighter
							Point2F[] around = battle.findRoute(host.getPosition());
							// For jet fighters, of the points findRoute gives around the host,
							// pick the reachable one with the smallest anchor-to-point plus
							// point-to-host distance that no other mission targets.
							if (around != null) {
								float distance = Float.MAX_VALUE;
								Point2F point = null;
								for (int j = 0; j < around.length; j++) {
									Point2F test = around[j];
									float dist = test.distanceTo(anchor.getPosition()) + test.distanceTo(host.getPosition());
									if (dist < distance && battle.canReachPosition(anchor, test.getX(), test.getY()) && !battle.getMissions().hasTargetAt(test)) {
										point = test;
										distance = dist;
									}
								}
								if (point != null) {
									found = true;
									x = point.getX();
									y = point.getY();
								}
							}
						} else if (type == army.getRoster().getCruiser()) {
							// cruiser
							found = true;
							// A cruiser simply meets the host at the host's own position.
							x = host.getPosition().getX();
							y = host.getPosition().getY();
						} else if (type == army.getRoster().getFloatplane()) {
							// floatplane
							Point2F[] around = battle.findRoute(host.getPosition());
							if (around != null) {
								// Starting the bound at search range minus 4 means only points
								// whose summed distance is below it qualify; with a search range
								// of 12, sums must be under 8.
								float distance = army.getRoster().getTuning().getSearchRange() - 4;
								Point2F point = null;
								for (int j = 0; j < around.length; j++) {
									Point2F test = around[j];
									float dist = test.distanceTo(anchor.getPosition()) + test.distanceTo(host.getPosition());
									if (dist < distance && battle.canReachPosition(anchor, test.getX(), test.getY())) {
										point = test;
										distance = dist;
									}
								}
								if (point != null) {
									found = true;
									x = point.getX();
									y = point.getY();
									
									// adjust the point step by step over water
									for (int j = 0; j < 3; j++) {
										// Up to three passes nudge the point by the Direction
										// findAttack returns over water; an invalid Direction
										// leaves the point unchanged for that pass.
										Direction step = battle.findAttack(Terrain.WATER, x, y, anchor.getPosition().getX(), anchor.getPosition().getY());
										if (step.isValid()) {
											x += step.getDx();
											y += step.getDy();
										}
									}
								}
							}
						} else {
							Log.warn("Unknown host encountered: " + anchor);
							found = false;
						}
						
						// set the new path accordingly
						if (found) {
							mission.setTargetPosition(x, y);

							// issue mission order
							mission.setState(TaskState.LOAD_INTO_HOST);
							mission.setActive(false);
						} else {
							// Removal shifts later missions down, and the immediate return means
							// the next call rescans the list from the start.
							missions.remove(i);
						}
	
						return null;
					}
				}
			}
		}
		if (allMissionsDone) {
			// done
			return TaskResult.SUCCESS;
		}
		
		// time out?
		if (ticks == 0) {
			// Calls that return early after ordering a mission are not counted, so the clock
			// starts on the first call that gets past the mission loop.
			startTime = context.getBattle().getTime();
		}
		ticks++;

		// has this gone on long enough?
		if (startTime + 180.0 < context.getBattle().getTime() && ticks >= 5) {
			// Failure needs both more than 180 time units since startTime and at least five
			// counted calls.
			return TaskResult.FAILURE;
		} else {
			return null;
		}
	}

}
