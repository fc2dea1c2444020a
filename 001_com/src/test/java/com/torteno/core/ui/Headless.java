package com.torteno.core.ui;

import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.GL20;

/**
 * Starts libGDX's headless backend once for the tests, with a GL that does nothing but keep the
 * pixels of the last texture upload.
 */
public final class Headless {

	public static int uploadWidth;
	public static ByteBuffer uploadPixels;

	public static synchronized void start() {
		if (Gdx.app == null) {
			new HeadlessApplication(new ApplicationAdapter() {});
			Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(),
					new Class<?>[] { GL20.class }, (proxy, method, args) -> {
						if (method.getName().equals("glTexImage2D")) {
							uploadWidth = (Integer) args[3];
							ByteBuffer pixels = (ByteBuffer) args[8];
							uploadPixels = ByteBuffer.allocate(pixels.remaining()).put(pixels.duplicate());
						}
						Class<?> type = method.getReturnType();
						return type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : null;
					});
		}
	}

	/**
	 * Returns the RGBA8888 pixel at (x, y) of the last upload.
	 */
	public static int uploadedPixel(int x, int y) {
		return uploadPixels.getInt((y * uploadWidth + x) * 4);
	}
}
