/*
 * Runs its children one after another and keeps the position in currentIndex across calls. A
 * child's SUCCESS moves to the next child and resets it, and execute returns null until the last
 * child succeeds. Any FAILURE, or a child that cannot execute, restarts from the first child.
 * Callers must check canExecute first, since with no children get(0) throws.
 */
package com.torteno.core.ai.behavior;

public final strictfp class Sequence extends Composite {

	@Override
	public final Status execute(Context ctx) {
		Node task;

		if (this.currentIndex == -1) {
			this.currentIndex = 0;

			task = this.children.get(this.currentIndex);

			task.reset();
		} else {
			task = this.children.get(this.currentIndex);
		}

		if (task.canExecute(ctx)) {
			final Status status = task.execute(ctx);

			if (status == null) {
				return null;
			}

			switch (status) {
				case SUCCESS:
					this.currentIndex++;
					if (this.currentIndex >= this.children.size()) {
						this.currentIndex = -1;
						return Status.SUCCESS;
					} else {
						this.children.get(this.currentIndex).reset();
					}
					break;
				case FAILURE:
					this.currentIndex = -1;
					return Status.FAILURE;
				default:
					break;
			}
		} else {
			this.currentIndex = -1;
			return Status.FAILURE;
		}

		return null;
	}

	@Override
	public final Node tick(Context ctx) {
		Node task;

		if (this.currentIndex == -1) {
			this.currentIndex = 0;

			task = this.children.get(this.currentIndex);

			task.reset();
		} else {
			task = this.children.get(this.currentIndex);
		}

		if (task.canExecute(ctx)) {
			return task.tick(ctx);
		} else {
			return this;
		}
	}

}
