/*
 * Builds a dialog with a title, a scrolling footer text and a centered row of choice buttons,
 * where each button's value is its index in the choices array. The constructor creates its widgets
 * in a fixed order, then passes title, footer and choices through the same public setters that
 * callers use later. setOptions records every slot sprite and button it adds in options, so the
 * next call can remove them. createButton is static, and BaseDialog also uses it for its OK
 * button.
 */
package com.torteno.core.dialogs;

import com.torteno.core.ui.Align;
import com.torteno.core.ui.Bounds;
import com.torteno.core.ui.Bounds2;
import com.torteno.core.ui.Button;
import com.torteno.core.ui.Container;
import com.torteno.core.ui.Frame;
import com.torteno.core.ui.Label;
import com.torteno.core.ui.NinePatchWidget;
import com.torteno.core.ui.ScrollBar;
import com.torteno.core.ui.Sprite;
import com.torteno.core.ui.Widget;

import java.util.ArrayList;
import java.util.List;

public class ChoiceDialog extends Container {

	private Label titleLabel;
	private Label titleShadow;
	
	private ScrollBar panel;
	private Label footerLabel;
		
	// INSTANCE CREATION
	
	public ChoiceDialog() {
		this(null);
	}
	
	public ChoiceDialog(String title) {
		this(title, null, null, false);
	}

	public ChoiceDialog(String title, boolean large) {
		this(title, null, null, large);
	}

	public ChoiceDialog(String title, String footer, String choices[]) {
		this(title, footer, choices, false);
	}
	
	/**
	 * large only swaps the inner nine-patch area for a bigger one placed further up and left; the
	 * background, title and panel keep the same placement either way.
	 */
	public ChoiceDialog(String title, String footer, String choices[], boolean large) {
		super();
		
		// add background
		add(new Sprite(new Bounds(1019, 0, 503, 332)));
		
		NinePatchWidget area;
		if (large) {
			area = new NinePatchWidget(new Bounds2(1456, 1461, 1466, 1472,
					70, 75, 80, 86));
			area.setX((float)(39));
			area.setY((float)(43));
			area.setWidth((float)(428));
			area.setHeight((float)(216));
			add(area);
		} else {
			area = new NinePatchWidget(new Bounds2(1456, 1461, 1466, 1472,
					52, 57, 62, 68));
			area.setX((float)(46));
			area.setY((float)(49));
			area.setWidth((float)(412));
			area.setHeight((float)(199));
			add(area);
		}
		
		// add title
		titleShadow = new Label(Resources.titleFont());
		titleShadow.setX((float)(47));
		titleShadow.setY((float)(18));
		titleShadow.setColor((int)-0x1000000);
		add(titleShadow);
		titleLabel = new Label(Resources.titleFont());
		titleLabel.setX((float)(45));
		titleLabel.setY((float)(16));
		add(titleLabel);
	
		// add panel & footer label
		panel = new ScrollBar(Resources.scrollSkin());
		panel.setX((float)(46));
		panel.setY((float)(51));
		panel.setWidth((float)(413));
		panel.setHeight((float)(196));
		add(panel);
		
		footerLabel = new Label(Resources.textFont());
		footerLabel.setTextWidth(Math.round(panel.getWidth()-panel.getThumbSize()));
		footerLabel.setColor((int)0xffa0a0a0);
		panel.setChild(footerLabel);
		
		// These run only after both title labels and the footer label exist, since the setters
		// write to them.
		setTitle(title);
		setFooter(footer);
		
		// add choices if needed
		options = new ArrayList<Widget>();
		// setOptions first removes everything already in options, so the list has to exist before
		// this call.
		setOptions(choices);
	}
	
	// ADD/REMOVE OPTIONS
	
	private List options;
	
	public void setTitle(String title) {
		titleLabel.setText(title);
		titleShadow.setText(title);
		update();
	}
	
	public void setFooter(String footer) {
		footerLabel.setText(footer);
		update();
	}

	/**
	 * Replaces all option buttons and their slots; null clears them and leaves no buttons.
	 */
	public void setOptions(String choices[]) {
		// remove currently
		for (int i=0; i < options.size(); i++) {
			// Slots and buttons are both kept in options, so this removes each widget the previous
			// call added.
			remove((Widget)options.get(i));
		}
		options.clear();
		
		// add new options
		if (choices != null) {
			// calculate offset (centered, 6 pixels apart)
			int offset = (496 - (choices.length*Resources.buttonSkin().width + (choices.length-1)*6))/2;
			
			// add options
			for (int i=0; i < choices.length; i++) {
				// add background
				Sprite optionSlot = new Sprite(new Bounds(241, 314, 197, 51));
				// Each slot sprite sits 3 pixels left of its button; with 192-wide buttons, the
				// second slot (i=1) is at 53 + 198 - 3 = 248.
				optionSlot.setX(offset+i*(6+Resources.buttonSkin().width)-3);
				optionSlot.setY((float)(255));
				add(optionSlot);
				options.add(optionSlot);
				
				// add button
				Button optionButton = createButton(Resources.buttonSkin(), choices[i]);
				// The value records which entry of choices this button stands for.
				optionButton.setValue(Integer.valueOf(i));
				// Buttons are spaced by width + 6; e.g. two 192-wide buttons give offset (496 - 390)/2
				// = 53.
				optionButton.setX(offset+i*(6+Resources.buttonSkin().width));
				optionButton.setY((float)(257));
				add(optionButton);
				options.add(optionButton);
			}
		}
		update();
	}

	/**
	 * A button with its text centered in black over a white shadow one pixel lower.
	 */
	public static Button createButton(Frame frame, String text) {
		Container button = new Container();
		// shadow
		Label label = new Label(Resources.textFont());
		label.setX((float)(1));
		label.setY((float)(17));
		label.setColor((int)0xffffffff);
		label.setText(text);
		// Both labels span the full frame width, so centered alignment puts the text in the middle
		// of the button.
		label.setTextWidth(frame.width);
		label.setAlign(Align.CENTER);
		button.add(label);
		// text
		label = new Label(Resources.textFont());
		label.setX((float)(0));
		label.setY((float)(16));
		label.setColor((int)0xff000000);
		label.setText(text);
		label.setTextWidth(frame.width);
		label.setAlign(Align.CENTER);
		button.add(label);
		return new Button(frame, button);
	}
}
