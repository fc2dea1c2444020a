/*
 * Four terrain kinds, each with a display label that toString returns in place of the constant
 * name.
 */
package com.torteno.core.model;

public enum Terrain {
	
	GROUND("Ground[i18n]: Ground"),
	WATER("Water[i18n]: Water"),
	AIR("Air[i18n]: Air"),
	AMPHIBIAN("Amphibian[i18n]: Amphibian"),
	;

	
	private String label;
	
	
	Terrain(String label) {
		this.label = label;
	}
	
	
	public final String toString() {
		return this.label;
	}

}
