/*
 * Pairs a sprite frame with its weight scaled by 10000 and truncated, e.g. 0.25 becomes 2500.
 */
package com.torteno.core.weighted;

public class FloatWeightedEntry {

	int weight;
	SpriteFrame value;
	
	public FloatWeightedEntry(float weight, SpriteFrame value) {
		// keep 4 decimal digits
		this.weight = (int) (weight * 10000);
		this.value = value;
	}
}
