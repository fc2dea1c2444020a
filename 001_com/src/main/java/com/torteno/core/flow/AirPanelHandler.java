package com.torteno.core.flow;

/**
 * Handles the commands of the air panel, which offers a selected aircraft the orders of a single
 * unit.
 */
class AirPanelHandler extends SimpleCommandHandler
{
    /**
     * All the behaviour comes from SimpleCommandHandler; this type adds nothing to it.
     */
    AirPanelHandler(MapRenderer owner)
    {
        super(owner);
    }
}
