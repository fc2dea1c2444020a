package com.torteno.core.ui;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.Texture.TextureWrap;
import com.elvovex.lib.base.files.GameFile;

/**
 * A texture made of one or more image files: the first file sets the size and lies at (0, 0),
 * each further file i lies at (x[i - 1], y[i - 1]). Wrap and filter modes are GL constants.
 */
public class Texture {

	private final com.badlogic.gdx.graphics.Texture texture;

	public Texture(GameFile file, int wrapS, int wrapT, int minFilter, int magFilter) {
		// Empty offset arrays, since a single file has no further parts to place.
		this(new GameFile[] { file }, new int[0], new int[0], wrapS, wrapT, minFilter, magFilter);
	}

	public Texture(GameFile[] files, int[] x, int[] y,
			int wrapS, int wrapT, int minFilter, int magFilter) {
		Pixmap first = new Pixmap(files[0].getHandle());
		// A fresh RGBA8888 image gives the atlas one format whatever the files' formats.
		Pixmap image = new Pixmap(first.getWidth(), first.getHeight(), Pixmap.Format.RGBA8888);
		// copy the pixels as they are, transparent ones included
		image.setBlending(Pixmap.Blending.None);
		image.drawPixmap(first, 0, 0);
		// Each source pixmap is disposed once copied; only the combined image feeds the texture.
		first.dispose();
		for (int i = 1; i < files.length; i++) {
			Pixmap part = new Pixmap(files[i].getHandle());
			// Later files overwrite earlier ones where they overlap, and anything beyond the first
			// file's size is cut off. x and y need files.length - 1 entries.
			image.drawPixmap(part, x[i - 1], y[i - 1]);
			part.dispose();
		}
		texture = new com.badlogic.gdx.graphics.Texture(image);
		// The GL texture holds its own copy of the pixels once built, so the image can be freed
		// here.
		image.dispose();
		texture.setFilter(filter(minFilter), filter(magFilter));
		texture.setWrap(wrap(wrapS), wrap(wrapT));
	}

	/**
	 * Maps a GL constant back to libGDX's enum. An unlisted constant throws instead of falling
	 * back to a default.
	 */
	private static TextureFilter filter(int glEnum) {
		for (TextureFilter filter : TextureFilter.values()) {
			if (filter.getGLEnum() == glEnum) {
				return filter;
			}
		}
		throw new IllegalArgumentException("Unknown filter: " + glEnum);
	}

	private static TextureWrap wrap(int glEnum) {
		for (TextureWrap wrap : TextureWrap.values()) {
			if (wrap.getGLEnum() == glEnum) {
				return wrap;
			}
		}
		throw new IllegalArgumentException("Unknown wrap: " + glEnum);
	}

	com.badlogic.gdx.graphics.Texture getTexture() {
		return texture;
	}

	/**
	 * Bind the texture to texture unit 0.
	 */
	public void begin() {
		texture.bind(0);
	}

	public void dispose() {
		texture.dispose();
	}
}
