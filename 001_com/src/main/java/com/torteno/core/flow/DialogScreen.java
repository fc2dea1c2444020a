package com.torteno.core.flow;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.torteno.core.Display;
import com.torteno.core.ui.Container;
import com.torteno.core.ui.TextureGroup;
import com.torteno.core.ui.Widget;
import com.torteno.core.ui.WidgetListener;

/**
 * A screen that shows one dialog in the middle of the view, and moves on once a button of it is
 * pressed, to the screen that the button's value leads to.
 */
abstract class DialogScreen extends PlainScreen implements WidgetListener {

	private TextureGroup background;
	private Container dialog;
	/**
	 * Stays null until a button fires, and once set it is never reset, so choose is asked again on
	 * every frame after that.
	 */
	private Integer choice;

	abstract Container createDialog();

	abstract BaseScreen choose(int value);

	@Override
	public void resume() {
		background = getGameTextures();
		// A new dialog is built on every resume, and it replaces the content of the background.
		dialog = createDialog();
		background.setContent(dialog);
	}

	@Override
	protected void onLayout() {
		background.resize(getViewWidth(), getViewHeight());
		dialog.setX((getViewWidth() - dialog.getWidth()) / 2);
		dialog.setY((getViewHeight() - dialog.getHeight()) / 2);
	}

	@Override
	public BaseScreen getNextScreen() {
		// Touches are scaled by Display.scale into the dialog's coordinates. onEvent may set
		// choice during this call, and the next line reads it.
		dialog.handleEvent(this, getTouchX() * Display.scale, getTouchY() * Display.scale, isPrimaryDown());
		return choice == null ? null : choose(choice);
	}

	@Override
	public void onEvent(Widget widget) {
		choice = (Integer) widget.getValue();
	}

	@Override
	public void advanceFrame() {
		// The frame is cleared first, because the background and then the base screen draw over
		// it.
		Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);
		background.render();
		super.advanceFrame();
	}
}
