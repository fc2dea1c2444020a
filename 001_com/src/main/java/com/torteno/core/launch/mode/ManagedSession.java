package com.torteno.core.launch.mode;

/**
 * A network game that can be joined again after it left. The multiplayer part brings it.
 */
public interface ManagedSession {
}
