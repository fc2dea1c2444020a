/*
 * Fixed store name; getUrl returns null, so hasUrl reports false.
 */
package com.elvovex.lib.store;

public class PlayismStore extends Store {
	
	@Override
	public String getName() {
		return "Playism";
	}

	@Override
	public String getUrl() {
		return null;
	}
}
