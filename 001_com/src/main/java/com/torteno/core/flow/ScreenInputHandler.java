/*
 * Turns libGDX pointer events into press flags, frame stamps and a touch position written straight
 * into the owning screen's fields. The left button drives the primary state and any other button
 * the secondary one. The pointer index is ignored, so every touch shares the same flags and
 * coordinates. A press stamps a release frame that never expires, and the release sets a real
 * frame that advanceFrame later acts on.
 */
package com.torteno.core.flow;

import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.InputProcessor;

class ScreenInputHandler implements InputProcessor {
	final BaseScreen screen;
	
	ScreenInputHandler(BaseScreen screen) {
		this.screen = screen;
	}
	
	/**
	 * Key and scroll events return false, so this processor reports them as unhandled.
	 */
	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Setting the release frame to Integer.MAX_VALUE stops advanceFrame from clearing the flag
		// while the button is held.
		if (button == Buttons.LEFT) {
			screen.primaryDown = true;
			screen.primaryDownFrame = screen.frameCount;
			screen.primaryUpFrame = Integer.MAX_VALUE;
		}
		if (button != Buttons.LEFT) {
			screen.secondaryDown = true;
			screen.secondaryDownFrame = screen.frameCount;
			screen.secondaryUpFrame = Integer.MAX_VALUE;
		}
		screen.touchX = screenX;
		screen.touchY = screenY;
		return true;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		if (button == Buttons.LEFT) {
			// The release frame is pushed to at least two frames after the press. For example, a
			// press at frame 10 released at frame 10 or 11 gets release frame 12, while a release
			// at frame 15 stays 15.
			screen.primaryUpFrame = screen.frameCount;
			// ensure at least 2 frames down
			if (screen.primaryUpFrame - screen.primaryDownFrame < 2) {
				screen.primaryUpFrame = screen.primaryDownFrame + 2;
			}
		}
		if (button != Buttons.LEFT) {
			screen.secondaryUpFrame = screen.frameCount;
			// ensure at least 2 frames down
			if (screen.secondaryUpFrame - screen.secondaryDownFrame < 2) {
				screen.secondaryUpFrame = screen.secondaryDownFrame + 2;
			}
		}
		screen.touchX = screenX;
		screen.touchY = screenY;
		return true;
	}

	@Override
	public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
		// A cancelled touch is treated exactly like a release, so the flag still clears after the
		// minimum hold.
		return touchUp(screenX, screenY, pointer, button);
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		screen.touchX = screenX;
		screen.touchY = screenY;
		return true;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		screen.touchX = screenX;
		screen.touchY = screenY;
		return true;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}
}
