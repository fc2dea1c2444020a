/*
 * Finds a unit's DropTable by indexing the tables array with the unit type's id, then that list
 * with its heading code.
 */
package com.torteno.core.weighted;

import com.torteno.core.model.Unit;

import java.util.List;

public final class DropTableLookup {

	private List[] tables;
	
	
	public DropTableLookup(List[] tables) {
		// store pointer
		this.tables = tables;
	}
	

	public DropTable lookup(Unit unit) {
		return (DropTable)tables[unit.getType().getId()].get(unit.getHeading().getCode());
	}
	
}
