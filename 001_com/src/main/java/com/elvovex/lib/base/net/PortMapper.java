package com.elvovex.lib.base.net;

/**
 * Opens a port on the router for a game that others join over the internet.
 *
 */
public interface PortMapper {

	/** Maps the port to the given local address; returns null where no mapping could be made. */
	public String mapPort(String ipAddress, int port);
}
