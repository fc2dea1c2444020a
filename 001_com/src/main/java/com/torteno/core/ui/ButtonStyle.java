/*
 * Holds the source image positions and the size of a button's images, with one region for each
 * button state in two sets of four; copy makes an independent duplicate.
 */
package com.torteno.core.ui;

public class ButtonStyle {
	/**
	 * Indexed by ButtonState ordinal plus 0 or 4, as ToggleButton does, so the default constructor
	 * gives each array eight entries.
	 */
	public int[] regionX, regionY;
	public int width, height;

	/**
	 * Construct a blank button style.
	 */
	public ButtonStyle() {
		this(
				new int[2 * ButtonState.values().length],
				new int[2 * ButtonState.values().length],
				0, 0);
	}

	public ButtonStyle(int[] regionX, int[] regionY, int width, int height) {
		this.regionX = regionX;
		this.regionY = regionY;
		this.width = width;
		this.height = height;
	}

	/**
	 * Copies the arrays element by element, so editing the clone's regions leaves this style
	 * unchanged.
	 */
	public ButtonStyle copy() {
		ButtonStyle clone = new ButtonStyle();

		clone.regionX = new int[regionX.length];
		for (int i=0; i<clone.regionX.length; i++) {
			clone.regionX[i] = regionX[i];
		}
		clone.regionY = new int[regionY.length];
		for (int i=0; i<clone.regionY.length; i++) {
			clone.regionY[i] = regionY[i];
		}
		clone.width = width;
		clone.height = height;

		return clone;
	}

	@Override
	public Object clone() {
		return copy();
	}
}
