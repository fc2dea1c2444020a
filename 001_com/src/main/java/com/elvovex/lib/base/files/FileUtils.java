/*
 * Copies one file through NIO channel transfers, and copies a directory tree by recursing into
 * subdirectories and handing each plain file to copyFile.
 */
package com.elvovex.lib.base.files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import lombok.SneakyThrows;

public final class FileUtils {

	
	@SneakyThrows
	public static void copyFile(File sourceFile, File targetFile) {
		try {
		// An existing target is not recreated; opening the output stream truncates it, so its old
		// contents are overwritten.
		if (!targetFile.exists()) {
			targetFile.createNewFile();
		}
		FileInputStream fIn = new FileInputStream(sourceFile);
		FileOutputStream fOut;
		try {
			fOut = new FileOutputStream(targetFile);
		} catch ( IOException ex ) {
			// the input is already open
			fIn.close();
			throw ex;
		}
		
		FileChannel fIChan = fIn.getChannel();
		FileChannel fOChan = fOut.getChannel();
		
		
		try {
			long fSize = sourceFile.length();
			long sTrans = 0L;
			// Each pass requests at most 64 KiB and advances by the bytes actually moved; a
			// 100000-byte file needs at least two passes (65536, then 34464 remaining), and an
			// empty file ends after one zero-byte pass.
			long cSize = Math.min(65536L, fSize);
			long iTrans;
			do {
				/* 
				 * Copies bytes from this channel's file to the given writable byte channel. 
				 * 
				 * The number of bytes actually transferred is returned and may be less 
				 * than the requested amount. 
				 */
				iTrans = fIChan.transferTo(sTrans, cSize, fOChan);
				
				sTrans += iTrans;
				fSize -= iTrans;
			} while ( fSize > 0L );
		} finally {
			try { fIChan.close(); } catch ( IOException ex ) {}
			try { fOChan.close(); } catch ( IOException ex ) {}
			try { fIn.close(); } catch ( IOException ex ) {}
			try { fOut.close(); } catch ( IOException ex ) {}
		}
		
		} catch ( Exception ex ) {
			// Any failure, including the rethrown open error, is rewrapped with both paths in the
			// message; @SneakyThrows lets this checked exception escape without a throws clause.
			throw new Exception ( "Error Copying File: " + sourceFile + " > " + targetFile + " (" + ex + ")" );
		}
	}
	
	public static void copyDirectory(File sourceDir, File targetDir) { 
		// Missing target directories, parents included, are created first so each child target can
		// be opened inside them.
		if ( targetDir.exists() == false ) targetDir.mkdirs();
		
		for ( File iFile : sourceDir.listFiles() ) {
			String cName = iFile.getName();
        	
			File oFile = new File( targetDir, cName );
	        
			if ( iFile.isDirectory() )
	        	copyDirectory ( iFile, oFile );
	        else
	        	copyFile ( iFile, oFile );	        
	    }
	}	
	
	
}
