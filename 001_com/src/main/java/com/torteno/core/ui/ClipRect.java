package com.torteno.core.ui;

/**
 * Clip rectangle in view pixels, y down; all four edges are inside.
 */
public class ClipRect {
	/**
	 * Package-private so Canvas reads the edges directly; the width is right - left + 1.
	 */
	int left, right, top, bottom;

	public void setLeft(int left) {
		this.left = left;
	}

	public void setRight(int right) {
		this.right = right;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public void setBottom(int bottom) {
		this.bottom = bottom;
	}
}
