/*
 * Fills the widget's rectangle from a source image that the patch's four x and four y edges split
 * into a three-by-three grid. Corners are drawn at their original size, the edge pieces stretch
 * along one axis and the center stretches both ways to fill the widget's width and height. The
 * widget ignores input, and update leaves its size as the caller set it.
 */
package com.torteno.core.ui;

public class NinePatchWidget extends Widget {

	private Bounds2 patch;

	public NinePatchWidget(Bounds2 patch) {
		this.patch = patch;
	}

	@Override
	public void update() {
	}

	@Override
	public boolean handleEvent(WidgetListener listener, float localX,
			float localY, boolean isPressed) {
		return false;
	}

	@Override
	public void drawAt(Canvas g, float deltaX, float deltaY) {
		if (patch != null) {
			// Column widths and row heights of the source grid; for example, edges 0, 4, 12 and 16
			// give widths 4, 8 and 4.
			int patchW0 = patch.x1 - patch.x0;
			int patchW1 = patch.x2 - patch.x1;
			int patchW2 = patch.x3 - patch.x2;
			int patchH0 = patch.y1 - patch.y0;
			int patchH1 = patch.y2 - patch.y1;
			int patchH2 = patch.y3 - patch.y2;

			float patchX0 = getX() + deltaX;
			float patchX1 = patchX0 + patchW0;
			// The right column starts its own width in from the right edge. For a 100-wide widget
			// with borders of 4, the middle column's target is 92 wide and is stretched from 8
			// source pixels.
			float patchX2 = patchX0 + getWidth() - patchW2;
			float patchY0 = getY() + deltaY;
			float patchY1 = patchY0 + patchH0;
			float patchY2 = patchY0 + getHeight() - patchH2;

			// Upper-left
			g.drawScaled(patchX0, patchY0, patchW0, patchH0,
					patch.x0, patch.y0, patchW0, patchH0,
					getZOrder());
			// Upper
			g.drawScaled(patchX1, patchY0,
					patchX2 - patchX1, patchH0,
					patch.x1, patch.y0, patchW1, patchH0,
					getZOrder());
			// Upper-right
			g.drawScaled(patchX2, patchY0, patchW2, patchH0,
					patch.x2, patch.y0, patchW2, patchH0,
					getZOrder());
			// Left
			g.drawScaled(patchX0, patchY1, patchW0, patchY2 - patchY1,
					patch.x0, patch.y1, patchW0, patchH1,
					getZOrder());
			// Center
			g.drawScaled(patchX1, patchY1,
					patchX2 - patchX1, patchY2 - patchY1,
					patch.x1, patch.y1, patchW1, patchH1,
					getZOrder());
			// Right
			g.drawScaled(patchX2, patchY1, patchW2, patchY2 - patchY1,
					patch.x2, patch.y1, patchW2, patchH1,
					getZOrder());
			// Lower-left
			g.drawScaled(patchX0, patchY2, patchW0, patchH2,
					patch.x0, patch.y2, patchW0, patchH2,
					getZOrder());
			// Lower
			g.drawScaled(patchX1, patchY2,
					patchX2 - patchX1, patchH2,
					patch.x1, patch.y2, patchW1, patchH2,
					getZOrder());
			// Lower-right
			g.drawScaled(patchX2, patchY2, patchW2, patchH2,
					patch.x2, patch.y2, patchW2, patchH2,
					getZOrder());
		}
	}
}
