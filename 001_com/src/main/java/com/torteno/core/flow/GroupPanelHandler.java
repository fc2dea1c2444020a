package com.torteno.core.flow;

import com.torteno.core.dialogs.Resources;
import com.torteno.core.ui.Widget;
import com.torteno.core.ui.WidgetListener;

/**
 * Handles commands for several selected units.
 */
class GroupPanelHandler implements WidgetListener
{
    final MapRenderer owner;

    GroupPanelHandler(MapRenderer owner)
    {
        this.owner = owner;
    }

    @Override
    public void onEvent(Widget context)
    {
        // Get the selected action.

        int command = (Integer)context.getValue();

        // Close the panel: clear the selection and leave the current phase.

        if (command == -10000)
        {
            // The same close sequence as the garrison panel: chat trigger first, then the
            // selection is cleared.
            owner.chatPanel.trigger("ClosePanel");
            owner.selectedUnits.clear();
            owner.orderBar.deactivate();
            owner.setMode(Phase.NONE);
            Resources.playClick();
        }

        // Replace the selection with the members of every selected unit
        // before switching into move mode.

        else if (command == 10000)
        {
            // The selection is copied to pending groups first because it is cleared before the
            // members are gathered.
            owner.queued.addAll(owner.selectedUnits);
            owner.selectedUnits.clear();
            owner.orderBar.deactivate();

            // Reads queued.size() on each pass; queued holds the old selection in order.
            for (int k = 0; k < owner.queued.size(); k++)
            {
                // Members of every selected unit are added in selection order; duplicates are not
                // filtered out.
                owner.selectedUnits.addAll(owner.queued.get(k).getNeighbors());
            }

            // Pending groups are emptied so the next use starts from an empty list.
            owner.queued.clear();

            owner.setMode(Phase.MOVE);
            Resources.playClick();
        }

        // Create a group from the current selection.

        else if (command == 10001)
        {
            // The group is built from the selection before it is cleared.
            owner.world.hostedList(owner.selectedUnits.get(0).getDivision(), owner.selectedUnits);
            owner.orderBar.deactivate();
            owner.selectedUnits.clear();
            owner.setMode(Phase.NONE);
            owner.clickEffects[owner.random.nextInt(owner.clickEffects.length)].play();
        }

        else if (command == 11000)
        {
            owner.setMode(Phase.MENU);
        }

        // Switch into move mode for the selected units.

        else if (command == 0)
        {
            owner.setMode(Phase.MOVE);
            Resources.playClick();
        }

        // First alternate action for several units.

        else if (command == 1)
        {
            // Several selected units use the alternate form of the first action.
            owner.startPatrol();
        }

        // Second alternate action.

        else if (command == 2)
        {
            owner.stopSelected();
        }

        // Handle all other default actions.

        else
        {
            // Unlike the garrison handler, any value not matched above, 4 or not, falls through to
            // use.
            owner.useSelected();
        }
    }
}
