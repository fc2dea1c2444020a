package com.torteno.core.ui;

/**
 * States that a button can be in.
 */
public enum ButtonState {
	/** Enabled and not interacting */
	NORMAL,
	/** Enabled and hovering over */
	ROLLOVER,
	/** Enabled and pressed */
	PRESSED,
	/** Disabled */
	DISABLED
}
