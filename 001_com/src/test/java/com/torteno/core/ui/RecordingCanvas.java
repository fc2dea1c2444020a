package com.torteno.core.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.badlogic.gdx.graphics.g2d.BitmapFont.BitmapFontData;
import com.badlogic.gdx.graphics.g2d.BitmapFont.Glyph;
import com.torteno.core.config.Settings;

/**
 * A canvas that keeps what is drawn instead of drawing it: atlas images, and text read back from
 * the glyphs of the game's fonts. Needs Headless.start().
 */
public class RecordingCanvas extends Canvas {

	/** An atlas region drawn at a place. */
	public static final class Image {
		public final float x, y, width, height;
		public final int srcX, srcY;

		Image(float x, float y, float width, float height, int srcX, int srcY) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			this.srcX = srcX;
			this.srcY = srcY;
		}
	}

	/**
	 * Shared by all canvases and filled by the first one; maps an atlas position to the character
	 * drawn from it.
	 */
	private static final Map<Long, Character> GLYPHS = new HashMap<Long, Character>();

	public final List<Image> images = new ArrayList<Image>();
	private final List<double[]> glyphs = new ArrayList<double[]>();
	/**
	 * -1 is 0xFFFFFFFF until setColor is called.
	 */
	private int color = -1;

	public RecordingCanvas() {
		super(null, 2048);
		if (GLYPHS.isEmpty()) {
			// Each font's two numbers are added to its glyphs' own positions, giving the atlas
			// positions drawImage receives.
			font("font_default.fnt", 0, 1297);
			font("font_xirod_17.fnt", 254, 217);
			font("font_dokchampa_15.fnt", 995, 557);
			font("font_dungeon_34.fnt", 972, 1043);
			font("font_dungeon_25.fnt", 972, 1011);
			font("font_dungeon_15_outline.fnt", 972, 1081);
		}
	}

	private static void font(String name, int atlasX, int atlasY) {
		BitmapFontData data = new BitmapFontData(Settings.getAssets().assetFile(name).getHandle(), true);
		for (Glyph[] page : data.glyphs) {
			for (int i = 0; page != null && i < page.length; i++) {
				// Glyphs without width draw nothing and are left out, so spaces never show in
				// text().
				if (page[i] != null && page[i].width > 0) {
					GLYPHS.put(key(atlasX + page[i].srcX, atlasY + page[i].srcY), (char) page[i].id);
				}
			}
		}
	}

	private static long key(int x, int y) {
		// x fills the high 32 bits and y the low ones; y must not be negative, or its sign bits
		// would cover x.
		return ((long) x << 32) | y;
	}

	@Override
	public void setColor(int argb) {
		color = argb;
	}

	/**
	 * Clipping is ignored, so everything drawn is recorded.
	 */
	@Override
	public void setClip(ClipRect clip) {
	}

	@Override
	public void drawImage(float x, float y, int srcX, int srcY, int width, int height, int z) {
		// Only the top left corner is matched; width and height do not count.
		Character glyph = GLYPHS.get(key(srcX, srcY));
		if (glyph != null) {
			// An int color fits a double exactly, so text() can compare it with ==.
			glyphs.add(new double[] { x, y, glyph, color });
		} else {
			images.add(new Image(x, y, width, height, srcX, srcY));
		}
	}

	/**
	 * Scaled regions are always kept as images, never as glyphs.
	 */
	@Override
	public void drawScaled(float dx, float dy, float dw, float dh, int srcX, int srcY, int srcW, int srcH, int z) {
		images.add(new Image(dx, dy, dw, dh, srcX, srcY));
	}

	/**
	 * Returns the glyphs drawn in the color whose top left corner lies in the rectangle, left to
	 * right; spaces are not drawn and so do not show.
	 */
	public String text(int color, float left, float top, float right, float bottom) {
		StringBuilder text = new StringBuilder();
		// Left and top are inclusive, right and bottom exclusive; sorting only by x mixes lines
		// that share the rectangle.
		glyphs.stream().filter(g -> g[3] == color && g[0] >= left && g[0] < right && g[1] >= top && g[1] < bottom)
				.sorted((a, b) -> Double.compare(a[0], b[0])).forEach(g -> text.append((char) g[2]));
		return text.toString();
	}

	/**
	 * Returns the images drawn from the atlas region starting at (srcX, srcY), in drawing order.
	 */
	public List<Image> images(int srcX, int srcY) {
		List<Image> found = new ArrayList<Image>();
		for (Image image : images) {
			if (image.srcX == srcX && image.srcY == srcY) {
				found.add(image);
			}
		}
		return found;
	}
}
