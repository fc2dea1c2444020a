package com.torteno.core.ui;

/**
 * Push button: fires its listener when pressed and released inside its bounds. The frame gives
 * the image for each state and the content is drawn on top of it.
 */
public class Button extends Widget {

	private ButtonState state;
	private Frame frame;
	private Widget content;

	public Button(Frame frame) {
		this(frame, null);
	}

	public Button(Frame frame, Widget content) {
		this.frame = frame;
		this.content = content;
		state = ButtonState.NORMAL;
	}

	public Frame getFrame() {
		return frame;
	}

	public void setFrame(Frame frame) {
		this.frame = frame;
	}

	public void setContent(Widget content) {
		this.content = content;
	}

	/**
	 * An inactive button shows its disabled image and ignores input.
	 */
	public void setActive(boolean active) {
		// Disabling overrides any state. Enabling returns to NORMAL only from DISABLED, so an
		// active button keeps its current state.
		if (!active) {
			state = ButtonState.DISABLED;
		} else if (state == ButtonState.DISABLED) {
			state = ButtonState.NORMAL;
		}
	}

	/**
	 * Takes the size of the frame.
	 */
	@Override
	public void update() {
		if (content != null) {
			content.update();
		}
		// The frame's size wins, so content larger than the frame overflows it.
		setWidth(frame.width);
		setHeight(frame.height);
	}

	@Override
	public boolean handleEvent(WidgetListener listener, float localX,
			float localY, boolean isPressed) {
		if (state == ButtonState.DISABLED) {
			return false;
		}
		if (!isEnabled() || !contains(localX, localY)) {
			// leaving the bounds drops a press without firing
			state = ButtonState.NORMAL;
			return false;
		}
		// The listener fires only on a release that follows a press inside the bounds. A release
		// without a press only shows the rollover image.
		if (isPressed) {
			state = ButtonState.PRESSED;
		} else if (state == ButtonState.PRESSED) {
			state = ButtonState.ROLLOVER;
			// The state is set before the listener runs, so a listener that disables the button
			// leaves it DISABLED.
			listener.onEvent(this);
		} else {
			state = ButtonState.ROLLOVER;
		}
		return true;
	}

	@Override
	public void drawAt(Canvas g, float deltaX, float deltaY) {
		// The ordinal indexes the frame's arrays, so they need one entry per ButtonState, in its
		// order.
		int i = state.ordinal();
		if (frame.regionX[i] >= 0) {
			g.drawImage(getX() + deltaX, getY() + deltaY,
					frame.regionX[i], frame.regionY[i],
					frame.width, frame.height, getZOrder());
		}
		if (content != null) {
			// Content is placed relative to the button's corner.
			content.drawAt(g, getX() + deltaX, getY() + deltaY);
		}
	}
}
