package com.torteno.core.ui;

/**
 * Horizontal alignment of a label's lines within its text width.
 */
public enum Align {
	/**
	 * Takes effect only when the label has a text width; without one every line starts at the
	 * left.
	 */
	LEFT, CENTER, RIGHT
}
