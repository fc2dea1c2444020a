/*
 * Fixed store name; getUrl returns null, so hasUrl returns false.
 */
package com.elvovex.lib.store;

public class ChinaMobileStore extends Store {
	
	@Override
	public String getName() {
		return "ChinaMobile";
	}

	@Override
	public String getUrl() {
		return null;
	}
}
