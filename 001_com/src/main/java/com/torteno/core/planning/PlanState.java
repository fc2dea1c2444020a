/*
 * Groups missions under one MissionType and an optional target, either a position or a unit,
 * stored in one reused EntityPoint.
 */
package com.torteno.core.planning;

import com.torteno.core.map.EntityPoint;
import com.torteno.core.map.Point2F;
import com.torteno.core.model.Unit;

public final strictfp class PlanState {

	private MissionType type;
	private MissionList tasks;
	
	private EntityPoint targetPosition;
	private boolean hasTarget;
	
	public static PlanState create(MissionType type) {
		PlanState result = new PlanState();
		result.setType(type);
		result.setTasks(new MissionList());
		result.targetPosition = new EntityPoint();
		result.hasTarget = false;
		return result;
	}
	
	public MissionType getType() {
		return type;
	}

	public void setType(MissionType type) {
		this.type = type;
	}

	public MissionList getTasks() {
		return tasks;
	}

	public void setTasks(MissionList tasks) {
		this.tasks = tasks;
	}
	
	/**
	 * Returns the internal point, not a copy, or null when no target is set.
	 */
	public Point2F getTargetPosition() {
		if (hasTarget) {
			return targetPosition;
		} else {
			return null;
		}
	}
	
	public Unit getTargetUnit() {
		if (hasTarget) {
			return targetPosition.getEntity();
		} else {
			return null;
		}
	}
	
	public void setTargetPosition(float x, float y) {
		hasTarget = true;
		targetPosition.setX(x);
		targetPosition.setY(y);
	}
	
	public void setTargetUnit(Unit unit) {
		hasTarget = true;
		targetPosition.setEntity(unit);
	}
	
	/**
	 * Only the flag is reset; the point keeps its old values until a setter overwrites them.
	 */
	public void clearTarget() {
		hasTarget = false;
	}

}
