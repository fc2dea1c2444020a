package com.torteno.desktop;

import org.bitlet.weupnp.GatewayDevice;
import org.bitlet.weupnp.GatewayDiscover;

import com.elvovex.lib.base.locale.VersionNumber;

/**
 * Opens a port on the router with UPnP, so that what comes to it from the internet reaches this
 * machine.
 */
final class UPnPMapper {

	/**
	 * Maps the TCP port to the given local address. Returns the router's external address, or null
	 * where no router answers or it refuses.
	 */
	static String mapPort(String ipAddress, VersionNumber version, int port) {
		// Any failure, including a network with no router, ends in null rather than an exception.
		try {
			GatewayDiscover discover = new GatewayDiscover();
			// Discovery waits for routers on the local network to answer, so this call can block
			// for a while.
			discover.discover();
			GatewayDevice gateway = discover.getValidGateway();
			// The external and internal port are the same number. The description carries the
			// version.
			if (gateway != null && gateway.addPortMapping(port, port, ipAddress, Protocol.TCP.name(), "Torteno " + version)) {
				return gateway.getExternalIPAddress();
			}
		} catch (Exception e) {
			// no router to ask
		}
		return null;
	}
}
