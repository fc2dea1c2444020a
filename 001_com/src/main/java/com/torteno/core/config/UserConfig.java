package com.torteno.core.config;

/**
 * Choices the player makes for the user interface, kept with the game settings.
 */
public final class UserConfig {

	/**
	 * Returns true if the player asked for the division selector where the application leaves it
	 * out.
	 */
	public static boolean isSelectorEnabled() {
		// Read from the shared store; off until the player turns it on.
		return GameConfig.preferences().getBoolean("selector", false);
	}
}
