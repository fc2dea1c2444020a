package com.torteno.core.flow;

import com.elvovex.lib.text.i18n.Translator;
import com.torteno.core.config.GameConfig;
import com.torteno.core.dialogs.ChoiceDialog;
import com.torteno.core.launch.mode.ManagedSession;
import com.torteno.core.ui.Container;

/**
 * Offers to join the network game at the set address, again after it was left. Once the server
 * has given the game, its map screen opens; where the server cannot be reached, the player is told.
 */
final class ReconnectScreen extends DialogScreen {

	private final ManagedSession game;
	private boolean joining;

	ReconnectScreen(ManagedSession game) {
		this.game = game;
	}

	@Override
	Container createDialog() {
		return new ChoiceDialog(Translator.title("Multiplayer[i18n]: Multiplayer"),
				Translator.format("JoinGameAt[i18n]: Join the network game at {0}?", GameConfig.getHost() + ":" + GameConfig.getPort()),
				new String[] { Translator.text("Join[i18n]: Join"), Translator.text("Cancel[i18n]: Cancel") });
	}

	@Override
	BaseScreen choose(int value) {
		// Cancel releases the session only if a join was started.
		if (value != 0) {
			if (joining) {
				game.release();
			}
			return new MenuScreen();
		}
		// The choice stays 0 after Join is pressed, so choose runs on every frame. The join starts
		// only on the first call, and later calls poll it.
		if (!joining) {
			joining = true;
			game.join(getPortMapper());
		}
		// A closed session is checked before the join state, so a lost server ends in the message
		// instead of waiting forever.
		if (game.getSession().isClosed()) {
			return new MessageScreen(Translator.text("DisconnectedETC[i18n]: Disconnected from game. Possible causes include:\n\n(1) Host Closed\n(2) Bad Connection"));
		}
		// Null keeps this screen until the server has let the game join.
		return game.isJoined() ? new MapRenderer(game) : null;
	}
}
