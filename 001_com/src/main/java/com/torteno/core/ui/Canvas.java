package com.torteno.core.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Paints regions of one texture atlas onto the view, in view pixels with y down. Images are drawn
 * in call order, so the z order is not needed and not used.
 */
public class Canvas {

	private final SpriteBatch batch;
	private final com.badlogic.gdx.graphics.Texture atlas;
	private final float size;
	private final Color color = new Color();

	private int viewHeight;

	/**
	 * @param size The atlas edge in pixels, which texture coordinates are measured against
	 */
	public Canvas(com.badlogic.gdx.graphics.Texture atlas, int size) {
		this.atlas = atlas;
		this.size = size;
		batch = new SpriteBatch();
	}

	public void resize(int width, int height) {
		viewHeight = height;
		// Putting the top at 0 and the bottom at height flips the y axis, so callers use y-down
		// view pixels.
		batch.getProjectionMatrix().setToOrtho(0, width, height, 0, -1, 1);
	}

	public void begin() {
		batch.begin();
	}

	public void end() {
		batch.end();
	}

	/**
	 * Tints what is drawn next, as ARGB; -1 draws the atlas as it is.
	 */
	public void setColor(int argb) {
		Color.argb8888ToColor(color, argb);
		batch.setColor(color);
	}

	public void drawImage(float x, float y, int srcX, int srcY, int width, int height, int z) {
		drawScaled(x, y, width, height, srcX, srcY, width, height, z);
	}

	public void drawScaled(float dx, float dy, float dw, float dh,
			int srcX, int srcY, int srcW, int srcH, int z) {
		// Texture coordinates are fractions of the atlas edge: in a 1024 atlas, srcX 256 with
		// width 128 gives u from 0.25 to 0.375. The same size divides both axes, so the atlas is
		// taken as square.
		batch.draw(atlas, dx, dy, dw, dh, srcX / size, srcY / size,
				(srcX + srcW) / size, (srcY + srcH) / size);
	}

	/**
	 * Limits drawing to the rectangle until it is called with null.
	 */
	public void setClip(ClipRect clip) {
		// Flushes first so images already queued are drawn under the old clip.
		batch.flush();
		if (clip == null) {
			Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
		} else {
			// GL counts y up from the bottom of the view
			Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
			// In a view 600 high, top 10 and bottom 19 give a box 10 pixels tall starting at GL y
			// 580.
			Gdx.gl.glScissor(clip.left, viewHeight - 1 - clip.bottom,
					clip.right - clip.left + 1, clip.bottom - clip.top + 1);
		}
	}

	public void dispose() {
		batch.dispose();
	}
}
