package com.torteno.core.ui;

/**
 * Draws one region of the texture atlas, stretched to the widget's size.
 */
public class Sprite extends Widget {

	private Bounds region;

	public Sprite(Bounds region) {
		this.region = region;
	}

	/**
	 * Returns the region itself, so a caller may move it to switch the image shown.
	 */
	public Bounds getRegion() {
		return region;
	}

	/**
	 * Takes the size of the region.
	 */
	@Override
	public void update() {
		// The size is reset to the region's on every update, so a size set by hand lasts only
		// until the next one.
		setWidth(region.width);
		setHeight(region.height);
	}

	@Override
	public boolean handleEvent(WidgetListener listener, float localX,
			float localY, boolean isPressed) {
		return false;
	}

	@Override
	public void drawAt(Canvas g, float deltaX, float deltaY) {
		// Source and destination sizes are separate, so a widget resized after update stretches
		// the region.
		g.drawScaled(getX() + deltaX, getY() + deltaY, getWidth(), getHeight(),
				region.x, region.y, region.width, region.height, getZOrder());
	}
}
