/*
 * Pairs a sprite frame with an integer weight stored unchanged, summed and walked by
 * DropTable.rollLong.
 */
package com.torteno.core.weighted;

public class LongWeightedEntry {

	int weight;
	SpriteFrame value;
	
	public LongWeightedEntry(int weight, SpriteFrame value) {
		this.weight = weight;
		this.value = value;
	}
}
