package com.torteno.desktop;

import com.elvovex.lib.base.locale.VersionNumber;
import com.elvovex.lib.base.net.PortMapper;

/**
 * The desktop application's services: what it is, and the port mapping on the router that a game
 * it hosts opens its port with.
 */
public class DesktopApp {

	/**
	 * What the application is.
	 */
	public static final class AppInfo {

		public VersionNumber getVersion() {
			return Version.getVersion();
		}
	}

	/**
	 * There is one AppInfo per DesktopApp. Its version is read from Version on every call.
	 */
	private final AppInfo appInfo = new AppInfo();

	public AppInfo getAppInfo() {
		return appInfo;
	}

	/**
	 * Returns the port mapping (UPnP) for what hosts a game.
	 */
	public PortMapper getPortMapper() {
		// Each call builds a new mapping object, and nothing is cached here.
		return new UPnPPortMapping(this);
	}
}
