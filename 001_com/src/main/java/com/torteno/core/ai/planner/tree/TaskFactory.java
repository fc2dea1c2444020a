package com.torteno.core.ai.planner.tree;

import com.torteno.core.map.Point2F;

/**
 * Runs its steps one after the other: a step that succeeds hands on to the next one, a failure
 * ends the factory, and null (running) calls the same step again next time.
 */
public strictfp class TaskFactory extends Action {

	private Action[] tasks;

	private int currentIndex;

	private TaskContext context;

	public TaskFactory(Action... tasks) {
		this.tasks = tasks;
		// tasks must not be empty, because reset reads tasks[0].
		this.reset();
	}

	/**
	 * The name of the running step.
	 */
	@Override
	public String getName() {
		return this.tasks[this.currentIndex].getName();
	}

	@Override
	public void reset() {
		this.currentIndex = 0;
		this.tasks[0].reset();
	}

	@Override
	public TaskResult execute(TaskContext context) {
		final TaskResult result = this.tasks[this.currentIndex].execute(context);
		// Success on the last step is returned as it is and ends the factory; success on an
		// earlier step returns null, so the caller calls again.
		if (result == TaskResult.SUCCESS && this.currentIndex + 1 < this.tasks.length) {
			// Reset the next step before it runs on the following call.
			this.currentIndex++;
			this.tasks[this.currentIndex].reset();
			return null;
		}
		return result;
	}

	public TaskFactory withContext(TaskContext context) {
		this.context = context;
		return this;
	}

	/**
	 * The goal of the plan this factory last was given, or null while it has none.
	 */
	public Point2F getPosition() {
		// withContext must have been called first, since context is null until then.
		return this.context.getPlanState().getTargetPosition();
	}

}
