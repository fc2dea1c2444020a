/*
 * Fixed store name and a constant url, so hasUrl is true.
 */
package com.elvovex.lib.store;

public class IWinStore extends Store {
	
	@Override
	public String getName() {
		return "iWin";
	}

	@Override
	public String getUrl() {
		return "http://www.iwin.com";
	}
}
