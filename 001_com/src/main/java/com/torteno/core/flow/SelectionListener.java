package com.torteno.core.flow;

import com.torteno.core.dialogs.Resources;
import com.torteno.core.launch.mode.ManagedScreen;
import com.torteno.core.ui.Widget;
import com.torteno.core.ui.WidgetListener;

/**
 * Passes the chosen entry to the screen's selection and switches to waiting.
 */
class SelectionListener implements WidgetListener {
    final MapRenderer screen;    // Parent screen

    SelectionListener(MapRenderer screen) {
        this.screen = screen;
    }

    @Override
    public void onEvent(Widget actor) {
        Resources.playClick();
        // The widget value must be an Integer row and the renderer a ManagedScreen, or these casts
        // throw.
        int row = (Integer) actor.getValue();
        ((ManagedScreen) screen.renderer).getSelection().select(row);
        screen.setMode(Phase.WAIT);
    }
}
