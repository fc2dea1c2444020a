/*
 * Runs the first child, in list order, whose canExecute holds. The search starts from the front on
 * every call, so an earlier child takes over as soon as it is ready. Children tested on the way
 * are reset, except the one recorded as running. execute records the chosen index and clears it to
 * -1 on SUCCESS or FAILURE; tick follows the chosen child without recording it.
 */
package com.torteno.core.ai.behavior;

public final strictfp class Selector extends Composite {

	@Override
	public final Status execute(Context ctx) {
		boolean canExecute = false;

		int searchIndex;

		for (searchIndex = 0; !canExecute && (searchIndex < this.children.size()); searchIndex++) {
			if (searchIndex != this.currentIndex) {
				this.children.get(searchIndex).reset();
			}

			if (this.children.get(searchIndex).canExecute(ctx)) {
				canExecute = true;
			}
		}

		if (!canExecute) {
			this.currentIndex = -1;

			return Status.FAILURE;
		}

		// The loop increments once past the match. With children A, B and C and only B ready, the
		// loop ends at 2, so index 1 is used.
		this.currentIndex = --searchIndex;

		final Status status = this.children.get(this.currentIndex).execute(ctx);

		if (status == null) {
			return null;
		}

		switch (status) {
			case SUCCESS:
				this.currentIndex = -1;
				return Status.SUCCESS;
			case FAILURE:
				this.currentIndex = -1;
				return Status.FAILURE;
			default:
				return null;
		}
	}

	@Override
	public final Node tick(Context ctx) {
		boolean canExecute = false;

		int searchIndex;

		for (searchIndex = 0; !canExecute && (searchIndex < this.children.size()); searchIndex++) {
			if (searchIndex != this.currentIndex) {
				this.children.get(searchIndex).reset();
			}

			if (this.children.get(searchIndex).canExecute(ctx)) {
				canExecute = true;
			}
		}

		if (!canExecute) {
			return this;
		}

		searchIndex--;

		return this.children.get(searchIndex).tick(ctx);
	}

}
