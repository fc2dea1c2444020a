package com.torteno.core.map;

/**
 * A singly linked list kept sorted by ascending cost. The head is a sentinel.
 */
final class PriorityQueue {
  
  private Node head = new Node();
  private int size;
  
  public final strictfp Node peek() {
    return head.next;
  }
  
  /**
   * Drops every node, so peek returns null until a node is added.
   */
  public final strictfp void clear() {
    this.head.next = null;
    this.size = 0;
  }
  
  public final strictfp void add(Node node) {
    int cost = node.cost;
    
    Node last = head;
    Node current = last.next;
    for (int i = 0; i < size; i++) {
      // Uses <=, so a new node goes ahead of existing nodes with equal cost.
      if (cost <= current.cost) {
        last.next = node;
        node.next = current;
        size++;
        return;
      } else {
        last = current;
        current = last.next;
      }
    }

    // The last node ends the list, so it keeps no link from an earlier queue.
    node.next = null;
    last.next = node;
    size++;
  }
  
  /**
   * Does nothing if the node is not among the first size entries.
   */
  public final strictfp void remove(Node node) {
    Node last = head;
    Node current = last.next;
    for (int i = 0; i < size; i++) {
      if (current == node) {
        last.next = node.next;
        size--;
        return;
      } else {
        last = current;
        current = last.next;
      }
    }
  }
  
  public final strictfp int size() {
    return size;
  }
  
}
