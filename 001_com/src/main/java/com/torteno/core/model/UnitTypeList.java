package com.torteno.core.model;

import java.util.ArrayList;
import java.util.Collection;

public final strictfp class UnitTypeList extends ArrayList<UnitType> {

	public UnitTypeList() {
	}

	public UnitTypeList(Collection<UnitType> c) {
		super(c);
	}

	/**
	 * returns true if any type in this list is an aircraft type.
	 */
	public final boolean containsAircraft() {
		// Stops at the first aerial type, and an empty list gives false.
		for (int i = 0; i < size(); i++) {
			if (get(i).isAerial()) {
				return true;
			}
		}
		return false;
	}
}
