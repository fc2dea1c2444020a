package com.torteno.core.launch.mode;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;

import com.elvovex.lib.base.net.PortMapper;
import com.torteno.core.config.GameConfig;
import com.torteno.core.net.client.GameSession;

/**
 * A network game joined at the set address, which can be joined again after it was left. Where
 * the address is this machine, the game is hosted here, and its port is opened on the router.
 */
public class ManagedSession extends ManagedScreen {

	/**
	 * Joins the game, in the background; the port mapper opens the port of a game hosted here (none
	 * where the program has no port mapping).
	 */
	public void join(PortMapper ports) {
		// A new session on each call, so the game can be joined again after release closed the
		// last one.
		session = new GameSession(GameConfig.getHost(), GameConfig.getPort());
		// Cleared first, so a lobby from an earlier join does not stay for a game hosted
		// elsewhere.
		lobby = null;
		try {
			InetAddress address = InetAddress.getByName(GameConfig.getHost());
			// An address of this machine: the loopback address, or one bound to a local network
			// interface.
			if (address.isLoopbackAddress() || NetworkInterface.getByInetAddress(address) != null) {
				lobby = new Lobby(ports, GameConfig.getPort());
			}
		} catch (IOException e) {
			// an unknown host: the session fails to connect and tells so
		}
	}

	/**
	 * Returns true once the server has given the game and the port of a game hosted here is mapped
	 * or found not to be.
	 */
	public boolean isJoined() {
		// A game hosted elsewhere waits only for the server.
		return session.getState() != null && (lobby == null || lobby.isDone());
	}
}
