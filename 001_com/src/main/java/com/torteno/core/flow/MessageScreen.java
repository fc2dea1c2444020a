package com.torteno.core.flow;

import com.elvovex.lib.text.i18n.Translator;
import com.torteno.core.dialogs.ChoiceDialog;
import com.torteno.core.ui.Container;

/**
 * Tells the player why a game has ended; OK goes back to the menu.
 */
final class MessageScreen extends DialogScreen {

	private final String message;

	MessageScreen() {
		// With no message given, this generic one is shown.
		this(Translator.text("GameEnded[i18n]: The game has ended."));
	}

	MessageScreen(String message) {
		this.message = message;
	}

	@Override
	Container createDialog() {
		return new ChoiceDialog(Translator.title("Message[i18n]: Message"), message,
				new String[] { Translator.text("OK[i18n]: OK") });
	}

	@Override
	BaseScreen choose(int value) {
		// The only button is OK, so any value leads back to the menu.
		return new MenuScreen();
	}
}
