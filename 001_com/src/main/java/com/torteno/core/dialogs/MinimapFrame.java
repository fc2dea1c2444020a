package com.torteno.core.dialogs;

import com.torteno.core.ui.Button;
import com.torteno.core.ui.Container;
import com.torteno.core.ui.NinePatchWidget;

/**
 * The frame of the minimap in the top right corner, with buttons to zoom in (value 101) and out
 * (value 102). The map itself, a 220 x 110 diamond, is drawn by Minimap.
 */
public final class MinimapFrame extends Container {

	/**
	 * The zoom buttons sit at y 130, the bottom edge of the 130-high frame, so they hang below it.
	 */
	private Button zoomIn;
	private Button zoomOut;
	/**
	 * Set only through setActive; starts false, so the map is not shown until it is turned on.
	 */
	private boolean active;

	public MinimapFrame() {
		NinePatchWidget box = new NinePatchWidget(Resources.getStatBoundsSmall());
		box.setWidth(255);
		box.setHeight(130);
		add(box);

		zoomIn = new Button(Resources.getButtonFrameUp());
		// Zoom in sends 101 and zoom out sends 102; the listener tells them apart by these values.
		zoomIn.setValue(Integer.valueOf(101));
		zoomIn.setX(150);
		zoomIn.setY(130);
		add(zoomIn);
		zoomOut = new Button(Resources.getButtonFrameDown());
		zoomOut.setValue(Integer.valueOf(102));
		zoomOut.setX(200);
		zoomOut.setY(130);
		add(zoomOut);
		update();
	}

	public void setZoomInEnabled(boolean enabled) {
		zoomIn.setActive(enabled);
	}

	public void setZoomOutEnabled(boolean enabled) {
		zoomOut.setActive(enabled);
	}

	/**
	 * An inactive minimap stays hidden behind its frame and takes no pointer.
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Returns true if the map shows, so the pointer over it moves the camera.
	 */
	public boolean isShown() {
		// Both must hold: the flag from setActive and the container's own visibility, so hiding
		// the frame also hides the map.
		return active && isVisible();
	}
}
