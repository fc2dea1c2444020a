/*
 * Fixed store name and constant url string, so hasUrl returns true.
 */
package com.elvovex.lib.store;

public class UbuntuStore extends Store {

	@Override
	public String getName() {
		return "Ubuntu";
	}

	@Override
	public String getUrl() {
		return "http://www.ubuntu.com";
	}
}
