package com.torteno.core.flow;

import com.torteno.core.ui.Widget;
import com.torteno.core.ui.WidgetListener;

/**
 * Manages zoom level when the camera controls are pressed.
 */
class ZoomListener implements WidgetListener
{
    final GameFlow owner;

    ZoomListener(GameFlow owner)
    {
        this.owner = owner;
    }

    @Override
    public void onEvent(Widget context)
    {
        int command = (Integer)context.getValue();

        // Command 100 deactivates both zoom buttons and 200 reactivates them; 101 and 102 step the
        // zoom.
        if (command == 100)
        {
            owner.zoomOutButton.setActive(false);
            owner.zoomInButton.setActive(false);
        }
        else if (command == 101)
        {
            // Zoom steps by 0.5 and is clamped to the range 0.5 to 1.0, so there are only two
            // levels.
            owner.zoomLevel += 0.5f;

            if (owner.zoomLevel > 1.0f)
            {
                owner.zoomLevel = 1.0f;
            }

            owner.zoomInButton.setVisible(true);
            owner.zoomInButton.setEnabled(owner.zoomLevel < 1.0f);
        }
        else if (command == 102)
        {
            owner.zoomLevel -= 0.5f;

            if (owner.zoomLevel < 0.5f)
            {
                owner.zoomLevel = 0.5f;
            }

            // The zoom-in button is hidden at the lowest level, 0.5, and disabled at the highest,
            // 1.0.
            owner.zoomInButton.setVisible(owner.zoomLevel > 0.5f);
            owner.zoomInButton.setEnabled(true);
        }
        else if (command == 200)
        {
            owner.zoomOutButton.setActive(true);
            owner.zoomInButton.setActive(true);
        }
    }
}
