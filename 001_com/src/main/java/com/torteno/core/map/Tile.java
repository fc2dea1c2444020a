/*
 * Map tile holding a hex-digit identifier and a solid flag; create builds one with both set, and
 * the setters can change either one later.
 */
package com.torteno.core.map;

public final strictfp class Tile {
  
  // identification
  private HexDigit id;

  // solidity
  private boolean solid;

  public static Tile create(HexDigit id, boolean solid) {
    Tile tile = new Tile();
    tile.setId(id);
    tile.setSolid(solid);
    return tile;
  }
  
  public HexDigit getId() {
    return this.id;
  }
  
  public void setId(HexDigit id) {
    this.id = id;
  }

  public boolean isSolid() {
    return this.solid;
  }

  public void setSolid(boolean solid) {
    this.solid = solid;
  }
  
}
