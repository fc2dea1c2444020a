/*
 * Draws a switch as a background sprite widened to the switch width, with a knob sprite on top.
 * The knob's source region depends on the selected state, and the knob is centered in the current
 * size.
 */
package com.torteno.core.dialogs;

import com.torteno.core.ui.Bounds;
import com.torteno.core.ui.Container;
import com.torteno.core.ui.Sprite;

public final class ToggleSwitch extends Container {

	private boolean selected;
	
	private Sprite background = new Sprite(new Bounds(565, 967, 1, 68));

	private Sprite knob;
	
	public ToggleSwitch() {
		add(background); // in background

		knob = new Sprite(new Bounds());
		add(knob);
		
		// Starts selected; the knob is centered against whatever size the container has at this
		// point, and resize recenters it later.
		setSelected(true);
	}
	public void resize(int width, int height) {
		update();
		background.setWidth(width);
		// The width must be set before setSelected runs, because setSelected centers the knob
		// using getWidth().
		setWidth(width);
		setSelected(isSelected()); // update button position
	}
	
	public boolean isSelected() {
		return selected;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
		if (selected) {
			knob.getRegion().x = (int)0;
			knob.getRegion().y = (int)967;
			knob.getRegion().width = (int)287;
			knob.getRegion().height = (int)68;
		} else {
			knob.getRegion().x = (int)288;
			knob.getRegion().y = (int)967;
			knob.getRegion().width = (int)275;
			knob.getRegion().height = (int)68;
		}
		 
		// For example, a width of 300 with the selected region (287 wide) gives x = 6.5.
		knob.setX((float)((getWidth() - knob.getRegion().width) / 2f));
		knob.setY((float)((getHeight() - knob.getRegion().height) / 2f + 1));
		knob.update();
	}
}
