package com.torteno.core.flow;

import com.torteno.core.dialogs.Resources;
import com.torteno.core.ui.Widget;
import com.torteno.core.ui.WidgetListener;

/**
 * Handles commands for several selected units.
 */
class GroupMergeHandler implements WidgetListener
{
    final GameFlow owner;

    GroupMergeHandler(GameFlow owner)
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
            owner.audio.play("ClosePanel");
            owner.selection.clear();
            owner.groupPanel.refresh();
            owner.setPhase(Phase.NONE);
            Resources.clearCache();
        }

        // Replace the selection with the members of every selected unit
        // before switching into move mode.

        else if (command == 10000)
        {
            // The selection is copied to pending groups first because it is cleared before the
            // members are gathered.
            owner.pendingGroups.addAll(owner.selection);
            owner.selection.clear();
            owner.groupPanel.refresh();

            for (int k = 0; k < owner.pendingGroups.size(); k++)
            {
                // Members of every selected unit are added in selection order; duplicates are not
                // filtered out.
                owner.selection.addAll(owner.pendingGroups.get(k).getNeighbors());
            }

            // Pending groups are emptied so the next use starts from an empty list.
            owner.pendingGroups.clear();

            owner.setPhase(Phase.MOVE);
            Resources.clearCache();
        }

        // Create a group from the current selection.

        else if (command == 10001)
        {
            // The group is built from the selection before it is cleared.
            owner.game.mergeGroup(owner.selection);
            owner.groupPanel.refresh();
            owner.selection.clear();
            owner.setPhase(Phase.NONE);
            owner.idleEffects[owner.random.nextInt(owner.idleEffects.length)].play();
        }

        else if (command == 11000)
        {
            owner.toggleMenu();
        }

        // Switch into move mode for the selected units.

        else if (command == 0)
        {
            owner.setPhase(Phase.MOVE);
            Resources.clearCache();
        }

        // First alternate action for several units.

        else if (command == 1)
        {
            // Several selected units use the alternate form of the first action.
            owner.onActionOneAlt();
        }

        // Second alternate action.

        else if (command == 2)
        {
            owner.onActionTwo();
        }

        // Handle all other default actions.

        else
        {
            owner.onDefaultAction();
        }
    }
}
