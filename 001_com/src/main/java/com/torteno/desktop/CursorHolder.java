package com.torteno.desktop;

import org.lwjgl.input.Cursor;

/**
 * Container to hold the cursor.
 */
public class CursorHolder implements CursorContainer {
	/**
	 * Public and mutable, and null until assigned.
	 */
	public Cursor cursor;
}
