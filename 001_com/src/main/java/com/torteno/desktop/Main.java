package com.torteno.desktop;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl.LwjglNativesLoader;
import com.torteno.core.GameApp;

/**
 * Starts the game in a desktop window.
 */
public final class Main {

	/** Set once the program shuts down. */
	static boolean shuttingDown;

	public static void main(String[] args) {
		// Registered first, so the hook also runs if the program stops during the setup below.
		Runtime.getRuntime().addShutdownHook(new FlagSetterThread());
		// Where LWJGL's native library is given, as on ARM machines, which take it from the
		// system, libGDX extracts no LWJGL library of its own.
		if (System.getProperty("org.lwjgl.librarypath") != null) {
			LwjglNativesLoader.load = false;
		}
		LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
		config.title = "Torteno";
		config.width = 1280;
		config.height = 800;
		GameApp app = new GameApp();
		// The port mapper is given to the game before the application starts, so hosting can use
		// it from the first frame.
		app.setPortMapper(new DesktopApp().getPortMapper());
		// main returns here while the game keeps running in the application's own loop.
		new LwjglApplication(app, config);
	}
}
