package com.torteno.core.flow;

import com.torteno.core.dialogs.Resources;
import com.torteno.core.ui.Widget;
import com.torteno.core.ui.WidgetListener;

/**
 * Clears the selection and returns to the menu.
 */
class ClearToMenuListener implements WidgetListener
{
    final GameFlow owner;

    ClearToMenuListener(GameFlow owner)
    {
        this.owner = owner;
    }

    @Override
    public void onEvent(Widget context)
    {
        Resources.clearCache();

        // The selection is cleared before the group panel refreshes so the panel shows an empty
        // selection.
        owner.selection.clear();
        owner.groupPanel.refresh();

        owner.setPhase(Phase.MENU);
    }
}
