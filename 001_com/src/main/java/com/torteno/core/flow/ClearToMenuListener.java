/*
 * Handles a widget event by calling Resources.playClick(), emptying the owner's selection and
 * deactivating its order bar, then switching the MapRenderer to Phase.MENU.
 */
package com.torteno.core.flow;

import com.torteno.core.dialogs.Resources;
import com.torteno.core.ui.Widget;
import com.torteno.core.ui.WidgetListener;

/**
 * Clears the selection and returns to the menu.
 */
class ClearToMenuListener implements WidgetListener
{
    final MapRenderer owner;

    ClearToMenuListener(MapRenderer owner)
    {
        this.owner = owner;
    }

    @Override
    public void onEvent(Widget context)
    {
        Resources.playClick();

        owner.selectedUnits.clear();
        owner.orderBar.deactivate();

        owner.setMode(Phase.MENU);
    }
}
