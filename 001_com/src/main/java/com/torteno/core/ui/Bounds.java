package com.torteno.core.ui;

/**
 * A rectangle of the texture atlas, in pixels. The fields are public so that a caller can move
 * the region to animate or switch the image it shows.
 */
public class Bounds {
	public int x, y;
	public int width, height;

	/**
	 * A zero-sized region at the atlas origin, to be filled in through the public fields.
	 */
	public Bounds() {
		this(0, 0, 0, 0);
	}

	public Bounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
