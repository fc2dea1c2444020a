package com.torteno.core.flow;

import com.torteno.core.graphics.GameSetup;

/**
 * Prepares the battle of a game, then opens the map screen on it, which makes the map's routes
 * while it shows how far it is.
 */
final class LoadScreen extends PlainScreen {

	private final GameSetup setup;
	private final boolean create;

	/**
	 * @param create True to prepare a new battle, false to open the one the game holds
	 */
	LoadScreen(GameSetup setup, boolean create) {
		this.setup = setup;
		this.create = create;
	}

	@Override
	public BaseScreen getNextScreen() {
		if (create) {
			// The battle is prepared inside getNextScreen, in one frame, before the map screen
			// gets it. With create false, the setup is passed on as it is.
			setup.create();
		}
		return new MapRenderer(setup);
	}
}
