/*
 * Behavior-tree action that moves each mission toward the plan's target position through three
 * phases. Phase 0 sets every mission to WAIT_FOR_ORDERS. Phase 1 gives each waiting mission a
 * destination, one mission per call. The destination comes from a rule picked by the mission's
 * strongest unit type: a route point near the target, a nearby ground or water tile found by the
 * two ring-search helpers, or the target nudged by findAttack. A mission with no destination is
 * removed. Phase 2 returns SUCCESS once every mission's strongest unit stands in its target cell.
 * Phase 2 has no timeout.
 */
package com.torteno.core.ai.tasks;

import com.torteno.core.ai.planner.tree.Action;
import com.torteno.core.ai.planner.tree.TaskContext;
import com.torteno.core.ai.planner.tree.TaskResult;
import com.torteno.core.planning.Battle;
import com.torteno.core.planning.Mission;
import com.torteno.core.planning.MissionList;
import com.torteno.core.planning.TaskState;
import com.torteno.core.planning.PlanState;
import com.torteno.core.game.army.Army;
import com.torteno.core.map.Direction;
import com.torteno.core.map.Point2F;
import com.torteno.core.model.Terrain;
import com.torteno.core.model.Unit;
import com.torteno.core.model.UnitType;

/**
 * Moves to a target area.
 */
