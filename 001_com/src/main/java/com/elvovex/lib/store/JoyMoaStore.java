/*
 * Fixed store name and a constant url, so hasUrl is true.
 */
package com.elvovex.lib.store;

public class JoyMoaStore extends Store {
	
	@Override
	public String getName() {
		return "JoyMoa";
	}

	@Override
	public String getUrl() {
		return "http://www.joymoa.com";
	}
}
