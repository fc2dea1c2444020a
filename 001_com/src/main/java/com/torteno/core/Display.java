package com.torteno.core;

/**
 * The display the game is shown on.
 */
public final class Display {

	/**
	 * Turns pointer coordinates into view pixels. The desktop reports both in the same pixels.
	 */
	public static float scale = 1F;
}
