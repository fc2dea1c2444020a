/*
 * Three map layers, under, base and upper; toString returns each one's display label.
 */
package com.torteno.core.model;

public enum Layer {

	UNDER("Under[i18n]: Under"),
	BASE("Base[i18n]: Base"),
	UPPER("Upper[i18n]: Upper");
	
	
	private String label;
	
	
	Layer(String label) {
		this.label = label;
	}
	
	public final strictfp String toString() {
		return label;
	}

	
}
