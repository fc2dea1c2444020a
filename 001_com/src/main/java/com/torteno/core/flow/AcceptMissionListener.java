/*
 * Plays the click sound on a widget event, then moves the map screen into INIT and fires the
 * AcceptMission chat trigger.
 */
package com.torteno.core.flow;

import com.torteno.core.dialogs.Resources;
import com.torteno.core.ui.Widget;
import com.torteno.core.ui.WidgetListener;

class AcceptMissionListener implements WidgetListener {
    final MapRenderer screen;    // Parent screen

    AcceptMissionListener(MapRenderer screen) {
        this.screen = screen;
    }

    @Override
    public void onEvent(Widget actor) {
        Resources.playClick();
        // The phase changes first, so the screen is already in INIT when the chat panel handles
        // the trigger.
        screen.setMode(Phase.INIT);
        screen.chatPanel.trigger("AcceptMission");
    }
}
