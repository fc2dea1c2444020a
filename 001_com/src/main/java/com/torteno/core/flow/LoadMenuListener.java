package com.torteno.core.flow;

import com.torteno.core.dialogs.Resources;
import com.torteno.core.ui.Widget;
import com.torteno.core.ui.WidgetListener;

/**
 * Switches to the load phase when the first option is chosen, otherwise
 * returns to the menu.
 */
class LoadMenuListener implements WidgetListener
{
    final MapRenderer owner;

    LoadMenuListener(MapRenderer owner)
    {
        this.owner = owner;
    }

    @Override
    public void onEvent(Widget context)
    {
        Resources.playClick();

        // The value is unboxed to an Integer, so a widget whose value is null or not an Integer
        // throws here; any value except 0 returns to the menu.
        if ((Integer)context.getValue() == 0)
        {
            owner.setMode(Phase.LOAD);
        }
        else
        {
            owner.setMode(Phase.MENU);
        }
    }
}
