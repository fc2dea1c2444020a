/*
 * Fixed store name with its url kept in a field, so hasUrl is true.
 */
package com.elvovex.lib.store;

public class AmazonStore extends Store {

	private String url = "http://www.amazon.com";

	@Override
	public String getName() {
		return "Amazon";
	}
	
	@Override
	public String getUrl() {
		return url;
	}
}
