package com.torteno.core.ai.planner.tree;

/**
 * There is no RUNNING value; tasks return null for it and are called again.
 */
public enum TaskResult {
	/**
	 * A switch on a null result throws, so test for null before switching.
	 */
	SUCCESS, FAILURE
}
