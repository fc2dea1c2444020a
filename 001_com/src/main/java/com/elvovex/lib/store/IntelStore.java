/*
 * Fixed store name and constant url string, so hasUrl returns true.
 */
package com.elvovex.lib.store;

public class IntelStore extends Store {

	@Override
	public String getName() {
		return "Intel";
	}

	@Override
	public String getUrl() {
		return "http://www.intel.com";
	}
}
