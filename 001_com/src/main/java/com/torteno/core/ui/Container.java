package com.torteno.core.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * Widget holding other widgets, placed relative to its own position. Children draw in the order
 * they were added, so a later child lies on top.
 */
public class Container extends Widget {

	private final List<Widget> children = new ArrayList<Widget>();

	public void add(Widget child) {
		children.add(child);
	}

	public void remove(Widget child) {
		children.remove(child);
	}

	/**
	 * Updates the children, then takes the size from the origin to the farthest child edge.
	 */
	@Override
	public void update() {
		float width = 0f;
		float height = 0f;
		for (int i = 0; i < children.size(); i++) {
			Widget child = children.get(i);
			child.update();
			// The size runs from this container's origin, so a child's offset adds to it. Negative
			// offsets do not enlarge it, and an empty container is 0 by 0.
			width = Math.max(width, child.getX() + child.getWidth());
			height = Math.max(height, child.getY() + child.getHeight());
		}
		setWidth(width);
		setHeight(height);
	}

	/**
	 * Polls every shown child, in local coordinates; returns true if any of them took the event.
	 */
	@Override
	public boolean handleEvent(WidgetListener listener, float localX,
			float localY, boolean isPressed) {
		boolean handled = false;
		if (isEnabled() && isVisible()) {
			// Every shown child is polled, even after one took the event, so each can reset its
			// own state, such as a button dropping its press.
			for (int i = 0; i < children.size(); i++) {
				Widget child = children.get(i);
				if (child.isVisible() && child.handleEvent(listener,
						localX - getX(), localY - getY(), isPressed)) {
					handled = true;
				}
			}
		}
		return handled;
	}

	@Override
	public void drawAt(Canvas g, float deltaX, float deltaY) {
		for (int i = 0; i < children.size(); i++) {
			Widget child = children.get(i);
			// A child is drawn only when it is both enabled and visible.
			if (child.isEnabled() && child.isVisible()) {
				child.drawAt(g, getX() + deltaX, getY() + deltaY);
			}
		}
	}
}
