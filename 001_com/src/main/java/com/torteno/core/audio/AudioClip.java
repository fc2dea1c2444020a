package com.torteno.core.audio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.elvovex.lib.base.files.GameFile;
import com.torteno.core.config.GameConfig;

/**
 * A sound effect, loaded whole into memory. The effects play at one shared volume, a clip that
 * has a volume of its own at that one.
 */
public class AudioClip {

	/**
	 * Read once when the class loads; setEffectsVolume changes it afterwards.
	 */
	private static float effectsVolume = GameConfig.getSoundVolume();

	/** The clip's own volume, below 0 for the shared one. */
	private float volume = -1F;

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
	public static void setEffectsVolume(float value) {
		// Clips that are already playing keep the volume they started with.
		effectsVolume = value;
	}

	/**
	 * Sets the volume, 0 to 1, at which this clip plays from now on.
	 */
	public void setVolume(float value) {
		volume = value;
	}

	public void play() {
		// The default own volume of -1 selects the shared effects volume.
		float level = volume < 0F ? effectsVolume : volume;
		if (looping) {
			sound.loop(level);
		} else {
			// Each call starts another instance, and earlier ones play on.
			sound.play(level);
		}
	}

	public void dispose() {
		sound.dispose();
	}
}
