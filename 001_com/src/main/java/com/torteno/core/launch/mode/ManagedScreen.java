package com.torteno.core.launch.mode;

import com.torteno.core.game.MapGenerator;
import com.torteno.core.graphics.GameSetup;
import com.torteno.core.net.client.GameSession;

/**
 * A game run through a network session: the session's server gives the game, and the players'
 * orders go through the session.
 */
public abstract class ManagedScreen extends GameSetup {

	/** Told when the game is ready to play. */
	public interface Handler {
		void onGameReady(MapGenerator game);
	}

	/**
	 * Set by subclasses; getGame and release fail while it is null.
	 */
	protected GameSession session;
	protected Lobby lobby;

	protected ManagedScreen() {
		// the server gives the game's mode and players
		super(null, 0);
	}

	/**
	 * The game is the session's, built from what its server gives.
	 */
	@Override
	public MapGenerator getGame() {
		// Null until the server has given the game.
		return session.getState();
	}

	public GameSession getSession() {
		return session;
	}

	/**
	 * Nothing beyond the session is told when the game is ready: the session itself is.
	 */
	public Handler getHandler() {
		return null;
	}

	/**
	 * Returns the game hosted on this machine, null where another machine hosts it.
	 */
	public Lobby getLobby() {
		return lobby;
	}

	/**
	 * The player picked is asked of the session's server.
	 */
	public GameSession getSelection() {
		return session;
	}

	/**
	 * Leaves the game, once the map screen showing it closes.
	 */
	public void release() {
		// The session field stays set after closing; ManagedSession.join builds a new one.
		session.close();
	}
}
