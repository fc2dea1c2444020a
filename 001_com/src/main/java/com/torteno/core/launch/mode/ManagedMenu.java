package com.torteno.core.launch.mode;

import com.torteno.core.game.GameMode;
import com.torteno.core.graphics.Graphics;

/**
 * A game started from the game's own menu, to which the player goes back when it ends.
 */
public class ManagedMenu extends Graphics {

	public ManagedMenu(GameMode mode, int players) {
		super(mode, players);
	}
}
