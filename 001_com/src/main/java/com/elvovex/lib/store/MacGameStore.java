/*
 * Fixed store name and constant url string, so hasUrl returns true.
 */
package com.elvovex.lib.store;

public class MacGameStore extends Store {

	@Override
	public String getName() {
		return "MacGameStore";
	}
	
	@Override
	public String getUrl() {
		return "http://www.macgamestore.com";
	}
}
