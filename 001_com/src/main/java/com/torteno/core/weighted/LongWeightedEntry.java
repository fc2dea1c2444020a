package com.torteno.core.weighted;

/**
 * Used only by the long pool of DropTable.
 */
public class LongWeightedEntry {

	int weight;
	Drop value;
	
	public LongWeightedEntry(int weight, Drop value) {
		this.weight = weight;
		this.value = value;
	}
}
