/*
 * A two-state button: a press followed by a release inside its bounds flips checked and notifies
 * the listener. The image is chosen from an eight-entry ButtonStyle by state and checked, update
 * takes the size from the style, and any content is drawn on top at the same origin.
 */
package com.torteno.core.ui;

public class ToggleButton extends Widget {

	private ButtonState state;
	private boolean checked;
	private ButtonStyle style;

	private Widget content;

	public ToggleButton(ButtonStyle style) {
		this(style, null);
	}

	public ToggleButton(ButtonStyle style, Widget content) {
		this.style = style;
		this.content = content;

		state = ButtonState.NORMAL;
		checked = false;
	}

	/**
	 * Set whether the button is checked.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	public void update() {
		if (content != null) {
			content.update();
		}
		if (style != null) {
			setWidth(style.width);
			setHeight(style.height);
		} else {
			setWidth(0f);
			setHeight(0f);
		}
	}

	@Override
	public boolean handleEvent(WidgetListener listener, float localX,
			float localY, boolean isPressed) {
		// An event outside the bounds, or while disabled, returns the state to NORMAL unless it is
		// DISABLED, so a press dragged out and released does not toggle.
		if (this.isEnabled() && contains(localX, localY)) {
			if (state == ButtonState.DISABLED) {
				return false;
			}

			if (state == ButtonState.NORMAL ||
				state == ButtonState.ROLLOVER) {
				if (isPressed) {
					state = ButtonState.PRESSED;
				} else {
					state = ButtonState.ROLLOVER;
				}
			} else if (state == ButtonState.PRESSED) {
				if (!isPressed) {
					state = ButtonState.NORMAL;
					checked = !checked;
					listener.onEvent(this);
				}
			}

			return true;
		} else if (state != ButtonState.DISABLED) {
			state = ButtonState.NORMAL;
		}
		return false;
	}

	@Override
	public void drawAt(Canvas g, float deltaX, float deltaY) {
		if (style != null) {
			// Unchecked images are 0 to 3 and checked images 4 to 7, but while pressed the
			// opposite set is shown; for example, unchecked and PRESSED (ordinal 2) gives 6.
			int i = state.ordinal() +
					(state == ButtonState.PRESSED ?
							(checked ? 0 : 4) : (checked ? 4 : 0));
			g.drawImage(getX() + deltaX,
					getY() + deltaY,
					style.regionX[i], style.regionY[i],
					style.width, style.height,
					getZOrder());
			if (content != null) {
				content.drawAt(g, getX() + deltaX, getY() + deltaY);
			}
		}
	}
}
