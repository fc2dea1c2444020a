package com.torteno.core.flow;

/**
 * A screen that keeps nothing between its frames: it sets nothing up, lays nothing out and frees
 * nothing.
 */
abstract class PlainScreen extends BaseScreen {

	/**
	 * Subclasses override only the steps they need, as DialogScreen does with resume and onLayout.
	 */
	@Override
	public void show() {
	}

	@Override
	public void resume() {
	}

	@Override
	protected void onLayout() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void dispose() {
	}
}
