package com.torteno.core.launch.mode;

import com.torteno.core.battle.Player;
import com.torteno.core.game.MapGenerator;
import com.torteno.core.net.client.GameSession;

/**
 * A game run through a network session. The multiplayer part brings it; until then it declares
 * only what the map screen calls, and nothing implements it.
 */
public interface ManagedScreen {

	GameSession getSession();

	Handler getHandler();

	Lobby getLobby();

	Selection getSelection();

	void release();

	interface Handler {
		void onGameReady(MapGenerator game);
	}

	interface Lobby {
		Player getHost();
	}

	interface Selection {
		void select(int row);
	}
}
