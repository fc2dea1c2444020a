/*
 * Turns a menu widget's integer value into an action: 0 to 2 switch the map screen's phase, while
 * 3 and 4 set sound or music volume from a choice box.
 */
package com.torteno.core.flow;

import com.torteno.core.audio.AudioClip;
import com.torteno.core.audio.MusicPlayer;
import com.torteno.core.config.GameConfig;
import com.torteno.core.dialogs.Resources;
import com.torteno.core.ui.ChoiceBox;
import com.torteno.core.ui.Widget;
import com.torteno.core.ui.WidgetListener;

class MenuChoiceListener implements WidgetListener {
    final MapRenderer screen;    // Parent screen

    MenuChoiceListener(MapRenderer screen) {
        this.screen = screen;
    }

    @Override
    public void onEvent(Widget actor) {
        Resources.playClick();
        // Values outside 0 to 4 only play the click.
        int choice = (Integer) actor.getValue();
        if (choice == 0) screen.setMode(Phase.NONE);
        if (choice == 1) screen.setMode(Phase.REDO);
        else if (choice == 2) screen.setMode(Phase.QUIT);
        else if (choice == 3) {
            // The choice box's selected index is scaled by 0.1, so index 7 stores 0.7; the stored
            // value is then read back and passed to the effects player.
            GameConfig.setSoundVolume(((ChoiceBox) actor).getSelected() * 0.1f);
            AudioClip.setEffectsVolume(GameConfig.getSoundVolume());
        } else if (choice == 4) {
            GameConfig.setMusicVolume(((ChoiceBox) actor).getSelected() * 0.1f);
            MusicPlayer.setVolume(GameConfig.getMusicVolume());
        }
    }
}
