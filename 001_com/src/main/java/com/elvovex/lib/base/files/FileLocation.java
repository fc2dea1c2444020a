package com.elvovex.lib.base.files;

public enum FileLocation {

	// read-only application assets
	ASSETS(true, false),
	// classpath resources
	PACKAGE(true, false),
	// local is a location we can read and write (such as a config file etc.)
	STORAGE(true, true);

	/**
	 * Stored only; no accessors read these flags.
	 */
	private boolean readable;
	private boolean writable;

	FileLocation(boolean readable, boolean writable) {
		this.readable = readable;
		this.writable = writable;
	}
}
