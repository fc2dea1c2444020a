package com.torteno.core.flow;

import com.torteno.core.dialogs.Resources;
import com.torteno.core.model.Unit;
import com.torteno.core.ui.Widget;
import com.torteno.core.ui.WidgetListener;

/**
 * Handles commands for a selected host unit and its members.
 */
class GroupSelectionHandler implements WidgetListener
{
    final GameFlow owner;

    GroupSelectionHandler(GameFlow owner)
    {
        this.owner = owner;
    }

    @Override
    public void onEvent(Widget context)
    {
        // Get the host unit that contains the members and the selected action.

        Unit host = owner.selection.get(0);

        // The first selected unit is treated as the host whose neighbors are its members.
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

        // Select the members of the host and switch into move mode.

        else if (command == 10000)
        {
            // The host itself is dropped from the selection; only its non-airborne members are
            // added before entering move mode.
            owner.selection.clear();
            owner.groupPanel.refresh();

            // Select only ground forces: ignore aircraft.

            for (int k = 0; k < host.getNeighbors().size(); k++)
            {
                Unit member = host.getNeighbors().get(k);

                if (!member.getType().isAirborne())
                {
                    owner.selection.add(member);
                }
            }

            owner.setPhase(Phase.MOVE);
            Resources.clearCache();
        }

        // Join the group of the host.

        else if (command == 10001)
        {
            // Joining uses the host only; the panel refreshes before the selection is cleared.
            owner.game.joinGroup(host);
            owner.groupPanel.refresh();
            owner.selection.clear();
            owner.setPhase(Phase.NONE);
            owner.idleEffects[owner.random.nextInt(owner.idleEffects.length)].play();
        }

        else if (command == 11000)
        {
            owner.toggleMenu();
        }

        // Switch into move mode for the selected host unit.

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

        // Disband the host unit.

        else if (command == 3)
        {
            owner.game.disband(host);
            owner.groupPanel.refresh();
            owner.selection.clear();
            owner.setPhase(Phase.NONE);
            owner.idleEffects[owner.random.nextInt(owner.idleEffects.length)].play();
        }

        // Default action.

        else if (command == 4)
        {
            owner.onDefaultAction();
        }

        // Negative values select a single member of the host and view it.

        else if ((-command - 1) < host.getNeighbors().size())
        {
            owner.audio.play("SelectGroundInMobileHost");
            owner.selection.clear();
            // The chosen member replaces the whole selection and the phase switches to viewing it.
            owner.selection.add(host.getNeighbors().get(-command - 1));
            owner.groupPanel.refresh();
            owner.setPhase(Phase.VIEW);
            Resources.clearCache();
        }
    }
}
