/*
 * Declares no members; CursorHolder implements it to carry a cursor.
 */
package com.torteno.desktop;

public interface CursorContainer {
}
