/*
 * The two results execute reports; null is returned when neither applies.
 */
package com.torteno.core.ai.behavior;

public enum Status {
	SUCCESS, FAILURE
}
