/*
 * Mutable record for one shot: weapon type, leading unit, home and target points, speed and its
 * emitters. create gives fresh home and target vectors and one new emitter per slot, while type,
 * leader and speed stay unset until their setters run.
 */
package com.torteno.core.model;

import com.torteno.core.map.Vector3F;

/**
 * A shot owns a fixed number of emitters given by WeaponType.EMITTER_COUNT.
 */
public final strictfp class Shot {

	private EmitterList emitters;
	
	private WeaponType type;
	
	private Unit leader;
	
	private Vector3F home;
	
	private Vector3F target;
	
	private float speed;
	
	
	static final Shot create() {
		Shot shot = new Shot();
		shot.setHome(new Vector3F());
		shot.setTarget(new Vector3F());
		
		// Capacity and loop bound both use WeaponType.EMITTER_COUNT, so the list starts with
		// exactly that many distinct Emitter objects.
		EmitterList emitters = new EmitterList(WeaponType.EMITTER_COUNT);
		for (int k = 0; k < WeaponType.EMITTER_COUNT; k++) {
			emitters.add(Emitter.create());
		}
		shot.setEmitters(emitters);
		
		return shot;
	}
	

	public final WeaponType getType() {
		return type;
	}

	public final void setType(WeaponType type) {
		this.type = type;
	}
	
	public final Unit getLeader() {
		return leader;
	}

	/**
	 * Stores only the reference; the shot does not track the unit's later state.
	 */
	public final void setLeader(Unit leader) {
		this.leader = leader;
	}

	public final Vector3F getHome() {
		return home;
	}

	public final void setHome(Vector3F home) {
		this.home = home;
	}
	
	public final Vector3F getTarget() {
		return target;
	}

	public final void setTarget(Vector3F target) {
		this.target = target;
	}
	

	public final EmitterList getEmitters() {
		return emitters;
	}

	public final void setEmitters(EmitterList emitters) {
		this.emitters = emitters;
	}
	
	
	public final float getSpeed() {
		return speed;
	}

	public final void setSpeed(float speed) {
		this.speed = speed;
	}
	
}
