/*
 * Adapts the PortMapper interface to UPnPMapper, passing each port request along with the version
 * read from the owning DesktopApp.
 */
package com.torteno.desktop;

import com.elvovex.lib.base.net.PortMapper;

class UPnPPortMapping implements PortMapper {
	
	/** The server. */
	final DesktopApp server;

	/**
	 * Constructor.
	 * @param server The server.
	 */
	UPnPPortMapping(DesktopApp server) {
		this.server = server; 
	}
	
	@Override
	public String mapPort(String ipAddress, int port) {
		return UPnPMapper.mapPort(ipAddress,
				server.getAppInfo().getVersion(), port);
	}
	
}
