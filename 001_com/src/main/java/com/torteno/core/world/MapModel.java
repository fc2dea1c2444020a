package com.torteno.core.world;

import com.torteno.core.game.MapGenerator;
import com.torteno.core.ui.ProgressListener;

/**
 * Prepares the routes of a map in the background, from its creation on, and tells how far it is.
 */
public final class MapModel implements ProgressListener {

	private volatile float progress;
	private volatile boolean done;

	public MapModel(final MapGenerator map) {
		Thread thread = new Thread("MapModel") {
			@Override
			public void run() {
				map.generateRoutes(MapModel.this);
				// Set only after generateRoutes returns. Both fields are volatile, so another
				// thread reading them sees this thread's writes.
				done = true;
			}
		};
		// A daemon thread does not keep the program alive if it exits before the routes are done.
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void setProgress(float progress) {
		this.progress = progress;
	}

	public float getProgress() {
		return progress;
	}

	public boolean isDone() {
		return done;
	}
}
