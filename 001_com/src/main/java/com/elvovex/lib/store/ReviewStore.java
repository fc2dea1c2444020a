/*
 * Fixed store name and a constant url, so hasUrl is true.
 */
package com.elvovex.lib.store;

public class ReviewStore extends Store {
	
	@Override
	public String getName() {
		return "Review";
	}

	@Override
	public String getUrl() {
		return "http://www.studio.example";
	}
}