public final strictfp class MoveToTargetArea extends Action {

	/**
	 * Zero means not started, one means handing out destinations, two means waiting for arrival;
	 * reset returns it to zero.
	 */
	private int phase;
	
	@Override
	public void reset() {
		phase = 0;
	}
	
	@Override
	public String getName() {
		return "M2TA";
	}

	@Override
	public TaskResult execute(TaskContext context) {
		Army army = context.getBattle().getArmy();
		PlanState plan = context.getPlanState();
		MissionList missions = plan.getTasks();
		
		// Phase 0 falls straight through into phase 1 within the same call.
		if (phase == 0) {
			// issue start waypoint order
			for (int i = 0; i < missions.size(); i++) {
				Mission mission = missions.get(i);
				mission.setState(TaskState.WAIT_FOR_ORDERS);
			}
			
			phase = 1;
		}
		
		if (phase == 1) {
			Point2F target = plan.getTargetPosition();
			
			// give the next waiting mission its destination
			for (int i = 0; i < missions.size(); i++) {
				Mission mission = missions.get(i);

				if (mission.getState() == TaskState.WAIT_FOR_ORDERS) {
					boolean found = false;
					float x = 0;
					float y = 0;
					// The strongest unit's type selects the placement rule, and its position is
					// the reference for distance and nudging.
					Unit unit = mission.findStrongestUnit();
					UnitType type = unit.getType();
					Battle battle = context.getBattle();
					if (type == army.getRoster().getJetFighter()) {
						// jet fighter
						Point2F[] around = battle.findRoute(plan.getTargetPosition());
						if (around != null) {
							float distance = Float.MAX_VALUE;
							Point2F point = null;
							for (int j = 0; j < around.length; j++) {
								Point2F test = around[j];
								float dist = test.distanceTo(unit.getPosition()) + test.distanceTo(target);
								if (dist < distance && battle.canReachPosition(unit, test.getX(), test.getY()) && !battle.getMissions().hasTargetAt(test)) {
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
						int target2 = findNearestGroundTile(battle, unit.getPosition(), (int) target.getX(), (int) target.getY());
						// -1 means not found. Example: width 64, index 130 gives x=2.5, y=2.5.
						if (target2 >= 0) {
							found = true;
							x = target2 % battle.getWidth() + 0.5f;
							y = target2 / battle.getWidth() + 0.5f;
						}
					} else if (type == army.getRoster().getSeaplane()) {
						// seaplane
						Point2F[] around = battle.findRoute(plan.getTargetPosition());
						// Seaplanes choose the reachable route point closest to the target alone,
						// ignoring how far it is from the unit, then make at most two water
						// nudges.
						if (around != null) {
							float distance = Float.MAX_VALUE;
							Point2F point = null;
							for (int j = 0; j < around.length; j++) {
								Point2F test = around[j];
								float dist = test.distanceTo(target);
								if (dist < distance && battle.canReachPosition(unit, test.getX(), test.getY())) {
									point = test;
									distance = dist;
								}
							}
							if (point != null) {
								found = true;
								x = point.getX();
								y = point.getY();
								
								// adjust the point step by step over water
								for (int j = 0; j < 2; j++) {
									// Each pass asks findAttack over water from the current point
									// and the unit's position; an invalid Direction leaves the
									// point as it is.
									Direction step = battle.findAttack(Terrain.WATER, x, y, unit.getPosition().getX(), unit.getPosition().getY());
									if (step.isValid()) {
										x += step.getDx();
										y += step.getDy();
									}
								}
							}
						} else if (plan.getTargetUnit() != null && plan.getTargetUnit().getType().getDomain() == Terrain.WATER) {
							// seaplane against a water target
							int target2 = findNearestWaterTile(battle, unit.getPosition(), (int) target.getX(), (int) target.getY());
							// This is reached only when findRoute returned null and the plan's
							// target unit is water-based; otherwise found stays false and the
							// mission is dropped.
							if (target2 >= 0) {
								found = true;
								x = target2 % battle.getWidth() + 0.5f;
								y = target2 / battle.getWidth() + 0.5f;
							}
						}
					} else if (type == army.getRoster().getFloatplane()) {
						// floatplane
						Point2F[] around = battle.findRoute(plan.getTargetPosition());
						// Same as the seaplane rule, but with up to four water nudges instead of
						// two.
						if (around != null) {
							float distance = Float.MAX_VALUE;
							Point2F point = null;
							for (int j = 0; j < around.length; j++) {
								Point2F test = around[j];
								float dist = test.distanceTo(target);
								if (dist < distance && battle.canReachPosition(unit, test.getX(), test.getY())) {
									point = test;
									distance = dist;
								}
							}
							if (point != null) {
								found = true;
								x = point.getX();
								y = point.getY();
								// adjust the point step by step over water
								for (int j = 0; j < 4; j++) {
									Direction step = battle.findAttack(Terrain.WATER, x, y, unit.getPosition().getX(), unit.getPosition().getY());
									if (step.isValid()) {
										x += step.getDx();
										y += step.getDy();
									}
								}
							}
						} else if (plan.getTargetUnit() != null && plan.getTargetUnit().getType().getDomain() == Terrain.WATER) {
							// floatplane against a water target
							int target2 = findNearestWaterTile(battle, unit.getPosition(), (int) target.getX(), (int) target.getY());
							if (target2 >= 0) {
								found = true;
								x = target2 % battle.getWidth() + 0.5f;
								y = target2 / battle.getWidth() + 0.5f;
							}
						}
					} else {
						// a normal unit
						found = true;
						// Other unit types start exactly at the plan target and take up to four
						// findAttack steps in their own domain.
						x = plan.getTargetPosition().getX();
						y = plan.getTargetPosition().getY();
						for (int j = 0; j < 4; j++) {
							Direction step = battle.findAttack(unit.getType().getDomain(), x, y, unit.getPosition().getX(), unit.getPosition().getY());
							if (step.isValid()) {
								x += step.getDx();
								y += step.getDy();
							}
						}							
					}

					if (found) {
						mission.setTargetPosition(x, y);
						// issue mission order
						mission.setState(TaskState.MOVE_TO_POSITION);
						// The mission is marked active and moving, and it leaves the waiting
						// state, so later calls move on to the next waiting mission.
						mission.setActive(true);
					} else {
						// Removal shifts later missions down; returning right away and rescanning
						// from index zero on the next call means no mission is missed.
						missions.remove(i);
					}
					
					return null;
				}
			}
			
			// Phase 2 is entered only once no mission is waiting; this call returns null without
			// checking arrival.
			phase = 2;
			return null;
			
		} else {
			// check if any mission hasn't arrived yet
			for (int i = 0; i < missions.size(); i++) {
				Mission mission = missions.get(i);
				// Arrival is compared by cell, not exact point; an empty mission list yields
				// SUCCESS at once.
				if (!mission.findStrongestUnit().getPosition().isSameCell(mission.getTargetPosition())) {
					// not done yet
					return null;
				}
			}
			
			// all missions are done
			return TaskResult.SUCCESS;
		}
	}
	
	/**
	 * Searches square rings of radius 4 down to 1 around the tile (tx, ty), never the center
	 * itself. A candidate must be inside the map and have ground travel to the center. The result
	 * is the candidate nearest the given position by squared distance to its integer tile
	 * coordinates, returned as the row-major index ty2 * width + tx2, or -1.
	 */
	private final int findNearestGroundTile(Battle battle, Point2F position, int tx, int ty) {
		int found = -1;
		float distance = Float.MAX_VALUE;
		// look for ground around destination (max. 4 tiles)
		for (int r = 4; r >= 1; r--) {
			// With step r + r, this visits only the left and right columns; for tx=10 and r=2 it
			// tries tx2 = 8 and 12, each with ty2 from ty-2 to ty+2.
			for (int tx2 = tx - r; tx2 <= tx + r; tx2 += r + r) {
				for (int ty2 = ty - r; ty2 <= ty + r; ty2++) {
					if (battle.isInside(tx2, ty2)) {
						if (battle.canTravel(Terrain.GROUND, tx2, ty2, tx, ty)) {
							// test this tile
							float d = position.distanceSquaredTo(tx2, ty2);
							// The best distance carries across rings, so a closer tile on an outer
							// ring still beats a farther one on an inner ring; ties keep the first
							// tile found.
							if (d < distance) {
								distance = d;
								found = ty2 * battle.getWidth() + tx2;
							}
						}
					}
				}
			}
			// This visits the top and bottom rows; corner tiles repeat from the column pass, which
			// is harmless because only a strictly smaller distance replaces the choice.
			for (int ty2 = ty - r; ty2 <= ty + r; ty2 += r + r) {
				for (int tx2 = tx - r; tx2 <= tx + r; tx2++) {
					if (battle.isInside(tx2, ty2)) {
						if (battle.canTravel(Terrain.GROUND, tx2, ty2, tx, ty)) {
							// test this tile
							float d = position.distanceSquaredTo(tx2, ty2);
							if (d < distance) { 
								distance = d;
								found = ty2 * battle.getWidth() + tx2;
							}
						}
					}
				}
			}
		}
		
		// return the option found (or -1)
		return found;
	}
	
	/**
	 * This is the same ring search as the ground helper, but it requires water travel from the
	 * candidate to the center tile.
	 */
	private final int findNearestWaterTile(Battle battle, Point2F position, int tx, int ty) {
		int found = -1;
		float distance = Float.MAX_VALUE;
		// look for water around destination (max. 4 tiles)
		for (int r = 4; r >= 1; r--) {
			for (int tx2 = tx - r; tx2 <= tx + r; tx2 += r + r) {
				for (int ty2 = ty - r; ty2 <= ty + r; ty2++) {
					if (battle.isInside(tx2, ty2)) {
						if (battle.canTravel(Terrain.WATER, tx2, ty2, tx, ty)) {
							// test this tile
							float d = position.distanceSquaredTo(tx2, ty2);
							if (d < distance) {
								distance = d;
								found = ty2 * battle.getWidth() + tx2;
							}
						}
					}
				}
			}
			for (int ty2 = ty - r; ty2 <= ty + r; ty2 += r + r) {
				for (int tx2 = tx - r; tx2 <= tx + r; tx2++) {
					if (battle.isInside(tx2, ty2)) {
						if (battle.canTravel(Terrain.WATER, tx2, ty2, tx, ty)) {
							// test this tile
							float d = position.distanceSquaredTo(tx2, ty2);
							if (d < distance) { 
								distance = d;
								found = ty2 * battle.getWidth() + tx2;
							}
						}
					}
				}
			}
		}
		
		// return the option found (or -1)
		return found;
	}
		
}
