package com.torteno.core.weighted;

import java.util.List;

/**
 * Each slot pairs a list of WeightedEntry with its precomputed weight sum, so pick never re-sums a
 * list.
 */
public final class WeightedTable {
	
	private List[] tables;

	private int[] weights;

	@SuppressWarnings("unchecked")
	public WeightedTable(List[] entries) {
		this.tables = entries;
		
		// store weight
		this.weights = new int[entries.length];
		for (int i = 0; i < entries.length; i++) {
			List table = entries[i];
			
			// sum up
			this.weights[i] = 0;
			for (int k = 0; k < table.size(); k++) {
				this.weights[i] = this.weights[i] + ((WeightedEntry)table.get(k)).weight;
			}
		}
	}
	
	/**
	 * Weights act as half-open ranges: with weights 2 and 3 (sum 5), r%5 of 0..1 picks the first
	 * entry and 2..4 the second. A zero sum returns the first entry, and an empty list then
	 * throws.
	 */
	public SpriteFrame pick(int index, long r) {
		// get a random index
		List table = tables[index];
		int sum_weight = weights[index];

		// check zero
		if (sum_weight == 0) {
			// special case - return first value
			return ((WeightedEntry)table.get(0)).value;
		}
		
		// pick value to compare weight
		int weight = (int)(r % sum_weight);
		
		// get item according to that weight
		int k_weight = 0;
		for (int k = 0; k < table.size(); k++) {
			// add up weight
			k_weight += ((WeightedEntry)table.get(k)).weight;
			
			// check if that item is already larger
			if (weight < k_weight) {
				// ok return this one
				return ((WeightedEntry)table.get(k)).value;
			}
			
		}  
		
		// nothing found??
		return null;
	}

	
	public int size() {
		return tables.length;
	}

}
