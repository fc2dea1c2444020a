/*
 * Fixed store name and constant url string, so hasUrl returns true.
 */
package com.elvovex.lib.store;

public class FireFlowerStore extends Store {

	@Override
	public String getName() {
		return "FireFlower";
	}

	@Override
	public String getUrl() {
		return "http://www.fireflowergames.com";
	}
}
