package com.torteno.core.flow;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.torteno.core.dialogs.Resources;

/**
 * Handles the back/escape key and scroll-wheel zoom for the map screen.
 */
class MapInputProcessor implements InputProcessor {
    /**
     * Parent screen whose selection, order bar and mode are reset on escape.
     */
    final MapRenderer screen;    // Parent screen

    MapInputProcessor(MapRenderer screen) {
        this.screen = screen;
    }

    public boolean keyDown(int keycode) {
        // Only escape and back are handled; returning false lets other processors receive every
        // other key.
        if (keycode != Keys.ESCAPE && keycode != Keys.BACK) return false;

        Resources.playClick();
        screen.selectedUnits.clear();    // Deselect all units
        screen.orderBar.deactivate();
        screen.setMode(Phase.MENU);
        return true;
    }

    public boolean keyUp(int keycode) {
        return false;
    }

    public boolean keyTyped(char character) {
        return false;
    }

    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    /**
     * Changes the map scale by 4% per wheel step, clamped between 0.5 and 1,
     * and updates which minimap zoom buttons are enabled.
     */
    public boolean scrolled(float amountX, float amountY) {
        // A positive amount shrinks the scale: one step from 1 gives 0.96, and two steps back from
        // 0.96 give 1.0368, clamped to 1.
        float scale = screen.scale * (1 - 0.04f * amountY);
        if (scale < 0.5f) scale = 0.5f;
        else if (scale > 1) scale = 1;

        // targetScale holds the scale asked for; the screen takes it on at its next frame and then
        // rebuilds its projection.
        screen.targetScale = scale;
        // Each button is disabled once the scale reaches its limit.
        screen.minimap.setZoomInEnabled(scale < 1);
        screen.minimap.setZoomOutEnabled(scale > 0.5f);
        return true;
    }
}
