/*
 * Link node for SortedQueue, which recycles these nodes between inserts.
 */
package com.torteno.core.model;

final class QueueNode {

	QueueNode next;
	Target value;
	
}
