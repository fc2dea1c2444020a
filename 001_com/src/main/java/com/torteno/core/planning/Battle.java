/*
 * Builds one side's planning view of the game state. create keeps the stationary units of the
 * world in a fixed list and allocates reusable buffers, and the query methods refill those buffers
 * with units filtered by sector, stationary type and the side's collision grid. Missions are held
 * in a MissionCounter, and addUnitAndDependents moves units out of the unassigned pool into a
 * caller's list together with the units tied to them. The remaining methods forward map questions
 * to the world grid.
 */
package com.torteno.core.planning;

import com.elvovex.lib.random.LcgRandom;
import com.torteno.core.command.OrderRules;
import com.torteno.core.game.MapGenerator;
import com.torteno.core.battle.CollisionGrid;
import com.torteno.core.battle.Player;
import com.torteno.core.map.Direction;
import com.torteno.core.map.Point2F;
import com.torteno.core.model.Terrain;
import com.torteno.core.model.Unit;
import com.torteno.core.model.UnitList;
import com.torteno.core.model.UnitType;
import com.torteno.core.game.army.Army;
import com.torteno.core.game.generator.Generator;

public final strictfp class Battle {

	public static Battle create(OrderRules orders) {
		Battle result = new Battle();
		result.side = orders.getEntity();
		result.world = orders.getState();
		result.missions = new MissionCounter();
		
		// Only stationary units are kept here, and this list is filled only once. Units added to
		// the world later are not seen by getReadyUnits, getAttackers or getDefenders.
		result.units = new UnitList(128);
		UnitList proxy = result.world.getUnits();
		for (int i=0, size=proxy.size(); i<size; i++) {
			Unit object = (Unit) proxy.get(i);
			if (object.isStationaryType()) {
				result.units.add(object);
			}
		}
		result.spareUnits = new UnitList(128);
		result.readyUnits = new UnitList(128);
		result.attackUnits = new UnitList(128);
		result.defendUnits = new UnitList(128);
		result.idle = new UnitList(512);
		result.unitsAtCell = new UnitList(512);
		result.plannedUnits = new UnitList(512);
		result.availableUnits = new UnitList(512);
		result.extraUnits = new UnitList(512);
		result.phase = 0;
		
		// The influence grid has the world grid's size, with coarse cells of 3 by 3 tiles.
		result.influence = MapGrid.create(result.world.getGrid().getWidth(), result.world.getGrid().getHeight(), 3);
		// The pool starts empty and is exposed through getPool; addUnitAndDependents removes each
		// unit it takes.
		result.unassigned = new UnitList(512);
		return result;
	}
	
	private MapGenerator world;
	private Player side;
	
	private UnitList units;
	private UnitList spareUnits;
	private UnitList readyUnits;
	private UnitList attackUnits;
	private UnitList defendUnits;
	private UnitList idle;
	private UnitList unitsAtCell;
	private UnitList plannedUnits;
	private UnitList availableUnits;
	private UnitList extraUnits;
	private MissionCounter missions;
	
	private int phase;
	
	private MapGrid influence;
	private UnitList unassigned;
	
	public final Player getSide() {
		return side;
	}
	
	public final MissionCounter getMissions() {
		return missions;
	}
	
	public final int getPhase() {
		return phase;
	}

	public final void setPhase(int phase) {
		this.phase = phase;
	}
	
	public final MapGrid getInfluence() {
		return influence;
	}
	
	public final UnitList getPool() {
		return unassigned;
	}
	
	public Army getArmy() {
		return world.getScenario();
	}
	
	public float getTime() {
		return world.getTime();
	}
	
	public LcgRandom getRandom() {
		return world.getRandom();
	}
	
	public Generator getGenerator() {
		return world.getGenerator();
	}
	
	public final int getWidth() {
		return world.getGrid().getWidth();
	}
	
	public final int getHeight() {
		return world.getGrid().getHeight();
	}
	
	/**
	 * Returns the stationary units whose sector is this side. The same list object is cleared and
	 * refilled on each call, so an earlier result changes on the next call.
	 */
	public final UnitList getReadyUnits() {
		readyUnits.clear();
		UnitList proxy = units;
		for (int i=0, size=proxy.size(); i<size; i++) {
			Unit object = (Unit) proxy.get(i);
			if (object.getSector() == side) {
				readyUnits.add(object);
			}
		}
		return readyUnits;
	}
	
	/**
	 * Keeps stationary units held by an opponent of this side that the side's collision grid can
	 * move. A null sector is skipped before isOpponent is called.
	 */
	public final UnitList getAttackers() {
		attackUnits.clear();
		CollisionGrid grid = side.getGrid();
		UnitList proxy = units;
		for (int i=0, size=proxy.size(); i<size; i++) {
			Unit object = (Unit) proxy.get(i);
			if (object.getSector() != null && object.getSector().isOpponent(side)
				&& grid.canMove(object)) {
				attackUnits.add(object);
			}
		}
		return attackUnits;
	}
	
	/**
	 * Keeps stationary units with no sector, or units held by a movable opponent; unlike
	 * getAttackers, a null sector is included here.
	 */
	public final UnitList getDefenders() {
		defendUnits.clear();
		CollisionGrid grid = side.getGrid();
		UnitList proxy = units;
		for (int i=0, size=proxy.size(); i<size; i++) {
			Unit object = (Unit) proxy.get(i);
			if ((object.getSector() == null)
				|| (object.getSector().isOpponent(side) && grid.canMove(object))) {
				defendUnits.add(object);
			}
		}
		return defendUnits;
	}
	
	/**
	 * True as soon as one idle unit's type reports isSubmarine, or one ready unit has the parent
	 * type of the scenario capital's type. Both calls refill their buffers.
	 */
	public final boolean isNearVictory() {
		UnitList assigned = getIdleUnits();
		for (int i=0, size=assigned.size(); i<size; i++) {
			Unit object = (Unit) assigned.get(i);
			if (object.getType().isSubmarine()) {
				return true;
			}
		}
		UnitType cruiser = world.getScenario().getCapital().getType().getParent();
		assigned = getReadyUnits();
		for (int i=0, size=assigned.size(); i<size; i++) {
			Unit object = (Unit) assigned.get(i);
			if (object.getType() == cruiser) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Scans every world unit rather than the stationary list, and keeps the non-stationary units
	 * of this side, so it never overlaps getReadyUnits.
	 */
	public final UnitList getIdleUnits() {
		idle.clear();
		UnitList proxy = world.getUnits();
		for (int i=0, size=proxy.size(); i<size; i++) {
			Unit object = (Unit) proxy.get(i);
			if (!object.isStationaryType() && object.getSector() == side) {
				idle.add(object);
			}
		}
		return idle;
	}
	
	/**
	 * Shares its buffer with getUnassignedUnits, so a call to either one overwrites the other's
	 * result.
	 */
	public final UnitList getUnitsAt(int x, int y) {
		unitsAtCell.clear();
		CollisionGrid grid = side.getGrid();
		UnitList proxy = world.getGrid().getLayer(x, y);
		for (int i=0, size=proxy.size(); i<size; i++) {
			Unit object = (Unit) proxy.get(i);
			if (object.getPosition().getEntity() == null
				&& object.getSector().isOpponent(side) && grid.canMove(object)) {
				unitsAtCell.add(object);
			}
		}
		return unitsAtCell;
	}
	
	public final UnitList getUnassignedUnits() {
		unitsAtCell.clear();
		CollisionGrid grid = side.getGrid();
		UnitList proxy = world.getUnits();
		for (int i=0, size=proxy.size(); i<size; i++) {
			Unit object = (Unit) proxy.get(i);
			if (!object.isStationaryType() && object.getPosition().getEntity() == null
				&& object.getSector().isOpponent(side) && grid.canMove(object)) {
				unitsAtCell.add(object);
			}
		}
		return unitsAtCell;
	}
	
	/**
	 * Idle units first, then ready units; no unit appears in both, because one set is
	 * non-stationary and the other stationary.
	 */
	public final UnitList getPlannedUnits() {
		plannedUnits.clear();
		plannedUnits.addAll(getIdleUnits());
		plannedUnits.addAll(getReadyUnits());
		return plannedUnits;
	}
	
	/**
	 * Unassigned units followed by attackers, which are also disjoint by stationary type. Building
	 * this list refills the buffers it reads from.
	 */
	public final UnitList getAvailableUnits() {
		availableUnits.clear();
		availableUnits.addAll(getUnassignedUnits());
		availableUnits.addAll(getAttackers());
		return availableUnits;
	}
	
	public final boolean isAssigned(Unit unit) {
		for (int i=0; i<missions.size(); i++) {
			MissionList proxy = ((PlanState) missions.get(i)).getTasks();
			for (int j=0; j<proxy.size(); j++) {
				if (((Mission) proxy.get(j)).getUnits().contains(unit)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Moves unit from the pool into units, then its neighbors, then pool units bound to it when
	 * its type hasAircraft, then the non-stationary unit named by its position's entity, and
	 * returns how many units moved. The early return for a unit already listed or no longer pooled
	 * stops cycles, since a unit can leave the pool only once. Example: a pooled unit with one
	 * pooled neighbor and nothing else tied to it returns 1 + 1 = 2.
	 */
	public final int addUnitAndDependents(UnitList units, Unit unit) {
		if (units.contains(unit) || !unassigned.contains(unit)) {
			return 0;
		};
		
		int result = 0;
		units.add(unit);
		unassigned.remove(unit);
		result++;
		
		for (int i=0; i<unit.getNeighbors().size(); i++) {
			Unit passenger = (Unit) unit.getNeighbors().get(i);
			result += addUnitAndDependents(units, passenger);
		}
		
		// also take along units that head for or guard this unit
		if (unit.getType().hasAircraft()) {
			for (int i=0; i<unassigned.size(); i++) {
				Unit other = ((Unit) unassigned.get(i));
				// A pool unit is taken only if canJoin allows it and its destination or guard
				// point refers to this unit.
				if (unit.canJoin(other)) {
					if ((other.getDestination() != null && other.getDestination().getEntity() == unit)
						|| (other.getGuardPoint() != null && other.getGuardPoint().getEntity() == unit)) {
						// The recursive call can remove several pool entries, some before index i.
						// Stepping i back by the removed count, but not before the pool's start,
						// avoids skipping entries, though some get checked again.
						int size = unassigned.size();
						result += addUnitAndDependents(units, other);
						int delta = size - unassigned.size();
						i = Math.max(i - delta, -1);
					}
				}
			}
		}
		
		// Stationary entities are not followed in this step.
		if (unit.getPosition().getEntity() != null && !unit.getPosition().getEntity().isStationaryType()) {
			return result + addUnitAndDependents(units, unit.getPosition().getEntity());
		} else {
			return result;
		}
	}
	
	/**
	 * isPositionFree and isFreeAt are the negation of the grid's isBlockedAt, the first for a
	 * float position and the second for tile coordinates.
	 */
	public final boolean isPositionFree(Point2F position) {
		return !world.getGrid().isBlockedAt(position.getX(), position.getY());
	}
	
	public final boolean isInside(float x, float y) {
		return world.getGrid().isInside(x, y);
	}
	
	public final boolean isFreeAt(int x, int y) {
		return !world.getGrid().isBlockedAt(x, y);
	}
	
	public final boolean isBlocked(int x, int y) {
		return world.getGrid().isBlockedAt(x, y);
	}
	
	public final boolean isGroundTile(int x, int y) {
		return world.getGrid().isPassable(Terrain.GROUND, x, y);
	}
	
	public final Point2F[] findRoute(Point2F goal) {
		return world.getGrid().getNearby(goal);
	}
	
	public final boolean canTravel(Terrain terrain, float fx, float fy, float tx, float ty) {
		return world.getGrid().canMoveBetween(terrain, fx, fy, tx, ty);
	}
	
	public final Direction findAttack(Terrain terrain, float fx, float fy, float tx, float ty) {
		return world.getGrid().findRoute(terrain, fx, fy, tx, ty);
	}
	
	public final boolean canReachPosition(Unit unit, float x, float y) {
		return world.getGrid().canReachPoint(unit, x, y);
	}
	
	public final boolean canReach(Unit actor, Unit target) {
		return world.getGrid().canReachUnit(actor, target);
	}
	
	public final Unit getUnitAt(int x, int y) {
		return world.getGrid().getUnit(x, y);
	}

}
