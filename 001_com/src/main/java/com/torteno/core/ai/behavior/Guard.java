package com.torteno.core.ai.behavior;

/**
 * Decorator node
 */
public abstract strictfp class Guard extends Node {

	/**
	 * Decorated child; only the child is reset, so the guard itself holds no running state.
	 */
	protected Node child;

	Guard(Node child) {
		this.child = child;
	}

	public abstract boolean test(Context ctx);

	@Override
	public final void reset() {
		this.child.reset();
	}

	@Override
	public final Node tick(Context ctx) {
		if (this.child.canExecute(ctx)) {
			return this.child.tick(ctx);
		} else { // child cannot execute, stay on this node
			return this;
		}
	}

}
