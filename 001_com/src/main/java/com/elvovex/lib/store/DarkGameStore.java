/*
 * Fixed store name; getUrl returns null, so hasUrl reports false.
 */
package com.elvovex.lib.store;

public class DarkGameStore extends Store {
	
	@Override
	public String getName() {
		return "DarkGame";
	}

	@Override
	public String getUrl() {
		return null;
	}
}
