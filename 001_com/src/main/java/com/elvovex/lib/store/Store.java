package com.elvovex.lib.store;

/**
 * A store a game can link to.
 * 
 *
 */
public abstract class Store {
	

	/** Returns the store name. */
	public abstract String getName();
	
	/** Returns the store url or null if undefined. */
	public abstract String getUrl();
	
	/** Returns true if there is a url for the store. */
	public boolean hasUrl() {
		// A store links out only when its url is non-null.
		if (getUrl() != null) {
			return true;
		} else {
			return false;
		}
	}
}
