package com.torteno.core.ui;

/**
 * A texture atlas with the widget tree drawn from it: render() paints the content over the view.
 */
public class TextureGroup {

	private final Texture texture;
	private final Canvas canvas;
	private Container content;

	/**
	 * @param size The atlas edge in pixels
	 */
	public TextureGroup(Texture texture, int size) {
		this.texture = texture;
		canvas = new Canvas(texture.getTexture(), size);
	}

	public void setContent(Container content) {
		this.content = content;
	}

	public void resize(int width, int height) {
		canvas.resize(width, height);
	}

	public void render() {
		// Without content nothing is drawn and the batch is never begun.
		if (content != null) {
			canvas.begin();
			content.draw(canvas);
			canvas.end();
		}
	}

	public void dispose() {
		// The group owns the texture it was given, so disposing the group frees the texture too.
		canvas.dispose();
		texture.dispose();
	}
}
