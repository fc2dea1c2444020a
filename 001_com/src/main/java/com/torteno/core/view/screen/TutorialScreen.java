package com.torteno.core.view.screen;

import com.torteno.core.game.GameMode;
import com.torteno.core.launch.mode.ManagedMenu;

/**
 * The tutorial: a battle of two players, one base each, through which the tutorial bubble leads
 * the player.
 */
public class TutorialScreen extends ManagedMenu {

	public TutorialScreen() {
		super(GameMode.SUPREMACY, 2);
	}
}
