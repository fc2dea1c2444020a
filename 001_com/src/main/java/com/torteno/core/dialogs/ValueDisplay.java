/*
 * Shows a right-aligned formatted number over a background, a small left-aligned text below it set
 * from a float ratio, and a button near the top-left corner. The layout is fixed in the
 * constructor; setValue and setRatio only change label text.
 */
package com.torteno.core.dialogs;

import com.torteno.core.ui.Align;
import com.torteno.core.ui.Bounds;
import com.torteno.core.ui.Button;
import com.torteno.core.ui.Container;
import com.torteno.core.ui.Frame;
import com.torteno.core.ui.Label;
import com.torteno.core.ui.Sprite;
import com.torteno.core.util.Format;

public final class ValueDisplay extends Container {

	private Label valueText;
	private Label titleText;
	
	public ValueDisplay(boolean reciprocal, boolean unbox) {
		super();
		Sprite background;
		// Either flag alone is enough to pick the taller 109-pixel background; the 51-pixel one is
		// used only when both are false.
		if (!(reciprocal || unbox)) {
			add(background = new Sprite(new Bounds(0, 0, 207, 51)));
		} else {
			add(background = new Sprite(new Bounds(0, 0, 207, 109)));
		}
		
		valueText = new Label(Resources.valueFont());
		valueText.setColor(-6250336);
		valueText.setX((float)(0));
		valueText.setY((float)(-2));
		valueText.setTextWidth(185);
		valueText.setAlign(Align.RIGHT);
		add(valueText);

		titleText = new Label(Resources.smallFont());
		titleText.setColor(-6250336);
		titleText.setX((float)(46));
		titleText.setY((float)(56));
		titleText.setTextWidth(88);
		titleText.setAlign(Align.LEFT);
		add(titleText);
		
		Button box = new Button(new Frame(new int[]{0, 50, 100, 150}, new int[]{110, 110, 110, 110}, 49, 49));
		box.setX((float)(-2));
		box.setY((float)(-3));
		add(box);
		
		update();
	}

	public void setValue(long value) {
		valueText.setText(Format.format(value));
	}
	
	public void setRatio(float ratio) {
		titleText.setText(Format.format(ratio));
	}
}
