package com.torteno.core.audio;

import java.util.List;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.elvovex.lib.base.files.GameFile;
import com.torteno.core.config.GameConfig;

/**
 * Background music: streams its files one after another, starting over after the last.
 */
public class MusicPlayer {

	/**
	 * Read once when the class loads; setVolume changes it afterwards.
	 */
	private static float volume = GameConfig.getMusicVolume();
	// the track playing now, whose volume follows setVolume
	private static Music current;

	private final List<GameFile> files;
	private int index;
	private boolean started;
	private Music music;

	public MusicPlayer(List<GameFile> files) {
		this.files = files;
	}

	/**
	 * Sets the music volume, 0 to 1, at once.
	 */
	public static void setVolume(float value) {
		volume = value;
		if (current != null) {
			current.setVolume(value);
		}
	}

	/**
	 * Plays from the first file.
	 */
	public void start() {
		started = true;
		index = 0;
		play();
	}

	/**
	 * Plays the current file again from its start, once started.
	 */
	public void reset() {
		if (started) {
			play();
		}
	}

	/**
	 * Moves on to the next file when the current one has ended; call once per frame.
	 */
	public void render() {
		if (started && music != null && !music.isPlaying()) {
			// Wraps after the last file, so with 3 files index 2 goes to 0. music is only non-null
			// when files is not empty, so this never divides by zero.
			index = (index + 1) % files.size();
			play();
		}
	}

	/**
	 * Stops and frees the current file; reset() plays it again.
	 */
	public void release() {
		if (music != null) {
			// current is cleared only when it is this player's track, so another player's track
			// still follows setVolume.
			if (current == music) {
				current = null;
			}
			music.dispose();
			music = null;
		}
	}

	public void dispose() {
		release();
		started = false;
	}

	private void play() {
		// The previous track is freed first, so each player holds at most one open stream.
		release();
		if (!files.isEmpty()) {
			music = Gdx.audio.newMusic(files.get(index).getHandle());
			music.setVolume(volume);
			music.play();
			// The newest track started by any player is the one setVolume adjusts.
			current = music;
		}
	}
}
