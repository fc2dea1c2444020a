package com.torteno.core.weighted;

import java.util.List;

/**
 * Holds two independent pools: a float-weighted one read by rollFloat and a long-weighted one read
 * by rollLong. Either pool may be null.
 */
public final class DropTable {
	
	private int groupId;
	private int tier;
	private SpriteFrame fallback;
	
	private List weighted;
	private int totalWeight;
	
	private List longWeighted;
	private int longTotalWeight;
	
	/**
	 * Totals are summed once here, so changing a list afterwards leaves the stored totals stale.
	 */
	public DropTable(int groupId, int tier, SpriteFrame fallback, List weighted, List longWeighted) {
		this.groupId = groupId;
		this.tier = tier;
		this.fallback = fallback;
		
		this.weighted = weighted;
		this.longWeighted = longWeighted;
		
		// find total weight
		this.totalWeight = 0;
		if (weighted != null) {
			for (int i = 0; i < weighted.size(); i++) {
				this.totalWeight += ((FloatWeightedEntry)weighted.get(i)).weight;
			}
		}
		
		this.longTotalWeight = 0;
		if (longWeighted != null) {
			for (int i = 0; i < longWeighted.size(); i++) {
				this.longTotalWeight += ((LongWeightedEntry)longWeighted.get(i)).weight;
			}
		}
	}
	
	public int getGroupId() {
		return groupId;
	}

	public int getTier() {
		return tier;
	}

	/**
	 * A non-null fallback is returned unless empty is true. A null weighted list always yields the
	 * fallback.
	 */
	public SpriteFrame rollFloat(boolean empty, float r) {
		// try empty
		if (empty || fallback == null) {
			// check if we have this option
			if (weighted == null) {
				return fallback;
			}
			
			// get a random index
			if (totalWeight == 0) {
				// special case - return first value
				return ((FloatWeightedEntry)weighted.get(0)).value;
			}
			
			// pick value to compare weight
			int weight = (int)(r * 10000) % totalWeight;
			
			// get item according to that weight
			int k_weight = 0;
			for (int k = 0; k < weighted.size(); k++) {
				// add up weight
				k_weight += ((FloatWeightedEntry)weighted.get(k)).weight;
				
				// check if that item is already larger
				if (weight < k_weight) {
					// ok return this one
					return ((FloatWeightedEntry)weighted.get(k)).value;
				}
			}
			
			// nothing found??
			return null;
		}
		
		// return fallback
		return fallback;
	}
	
	/**
	 * Returns null when no long pool exists, and the first entry when its total is zero.
	 */
	public SpriteFrame rollLong(long r) {
		// try empty
		if (longWeighted == null) {
			return null;
		}
		
		// get a random index
		if (longTotalWeight == 0) {
			// special case - return first value
			return ((LongWeightedEntry)longWeighted.get(0)).value;
		}
		
		// pick value to compare weight
		int weight = (int)(r % longTotalWeight);
		
		// get item according to that weight
		int k_weight = 0;
		for (int k = 0; k < longWeighted.size(); k++) {
			// add up weight
			k_weight += ((LongWeightedEntry)longWeighted.get(k)).weight;
				
			// check if that item is already larger
			if (weight < k_weight) {
				// ok return this one
				return ((LongWeightedEntry)longWeighted.get(k)).value;
			}
		}  
		
		// nothing found??
		return null;
	}

}
