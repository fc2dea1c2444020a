package com.torteno.core.flow;

import com.torteno.core.dialogs.Resources;
import com.torteno.core.model.Unit;
import com.torteno.core.ui.Widget;
import com.torteno.core.ui.WidgetListener;

/**
 * Handles commands for a single selected unit.
 */
class SimpleCommandHandler implements WidgetListener
{
    final MapRenderer owner;

    SimpleCommandHandler(MapRenderer owner)
    {
        this.owner = owner;
    }

    @Override
    public void onEvent(Widget context)
    {
        // Get the selected unit and the selected action.

        Unit unit = owner.selectedUnits.get(0);

        // The selection must hold at least one unit, since its first entry is read before the
        // command is checked.
        int command = (Integer)context.getValue();

        // Close the panel: clear the selection and leave the current phase.

        if (command == -10000)
        {
            // Closing plays a sound, empties the selection, refreshes the panel and drops to the
            // NONE phase.
            owner.chatPanel.trigger("ClosePanel");
            owner.selectedUnits.clear();
            owner.orderBar.deactivate();
            owner.setMode(Phase.NONE);
            Resources.playClick();
        }

        else if (command == 11000)
        {
            owner.setMode(Phase.MENU);
        }

        // Switch into move mode for the selected unit.

        else if (command == 0)
        {
            owner.setMode(Phase.MOVE);
            Resources.playClick();
        }

        // First alternate action.

        else if (command == 1)
        {
            owner.startPatrol();
        }

        // Second alternate action.

        else if (command == 2)
        {
            owner.stopSelected();
        }

        // Disband the unit.

        else if (command == 3)
        {
            // After disbanding, the selection is cleared and a random idle sound is picked from
            // the idle effects array, which must not be empty.
            owner.world.simple(unit);
            owner.selectedUnits.clear();
            owner.orderBar.deactivate();
            owner.setMode(Phase.NONE);
            owner.clickEffects[owner.random.nextInt(owner.clickEffects.length)].play();
        }

        // Handle all other default actions.

        else
        {
            owner.useSelected();
        }
    }
}
