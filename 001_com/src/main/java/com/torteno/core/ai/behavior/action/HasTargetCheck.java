/*
 * Gates its child on finding a mission for the unit. findTarget also stores that mission in the
 * context for later nodes.
 */
package com.torteno.core.ai.behavior.action;

import com.torteno.core.ai.behavior.Check;
import com.torteno.core.ai.behavior.Context;
import com.torteno.core.ai.behavior.Node;

public final strictfp class HasTargetCheck extends Check {

	public HasTargetCheck(Node child) {
		super(child);
	}

	@Override
	public boolean test(Context ctx) {
		return ctx.findTarget();
	}

}
