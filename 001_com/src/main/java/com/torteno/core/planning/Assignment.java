/*
 * Pairs one unit with a target unit type; create fills both through the setters, and the setters
 * stay public, so an assignment can be changed after it is created.
 */
package com.torteno.core.planning;

import com.torteno.core.model.Unit;
import com.torteno.core.model.UnitType;

public final strictfp class Assignment {
	
	private Unit unit;
	private UnitType target;

	public static strictfp Assignment create(Unit unit, UnitType target) {
		Assignment result = new Assignment();
		result.setUnit(unit);
		result.setTarget(target);
		return result;
	}

	public strictfp Unit getUnit() {
		return unit;
	}

	public strictfp void setUnit(Unit unit) {
		this.unit = unit;
	}

	public strictfp UnitType getTarget() {
		return target;
	}

	public strictfp void setTarget(UnitType target) {
		this.target = target;
	}
	
}
