package com.torteno.core.map;

/** A direction in pixels also containing information about the fractional position towards that direction. */
public enum Direction {

  /**
   * The sentinel values mark this as the only direction with no offset. Its index is 0.
   */
  INVALID(Integer.MAX_VALUE, Integer.MAX_VALUE),
  
  YNXN(-1, -1),
  YNX0(-1, 0),
  YNXP(-1, +1),

  Y0XN(0, -1),
  Y0X0(0, 0),
  Y0XP(0, +1),

  YPXN(+1, -1),
  YPX0(+1, 0),
  YPXP(+1, +1);
  
  private int dx;
  private int dy;
  private float fractionX;
  private float fractionY;
  private boolean valid;
  private int index;

  // Offsets are given y first, as the names read: YNXP is a step to -y and +x.
  private Direction(int dy, int dx) {
    this.dx = dx;
    this.dy = dy;
    // Off-centre directions place a unit at 0.1 or 0.9 of the cell, and zero offsets place it at
    // 0.5.
    this.fractionX = dx == -1 ? 0.1f : dx == +1 ? 0.9f : 0.5f;
    this.fractionY = dy == -1 ? 0.1f : dy == +1 ? 0.9f : 0.5f;
    
    this.valid = dx != Integer.MAX_VALUE && dy != Integer.MAX_VALUE;
    this.index = this.valid ? indexOf(dx, dy) : 0;

    // statically store
    DirectionTable.directions[index] = this;
  }

  public final int getDx() {
    return dx;
  }

  public final int getDy() {
    return dy;
  }

  public final float getFractionX() {
    return fractionX;
  }

  public final float getFractionY() {
    return fractionY;
  }

  public final boolean isValid() {
    return valid;
  }

  final int getIndex() {
    return index;
  }

  private static final int indexOf(int offsetX, int offsetY) {
    // Valid offsets map to indices 1 to 10, so each fits in a 4-bit nibble next to INVALID at 0.
    return ((offsetY + 1) << 2) + (offsetX + 2); 
  }

  static final Direction fromIndex(int index) {
    return DirectionTable.directions[index];
  }

  public static final Direction fromOffset(int offsetX, int offsetY) {
    return DirectionTable.directions[indexOf(offsetX, offsetY)];
  }

}
