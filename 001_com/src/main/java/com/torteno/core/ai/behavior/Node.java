/*
 * Tree node contract: reset state, test readiness, execute for a Status, and tick to pick the next
 * node.
 */
package com.torteno.core.ai.behavior;

public abstract strictfp class Node {

	public abstract void reset();

	public abstract boolean canExecute(Context ctx);

	public abstract Status execute(Context ctx);

	public abstract Node tick(Context ctx);

}
