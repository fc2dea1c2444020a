package com.torteno.core.ai.planner.tree;

/**
 * Guards a factory: while check holds the factory runs, otherwise the condition fails.
 */
public abstract strictfp class Condition extends TaskFactory {

	protected Condition(TaskFactory factory) {
		super(factory);
	}

	public abstract boolean check(TaskContext context);

	@Override
	public final TaskResult execute(TaskContext context) {
		// check runs before every call, so a running factory ends with FAILURE as soon as check
		// fails.
		if (check(context)) {
			return super.execute(context);
		} else {
			return TaskResult.FAILURE;
		}
	}

}
