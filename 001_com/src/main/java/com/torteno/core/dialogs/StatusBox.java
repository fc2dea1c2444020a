package com.torteno.core.dialogs;

import com.torteno.core.ui.Bounds;
import com.torteno.core.ui.Container;
import com.torteno.core.ui.Label;
import com.torteno.core.ui.NinePatchWidget;
import com.torteno.core.ui.Sprite;

/**
 * Status box shown while the game loads or waits on the network: a title, a line of text and a
 * progress bar. It takes no input.
 */
public final class StatusBox extends Container {

	private static final int BAR_WIDTH = 360;

	private Label textLabel;
	private Sprite bar;

	public StatusBox(String title) {
		this(title, false);
	}

	/**
	 * @param waiting If true there is no progress to show, only the text
	 */
	public StatusBox(String title, boolean waiting) {
		NinePatchWidget box = new NinePatchWidget(Resources.getBannerBoundsAlt());
		// 40 px wider than the bar, so the bar and the text at x 20 have 20 px of margin on each
		// side.
		box.setWidth(BAR_WIDTH + 40);
		// Without a bar the box is 30 px shorter, since it loses the strip at y 80 where the bar
		// would sit.
		box.setHeight(waiting ? 90 : 120);
		add(box);

		Label titleLabel = new Label(Resources.titleFont());
		titleLabel.setX(20);
		titleLabel.setY(16);
		titleLabel.setText(title);
		add(titleLabel);

		textLabel = new Label(Resources.textFont());
		textLabel.setX(20);
		textLabel.setY(48);
		textLabel.setTextWidth(BAR_WIDTH);
		textLabel.setColor(0xff202020);
		add(textLabel);

		bar = new Sprite(new Bounds(208, 1, 26, 26));
		// A disabled bar stays in the container, so setProgress still works on it.
		bar.setEnabled(!waiting);
		add(bar);
		update();

		bar.setX(20);
		bar.setY(80);
		// The bar starts empty and only setProgress widens it.
		bar.setWidth(0);
	}

	public void setText(String text) {
		textLabel.setText(text);
	}

	/**
	 * Fills the bar to the given part, 0 to 1.
	 */
	public void setProgress(float progress) {
		// 0.5 gives 180 of the 360 px. The value is not clamped to 0 to 1.
		bar.setWidth(BAR_WIDTH * progress);
	}
}
