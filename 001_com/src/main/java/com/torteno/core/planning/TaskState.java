/*
 * States of a Mission; Mission.create starts each one in WAIT_FOR_ORDERS.
 */
package com.torteno.core.planning;

public enum TaskState {
	
	WAIT_FOR_ORDERS,
	MOVE_TO_POSITION,
	LOAD_INTO_HOST,
	UNLOAD_FROM_HOST;
	
}
