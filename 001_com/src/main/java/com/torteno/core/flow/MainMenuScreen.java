package com.torteno.core.flow;

import com.elvovex.lib.text.i18n.Translator;
import com.torteno.core.dialogs.ChoiceDialog;
import com.torteno.core.dialogs.Resources;
import com.torteno.core.game.GameMode;
import com.torteno.core.launch.mode.MenuGame;
import com.torteno.core.launch.mode.ManagedSession;
import com.torteno.core.ui.Button;
import com.torteno.core.ui.Container;
import com.torteno.core.view.screen.TutorialGame;

/**
 * The main menu: one entry for a battle of each game mode, then the tutorial, the network game at
 * the set address and the exit.
 */
public class MainMenuScreen extends DialogScreen {

	/** The names of the game modes, in their order. */
	private static final String[] MODES = { "Survival[i18n]: Survival", "Supremacy[i18n]: Supremacy",
			"CaptureTheFlag[i18n]: Capture the Flag" };

	/** The players of a battle, the human one among them. */
	private static final int PLAYERS = 4;

	@Override
	Container createDialog() {
		ChoiceDialog dialog = new ChoiceDialog(Translator.title("MainMenu[i18n]: Main Menu"));
		// Three fixed entries follow the modes. Values are indices, so with 3 modes the tutorial
		// is 3, the network game 4 and exit 5, which are the ranges choose tests.
		String[] entries = new String[MODES.length + 3];
		for (int i = 0; i < MODES.length; i++) {
			entries[i] = Translator.text(MODES[i]);
		}
		entries[MODES.length] = Translator.text("Tutorial[i18n]: Tutorial");
		entries[MODES.length + 1] = Translator.text("NetworkGame[i18n]: Network Game");
		entries[MODES.length + 2] = Translator.text("Exit[i18n]: Exit");
		for (int i = 0; i < entries.length; i++) {
			Button entry = ChoiceDialog.createButton(Resources.getListFrame(), entries[i]);
			entry.setValue(Integer.valueOf(i));
			entry.setX((dialog.getWidth() - Resources.getListFrame().width) / 2);
			// Rows start at y 56 and are one list frame plus 4 px apart.
			entry.setY(56 + i * (Resources.getListFrame().height + 4));
			dialog.add(entry);
		}
		dialog.update();
		return dialog;
	}

	@Override
	BaseScreen choose(int value) {
		if (value < MODES.length) {
			// The value indexes GameMode.values(), so MODES must follow the enum's declaration
			// order.
			return new LoadScreen(new MenuGame(GameMode.values()[value], PLAYERS), true);
		} else if (value == MODES.length) {
			return new LoadScreen(new TutorialGame(), true);
		} else if (value == MODES.length + 1) {
			return new ReconnectScreen(new ManagedSession());
		}
		// Every value past the network game, exit included, ends the application.
		return new ExitScreen();
	}
}
