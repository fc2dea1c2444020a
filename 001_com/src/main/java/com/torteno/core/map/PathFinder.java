package com.torteno.core.map;

import com.torteno.core.ui.ProgressListener;
import com.torteno.core.model.Terrain;

/**
 * Answers next-step queries from a table that computeFlowField fills beforehand.
 */
public interface PathFinder {

  /**
   * Returns the direction that leads from the start cell to the target cell.
   */
  public Direction getDirection(Terrain id, int start_x, int start_y, int target_x, int target_y);

  /**
   * Computes a 5D look up table with source x and y, target x and y and result direction. 
   */
  public void computeFlowField(Grid grid, ProgressListener progress);

}
