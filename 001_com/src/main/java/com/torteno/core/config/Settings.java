package com.torteno.core.config;

import com.elvovex.lib.base.files.FileLocator;
import com.elvovex.lib.text.locale.LocaleManager;
import com.torteno.core.battle.Difficulty;

/**
 * Where the game's files are and what the user interface shows them in. All assets lie directly
 * in the data folder, so every path prefix is empty.
 */
public final class Settings {

	/**
	 * Every asset lookup goes through this locator, rooted at the .torteno folder.
	 */
	private static final FileLocator assets = new FileLocator(".torteno/");

	/** True to compose the textures with the faction heads and the full-size flags. */
	public static boolean highDefinition = true;

	/** The difficulty new games are created with. */
	private static Difficulty difficulty = Difficulty.NORMAL;

	/** True to log world updates that take too long. */
	private static boolean profiling = false;

	public static FileLocator getAssets() {
		return assets;
	}

	public static String getAssetPath() {
		return "";
	}

	public static String getTexturePath() {
		return "";
	}

	public static String getImagePath() {
		return "";
	}

	public static String getSoundPath() {
		return "";
	}

	public static String getAudioPrefix() {
		return "";
	}

	public static String getMusicPath() {
		return "";
	}

	public static String[] getMusicFiles() {
		return new String[] { "music_battle.mp3" };
	}

	/**
	 * Returns true unless the user interface is in English.
	 */
	public static boolean isForeignLanguage() {
		// Only the language code is compared, so any English region counts as English.
		return !LocaleManager.getInstance().getLanguage().equals("en");
	}

	/**
	 * Returns the tutorial's pages, read from its script: one page a line, with the id, the text,
	 * the trigger (empty for none) and the placement separated by tabs.
	 */
	public static String[][] getTutorialPages() {
		// The whole script is read as UTF-8 and split on both Windows and Unix line endings.
		String[] lines = assets.assetFile(getAssetPath() + "tutorial.txt").getHandle()
				.readString("UTF-8").split("\r?\n");
		// A trailing line break adds no row, since split drops trailing empty strings; a blank
		// line in between gives a row with one empty field.
		String[][] rows = new String[lines.length][];
		for (int i = 0; i < lines.length; i++) {
			// The -1 limit keeps trailing empty fields, so an empty trigger or placement still
			// takes its column.
			rows[i] = lines[i].split("\t", -1);
		}
		return rows;
	}

	public static Difficulty getDifficulty() {
		return difficulty;
	}

	public static boolean isProfiling() {
		return profiling;
	}

	/**
	 * Keeps the name of the licence the game runs under with the settings.
	 */
	public static void save(String license) {
		// Written to the shared GameConfig store and flushed at once.
		GameConfig.preferences().putString("license", license).flush();
	}
}
