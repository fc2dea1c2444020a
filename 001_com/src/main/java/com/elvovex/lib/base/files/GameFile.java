package com.elvovex.lib.base.files;

import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

/** 
 * Wrapper class that implements all logic for the different file types.
 * <p>
 * The <b>assets</b> are read from the internal folder "data/".
 * <p>
 * The <b>package</b> files are read from the classpath.
 * <p>
 * The <b>storage</b> files are read from and written to external storage.
 * 
 *
 */
public class GameFile {

	// file location
	private FileLocation location;
	
	// file path
	private String path;
	
	
	GameFile(FileLocation location, String path) {
		this.location = location;
		this.path = path;

		// Backslashes become forward slashes so all paths use one separator.
		if (path.indexOf('\\') >= 0) {
			// windows uses \ instead of /
			this.path = path.replace('\\', '/');
		}
	}

	public boolean exists() {
		return this.getHandle().exists();
	}
	

	public FileType getFileType() {
		if (location == FileLocation.ASSETS) {
			// if we run through Getdown, use the absolute path instead
			if (System.getProperty("getdown.runner.install.path") != null) {
				return FileType.Absolute;
			} else {
				return FileType.Internal;
			}
		} else if (location == FileLocation.PACKAGE) {
			return FileType.Classpath;
		} else if (location == FileLocation.STORAGE) {
			return FileType.External;
			
		} else {
			throw new RuntimeException("File type not supported: " + location);
		}
	}
	
	public String getPath() {
		if (location == FileLocation.ASSETS) {
			// if we run through Getdown, use the absolute path instead
			String installPath = System.getProperty("getdown.runner.install.path");
			if (installPath != null) {
				// The install path is concatenated directly, so it must end with a separator.
				return installPath + "data/" + path;
			} else {
				return "data/" + path;
			}
		} else if (location == FileLocation.PACKAGE) {
			return path;
		} else if (location == FileLocation.STORAGE) {
			return path;
		} else {
			throw new RuntimeException("File type not supported: " + location);
		}
	}

	public FileHandle getHandle() {
		if (location == FileLocation.ASSETS) {
			// if we run through Getdown, use the absolute path instead
			String installPath = System.getProperty("getdown.runner.install.path");
			if (installPath != null) {
				return Gdx.files.absolute(installPath + "data/" + path);
			} else {
				return Gdx.files.internal("data/" + path);
			}
		} else if (location == FileLocation.PACKAGE) {
			return Gdx.files.classpath(path);
		} else if (location == FileLocation.STORAGE) {
			return Gdx.files.external(path);
		} else {
			throw new RuntimeException("File type not supported: " + location);
		}
	}
	
	static boolean isExternalStorageAvailable() {
		return Gdx.files.isExternalStorageAvailable();
	}
}
