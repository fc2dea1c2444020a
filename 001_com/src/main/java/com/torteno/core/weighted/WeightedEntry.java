/*
 * Pairs a sprite frame with an integer weight; WeightedTable sums and walks these weights.
 */
package com.torteno.core.weighted;

public class WeightedEntry {

	int weight;
	SpriteFrame value;
	
	public WeightedEntry(int weight, SpriteFrame value) {
		this.weight = weight;
		this.value = value;
	}
}
