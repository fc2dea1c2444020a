package com.torteno.core.audio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.elvovex.lib.base.files.GameFile;
import com.torteno.core.config.GameConfig;

/**
 * A sound effect, loaded whole into memory. All effects play at one shared volume.
 */
public class AudioClip {

	private static float volume = GameConfig.getSoundVolume();

	private final Sound sound;
	private final boolean looping;

	public AudioClip(GameFile file) {
		this(file, false);
	}

	/**
	 * @param looping If true, play() repeats the clip until it is disposed
	 */
	public AudioClip(GameFile file, boolean looping) {
		sound = Gdx.audio.newSound(file.getHandle());
		this.looping = looping;
	}

	/**
	 * Sets the volume, 0 to 1, of the effects played from now on.
	 */
	public static void setVolume(float value) {
		volume = value;
	}

	public void play() {
		if (looping) {
			sound.loop(volume);
		} else {
			sound.play(volume);
		}
	}

	public void dispose() {
		sound.dispose();
	}
}
