/*
 * Groups units that share a tile and may be given an origin site or a destination unit. Members
 * are kept in a unit list created with the argument 8, and the package-level setters let map code
 * assign the origin and destination that hasTarget checks.
 */
package com.torteno.core.map;

import com.torteno.core.model.SiteTarget;
import com.torteno.core.model.Unit;
import com.torteno.core.model.UnitList;

final strictfp class Squad {
  
  // current tile
  private Tile tile;
  
  // assigned origin or destination
  private SiteTarget origin;
  private Unit destination;
  
  // members
  private UnitList members = new UnitList(8);

  public Tile getTile() {
    return this.tile;
  }
  
  public void setTile(Tile tile) {
    this.tile = tile;
  }

  final SiteTarget getOrigin() {
    return origin;
  }

  final void setOrigin(SiteTarget origin) {
    this.origin = origin;
  }

  final Unit getDestination() {
    return destination;
  }

  final void setDestination(Unit destination) {
    this.destination = destination;
  }

  final void addMember(Unit unit) {
    members.add(unit);
  }

  final void removeMember(Unit unit) {
    members.remove(unit);
  }
  
  final UnitList getMembers() {
    return members;
  }
  
  /**
   * Either assignment counts as a target, and both may be set at once.
   */
  final boolean hasTarget() {
    return origin != null || destination != null;
  }

}
