package com.torteno.core.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;

/**
 * Debug overlay: text in libGDX's built-in font and lines, in view pixels with y down, drawn
 * between begin() and end().
 */
public class DebugCanvas {

	private final SpriteBatch batch;
	private final ShapeRenderer shapes;
	private final BitmapFont font;
	private final float fontHeight;
	private final Color color = new Color();

	/**
	 * @param capacity The number of texts or line points drawn before a flush
	 */
	public DebugCanvas(int capacity) {
		// The batch and the shape renderer never draw at once; the calls below end one before
		// beginning the other.
		batch = new SpriteBatch(capacity);
		shapes = new ShapeRenderer(capacity);
		// Flipped for the y-down projection set in resize.
		font = new BitmapFont(true);
		fontHeight = font.getLineHeight();
	}

	public void resize(int width, int height) {
		Matrix4 projection = new Matrix4().setToOrtho(0, width, height, 0, -1, 1);
		batch.setProjectionMatrix(projection);
		shapes.setProjectionMatrix(projection);
	}

	public void begin() {
		batch.begin();
	}

	public void end() {
		// Ends whichever of the two is drawing, so end() works whether text or lines came last.
		if (shapes.isDrawing()) {
			shapes.end();
		}
		if (batch.isDrawing()) {
			batch.end();
		}
	}

	/**
	 * Draws text whose lines are size pixels apart, in an ARGB color.
	 */
	public void drawText(float x, float y, String text, int size, int argb) {
		if (shapes.isDrawing()) {
			shapes.end();
			batch.begin();
		}
		// Scales the font so its line height becomes size: a font 15 high drawn at size 30 is
		// scaled by 2.
		font.getData().setScale(size / fontHeight);
		Color.argb8888ToColor(color, argb);
		font.setColor(color);
		font.draw(batch, text, x, y);
	}

	public void drawLine(float x1, float y1, float x2, float y2, int argb) {
		if (batch.isDrawing()) {
			batch.end();
			shapes.begin(ShapeRenderer.ShapeType.Line);
		}
		Color.argb8888ToColor(color, argb);
		shapes.setColor(color);
		shapes.line(x1, y1, x2, y2);
	}

	public void dispose() {
		batch.dispose();
		shapes.dispose();
		font.dispose();
	}
}
