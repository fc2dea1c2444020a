package com.torteno.core.engine;

/**
 * The isometric projection of the map: tile (x, y) lies at ((x - y) * w / 2, (x + y) * h / 2) on
 * the screen, for tiles w wide and h high.
 */
public final class IsoMath {

	public static float toScreenX(float x, float y, int width) {
		// A float times an int stays a float, so odd widths do not lose the half pixel.
		return (x - y) * width / 2;
	}

	public static float toScreenY(float x, float y, int height) {
		return (x + y) * height / 2;
	}

	/**
	 * The inverse of the projection: the tile x at the screen point.
	 */
	public static float toTileX(float screenX, float screenY, int width, int height) {
		// Check with tile (2, 1), w 64 and h 32: it projects to (32, 48), and 32/64 + 48/32 = 2
		// while 48/32 - 32/64 = 1.
		return screenX / width + screenY / height;
	}

	public static float toTileY(float screenX, float screenY, int width, int height) {
		return screenY / height - screenX / width;
	}
}
