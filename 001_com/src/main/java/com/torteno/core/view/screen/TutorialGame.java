package com.torteno.core.view.screen;

import com.torteno.core.game.GameMode;
import com.torteno.core.launch.mode.MenuGame;

/**
 * The tutorial: a battle of two players, one base each, through which the tutorial bubble leads
 * the player.
 */
public class TutorialGame extends MenuGame {

	public TutorialGame() {
		// Two players, as the tutorial's battle has.
		super(GameMode.SUPREMACY, 2);
	}
}
