package com.torteno.core.model;

import java.util.ArrayList;

/**
 * Untyped list; callers cast the items they read.
 */
public final strictfp class ActorList extends ArrayList {
	
	public ActorList() {
		super();
	}
	
	public ActorList(int count) {
		super(count);
	}

}
