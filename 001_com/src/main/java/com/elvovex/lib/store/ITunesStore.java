/*
 * Fixed store name and constant url string, so hasUrl returns true.
 */
package com.elvovex.lib.store;

public class ITunesStore extends Store {

	@Override
	public String getName() {
		return "iTunes";
	}

	@Override
	public String getUrl() {
		return "http://itunes.apple.com";
	}
}
