/*
 * Fixed store name; the url appends the game name lowercased with spaces replaced by hyphens, so
 * "Big Quest" becomes "big-quest".
 */
package com.elvovex.lib.store;

public class DesuraStore extends Store {

	private String gameName;
	
	public DesuraStore(String gameName) {
		this.gameName = gameName;
	}
	
	@Override
	public String getName() {
		return "Desura";
	}
	
	@Override
	public String getUrl() {
		return new StringBuilder("http://www.desura.com/games/").append(gameName.toLowerCase().replace(" ", "-")).toString();
	}
}
