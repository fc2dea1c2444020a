/*
 * Interaction states of a ScrollBar; the ordinal selects style images.
 */
package com.torteno.core.ui;

public enum ScrollState {
	NORMAL,ROLLOVER,PRESSED
}
