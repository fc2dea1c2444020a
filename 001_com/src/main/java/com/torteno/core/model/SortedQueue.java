package com.torteno.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Singly linked list kept in ascending order of getSize, with a sentinel head. Removed nodes are
 * pooled in items so later inserts reuse them.
 */
public final class SortedQueue {

	private List items;
	private QueueNode head;
	private int count;
	
	public SortedQueue(int size) {
		this.head = new QueueNode();
		
		// fill available list
		this.items = new ArrayList(size);
		for (int i = 0; i < size; i++) {
			this.items.add(new QueueNode());
		}
	}
	
	/**
	 * Removes the smallest element, or returns null when the queue is empty. The node is cleared
	 * before it returns to the pool.
	 */
	public final Target poll() {
		if (count > 0) {
			// get head
			QueueNode n = head.next;
			
			// update list
			head.next= n.next;
			n.next= null;
			
			// get value and free
			Target value = n.value;
			n.value = null;
			count--;

			// save holder for later
			items.add(n);
			
			// return value
			return value;
		}
		
		// empty
		return null;
	}

	/**
	 * Inserts before the first element whose size is equal or larger, so equal sizes come out
	 * newest first.
	 */
	public final void insert(Target t) {
		// search for size
		float size = t.getSize();
		QueueNode m = head;
		QueueNode n = m.next;
		for (int i = 0; i < count; i++) {
			// check our sizes
			if (size <= n.value.getSize()) {
				// insert it
				QueueNode v;
				if (items.size() > 0) {
					v = (QueueNode)items.remove(items.size() - 1);
				} else {
					v = new QueueNode();
				}
				v.next= n;
				v.value = t;
				m.next= v;
				
				// update counter
				count++;
				return;
			}
			
			// next
			m = n;
			n = m.next;
		}
		
		// simply append it
		QueueNode v;
		// The pool grows past its initial size when nodes are created here and later returned by
		// poll.
		if (items.size() > 0) {
			v = (QueueNode)items.remove(items.size() - 1);
		} else {
			v = new QueueNode();
		}
		v.value = t;
		m.next= v;

		// update counter
		count++;
		return;
	}
	
	
}
