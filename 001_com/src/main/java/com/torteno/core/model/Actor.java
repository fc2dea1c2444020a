/*
 * Mutable holder pairing a BirdType with a 3D position and separate float x and y; create fills
 * every field, so its actors start with a non-null position. Text form is the bird type's label.
 */
package com.torteno.core.model;

import com.torteno.core.map.Vector3F;

public final strictfp class Actor {

	private BirdType birdType;
	
	private Vector3F position;
	
	/**
	 * Kept apart from position; create sets both to zero.
	 */
	private float x, y;
	
	
	public static final Actor create(BirdType birdType) {
		Actor actor = new Actor();
		actor.setBirdType(birdType);
		actor.setPosition(new Vector3F());
		actor.setX(0.0f);
		actor.setY(0.0f);
		
		return actor;
	}


	public final BirdType getBirdType() {
		return birdType;
	}


	public final void setBirdType(BirdType birdType) {
		this.birdType = birdType;
	}


	public final Vector3F getPosition() {
		return position;
	}


	public final void setPosition(Vector3F position) {
		this.position = position;
	}

	public final float getX() {
		return x;
	}


	public final void setX(float x) {
		this.x = x;
	}


	public final float getY() {
		return y;
	}


	public final void setY(float y) {
		this.y = y;
	}

	
	public final strictfp String toString() {
		return birdType.toString();
	}
}
