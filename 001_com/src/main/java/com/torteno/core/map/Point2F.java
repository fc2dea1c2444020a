package com.torteno.core.map;

import com.elvovex.lib.math.MathUtils;

/**
 * A cartesian point in 2D.
 */
public strictfp class Point2F {
  
  /**
   * Coordinates are kept as floats. The integer part of each one picks the grid cell, as
   * isSameCell shows.
   */
  private float x;
  private float y;
  
  /**
   * Creates a point at (0, 0).
   */
  public Point2F() {
    this(0, 0);
  }
  
  /**
   * Creates a point at (x, y).
   */
  public Point2F(float x, float y) {
    this.x = x;
    this.y = y;
  }
  
  public float getX() {
    return this.x;
  }
  
  /**
   * Protected, so only subclasses can move a point. EntityPoint uses this to detach from its
   * entity.
   */
  protected void setX(float x) {
    this.x = x;
  }
  
  public float getY() {
    return this.y;
  }
  
  protected void setY(float y) {
    this.y = y;
  }
  
  /**
   * Returns the distance to another point.
   */
  public final float distanceTo(Point2F point) {
    float dx = this.getX() - point.getX();
    float dy = this.getY() - point.getY();
    dx *= dx;
    dy *= dy;
    return MathUtils.sqrt(dx + dy);
  }
  
  /**
   * Returns the distance to another point.
   */
  public final float distanceTo(float x, float y) {
    float dx = this.getX() - x;
    float dy = this.getY() - y;
    dx *= dx;
    dy *= dy;
    return MathUtils.sqrt(dx + dy);
  }
  
  /**
   * Returns the distance to another point squared.
   */
  public final float distanceSquaredTo(Point2F point) {
    float dx = this.getX() - point.getX();
    float dy = this.getY() - point.getY();
    dx *= dx;
    dy *= dy;
    return dx + dy;
  }
  
  /**
   * Returns the distance to another point squared.
   */
  public final float distanceSquaredTo(float x, float y) {
    float dx = this.getX() - x;
    float dy = this.getY() - y;
    dx *= dx;
    dy *= dy;
    return dx + dy;
  }
  
  /**
   * Returns true if this point is within the same grid cell as the specified point.
   */
  public final boolean isSameCell(Point2F point) {
    if (((int) this.getX() == (int) point.getX()) && ((int) this.getY() == (int) point.getY())) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Returns true if this point is within the same grid cell as the specified point.
   */
  public final boolean isSameCell(float x, float y) {
    if (((int) this.getX() == (int) x) && ((int) this.getY() == (int) y)) {
      return true;
    } else {
      return false;
    }
  }
  
  @Override
  public int hashCode() {
    // Adding 0.0f turns -0.0f into 0.0f, which equals counts as the same, so equal points hash
    // alike.
    return Float.valueOf(this.getX() + 0.0f).hashCode() * Float.valueOf(this.getY() + 0.0f).hashCode();
  }
  
  @Override
  public boolean equals(Object that) {
    if (that != null && that instanceof Point2F) {
      Point2F thatPoint = (Point2F) that;
      // Compares with float ==, so 0.0f and -0.0f count as equal here.
      if (this.getX() == thatPoint.getX() && this.getY() == thatPoint.getY()) {
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }
  
  @Override
  public String toString() {
    return "(" + getX() + ", " + getY() + ")";
  }

}
