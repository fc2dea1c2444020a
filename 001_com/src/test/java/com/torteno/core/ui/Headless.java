package com.torteno.core.ui;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.GL20;

/**
 * Starts libGDX's headless backend once for the tests, with a GL that does nothing but keep the
 * pixels of the last texture upload, count the buffer objects not yet deleted and pass every
 * shader.
 */
public final class Headless {

	public static int uploadWidth;
	public static ByteBuffer uploadPixels;
	public static int buffers;

	public static synchronized void start() {
		if (Gdx.app == null) {
			new HeadlessApplication(new ApplicationAdapter() {});
			// Every GL call lands here; only texture uploads, buffer counts and status queries are
			// handled, and compile and link status answer 1.
			Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(),
					new Class<?>[] { GL20.class }, (proxy, method, args) -> {
						String name = method.getName();
						if (name.equals("glTexImage2D")) {
							// glTexImage2D takes the width as its fourth argument and the pixels
							// as its ninth.
							uploadWidth = (Integer) args[3];
							ByteBuffer pixels = (ByteBuffer) args[8];
							// The duplicate leaves the caller's buffer position as it was.
							uploadPixels = ByteBuffer.allocate(pixels.remaining()).put(pixels.duplicate());
						} else if (name.equals("glGenBuffers")) {
							buffers += (Integer) args[0];
						} else if (name.equals("glDeleteBuffers")) {
							buffers -= (Integer) args[0];
						} else if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
							((IntBuffer) args[2]).put(0, (Integer) args[1] == GL20.GL_COMPILE_STATUS
									|| (Integer) args[1] == GL20.GL_LINK_STATUS ? 1 : 0);
						}
						Class<?> type = method.getReturnType();
						// glCreate* answers 1, since 0 names no GL object.
						return type == int.class ? (Object) (name.startsWith("glCreate") ? 1 : 0)
								: type == boolean.class ? (Object) false : type == String.class ? "" : null;
					});
		}
	}

	/**
	 * Returns the RGBA8888 pixel at (x, y) of the last upload.
	 */
	public static int uploadedPixel(int x, int y) {
		// The copy is big-endian, so an RGBA pixel reads as 0xRRGGBBAA; at width 8, (5, 3) starts
		// at byte (3 * 8 + 5) * 4 = 116.
		return uploadPixels.getInt((y * uploadWidth + x) * 4);
	}
}
