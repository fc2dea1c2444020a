/*
 * Fixed store name and a constant url, so hasUrl is true.
 */
package com.elvovex.lib.store;

public class GamersGateStore extends Store {
	
	@Override
	public String getName() {
		return "GamersGate";
	}

	@Override
	public String getUrl() {
		return "http://www.gamersgate.com";
	}
}
