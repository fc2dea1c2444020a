package com.torteno.core.model;

/**
 * The projectile a unit fires. Speeds are in tiles per second, turn rates in radians per second,
 * spacing and smoke duration in seconds. Guided weapons leave a trail of up to length emitters,
 * one every spacing seconds.
 */
public enum WeaponType {

	/**
	 * Unguided weapons have length 1, spacing 0 and no smoke, so they make a single emitter and no
	 * trail. A MISSILE trail of 8 emitters 0.05 seconds apart spans 7 gaps, or 0.35 seconds. Each
	 * length must stay at or below EMITTER_COUNT.
	 */
	SHELL(9.0f, false, 1, 0.0f, 4.0f, false, 0.0f),
	CANNONBALL(7.0f, false, 1, 0.0f, 3.0f, false, 0.0f),
	ARTILLERY(6.0f, false, 1, 0.0f, 3.0f, false, 0.0f),
	MISSILE(5.0f, true, 8, 0.05f, 2.0f, true, 0.1f),
	AIR_MISSILE(7.0f, true, 8, 0.04f, 3.0f, true, 0.08f),
	TORPEDO(2.5f, true, 4, 0.1f, 1.0f, false, 0.0f),
	GLIDE_BOMB(4.0f, true, 6, 0.06f, 1.5f, true, 0.1f);

	/**
	 * the number of emitters every shot owns; no length exceeds it.
	 */
	public static final int EMITTER_COUNT = 8;

	private float speed;
	private boolean guided;
	private int length;
	private float spacing;
	private float turnRate;
	private boolean smoke;
	private float smokeDuration;


	WeaponType(float speed, boolean guided, int length, float spacing, float turnRate, boolean smoke, float smokeDuration) {
		this.speed = speed;
		this.guided = guided;
		this.length = length;
		this.spacing = spacing;
		this.turnRate = turnRate;
		this.smoke = smoke;
		this.smokeDuration = smokeDuration;
	}

	/**
	 * returns the name used in file names, such as the weapon's sound.
	 */
	public final String getName() {
		// name() is the constant's identifier, so renaming a constant changes the file names
		// looked up for it.
		return name();
	}

	public final float getSpeed() {
		return speed;
	}

	public final boolean isGuided() {
		return guided;
	}

	public final int getLength() {
		return length;
	}

	public final float getSpacing() {
		return spacing;
	}

	public final float getTurnRate() {
		return turnRate;
	}

	public final boolean hasSmoke() {
		return smoke;
	}

	public final float getSmokeDuration() {
		return smokeDuration;
	}
}
