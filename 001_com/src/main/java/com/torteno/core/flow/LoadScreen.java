package com.torteno.core.flow;

import com.torteno.core.graphics.Graphics;

/**
 * Prepares the battle of a game, then opens the map screen on it, which makes the map's routes
 * while it shows how far it is.
 */
final class LoadScreen extends PlainScreen {

	private final Graphics graphics;
	private final boolean create;

	/**
	 * @param create True to prepare a new battle, false to open the one the game holds
	 */
	LoadScreen(Graphics graphics, boolean create) {
		this.graphics = graphics;
		this.create = create;
	}

	@Override
	public BaseScreen getNextScreen() {
		if (create) {
			graphics.create();
		}
		return new MapRenderer(graphics);
	}
}
