/*
 * Builds the in-battle menu once, in its constructor, as a fixed 540 x 480 layout: a framed title
 * with a drop shadow, the objectives in a scrolling text area, two volume choosers and three
 * stacked buttons. Each chooser and button carries an Integer value that tells the caller which
 * control was used, and the choosers start from the volumes saved in GameConfig.
 */
package com.torteno.core.dialogs;

import com.elvovex.lib.text.i18n.Translator;
import com.torteno.core.config.GameConfig;
import com.torteno.core.ui.Button;
import com.torteno.core.ui.ChoiceBox;
import com.torteno.core.ui.Container;
import com.torteno.core.ui.Label;
import com.torteno.core.ui.NinePatchWidget;
import com.torteno.core.ui.ScrollBar;

/**
 * The menu during a battle: the mission's objectives, the sound and music volume (values 3 and 4)
 * and the buttons to resume (0), restart (1) and quit (2).
 */
public final class MissionPanel extends Container {

	/**
	 * Eleven labels, where index i stands for a volume of i / 10.
	 */
	private static final String[] LEVELS = { "0%", "10%", "20%", "30%", "40%", "50%", "60%", "70%", "80%", "90%", "100%" };

	public MissionPanel(String objectives) {
		NinePatchWidget box = new NinePatchWidget(Resources.getHeaderBounds());
		box.setWidth(540);
		box.setHeight(480);
		add(box);

		String title = Translator.title("Menu[i18n]: Menu");
		// The shadow copy sits 2 pixels right of and below the title and is drawn in opaque black.
		Label titleShadow = new Label(Resources.titleFont());
		titleShadow.setX(47);
		titleShadow.setY(18);
		titleShadow.setColor(0xff000000);
		titleShadow.setText(title);
		add(titleShadow);
		Label titleLabel = new Label(Resources.titleFont());
		titleLabel.setX(45);
		titleLabel.setY(16);
		titleLabel.setText(title);
		add(titleLabel);

		ScrollBar panel = new ScrollBar(Resources.scrollSkin());
		panel.setX(56);
		panel.setY(56);
		panel.setWidth(431);
		panel.setHeight(120);
		add(panel);
		Label text = new Label(Resources.textFont());
		// The text wraps at the panel's width less the scroll thumb, so the thumb never covers it.
		text.setTextWidth(Math.round(panel.getWidth() - panel.getThumbSize()));
		text.setColor(0xffa0a0a0);
		text.setText(objectives);
		panel.setChild(text);

		addVolume(Translator.text("Sound[i18n]: Sound"), 3, GameConfig.getSoundVolume(), 190);
		addVolume(Translator.text("Music[i18n]: Music"), 4, GameConfig.getMusicVolume(), 240);

		String[] choices = { Translator.text("Resume[i18n]: Resume"),
				Translator.text("Restart[i18n]: Restart"), Translator.text("Quit[i18n]: Quit") };
		for (int i = 0; i < choices.length; i++) {
			Button button = ChoiceDialog.createButton(Resources.buttonSkin(), choices[i]);
			button.setValue(Integer.valueOf(i));
			button.setX((540 - Resources.buttonSkin().width) / 2);
			// The buttons are centred in the 540-pixel box and stacked from y 300, each one a
			// button's height plus 6 pixels below the last.
			button.setY(300 + i * (Resources.buttonSkin().height + 6));
			add(button);
		}
		update();
	}

	private void addVolume(String name, int value, float volume, int y) {
		Label label = new Label(Resources.textFont());
		label.setX(60);
		label.setY(y + 12);
		label.setText(name);
		add(label);

		ChoiceBox box = new ChoiceBox(Resources.getMenuFrameDown(), Resources.getMenuFrameUp(),
				Resources.textFont(), 100);
		box.setItems(LEVELS);
		// A saved volume maps to the nearest label, e.g. 0.75 gives 7.5, which rounds to 8, shown
		// as "80%".
		box.setSelected(Math.round(volume * 10));
		box.setValue(Integer.valueOf(value));
		box.setX(250);
		box.setY(y);
		add(box);
	}
}
