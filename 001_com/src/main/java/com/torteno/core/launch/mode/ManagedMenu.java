package com.torteno.core.launch.mode;

/**
 * A game started from the game's own menu, to which the player goes back when it ends.
 */
public interface ManagedMenu {
}
