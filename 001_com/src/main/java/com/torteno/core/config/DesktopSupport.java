package com.torteno.core.config;

import org.lwjgl.LWJGLException;
import org.lwjgl.input.Mouse;

import com.badlogic.gdx.Gdx;
import com.torteno.desktop.CursorContainer;
import com.torteno.desktop.CursorHolder;

/**
 * What the desktop window needs once a frame.
 */
public final class DesktopSupport {

	/**
	 * Shows the cursor the holder carries, once one is set, in place of the system's.
	 */
	public static void update(CursorContainer context) {
		// Comparing with the current native cursor means it is set only when it changes, not every
		// frame.
		if (context instanceof CursorHolder && ((CursorHolder) context).cursor != null
				&& Mouse.getNativeCursor() != ((CursorHolder) context).cursor) {
			try {
				Mouse.setNativeCursor(((CursorHolder) context).cursor);
			} catch (LWJGLException e) {
				// A failure is only logged and does not stop the frame.
				Gdx.app.error("DesktopSupport", "the cursor cannot be shown", e);
			}
		}
	}
}
