package com.torteno.core.map;

import com.elvovex.lib.math.MathUtils;

/**
 * A vector in 3D.
 */
public final strictfp class Vector3F {
  
  private float x;
  private float y;
  private float z;
  
  /**
   * A 3D vector at (0, 0, 0).
   */
  public Vector3F() {
    this(0f, 0f, 0f);
  }
  
  /**
   * A 3D vector at (x, y, z).
   */
  public Vector3F(float x, float y, float z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  /**
   * Normalizes the vector to an unit vector.
   */
  public final void normalize() {
    // A zero-length vector makes k infinite, and every component becomes NaN. For example, (3, 0,
    // 4) scales by 1/5 to (0.6, 0, 0.8).
    float k = 1f / MathUtils.sqrt(x * x + y * y + z * z);
    x *= k; 
    y *= k;
    z *= k; 
  }
  
  public final float getX() {
    return this.x;
  }
  
  public final void setX(float x) {
    this.x = x;
  }
  
  public final float getY() {
    return this.y;
  }
  
  public final void setY(float y) {
    this.y = y;
  }
  
  public final float getZ() {
    return this.z;
  }
  
  public final void setZ(float z) {
    this.z = z;
  }
  
  /**
   * Copies the value from the specified vector.
   */
  public final void copyFrom(Vector3F other) {
    this.set(other.getX(), other.getY(), other.getZ());
  }

  /**
   * Sets the vector to (x, y, z).
   */  
  public final void set(float x, float y, float z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  /**
   * Translates this vector by (dx, dy, dz).
   */
  public final void translate(float dx, float dy, float dz) {
    this.x += dx;
    this.y += dy;
    this.z += dz;
  }
  
  @Override
  public final int hashCode() {
    // The three hashes are multiplied, so equal vectors always hash equally. Permuted components
    // also collide.
    return Float.valueOf(this.x).hashCode() * Float.valueOf(this.y).hashCode() * Float.valueOf(this.z).hashCode();
  }
  
  @Override
  public final boolean equals(Object that) {
    if (that != null && that instanceof Vector3F) {
      Vector3F thatPoint = (Vector3F) that;
      return isEqualTo(thatPoint.getX(), thatPoint.getY(), thatPoint.getZ());
    } else {
      return false;
    }
  }
  
  /**
   * Returns true if this position is the same as specified by the x, y, z values.
   */
  public final boolean isEqualTo(float x, float y, float z) {
    // Uses exact float comparison with no tolerance.
    if (this.x == x && this.y == y && this.z == z) {
      return true;
    } else {
      return false;
    }
  }
  
  @Override
  public final String toString() {
    return "(" + x + ", " + y + ", " + z + ")";
  }
  
  /**
   * Returns a copy of the vector.
   */
  public final Vector3F copy() {
    return new Vector3F(x, y, z);
  }

  @Override
  public Object clone() {
    // Returns a new vector through copy, without calling Object.clone.
    return this.copy();
  }

}
