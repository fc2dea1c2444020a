package com.torteno.core.config;

/**
 * The options the player can change.
 */
public final class Options {

	/** True to show the details of the battle: missile trails and birds. */
	private static boolean detailEnabled = true;

	/** True to draw the frames around the map's selection box tighter. */
	private static boolean compactUi = false;

	/**
	 * Only static flags, so it is never instantiated.
	 */
	private Options() {
	}

	/**
	 * Neither flag has a setter here, so both keep their initial values.
	 */
	public static boolean isDetailEnabled() {
		return detailEnabled;
	}

	public static boolean isCompactUi() {
		return compactUi;
	}
}
