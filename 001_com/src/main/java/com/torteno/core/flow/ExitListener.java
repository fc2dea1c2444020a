package com.torteno.core.flow;

import com.torteno.core.dialogs.Resources;
import com.torteno.core.ui.Widget;
import com.torteno.core.ui.WidgetListener;

/**
 * Switches to the exit phase when an event is received.
 */
class ExitListener implements WidgetListener
{
    final MapRenderer owner;

    ExitListener(MapRenderer owner)
    {
        this.owner = owner;
    }

    @Override
    public void onEvent(Widget context)
    {
        Resources.playClick();
        owner.setMode(Phase.EXIT);
    }
}
