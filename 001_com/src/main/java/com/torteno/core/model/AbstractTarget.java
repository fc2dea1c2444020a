/*
 * Default Target base: not solid, airborne, and sized as the x plus y of the bounds a subclass
 * returns from getBounds.
 */
package com.torteno.core.model;

import com.torteno.core.map.EntityPoint;

public abstract class AbstractTarget implements Target {

	public boolean isSolid() {
		return false;
	}
	
	public boolean isAirborne() {
		return true;
	}
	
	public float getSize() {
		EntityPoint p = getBounds();
		return p.getX() + p.getY();
	}
	
	public abstract EntityPoint getBounds();
}
