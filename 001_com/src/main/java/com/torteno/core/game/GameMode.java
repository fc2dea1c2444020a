/*
 * Three game modes; no data or behaviour is attached to the constants here.
 */
package com.torteno.core.game;

public enum GameMode {
	SURVIVAL,
	
	SUPREMACY,
	
	CAPTURE_FLAG
}
