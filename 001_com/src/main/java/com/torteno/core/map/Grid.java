/*
 * Supplies grid size, per-terrain passability between cells and move costs for path finding.
 */
package com.torteno.core.map;

import com.torteno.core.model.Terrain;

public interface Grid {

  int getWidth();
  
  int getHeight();

  boolean isPassable(Terrain terrain, int targetX, int targetY, int sourceX, int sourceY);
  
  int getMoveCost(int fromX, int fromY, int toX, int toY);

}
