/*
 * Precomputes, for every target cell and for the ground and water terrains, which neighbouring
 * step each start cell should take toward that target, then answers lookups from the stored table.
 * computeFlowField builds per-cell passability masks from the grid, runs a Dijkstra search outward
 * from each passable target over reused nodes and a cost-sorted queue, and writes one 4-bit
 * direction index per start cell. getDirection reads those nibbles, so computeFlowField must run
 * first; until then bits is null.
 */
package com.torteno.core.map;

import com.elvovex.lib.math.MathUtils;
import com.torteno.core.ui.ProgressListener;
import com.torteno.core.model.Terrain;

public final strictfp class DijkstraPathFinder implements PathFinder {

  /**
   * One byte per start/target pair: the ground direction index sits in the low nibble and the
   * water one in the high nibble, stored as the packed value minus 127.
   */
  private byte[] bits;
  /**
   * Bytes per target row; with rowStride, the bytes per target cell, it gives each target cell its
   * own block of width*height bytes, ordered by start y and then start x.
   */
  private int layerStride;
  private int rowStride;
  private int width;

  @Override
  public final void computeFlowField(Grid grid, ProgressListener v) {
    if (v != null) {
      v.setProgress(0.0f);
    }
    
    // construct lookup array
    int width = grid.getWidth();
    int height = grid.getHeight();
    // The table grows with the square of the cell count: a 64x64 grid needs 4096*4096 = 16,777,216
    // bytes.
    this.bits = new byte[width * height * width * height];
    this.layerStride = width * height * width;
    this.rowStride = width * height;
    this.width = width;
    
    // construct list of cells
    Node[] cells = new Node[height * width];
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        // Nodes are created once and reused for every search, so their costs must be reset before
        // each one.
        cells[y * width + x] = new Node(x, y);
      }
    }
    
    // generate queue and cell states
    PriorityQueue queue = new PriorityQueue();
    // These flags track each cell's place in the search, so the queue's linear remove is only
    // called for nodes it holds.
    boolean[] isQueued = new boolean[height * width];
    boolean[] isSetteled = new boolean[height * width];
    
    // generate passable mask
    Terrain[] terrains = new Terrain[] {Terrain.GROUND, Terrain.WATER};
    short[][] openMaskArray = new short[terrains.length][width * height];
    for (int targetY = 0; targetY < height; targetY++) {
      for (int targetX = 0; targetX < width; targetX++) {
        for (int t = 0; t < terrains.length; t++) {
          for (int offsetX = -1; offsetX <= 1; offsetX++) {
            for (int offsetY = -1; offsetY <= 1; offsetY++) {
              int fromX = targetX + offsetX;
              int fromY = targetY + offsetY;
              if (fromX >= 0 && fromX < width && fromY >= 0 && fromY < height) {
                if (grid.isPassable(terrains[t], targetX, targetY, fromX, fromY)) {
                  // Shift binds looser than plus, so the bit is (offsetY+1)*4 + (offsetX+1):
                  // offset (+1,-1) sets bit 2 and the centre (0,0) sets bit 5. The bit is set when
                  // isPassable holds with this cell as target and the neighbour as source.
                  openMaskArray[t][targetY * width + targetX] |= 1 << ((offsetY + 1) << 2) + (offsetX + 1);
                }
              }
            }
          }
        }
      }
    }
    
    // process
    for (int targetY = 0; targetY < height; targetY++) {
      for (int targetX = 0; targetX < width; targetX++) {
        if (v != null) {
          // Dividing by the cell count plus 1 keeps progress below 1 inside the loop; on a 10x10
          // grid the last cell reports 99/101, about 0.98.
          v.setProgress((targetY * width + targetX) / (width * height + 1.0f));
        }
        
        for (int t = 0; t < terrains.length; t++) {
          final Terrain id = terrains[t];
          // Ground results go to the low nibble and water results to the high one.
          final int shift = id == Terrain.GROUND ? 0 : 4;
          // the center bit tells whether the target cell itself is passable
          if ((openMaskArray[t][targetY * width + targetX] & (1 << ((0 + 1) << 2) + (0 + 1))) != 0) {
            // clear
            for (int y = 0; y < height; y++) {
              for (int x = 0; x < width; x++) {
                final Node cell = cells[y * width + x];
                // Without this reset the nodes would keep the costs of the previous target and
                // terrain.
                cell.cost = Integer.MAX_VALUE;
                isQueued[y * width + x] = false;
                isSetteled[y * width + x] = false;
              }
            }
           
            // evaluate
            final Node sourceCell = cells[targetY * width + targetX];
            sourceCell.cost = 0;
            
            queue.clear();
            queue.add(sourceCell);
            isQueued[sourceCell.y * width + sourceCell.x] = true;
            
            while (queue.size() > 0) {
              // The queue is kept sorted by cost, so its head is the cheapest open cell.
              final Node from = queue.peek();
              final int fromX = from.x;
              final int fromY = from.y;
              
              queue.remove(from);
              isQueued[fromY * width + fromX] = false;
              
              isSetteled[fromY * width + fromX] = true;
              
              for (int offsetX = -1; offsetX <= 1; offsetX++) {
                for (int offsetY = -1; offsetY <= 1; offsetY++) {
                  if (offsetX != 0 || offsetY != 0) {
                    int toX = fromX + offsetX;
                    int toY = fromY + offsetY;
                    if (toX >= 0 && toX < width && toY >= 0 && toY < height) {
                      // A step is followed only when the expanded cell's mask allows it toward
                      // this neighbour.
                      if (((openMaskArray[t][fromY * width + fromX]) & (1 << ((offsetY + 1) << 2) + (offsetX + 1))) != 0) {
                        Node to = cells[toY * width + toX];
                        final int newCost = from.cost + grid.getMoveCost(fromX, fromY, toX, toY);
                        boolean visited, settled;
                        // A cheaper cost takes the neighbour out of the queue, or reopens it if it
                        // was settled, so it is queued again at the new cost.
                        if (newCost < to.cost) {
                          if (isQueued[toY * width + toX]) {
                            queue.remove(to);
                            isQueued[toY * width + toX] = false;
                          } else if (isSetteled[toY * width + toX]) {
                            isSetteled[toY * width + toX] = false;
                          }
                          visited = settled = false;
                        } else {
                          visited = isQueued[toY * width + toX];
                          settled = !visited ? isSetteled[toY * width + toX] : false;
                        }
                        // Without a cheaper cost, a cell is queued only when it is neither queued
                        // nor settled.
                        if (!visited && !settled) {
                          to.cost = newCost;
                          queue.add(to);
                          isQueued[toY * width + toX] = true;
                        }
                      }
                    }
                  }
                }
              }
            }
            
            // write results
            for (int y = 0; y < height; y++) {
              for (int x = 0; x < width; x++) {
                Direction dir;
                Node to = cells[y * width + x];
                int cost = to.cost;
                if (cost != Integer.MAX_VALUE) {
                  for (int offsetX = -1; offsetX <= 1; offsetX++) {
                    for (int offsetY = -1; offsetY <= 1; offsetY++) {
                      if (offsetX != 0 || offsetY != 0) {
                        int toX = x + offsetX;
                        int toY = y + offsetY;
                        if (toX >= 0 && toX < width && toY >= 0 && toY < height) {
                          Node from = cells[toY * width + toX];
                          int fromCost = from.cost;
                          if (fromCost < cost) {
                            if (((openMaskArray[t][y * width + x]) & (1 << ((offsetY + 1) << 2) + (offsetX + 1))) != 0) {
                              to = from;
                              cost = fromCost;
                            }
                          }
                        }
                      }
                    }
                  }
                  // The target has cost 0 and no lower neighbour, so it keeps itself and gets the
                  // (0,0) direction.
                  dir = Direction.fromOffset(MathUtils.signum(to.x - x), MathUtils.signum(to.y - y));
                } else {
                  dir = Direction.INVALID;
                }
                
                // Direction indices run from 0 for INVALID up to 11, so they fit in a nibble.
                writeNibble(shift, x, y, targetX, targetY, dir.getIndex());
              }
            }
          } else {
            // An impassable target makes every start cell record INVALID for this terrain.
            for (int y = 0; y < height; y++) {
              for (int x = 0; x < width; x++) {
                writeNibble(shift, x, y, targetX, targetY, Direction.INVALID.getIndex());
              } 
            }
          }
        }
      }
    }
    
    if (v != null) {
      v.setProgress(1.0f);
    }
  }

  @Override
  public final Direction getDirection(Terrain id, int start_x, int start_y, int tx, int ty) {
    // AMPHIBIAN uses the ground table and falls back to water only when ground gives no valid
    // direction.
    switch (id) {
      case AMPHIBIAN:
        Direction dirGround = getDirection(Terrain.GROUND, start_x, start_y, tx, ty);
        if (dirGround.isValid()) {
          return dirGround;
        }
        return getDirection(Terrain.WATER, start_x, start_y, tx, ty);
      case GROUND:
        return Direction.fromIndex(readNibble(0, start_x, start_y, tx, ty));
      case WATER:
        return Direction.fromIndex(readNibble(4, start_x, start_y, tx, ty));
      default:
        // Any other terrain skips the table and steps straight toward the target by the sign of
        // each axis difference; from (5,5) to (2,9) the offset is (-1,+1).
        return Direction.fromOffset(MathUtils.signum(tx - start_x), MathUtils.signum(ty - start_y));
    }
  }

  /**
   * Reads a 4-bit direction index; each byte holds the ground value in its low and the water value in its high nibble.
   */
  private final int readNibble(int shift, int start_x, int start_y, int tx, int ty) {
    // With the strides set in computeFlowField this equals ((ty*width + tx)*height +
    // start_y)*width + start_x.
    int offset = ty * layerStride + tx * rowStride + start_y * width + start_x;
    // Adding 127 undoes the stored offset; ground 6 with water 10 packs to 0xA6 = 166 and is
    // stored as 39, and reading 39+127 = 166 at shift 4 gives 10.
    return ((bits[offset] + 127) >> shift) & 0xF;
  }

  private final void writeNibble(int shift, int start_x, int start_y, int tx, int ty, int value) {
    int offset = ty * layerStride + tx * rowStride + start_y * width + start_x;
    // Keeps the other nibble (0xF0 when writing ground, 0x0F for water) and adds the new value;
    // packed values 0 to 255 survive the byte cast, 255 being stored as -128 and read back as 15
    // in either nibble.
    bits[offset] = (byte) (((bits[offset] + 127) & (0xF << (4 - shift))) + (value << shift) - 127);
  }
  

}
