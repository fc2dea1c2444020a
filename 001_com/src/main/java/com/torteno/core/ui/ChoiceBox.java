/*
 * A selector that steps through an array of strings with a previous and a next button and shows
 * the current string in a label between them. Button presses go to an internal ChoiceBoxListener,
 * which moves the selection and sets the package-private changed flag. handleEvent then clears
 * that flag and reports this box to the caller's listener. update sizes the box to both buttons
 * plus the label width, and drawAt places the previous button on the left and the next button at
 * the right edge.
 */
package com.torteno.core.ui;

public class ChoiceBox extends Widget {

	boolean changed = false;
	private Button prevButton;
	private Button nextButton;
	private Label label;

	private String[] items;
	int selected;

	private WidgetListener listener;

	public ChoiceBox(Frame prev, Frame next, BitmapFont font) {
		this(prev, next, font, 0);
	}

	/**
	 * ChoiceBoxListener reads button values 0 and 1 to tell previous from next, and the label is
	 * centered vertically within the previous button's frame height.
	 */
	public ChoiceBox(Frame prev, Frame next, BitmapFont font, int labelWidth) {
		prevButton = new Button(prev);
		prevButton.setValue(0);
		prevButton.update();
		nextButton = new Button(next);
		nextButton.setValue(1);
		nextButton.update();
		label = new Label(font);
		label.setTextWidth(labelWidth);
		label.setY(
				(float) ((prev.height - font.getHeight()) /
				2));
		label.setAlign(Align.CENTER);

		listener = new ChoiceBoxListener(this);

		// Starts with no items and selection -1, which is the only value setSelected accepts while
		// items is null.
		selected = -1;
		items = null;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int value) {
		// Valid values are -1 when items is null, otherwise 0 to length-1. A button is active only
		// where its step stays in range, so with three items index 0 deactivates previous and
		// index 2 deactivates next.
		if ((items == null && value != -1) ||
			(items != null && (value < 0 || value >= items.length))) {
			throw new IllegalArgumentException(
					"Illegal Selection: " + value);
		}
		this.selected = value;
		if (items != null) {
			label.setText(items[value]);
			prevButton.setActive(value > 0);
			nextButton.setActive(value < items.length - 1);
		} else {
			label.setText("");
			prevButton.setActive(false);
			nextButton.setActive(false);
		}
	}

	public void setLabelWidth(int value) {
		label.setTextWidth(value);
	}

	public void setLabelColor(int color) {
		label.setColor(color);
	}

	public int getButtonsWidth() {
		return Math.round(prevButton.getWidth() + nextButton.getWidth());
	}

	public String[] getItems() {
		return items;
	}

	public void setItems(String[] items) {
		this.items = items;
		// Resets to the first item, so a null or empty array throws IllegalArgumentException here.
		setSelected(0);
	}

	@Override
	public void update() {
		setWidth(prevButton.getWidth() + nextButton.getWidth() +
				label.getTextWidth());
		setHeight(prevButton.getHeight());
	}

	@Override
	public boolean handleEvent(WidgetListener listener, float localX,
			float localY, boolean isPressed) {
		if (this.isEnabled()) {
			boolean isActive = false;
			// The child buttons get this box's own ChoiceBoxListener, not the caller's. The next
			// button's x is shifted by the width minus its own width, matching where drawAt puts
			// it.
			if (prevButton.handleEvent(this.listener,
					localX - getX(), localY - getY(),
					isPressed)) {
				isActive = true;
			}

			if (nextButton.handleEvent(this.listener,
					localX - getX() -
					(getWidth() - nextButton.getWidth()),
					localY - getY(),
					isPressed)) {
				isActive = true;
			}

			// The flag is set by ChoiceBoxListener during either button's handleEvent above, so
			// the caller hears at most one change per event, with this box as its source.
			if (changed) {
				changed = false;
				listener.onEvent(this);
			}

			return isActive;
		}
		return false;
	}

	@Override
	public void drawAt(Canvas g, float deltaX, float deltaY) {
		prevButton.drawAt(g, getX() + deltaX, getY() + deltaY);
		nextButton.drawAt(g, getX() + deltaX + getWidth() -
				nextButton.getWidth(), getY() + deltaY);
		label.drawAt(g, getX() + deltaX + prevButton.getWidth(),
				getY() + deltaY);
	}
}
