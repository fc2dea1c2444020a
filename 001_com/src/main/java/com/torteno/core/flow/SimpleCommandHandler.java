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
    final GameFlow owner;

    SimpleCommandHandler(GameFlow owner)
    {
        this.owner = owner;
    }

    @Override
    public void onEvent(Widget context)
    {
        // Get the selected unit and the selected action.

        Unit unit = owner.selection.get(0);

        // The selection must hold at least one unit, since its first entry is read before the
        // command is checked.
        int command = (Integer)context.getValue();

        // Close the panel: clear the selection and leave the current phase.

        if (command == -10000)
        {
            // Closing plays a sound, empties the selection, refreshes the panel and drops to the
            // NONE phase.
            owner.audio.play("ClosePanel");
            owner.selection.clear();
            owner.groupPanel.refresh();
            owner.setPhase(Phase.NONE);
            Resources.clearCache();
        }

        else if (command == 11000)
        {
            owner.toggleMenu();
        }

        // Switch into move mode for the selected unit.

        else if (command == 0)
        {
            owner.setPhase(Phase.MOVE);
            Resources.clearCache();
        }

        // First alternate action.

        else if (command == 1)
        {
            owner.onActionOne();
        }

        // Second alternate action.

        else if (command == 2)
        {
            owner.onActionTwo();
        }

        // Disband the unit.

        else if (command == 3)
        {
            // After disbanding, the selection is cleared and a random idle sound is picked from
            // the idle effects array, which must not be empty.
            owner.game.disband(unit);
            owner.selection.clear();
            owner.groupPanel.refresh();
            owner.setPhase(Phase.NONE);
            owner.idleEffects[owner.random.nextInt(owner.idleEffects.length)].play();
        }

        // Handle all other default actions.

        else
        {
            owner.onDefaultAction();
        }
    }
}
