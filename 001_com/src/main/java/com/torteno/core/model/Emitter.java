/*
 * Tracks one emitter's elapsed time, active flag and position; create returns an inactive emitter
 * at zero time with a fresh Vector3F.
 */
package com.torteno.core.model;

import com.torteno.core.map.Vector3F;

public final strictfp class Emitter {

	private float elapsed;
	
	private boolean active;
	
	private Vector3F position;
	
	
	static final Emitter create() {
		Emitter emitter = new Emitter();
		emitter.setElapsed(0.0f);
		emitter.setActive(false);
		emitter.setPosition(new Vector3F());
		
		return emitter;
	}
	
	
	/**
	 * Clears time and flag but keeps the position object, so the emitter can be reused in place.
	 */
	public final void reset() {
		this.setElapsed(0.0f);
		this.setActive(false);
	}

	public final float getElapsed() {
		return elapsed;
	}

	public final void setElapsed(float elapsed) {
		this.elapsed = elapsed;
	}

	public final boolean isActive() {
		return active;
	}

	public final void setActive(boolean active) {
		this.active = active;
	}
	
	public final Vector3F getPosition() {
		return position;
	}

	public final void setPosition(Vector3F position) {
		this.position = position;
	}

}
