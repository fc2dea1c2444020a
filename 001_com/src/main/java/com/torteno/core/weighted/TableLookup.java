/*
 * Finds a site's WeightedTable by indexing the tables array with the structure's id, then that
 * list with the site index.
 */
package com.torteno.core.weighted;

import com.torteno.core.model.SiteTarget;

import java.util.List;

public final class TableLookup {

	private List[] tables;
	
	
	public TableLookup(List[] tables) {
		// store pointer
		this.tables = tables;
	}
	

	public WeightedTable lookup(SiteTarget st) {
		return (WeightedTable)tables[st.getSite().getId()].get(st.getIndex());
	}
	
}
