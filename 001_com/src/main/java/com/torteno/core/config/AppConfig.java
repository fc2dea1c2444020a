package com.torteno.core.config;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;

/**
 * What the application is running on.
 */
public final class AppConfig {

	/**
	 * Returns true on a device with a limited screen and input, that is anything but a desktop.
	 */
	public static boolean isLimited() {
		// Every type but Desktop counts, HeadlessDesktop and WebGL included.
		return Gdx.app.getType() != ApplicationType.Desktop;
	}
}
