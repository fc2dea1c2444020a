package com.torteno.core.dialogs;

import com.elvovex.lib.text.i18n.Translator;
import com.torteno.core.battle.PlayerList;
import com.torteno.core.ui.Button;
import com.torteno.core.ui.Container;
import com.torteno.core.ui.ScrollBar;

/**
 * Asks which player to play in a network game: one row per player, whose value is its index. The
 * row already chosen is inactive.
 */
public final class SideChoiceDialog extends ChoiceDialog {

	private ScrollBar panel;
	/**
	 * Starts as null, and a built key is never null, so the first call always builds the rows.
	 */
	private String shown = null;

	public SideChoiceDialog() {
		super(Translator.title("ChoosePlayer[i18n]: Choose Your Side"));
		panel = new ScrollBar(Resources.scrollSkin());
		panel.setX(46);
		panel.setY(51);
		panel.setWidth(413);
		panel.setHeight(196);
		add(panel);
	}

	/**
	 * Shows the players, rebuilding the rows only when the players or the choice change.
	 */
	public void setItems(PlayerList players, int choice) {
		// The key joins the choice and each faction name, one per line, so a change in either one
		// gives a different key and rebuilds the rows.
		StringBuilder key = new StringBuilder().append(choice);
		for (int i = 0; i < players.size(); i++) {
			key.append('\n').append(players.get(i).getFactionName());
		}
		if (key.toString().equals(shown)) {
			return;
		}
		shown = key.toString();

		Container rows = new Container();
		for (int i = 0; i < players.size(); i++) {
			Button row = ChoiceDialog.createButton(Resources.getListFrame(),
					players.get(i).getFactionName());
			row.setValue(Integer.valueOf(i));
			// Centred in the width the thumb leaves free; rows are one list frame plus 4 px apart.
			row.setX((panel.getWidth() - panel.getThumbSize() - Resources.getListFrame().width) / 2);
			row.setY(i * (Resources.getListFrame().height + 4));
			// Only the current choice is inactive; a choice outside 0 to size - 1 leaves every row
			// active.
			row.setActive(i != choice);
			rows.add(row);
		}
		panel.setChild(rows);
		update();
	}
}
