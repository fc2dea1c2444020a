package com.torteno.core.flow;

import com.torteno.core.ui.Widget;
import com.torteno.core.ui.WidgetListener;

/**
 * Manages zoom level when the camera controls are pressed.
 */
class ZoomListener implements WidgetListener
{
    final MapRenderer owner;

    ZoomListener(MapRenderer owner)
    {
        this.owner = owner;
    }

    @Override
    public void onEvent(Widget context)
    {
        int command = (Integer)context.getValue();

        // Command 100 hides the minimap and 200 shows it again; 101 and 102 step the zoom.
        if (command == 100)
        {
            owner.events.setActive(false);
            owner.minimap.setActive(false);
        }
        else if (command == 101)
        {
            // Zoom steps by 0.5 and is clamped to the range 0.5 to 1.0, so there are only two
            // levels.
            owner.targetScale += 0.5f;

            if (owner.targetScale > 1.0f)
            {
                owner.targetScale = 1.0f;
            }

            owner.minimap.setZoomOutEnabled(true);
            owner.minimap.setZoomInEnabled(owner.targetScale < 1.0f);
        }
        else if (command == 102)
        {
            owner.targetScale -= 0.5f;

            if (owner.targetScale < 0.5f)
            {
                owner.targetScale = 0.5f;
            }

            // The zoom-out button is disabled at the lowest level, 0.5, and zooming in is always
            // possible again.
            owner.minimap.setZoomOutEnabled(owner.targetScale > 0.5f);
            owner.minimap.setZoomInEnabled(true);
        }
        else if (command == 200)
        {
            owner.events.setActive(true);
            owner.minimap.setActive(true);
        }
    }
}
