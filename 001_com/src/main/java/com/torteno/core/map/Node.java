/*
 * Grid cell with a search cost and a link for the queue's list.
 */
package com.torteno.core.map;

final class Node {
  
  final int x;
  final int y;
  Node next;
  int cost;
  
  Node() {
    this(0, 0);
  }
  
  Node(int x, int y) {
    this.x = x;
    this.y = y;
  }

}
