package com.torteno.core.flow;

import com.torteno.core.dialogs.Resources;
import com.torteno.core.dialogs.GarrisonPanel;
import com.torteno.core.model.Unit;
import com.torteno.core.ui.Widget;
import com.torteno.core.ui.WidgetListener;

/**
 * Handles commands for a selected host unit and its members.
 */
class GarrisonPanelHandler implements WidgetListener
{
    final MapRenderer owner;

    GarrisonPanelHandler(MapRenderer owner)
    {
        this.owner = owner;
    }

    @Override
    public void onEvent(Widget context)
    {
        // Get the host unit that contains the members and the selected action.

        Unit host = owner.selectedUnits.get(0);

        // The first selected unit is treated as the host whose neighbors are its members.
        int command = (Integer)context.getValue();

        // Close the panel: clear the selection and leave the current phase.

        if (command == -10000)
        {
            // The chat panel gets ClosePanel while the selection still holds the host.
            owner.chatPanel.trigger("ClosePanel");
            owner.selectedUnits.clear();
            owner.orderBar.deactivate();
            owner.setMode(Phase.NONE);
            Resources.playClick();
        }

        // Select the members of the host and switch into move mode.

        else if (command == 10000)
        {
            // The host itself is dropped from the selection; only its non-airborne members are
            // added before entering move mode.
            owner.selectedUnits.clear();
            owner.orderBar.deactivate();

            // Select only ground forces: ignore aircraft.

            for (int k = 0; k < host.getNeighbors().size(); k++)
            {
                Unit member = host.getNeighbors().get(k);

                if (!member.getType().isAerial())
                {
                    owner.selectedUnits.add(member);
                }
            }

            owner.setMode(Phase.MOVE);
            Resources.playClick();
        }

        // Join the group of the host.

        else if (command == 10001)
        {
            // Joining uses the host only; the panel refreshes before the selection is cleared.
            owner.world.hostedList(host.getDivision(), host.getNeighbors());
            owner.orderBar.deactivate();
            owner.selectedUnits.clear();
            owner.setMode(Phase.NONE);
            // One of the click effects is picked at random for each order given.
            owner.clickEffects[owner.random.nextInt(owner.clickEffects.length)].play();
        }

        else if (command == 11000)
        {
            // Opening the menu keeps the selection and the order bar as they are.
            owner.setMode(Phase.MENU);
        }

        // Switch into move mode for the selected host unit.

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

        // Disband the host unit.

        else if (command == 3)
        {
            // This ends like a join: order bar off, selection cleared, back to no phase.
            owner.world.simple(host);
            owner.orderBar.deactivate();
            owner.selectedUnits.clear();
            owner.setMode(Phase.NONE);
            owner.clickEffects[owner.random.nextInt(owner.clickEffects.length)].play();
        }

        // Default action.

        else if (command == 4)
        {
            owner.useSelected();
        }

        // Build a unit of the type in the host; it waits there until it is ready.

        else if (command >= GarrisonPanel.BUILD)
        {
            // The offset from BUILD indexes the scenario's unit types, so BUILD + 3 builds the
            // type at index 3. The fixed values are tested first, so they win over any build value
            // they overlap.
            owner.world.useItem(host, owner.world.getState().getScenario().getUnitTypes().get(command - GarrisonPanel.BUILD));
        }

        // Negative values select a single member of the host and view it.

        else if ((-command - 1) < host.getNeighbors().size())
        {
            owner.chatPanel.trigger("SelectGroundInMobileHost");
            owner.selectedUnits.clear();
            // The chosen member replaces the whole selection and the phase switches to viewing it.
            owner.selectedUnits.add(host.getNeighbors().get(-command - 1));
            owner.orderBar.deactivate();
            owner.setMode(Phase.VIEW);
            Resources.playClick();
        }
    }
}
