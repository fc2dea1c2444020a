/*
 * What a target exposes: solidity, airborne state and a float size, which SortedQueue uses for
 * ordering.
 */
package com.torteno.core.model;

public interface Target {
	
	public boolean isSolid();
	
	public boolean isAirborne();
	
	public float getSize();
	
}
