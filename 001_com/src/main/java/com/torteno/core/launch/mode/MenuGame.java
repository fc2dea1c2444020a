package com.torteno.core.launch.mode;

import com.torteno.core.game.GameMode;
import com.torteno.core.graphics.GameSetup;

/**
 * A game started from the game's own menu, to which the player goes back when it ends.
 */
public class MenuGame extends GameSetup {

	/**
	 * The mode and the player count go straight to GameSetup; create builds the battle.
	 */
	public MenuGame(GameMode mode, int players) {
		super(mode, players);
	}
}
