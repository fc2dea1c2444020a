/*
 * Shared lookup of Direction constants by index, filled by each constant's constructor.
 */
package com.torteno.core.map;

class DirectionTable {
  
  static Direction[] directions = new Direction[16];

}
