package com.torteno.core.model;

import java.util.ArrayList;
import java.util.Collection;

public final strictfp class SiteList extends ArrayList {

	public SiteList() {
		super();
	}
	
	public SiteList(Collection c) {
		super(c);
	}
	
	
	
	/**
	 * Returns the first match, or null if none is found.
	 */
	public final StructureType findByCode(char code) {
		for (int i = 0; i < this.size(); i++) {
			// check if we found it
			if (((StructureType)this.get(i)).getCode() == code) {
				return (StructureType)this.get(i);
			}
		}
		
		// didn't find it
		return null;
	}

	/**
	 * Throws if any element has a null name.
	 */
	public final StructureType findByName(String name) {
		for (int i = 0; i < this.size(); i++) {
			// check if we found it
			if (((StructureType)this.get(i)).getName().equals(name)) {
				return (StructureType)this.get(i);
			}
		}
		
		// didn't find it
		return null;
	}
	
}
