package com.elvovex.lib.store;

/**
 * This class defines a non-default site a game can link to.
 * 
 *
 */
public class StudioStore extends Store {

	// url
	private String url;
	
	/**
	 * A null url makes hasUrl false.
	 */
	public StudioStore(String url) {
		this.url = url;
	}

	@Override
	public String getName() {
		return "Studio";
	}
	
	@Override
	public String getUrl() {
		return url;
	}
}
