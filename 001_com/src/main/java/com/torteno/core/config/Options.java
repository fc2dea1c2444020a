package com.torteno.core.config;

/**
 * The options the player can change.
 */
public final class Options {

	/** True to show the details of the battle: missile trails and birds. */
	private static boolean detailEnabled = true;

	private Options() {
	}

	public static boolean isDetailEnabled() {
		return detailEnabled;
	}
}
