package com.torteno.core.launch.mode;

import java.net.InetAddress;
import java.net.UnknownHostException;

import com.elvovex.lib.base.net.PortMapper;

/**
 * A network game hosted on this machine. Its port is opened on the router where one answers, so
 * that players join from the internet; otherwise the game can be played in the local network only.
 */
public final class Lobby {

	/** The host of the game. */
	public interface Host {

		/** Returns true if players can join from the internet. */
		boolean isReady();
	}

	/** The router's external address, null where no port was mapped. */
	private volatile String address;
	/**
	 * Set only once the mapping attempt has ended, whether it found an address or not.
	 */
	private volatile boolean done;

	/**
	 * Maps the port, in the background.
	 */
	Lobby(final PortMapper ports, final int port) {
		Thread thread = new Thread("Lobby") {
			@Override
			public void run() {
				try {
					// Without a port mapper the address stays null, so the game stays local.
					if (ports != null) {
						// The address is written before done; both are volatile, so a reader that
						// sees done as true also sees the address.
						address = ports.mapPort(InetAddress.getLocalHost().getHostAddress(), port);
					}
				} catch (UnknownHostException e) {
					// this machine has no address
				}
				done = true;
			}
		};
		// A daemon thread, so a slow router answer does not keep the program from exiting.
		thread.setDaemon(true);
		thread.start();
	}

	public boolean isDone() {
		return done;
	}

	public Host getHost() {
		// Read on each call, so the host turns ready once the mapping has ended with an address.
		return () -> address != null;
	}
}
