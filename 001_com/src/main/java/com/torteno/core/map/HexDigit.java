/*
 * Sixteen constants, ID_0 through ID_F, used as a tile's identifier.
 */
package com.torteno.core.map;

public enum HexDigit {
  
  ID_0,
  ID_1,
  ID_2,
  ID_3,
  ID_4,
  ID_5,
  ID_6,
  ID_7,
  ID_8,
  ID_9,
  ID_A,
  ID_B,
  ID_C,
  ID_D,
  ID_E,
  ID_F;

}
