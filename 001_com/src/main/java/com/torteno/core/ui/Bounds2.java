package com.torteno.core.ui;

/**
 * The cut lines of a nine-patch region of the texture atlas: x0..x3 and y0..y3 in ascending
 * order, so the three columns run x0-x1, x1-x2 and x2-x3 (the rows likewise).
 */
public class Bounds2 {
	public int x0, x1, x2, x3;
	public int y0, y1, y2, y3;

	/**
	 * The arguments take all x cuts first, then all y cuts; nothing checks that they ascend.
	 */
	public Bounds2(int x0, int x1, int x2, int x3, int y0, int y1, int y2, int y3) {
		this.x0 = x0;
		this.x1 = x1;
		this.x2 = x2;
		this.x3 = x3;
		this.y0 = y0;
		this.y1 = y1;
		this.y2 = y2;
		this.y3 = y3;
	}
}
