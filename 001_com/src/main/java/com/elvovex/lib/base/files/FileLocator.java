/*
 * Creates GameFile handles: asset paths pass through unchanged, while storage paths get rootPath
 * prepended by plain concatenation, so rootPath must end with its own separator ("saves/" plus
 * "a.cfg" gives "saves/a.cfg").
 */
package com.elvovex.lib.base.files;

public class FileLocator {

	private String rootPath;
	
	public FileLocator(String rootPath) {
		this.rootPath = rootPath;
	}

	public GameFile assetFile(String path) {
		return new GameFile(FileLocation.ASSETS, path);
	}
	
	public GameFile storageFile(String path) {
		return new GameFile(FileLocation.STORAGE, rootPath + path); // storage paths are prefixed with the root path
	}
	
	// >>>>>>>> STORAGE <<<<<<<<<
	
	
	public boolean isStorageAvailable() {
		return GameFile.isExternalStorageAvailable();
	}
	
}
