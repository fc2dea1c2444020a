/*
 * Typed ArrayList of Actor; the int constructor only sets initial capacity.
 */
package com.torteno.core.model;

import java.util.ArrayList;

public final strictfp class ActorList extends ArrayList<Actor> {
	
	public ActorList() {
		super();
	}
	
	public ActorList(int count) {
		super(count);
	}

}
