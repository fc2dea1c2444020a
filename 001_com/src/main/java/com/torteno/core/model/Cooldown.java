/*
 * Holds one float of remaining time; the package-private create returns one starting at zero.
 */
package com.torteno.core.model;

public final strictfp class Cooldown {

	private float remaining;
	
	
	static final Cooldown create() {
		return new Cooldown();
	}
	
	
	public final float getRemaining() {
		return remaining;
	}

	public final void setRemaining(float remaining) {
		this.remaining = remaining;
	}
	
	
	
}
