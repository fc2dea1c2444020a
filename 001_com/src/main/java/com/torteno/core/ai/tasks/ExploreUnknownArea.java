package com.torteno.core.ai.tasks;

import com.torteno.core.ai.planner.tree.Action;
import com.torteno.core.ai.planner.tree.TaskContext;
import com.torteno.core.ai.planner.tree.TaskResult;
import com.torteno.core.planning.Battle;
import com.torteno.core.planning.Mission;
import com.torteno.core.planning.MissionCounter;
import com.torteno.core.planning.MissionType;
import com.torteno.core.planning.Assignment;
import com.torteno.core.battle.CollisionGrid;
import com.torteno.core.game.army.Army;
import com.torteno.core.map.Point2F;
import com.torteno.core.model.Terrain;
import com.torteno.core.model.Unit;
import com.torteno.core.model.UnitList;
import com.torteno.core.model.UnitType;

/**
 * Picks an unexplored location and sends or builds a unit to explore it.
 */
public final strictfp class ExploreUnknownArea extends Action {
	
	@Override
	public String getName() {
		return "IEXP";
	}
	
	@Override
	public void reset() {
		// nothing to reset
	}
	
	@Override
	public TaskResult execute(TaskContext context) {
		// Up to 5 attempts; each one rolls a new location and drops out only if no unit or base
		// can serve it.
		int tries = 0;
		while (tries < 5) {
			tries++;
			
			// try to find a suitable location for a unit
			boolean found;
			float x = 0;
			float y = 0;
			Army army = context.getBattle().getArmy();
			final MissionCounter counter = context.getBattle().getMissions();
			final CollisionGrid grid = context.getBattle().getSide().getGrid();
			final Battle battle = context.getBattle();
			{
				found = false;
				int trials = 0;
				// Up to 32 random samples; a cell qualifies only when it is not walkable in the
				// player's grid and no EXPLORE mission counts it.
				while (trials < 32 && !found) {
					trials++;
					// Adding 0.5 puts the point at a cell centre, so the int casts below land on
					// the same cell.
					float revX = battle.getRandom().nextInt(battle.getWidth()) + 0.5f;
					float revY = battle.getRandom().nextInt(battle.getHeight()) + 0.5f;
					boolean free = !grid.isWalkableArea((int) revX, (int) revY);
					if (free && counter.countAt(MissionType.EXPLORE, revX, revY) == 0) {
						x = revX;
						y = revY;
						found = true;
					}
				}
			}
			// If all 32 samples fail, the whole action returns null at once without spending the
			// remaining attempts.
			if (!found) {
				// no unexplored location found
				return null;
			}
	
			// we've found a valid location
			// determine terrain at destination
			Terrain terrain = battle.isGroundTile((int) x, (int) y) ? Terrain.GROUND : Terrain.WATER;
			
			// search for a nearby unit that can go there directly 
			Unit target = null;
			int best = Integer.MAX_VALUE;
			{
				UnitList units = context.getBattle().getPool();
				for (int i = 0; i < units.size(); i++) {
					Unit unit = units.get(i);
					// Only units whose domain matches the destination terrain are considered;
					// squared distances are truncated to int for the comparison.
					if (unit.getType().getDomain() == terrain) {
						int distance = (int) unit.getPosition().distanceSquaredTo(x, y);
						if (distance < best && battle.canReachPosition(unit, x, y)) {
							// we've found one that can immediately take action
							target = unit;
							best = distance;
						}
					}
				}
			}
			if (target != null) {
				// we've found a unit that can directly go there
				context.getPlanState().setTargetPosition(x, y);
	
				// create a mission for the unit
				{
					Mission mission = Mission.create();
					context.getPlanState().getTasks().add(mission);
					// assign units
					battle.addUnitAndDependents(mission.getUnits(), target);
				}
	
				// task done for the moment
				return TaskResult.SUCCESS;
			}
			
			// find a base with free capacity
			{
				target = null;
				best = Integer.MAX_VALUE;
				UnitList units = context.getBattle().getReadyUnits();
				for (int i = 0; i < units.size(); i++) {
					Unit unit = units.get(i);
					// A base qualifies only while it has fewer neighbours than its type's aircraft
					// count, so full bases are skipped.
					if (unit.getNeighbors().size() < unit.getType().getAircraftCount()) {
						Point2F position = unit.getPosition();
						int distance = (int) position.distanceSquaredTo(x, y);
						if (distance < best && 
								((terrain == Terrain.GROUND && unit.getType() == army.getRoster().getGroundBase()) ||
								 (terrain == Terrain.WATER && unit.getType() == army.getRoster().getNavalBase())) &&
								 battle.canTravel(terrain, position.getX(), position.getY(), x, y)) {
							target = unit;
							best = distance;
						}
					}
				}
			}
			if (target != null) {
				// we've found a unit that can produce something useful
				UnitType type = null;
				boolean success = false;
				
				// A ground base builds a carrier; a naval base tries a seaplane first and falls
				// back to a fighter.
				if (terrain == Terrain.GROUND && target.getType() == army.getRoster().getGroundBase()) {
					// create a carrier
					type = army.getRoster().getCarrier();
					success = context.canAssign(target, type);
				}
				if (terrain == Terrain.WATER && target.getType() == army.getRoster().getNavalBase()) {
					// create a seaplane
					type = army.getRoster().getSeaplane();
					success = context.canAssign(target, type);
	
					if (!success) {
						// create a fighter
						type = army.getRoster().getFighter();
						success = context.canAssign(target, type);
					}
				}
				
				// done
				if (success) {
					// create the unit
					context.assign(target, type);
					// set the target point
					context.getPlanState().setTargetPosition(x, y);
	
					// create a mission for the new unit
					{
						Mission mission = Mission.create();
						context.getPlanState().getTasks().add(mission);
						// assign units
						mission.getAssignments().add(Assignment.create(target, type));
					}
	
					// task done for the moment
					return TaskResult.SUCCESS;
				}
			}
		}
		
		// nothing found
		return null;
	}

}
