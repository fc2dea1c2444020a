/*
 * ArrayList of emitters; resetAll walks every element by index and resets it, leaving the list
 * size unchanged.
 */
package com.torteno.core.model;

import java.util.ArrayList;

public final strictfp class EmitterList extends ArrayList<Emitter> {
	
	public EmitterList() {
		super();
	}
	
	public EmitterList(int count) {
		super(count);
	}
	
	public final void resetAll() {
		for (int k = 0; k < this.size(); k++) {
			((Emitter)this.get(k)).reset();
		}
	}
	
	
}
