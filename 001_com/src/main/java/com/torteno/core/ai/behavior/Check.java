/*
 * Guard whose canExecute is the subclass's test. execute runs the child only when the child can
 * execute, and otherwise reports FAILURE.
 */
package com.torteno.core.ai.behavior;

public abstract strictfp class Check extends Guard {

	protected Check(Node child) {
		super(child);
	}

	@Override
	public final boolean canExecute(Context ctx) {
		return test(ctx);
	}

	@Override
	public final Status execute(Context ctx) {
		if (this.child.canExecute(ctx)) {
			return this.child.execute(ctx);
		} else {
			return Status.FAILURE;
		}
	}

}
