package com.torteno.core.config;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * The player's game settings, kept in the application's preferences between runs.
 */
public final class GameConfig {

	static Preferences preferences() {
		return Gdx.app.getPreferences("torteno");
	}

	/**
	 * Returns the volume of the sound effects, 0 to 1.
	 */
	public static float getSoundVolume() {
		return preferences().getFloat("soundVolume", 1f);
	}

	public static void setSoundVolume(float volume) {
		preferences().putFloat("soundVolume", volume).flush();
	}

	/**
	 * Returns the volume of the music, 0 to 1.
	 */
	public static float getMusicVolume() {
		return preferences().getFloat("musicVolume", 1f);
	}

	public static void setMusicVolume(float volume) {
		preferences().putFloat("musicVolume", volume).flush();
	}

	/**
	 * Returns true if the spoken battle alerts are played.
	 */
	public static boolean isAnnouncerEnabled() {
		return preferences().getBoolean("announcer", true);
	}

	/**
	 * Returns the address of the network game's server: this machine unless set.
	 */
	public static String getHost() {
		return preferences().getString("host", "localhost");
	}

	/**
	 * Returns the port of the network game's server, the one a host opens on the router.
	 */
	public static int getPort() {
		return preferences().getInteger("port", 7460);
	}
}
