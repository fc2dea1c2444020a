package com.torteno.core.ui;

/**
 * Texture regions for a button, one per ButtonState ordinal. An x of -1 draws nothing in that
 * state.
 */
public class Frame {
	public int[] regionX, regionY;
	public int width, height;

	/**
	 * Both region arrays need one entry per ButtonState, in ordinal order. One size serves every
	 * state.
	 */
	public Frame(int[] regionX, int[] regionY, int width, int height) {
		this.regionX = regionX;
		this.regionY = regionY;
		this.width = width;
		this.height = height;
	}
}
