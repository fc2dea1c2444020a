/*
 * Builds a fixed-layout dialog over a background sprite cut from the region passed in. The dialog
 * has a title drawn twice, with the shadow copy two pixels right and below, a scroll panel holding
 * a footer label, and one OK button. Subclasses pass their background region and add their own
 * widgets. Callers fill in text through setTitle and setFooter, each of which calls update() after
 * changing the labels.
 */
package com.torteno.core.dialogs;

import com.elvovex.lib.text.i18n.Translator;
import com.torteno.core.ui.Bounds;
import com.torteno.core.ui.Button;
import com.torteno.core.ui.Container;
import com.torteno.core.ui.Label;
import com.torteno.core.ui.ScrollBar;
import com.torteno.core.ui.Sprite;

public abstract class BaseDialog extends Container {

	private Label titleLabel;
	private Label titleShadow;
	
	private ScrollBar panel;
	private Label footerLabel;

	// INSTANCE CREATION
	
	public BaseDialog(Bounds image) {
		super();

		// add background
		add(new Sprite(image));
		
		// add label
		titleShadow = new Label(Resources.titleFont());
		titleShadow.setX((float)(47));
		titleShadow.setY((float)(18));
		titleShadow.setColor((int)0xff000000);
		add(titleShadow);
		titleLabel = new Label(Resources.titleFont());
		titleLabel.setX((float)(45));
		titleLabel.setY((float)(16));
		add(titleLabel);
		
		// add panel & footer label
		panel = new ScrollBar(Resources.scrollSkin());
		panel.setX((float)(56));
		panel.setY((float)(210));
		panel.setWidth((float)(431));
		panel.setHeight((float)(103));
		add(panel);
		
		footerLabel = new Label(Resources.textFont());
		// The footer's text width is the panel width less the scroll thumb size, rounded to whole
		// pixels.
		footerLabel.setTextWidth(Math.round(panel.getWidth()-panel.getThumbSize()));
		footerLabel.setColor((int)0xffa0a0a0);
		panel.setChild(footerLabel);
		
		// add OK button
		String ok = Translator.translate("OK[i18n]: OK");
		Button buttonList = ChoiceDialog.createButton(Resources.buttonSkin(), ok);
		// Value 0 matches the index that ChoiceDialog.setOptions gives its first choice button.
		buttonList.setValue(Integer.valueOf(0));
		buttonList.setX((float)(174));
		buttonList.setY((float)(329));
		add(buttonList);
	}

	public void setTitle(String title) {
		titleLabel.setText(title);
		titleShadow.setText(title);
		update();
	}

	public void setFooter(String footer) {
		footerLabel.setText(footer);
		update();
	}
}
