package com.torteno.core.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont.BitmapFontData;
import com.badlogic.gdx.graphics.g2d.BitmapFont.Glyph;
import com.elvovex.lib.base.files.GameFile;

/**
 * Font read from an AngelCode text descriptor (.fnt) whose glyph page lies in the texture atlas at
 * the given place; glyph y offsets count down from the top of the line.
 */
public class BitmapFont {

	private final BitmapFontData data;
	private final int atlasX;
	private final int atlasY;

	private int spacing;
	private int lineHeight;

	public BitmapFont(GameFile file, int atlasX, int atlasY) {
		// The flip flag reads the font for a y-down view, matching Canvas.
		data = new BitmapFontData(file.getHandle(), true);
		this.atlasX = atlasX;
		this.atlasY = atlasY;
		// Rounded to whole pixels so lines land on pixel rows; setLineHeight overrides it.
		lineHeight = Math.round(data.lineHeight);
	}

	/**
	 * Sets the pixels added to every glyph's advance; negative values tighten the text.
	 */
	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	public void setLineHeight(int lineHeight) {
		this.lineHeight = lineHeight;
	}

	/**
	 * Returns the line height.
	 */
	public int getHeight() {
		return lineHeight;
	}

	/**
	 * Returns the advance of the text; characters without a glyph take no room.
	 */
	public float getWidth(String text) {
		float width = 0f;
		for (int i = 0; i < text.length(); i++) {
			Glyph glyph = data.getGlyph(text.charAt(i));
			if (glyph != null) {
				// Spacing is added for every glyph, the last one included: three glyphs with
				// xadvance 6 and spacing -1 measure 15.
				width += glyph.xadvance + spacing;
			}
		}
		return width;
	}

	void draw(Canvas g, String text, float x, float y, int color, int z) {
		g.setColor(color);
		for (int i = 0; i < text.length(); i++) {
			Glyph glyph = data.getGlyph(text.charAt(i));
			if (glyph != null) {
				// Empty glyphs draw nothing but still advance the pen.
				if (glyph.width > 0) {
					// Glyph sources are relative to the glyph page, so they are shifted by the
					// page's place in the atlas.
					g.drawImage(x + glyph.xoffset, y + glyph.yoffset,
							atlasX + glyph.srcX, atlasY + glyph.srcY,
							glyph.width, glyph.height, z);
				}
				x += glyph.xadvance + spacing;
			}
		}
		// Resets the tint so later images draw untinted.
		g.setColor(-1);
	}
}
