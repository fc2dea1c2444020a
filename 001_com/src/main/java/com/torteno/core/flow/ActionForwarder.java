package com.torteno.core.flow;

import com.torteno.core.ui.Widget;
import com.torteno.core.ui.WidgetListener;

/**
 * Passes commands received from panels to the game flow.
 */
class ActionForwarder implements WidgetListener
{
    final MapRenderer owner;

    ActionForwarder(MapRenderer owner)
    {
        this.owner = owner;
    }

    @Override
    public void onEvent(Widget context)
    {
        // The widget value must be an Integer; it is passed on unchanged as the command.
        int command = (Integer)context.getValue();
        owner.selectById(command);
    }
}
