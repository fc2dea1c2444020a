/*
 * List of Mission objects with any-match queries: each returns true at the first mission that
 * passes and false for an empty list.
 */
package com.torteno.core.planning;

import com.torteno.core.model.Unit;
import com.torteno.core.model.UnitType;

import java.util.ArrayList;

public final strictfp class MissionList extends ArrayList<Mission> {

	public boolean hasActiveTasks() {
		for (int i=0; i<size(); i++) {
			if (((Mission) get(i)).hasAssignments()) {
				return true;
			}
		}
		return false;
	}
	
	public boolean hasUnitsAssigned() {
		for (int i=0; i<size(); i++) {
			if (((Mission) get(i)).hasUnits()) {
				return true;
			}
		}
		return false;
	}
	
	public boolean hasTaskFor(UnitType unit) {
		for (int i=0; i<size(); i++) {
			if (((Mission) get(i)).hasUnitFor(unit)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True when some mission's isFull holds, which asks its unit list for hasSubmarine.
	 */
	public boolean hasTargets() {
		for (int i=0; i<size(); i++) {
			if (((Mission) get(i)).isFull()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the first mission whose unit list contains the unit.
	 */
	public Mission findTaskFor(Unit unit) {
		for (int i=0; i<size(); i++) {
			if (((Mission) get(i)).getUnits().contains(unit)) {
				return (Mission) get(i);
			}
		}
		return null;
	}
	
}
