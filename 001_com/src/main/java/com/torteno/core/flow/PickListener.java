/*
 * Plays the click sound and moves the map screen into the PICK phase each time its widget fires an
 * event.
 */
package com.torteno.core.flow;

import com.torteno.core.dialogs.Resources;
import com.torteno.core.ui.Widget;
import com.torteno.core.ui.WidgetListener;

class PickListener implements WidgetListener {
    final MapRenderer screen;    // Parent screen

    PickListener(MapRenderer screen) {
        this.screen = screen;
    }

    @Override
    public void onEvent(Widget actor) {
        Resources.playClick();
        screen.setMode(Phase.PICK);
    }
}
