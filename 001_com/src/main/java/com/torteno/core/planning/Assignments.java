/*
 * Raw list of Assignment entries; containsTarget compares targets by reference and returns at the
 * first match.
 */
package com.torteno.core.planning;

import com.torteno.core.model.UnitType;

import java.util.ArrayList;

public final strictfp class Assignments extends ArrayList {

	public boolean containsTarget(UnitType target) {
		for (int i=0; i<size(); i++) {
			if (((Assignment) get(i)).getTarget() == target) {
				return true;
			}
		}
		return false;
	}
	
}
