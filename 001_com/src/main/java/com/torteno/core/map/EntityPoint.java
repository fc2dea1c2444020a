package com.torteno.core.map;

import com.torteno.core.model.Unit;

/**
 * A map point related to or possibly related to an entity. If it is a related to an entity
 * it is always up to date at the last location of the entity. If not, it is a static point
 * in the map.
 */
public final strictfp class EntityPoint extends Point2F {

  /**
   * While this is set, coordinates follow the entity's current position instead of the stored
   * ones.
   */
  private Unit entity;

  /**
   * Sets an entity that this point is a position of.
   */  
  public final void setEntity(Unit entity) {
    this.entity = entity;
  }
  
  public final Unit getEntity() {
    return this.entity;
  }
  
  @Override
  public final float getX() {
    return entity != null ? entity.getPosition().getX() : super.getX();
  }
  
  @Override
  public final void setX(float x) {
    if (entity != null) {
      entity = null;
    }
    super.setX(x);
  }
  
  @Override
  public final float getY() {
    return entity != null ? entity.getPosition().getY() : super.getY();
  }
  
  @Override
  public final void setY(float y) {
    if (entity != null) {
      entity = null;
    }
    super.setY(y);
  }
  
  @Override
  public final int hashCode() {
    // Hashes the live coordinates, so an entity-bound point changes its hash as the entity moves.
    return super.hashCode();
  }
  
  @Override
  public final boolean equals(Object that) {
    if (that != null && that instanceof EntityPoint) {
      EntityPoint thatPoint = (EntityPoint) that;
      // Points bound to an entity are equal only when they share the same entity, wherever it
      // stands.
      if (this.entity != null) {
        if (this.entity == thatPoint.entity) {
          return true;
        } else {
          return false;
        }
      } else {
        return super.equals(thatPoint);
      }
    } else {
      return false;
    }
  }
  
  @Override
  public final String toString() {
    if (entity != null) {
      return entity.toString() + super.toString();
    } else {
      return super.toString();
    }
  }

}
