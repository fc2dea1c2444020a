/*
 * List of PlanState entries, each holding a MissionList. Lookups walk the plans in list order and
 * return the first match, while the count methods filter plans by MissionType.
 */
package com.torteno.core.planning;

import com.torteno.core.map.Point2F;
import com.torteno.core.model.Unit;
import com.torteno.core.model.UnitList;

import java.util.ArrayList;

public final strictfp class MissionCounter extends ArrayList<PlanState> {

	public PlanState findMissionFor(Unit unit) {
		for (int i=0; i<size(); i++) {
			if (((PlanState) get(i)).getTasks().findTaskFor(unit) != null) {
				return (PlanState) get(i);
			}
		}
		return null;
	}
	
	public Mission findTaskFor(Unit unit) {
		for (int i=0; i<size(); i++) {
			Mission result = ((PlanState) get(i)).getTasks().findTaskFor(unit);
			if (result != null) {
				return result;
			}
		}
		return null;
	}
	
	/**
	 * Sums the type cost of every unit in every mission of each plan of the given type, and
	 * removes the plan with the lowest total. The strict comparison keeps the earliest plan on
	 * ties, and a plan with no units costs 0. Example: totals 5, 0, 0 remove index 1. Returns null
	 * when no plan has that type.
	 */
	public PlanState removeCheapestMission(MissionType type) {
		int index = -1;
		long cost = Long.MAX_VALUE;
		for (int i=0; i<size(); i++) {
			PlanState candidate = (PlanState) get(i);
			if (candidate.getType() == type) {
				long total = 0;
				MissionList active = candidate.getTasks();
				for (int j=0; j<active.size(); j++) {
					UnitList units = ((Mission) active.get(j)).getUnits();
					for (int k=0; k<units.size(); k++) {
						total += ((Unit) units.get(k)).getType().getCost();
					}
				}
				if (total < cost) {
					index = i;
					cost = total;
				}
			}
		}
		if (index >= 0) {
			return (PlanState) remove(index);
		} else {
			return null;
		}
	}
	
	public int countAt(MissionType type, float x, float y) {
		int result = 0;
		for (int i=0; i<size(); i++) {
			if (((PlanState) get(i)).getType() == type) {
				Point2F target = ((PlanState) get(i)).getTargetPosition();
				if (target != null && target.isSameCell(x, y)) {
					result++;
				}
			}
		}
		return result;
	}
	
	/**
	 * Compares the target unit by reference. A plan without a target reports null, so passing null
	 * also counts those plans.
	 */
	public int countWithUnit(MissionType type, Unit extra) {
		int result = 0;
		for (int i=0; i<size(); i++) {
			if (((PlanState) get(i)).getType() == type && ((PlanState) get(i)).getTargetUnit() == extra) {
				result++;
			}
		}
		return result;
	}
	
	public int countMissions(MissionType type) {
		int result = 0;
		for (int i=0; i<size(); i++) {
			if (((PlanState) get(i)).getType() == type) {
				result++;
			}
		}
		return result;
	}
	
	public boolean hasTargetAt(Point2F position) {
		return hasTargetAt(position.getX(), position.getY());
	}
	
	/**
	 * Checks the targets of the missions inside each plan, not the plan's own target.
	 */
	public boolean hasTargetAt(float x, float y) {
		for (int i=0; i<size(); i++) {
			MissionList tasks = ((PlanState) get(i)).getTasks();
			for (int j=0; j<tasks.size(); j++) {
				Point2F coord = ((Mission) tasks.get(j)).getTargetPosition();
				if (coord != null && coord.isSameCell(x, y)) {
					return true;
				}
			}
		}
		return false;
	}
	
}
