package com.torteno.core.flow;

import com.torteno.core.dialogs.Resources;
import com.torteno.core.ui.Widget;
import com.torteno.core.ui.WidgetListener;

/**
 * Switches to the exit phase when the first option is chosen, otherwise
 * returns to the menu.
 */
class ExitMenuListener implements WidgetListener
{
    final MapRenderer owner;

    ExitMenuListener(MapRenderer owner)
    {
        this.owner = owner;
    }

    @Override
    public void onEvent(Widget context)
    {
        Resources.playClick();

        // Only option 0 exits; every other value, including negative ones, falls back to the menu
        // phase.
        if ((Integer)context.getValue() == 0)
        {
            owner.setMode(Phase.EXIT);
        }
        else
        {
            owner.setMode(Phase.MENU);
        }
    }
}
