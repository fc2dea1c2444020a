package com.torteno.core.flow;

import com.torteno.core.launch.mode.ManagedSession;

/**
 * Offers to join a network game again. The multiplayer part brings it; until then it only tells
 * the player that the game has ended.
 */
final class ReconnectScreen extends PlainScreen {

	ReconnectScreen(ManagedSession session) {
	}

	@Override
	public BaseScreen getNextScreen() {
		return new MessageScreen();
	}
}
