package com.torteno.core.ai.behavior;

/**
 * Leaf node: it can always execute and stays on itself when ticked.
 */
public abstract strictfp class Idle extends Node {

	@Override
	public final boolean canExecute(Context ctx) {
		return true;
	}

	@Override
	public final Node tick(Context ctx) {
		return this;
	}

}
