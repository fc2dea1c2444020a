/*
 * Source image positions and sizes for the three pieces of a ScrollBar thumb. Each coordinate
 * array holds one position per ScrollState, indexed by its ordinal, so the default constructor
 * gives each array three entries. copy duplicates every array, so a derived style can change
 * without altering the one it came from.
 */
package com.torteno.core.ui;

/**
 * In ScrollBar, the stateX/stateY images at width by height form the top cap, the
 * textureX/textureY regions of thumbWidth by thumbHeight are stretched for the middle, and the
 * thumbX/thumbY images at buttonWidth by buttonHeight form the bottom cap.
 */
public class ScrollBarStyle {
	// Top
	public int[] stateX, stateY;
	// Top
	public int width, height;
	// Thumb
	public int[] textureX, textureY;
	// Thumb
	public int thumbWidth, thumbHeight;
	// Bottom
	public int[] thumbX, thumbY;
	// Bottom
	public int buttonWidth, buttonHeight;

	public ScrollBarStyle() {
		this(
				new int[ScrollState.values().length],
				new int[ScrollState.values().length],
				0, 0,
				new int[ScrollState.values().length],
				new int[ScrollState.values().length],
				0, 0,
				new int[ScrollState.values().length],
				new int[ScrollState.values().length],
				0, 0
			);
	}

	public ScrollBarStyle(
			int[] stateX, int[] stateY, int width, int height,
			int[] textureX, int[] textureY, int thumbWidth, int thumbHeight,
			int[] thumbX, int[] thumbY, int buttonWidth, int buttonHeight) {
		this.stateX = stateX;
		this.stateY = stateY;
		this.width = width;
		this.height = height;
		this.textureX = textureX;
		this.textureY = textureY;
		this.thumbWidth = thumbWidth;
		this.thumbHeight = thumbHeight;
		this.thumbX = thumbX;
		this.thumbY = thumbY;
		this.buttonWidth = buttonWidth;
		this.buttonHeight = buttonHeight;
	}

	/**
	 * Array lengths come from this style, not the state count, so the arrays that the no-argument
	 * constructor makes are replaced.
	 */
	public ScrollBarStyle copy() {
		ScrollBarStyle clone = new ScrollBarStyle();

		clone.stateX = new int[stateX.length];
		for (int i=0; i<clone.stateX.length; i++) {
			clone.stateX[i] = stateX[i];
		}
		clone.stateY = new int[stateY.length];
		for (int i=0; i<clone.stateY.length; i++) {
			clone.stateY[i] = stateY[i];
		}
		clone.width = width;
		clone.height = height;
		clone.textureX = new int[textureX.length];
		for (int i=0; i<clone.textureX.length; i++) {
			clone.textureX[i] = textureX[i];
		}
		clone.textureY = new int[textureY.length];
		for (int i=0; i<clone.textureY.length; i++) {
			clone.textureY[i] = textureY[i];
		}
		clone.thumbWidth = thumbWidth;
		clone.thumbHeight = thumbHeight;
		clone.thumbX = new int[thumbX.length];
		for (int i=0; i<clone.thumbX.length; i++) {
			clone.thumbX[i] = thumbX[i];
		}
		clone.thumbY = new int[thumbY.length];
		for (int i=0; i<clone.thumbY.length; i++) {
			clone.thumbY[i] = thumbY[i];
		}
		clone.buttonWidth = buttonWidth;
		clone.buttonHeight = buttonHeight;

		return clone;
	}

	@Override
	public Object clone() {
		return copy();
	}
}
