/*
 * Gates its child on the stored mission being in LOAD_INTO_HOST state. A target must already be
 * stored, since getState is called without a null check.
 */
package com.torteno.core.ai.behavior.action;

import com.torteno.core.ai.behavior.Check;
import com.torteno.core.ai.behavior.Context;
import com.torteno.core.ai.behavior.Node;
import com.torteno.core.planning.Mission;
import com.torteno.core.planning.TaskState;

public final class LoadIntoHostCheck extends Check {

	public LoadIntoHostCheck(Node child) {
		super(child);
	}

	@Override
	public boolean test(Context ctx) {
		final Mission target = ctx.getTarget();
		return (target.getState() == TaskState.LOAD_INTO_HOST);
	}

}
