/*
 * Two bird kinds, each with a display label that toString returns and a float weight read through
 * getWeight.
 */
package com.torteno.core.model;

public enum BirdType {

	SPARROWS("Sparrows[i18n]: Sparrows", 0.28f),
	SEAGULLS("Seagulls[i18n]: Seagulls", 0.24f);
	
	
	private String label;
	private float weight;
	
	
	BirdType(String label, float weight) {
		this.label = label;
		this.weight = weight;
	}
	
	public final float getWeight() {
		return weight;
	}
	
	public final strictfp String toString() {
		return label;
	}
}
