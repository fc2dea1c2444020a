/*
 * Eight compass directions in 45-degree steps counter-clockwise from right, each carrying a grid
 * step (dx, dy), an angle in radians and an integer code.
 */
package com.torteno.core.model;

public enum Direction {
	DIR_000(1, 1, 0,  0.0f),        // right
	DIR_045(2, 1, 1,  0.7853982f),  // up-right
	DIR_090(3, 0, 1,  1.5707964f),  // up
	DIR_135(4, -1, 1, 2.3561945f),  // up-left
	DIR_180(5, -1, 0, 3.1415927f),  // left
	DIR_225(6, -1, -1,3.9269907f),  // down-left
	DIR_270(7, 0, -1, 4.712389f),   // down
	DIR_315(0, 1, -1, 5.497787f),   // down-right
	;

	/**
	 * Code equals (ordinal + 1) mod 8, so DIR_315 has code 0; it is not the ordinal.
	 */
	private int code;
	private int dx;
	private int dy;
	private float angle;
	
	
	private Direction(int code, int dx, int dy, float angle) {
		this.code = code;
		this.dx = dx;
		this.dy = dy;
		this.angle = angle;
	}
	
	public final int getCode() {
		return this.code;
	}
	
	public final int getDx() {
		return this.dx;
	}

	public final int getDy() {
		return this.dy;
	}
	
	public final float getAngle() {
		return angle;
	}
	
	public final Direction opposite() {
		// Moving half the constant count ahead in declaration order reverses the direction, e.g.
		// DIR_045 (ordinal 1) plus 4 gives DIR_225.
		return values()[(ordinal() + values().length / 2) % values().length];
	}
	
}
