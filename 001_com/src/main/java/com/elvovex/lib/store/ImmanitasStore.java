/*
 * Fixed store name; getUrl returns null, so hasUrl returns false.
 */
package com.elvovex.lib.store;

public class ImmanitasStore extends Store {
	
	@Override
	public String getName() {
		return "Immanitas";
	}

	@Override
	public String getUrl() {
		return null;
	}
}
