package com.torteno.core.config;

/**
 * The controls the player has.
 */
public final class ControlScheme {

	/**
	 * Returns true where a mouse and a keyboard control the game: the pointer hovers, the secondary
	 * button and the keys count, and the map scrolls at the screen's edges.
	 */
	public static boolean isEnabled() {
		// Mouse and keyboard controls follow the platform alone, never a saved preference.
		return !AppConfig.isLimited();
	}
}
