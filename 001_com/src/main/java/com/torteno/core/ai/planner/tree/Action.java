package com.torteno.core.ai.planner.tree;

/**
 * A step of a plan. Call reset before a step runs again, since steps keep their phase between
 * calls.
 */
public abstract strictfp class Action {

	public abstract String getName();

	public abstract void reset();

	/**
	 * Returns null while the step is still running.
	 */
	public abstract TaskResult execute(TaskContext context);

}
