package com.torteno.core.config;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.torteno.core.battle.Ratings;

/**
 * The player's game settings, kept in the application's preferences between runs.
 */
public final class GameConfig {

	/**
	 * Every setting lives in this one named store, which UserConfig and Settings also read and
	 * write through here.
	 */
	static Preferences preferences() {
		return Gdx.app.getPreferences("torteno");
	}

	/**
	 * Returns the volume of the sound effects, 0 to 1.
	 */
	public static float getSoundVolume() {
		// The value is returned as stored, with no clamping to 0 to 1.
		return preferences().getFloat("soundVolume", 1f);
	}

	public static void setSoundVolume(float volume) {
		// Each setter flushes at once, so the change is on disk before it returns; setting several
		// values flushes once per value.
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

	/**
	 * Returns true if the secondary button gives the orders and the primary one selects.
	 */
	public static boolean isAltControls() {
		return preferences().getBoolean("altControls", false);
	}

	/**
	 * Returns true if the map scrolls only by dragging and by keys, not at the screen's edges.
	 */
	public static boolean isEdgeScrollOff() {
		return preferences().getBoolean("edgeScrollOff", false);
	}

	public static int getLeftKey() {
		return preferences().getInteger("leftKey", Keys.LEFT);
	}

	public static int getRightKey() {
		return preferences().getInteger("rightKey", Keys.RIGHT);
	}

	public static int getUpKey() {
		return preferences().getInteger("upKey", Keys.UP);
	}

	public static int getDownKey() {
		return preferences().getInteger("downKey", Keys.DOWN);
	}

	/**
	 * Returns how far the map scrolls in a second, in map pixels.
	 */
	public static int getScrollStep() {
		return preferences().getInteger("scrollStep", 800);
	}

	/**
	 * Returns the keys of the divisions, one a division.
	 */
	public static int[] getShortcutKeys() {
		// Eight divisions, each stored under its own entry, divisionKey0 to divisionKey7.
		int[] keys = new int[8];
		for (int i = 0; i < keys.length; i++) {
			// Slot i defaults to the number key i + 1, since NUM_1 to NUM_8 are consecutive:
			// division 0 gets NUM_1, division 7 gets NUM_8.
			keys[i] = preferences().getInteger("divisionKey" + i, Keys.NUM_1 + i);
		}
		return keys;
	}

	public static int getScrapKey() {
		return preferences().getInteger("scrapKey", Keys.FORWARD_DEL);
	}

	public static int getRecallKey() {
		return preferences().getInteger("recallKey", Keys.R);
	}

	public static int getPatrolKey() {
		return preferences().getInteger("patrolKey", Keys.P);
	}

	public static int getClearKey() {
		return preferences().getInteger("clearKey", Keys.SPACE);
	}

	public static int getStopKey() {
		return preferences().getInteger("stopKey", Keys.S);
	}

	public static int getUseKey() {
		return preferences().getInteger("useKey", Keys.U);
	}

	public static boolean isFpsShown() {
		return preferences().getBoolean("fpsShown", false);
	}

	/**
	 * Returns true if the minimap and the map's overlay show during the battle.
	 */
	public static boolean showOverlays() {
		return preferences().getBoolean("overlays", true);
	}

	/**
	 * Returns true to draw the computer players' plans over the map.
	 */
	public static boolean isDebug() {
		return preferences().getBoolean("debug", false);
	}

	/**
	 * Returns the player's results of all battles so far.
	 */
	public static Ratings getRatings() {
		// Missing counters read as zero, so a first run starts with an empty record.
		Ratings ratings = new Ratings();
		ratings.setWins(preferences().getInteger("wins", 0));
		ratings.setLosses(preferences().getInteger("losses", 0));
		ratings.setKills(preferences().getInteger("kills", 0));
		ratings.setDeaths(preferences().getInteger("deaths", 0));
		ratings.setCaptures(preferences().getInteger("captures", 0));
		ratings.setCaptureFails(preferences().getInteger("captureFails", 0));
		return ratings;
	}

	public static void saveRatings(Ratings ratings) {
		// All six counters go under the same names getRatings reads, with one flush for all of
		// them.
		preferences().putInteger("wins", ratings.getWins()).putInteger("losses", ratings.getLosses())
				.putInteger("kills", ratings.getKills()).putInteger("deaths", ratings.getDeaths())
				.putInteger("captures", ratings.getCaptures())
				.putInteger("captureFails", ratings.getCaptureFails()).flush();
	}

	/**
	 * Returns the seconds played in all battles so far.
	 */
	public static long getPlayTime() {
		return preferences().getLong("playTime", 0L);
	}

	public static void setPlayTime(long seconds) {
		preferences().putLong("playTime", seconds).flush();
	}
}
