/*
 * Holds one group of units, a list of unit-to-type assignments, an active flag, a TaskState and an
 * optional target that is either a position or a unit. The find methods read the units and
 * assignments to pick the unit with the highest priority, the first matching domain in
 * UNIT_PRIORITY order, and a position in that domain.
 */
package com.torteno.core.planning;

import com.torteno.core.map.EntityPoint;
import com.torteno.core.map.Point2F;
import com.torteno.core.model.Terrain;
import com.torteno.core.model.Unit;
import com.torteno.core.model.UnitList;
import com.torteno.core.model.UnitType;

public final class Mission {
	
	/**
	 * Order matters: findDominantType returns the first domain in this array that any unit or
	 * assignment target has.
	 */
	private static final Terrain[] UNIT_PRIORITY = new Terrain[] {
		Terrain.WATER,
		Terrain.AIR,
		Terrain.GROUND,
		Terrain.AMPHIBIAN
	};
	
	public static strictfp Mission create() {
		Mission result = new Mission();
		result.setAssignments(new Assignments());
		result.setUnits(new UnitList());
		result.setActive(false);
		// New missions start inactive, waiting for orders and without a target.
		result.setState(TaskState.WAIT_FOR_ORDERS);
		result.targetPosition = new EntityPoint();
		result.hasTarget = false;
		return result;
	}
	
	private Assignments assignments;
	private UnitList units;
	private boolean active;
	private TaskState state;
	
	private EntityPoint targetPosition;
	private boolean hasTarget;
	
	/**
	 * A later unit must score strictly higher to win, so ties keep the earliest unit; an empty
	 * list gives null.
	 */
	public strictfp Unit findStrongestUnit() {
		if (units.size() >= 1) {
			Unit object = (Unit) units.get(0);
			int score = object.getType().getPriority();
			for (int i=1; i<units.size(); i++) {
				Unit candidate = (Unit) units.get(i);
				int rating = candidate.getType().getPriority();
				if (rating > score) {
					object = candidate;
					score = rating;
				}
			}
			return object;
		} else {
			return null;
		}
	}
	
	/**
	 * Example: with a ground unit and an assignment whose target is an air type, AIR is returned,
	 * because it comes before GROUND in UNIT_PRIORITY. Returns null when nothing matches a listed
	 * domain.
	 */
	public strictfp Terrain findDominantType() {
		for (int i=0; i<UNIT_PRIORITY.length; i++) {
			Terrain domain = UNIT_PRIORITY[i];
			for (int j=0; j<units.size(); j++) {
				if (((Unit) units.get(j)).getType().getDomain() == domain) {
					return domain;
				}
			}
			for (int j=0; j<assignments.size(); j++) {
				if (((Assignment) assignments.get(j)).getTarget().getDomain() == domain) {
					return domain;
				}
			}
		}
		return null;
	}
	
	/**
	 * Uses the first unit in that domain; if there is none, it uses the position of the unit in
	 * the first assignment whose target is in that domain.
	 */
	public strictfp Point2F findDominantTarget() {
		Terrain type = findDominantType();
		for (int i=0; i<units.size(); i++) {
			if (((Unit) units.get(i)).getType().getDomain() == type) {
				return ((Unit) units.get(i)).getPosition();
			}
		}
		for (int i=0; i<assignments.size(); i++) {
			if (((Assignment) assignments.get(i)).getTarget().getDomain() == type) {
				return ((Assignment) assignments.get(i)).getUnit().getPosition();
			}
		}
		return null;
	}
	
	public strictfp boolean hasAssignments() {
		if (assignments.size() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public strictfp boolean hasAssignmentFor(UnitType unit) {
		return assignments.containsTarget(unit);
	}
	
	public strictfp boolean hasUnits() {
		if (units.size() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public strictfp boolean hasUnitFor(UnitType target) {
		return units.containsType(target);
	}
	
	public strictfp boolean isFull() {
		return units.hasSubmarine();
	}
	
	public strictfp Assignments getAssignments() {
		return assignments;
	}

	public strictfp void setAssignments(Assignments assignments) {
		this.assignments = assignments;
	}

	public strictfp UnitList getUnits() {
		return units;
	}

	public strictfp void setUnits(UnitList units) {
		this.units = units;
	}

	/**
	 * Returns the internal EntityPoint itself, so changing the returned point changes this
	 * mission's target.
	 */
	public strictfp Point2F getTargetPosition() {
		if (hasTarget) {
			return targetPosition;
		} else {
			return null;
		}
	}
	
	public strictfp Unit getTargetUnit() {
		if (hasTarget) {
			return targetPosition.getEntity();
		} else {
			return null;
		}
	}
	
	/**
	 * Both setters mark a target as present, and no method in this class clears that flag again.
	 */
	public strictfp void setTargetPosition(float x, float y) {
		hasTarget = true;
		targetPosition.setX(x);
		targetPosition.setY(y);
	}
	
	public strictfp void setTargetUnit(Unit unit) {
		hasTarget = true;
		targetPosition.setEntity(unit);
	}

	public strictfp TaskState getState() {
		return state;
	}

	public strictfp void setState(TaskState state) {
		this.state = state;
	}

	public strictfp boolean isActive() {
		return active;
	}

	public strictfp void setActive(boolean active) {
		this.active = active;
	}
}
