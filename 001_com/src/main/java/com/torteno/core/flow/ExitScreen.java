/*
 * Final step of the screen flow: asking this screen for its successor quits the app, and it names
 * no other screen.
 */
package com.torteno.core.flow;

import com.badlogic.gdx.Gdx;

/**
 * Ends the application.
 */
final class ExitScreen extends PlainScreen {

	@Override
	public BaseScreen getNextScreen() {
		Gdx.app.exit();
		return null;
	}
}
