package com.elvovex.lib.text.i18n;

import java.util.Locale;

/**
 * Translates texts written as "Key[i18n]: English text".
 * <p>
 * No language tables ship with the game, so every key gives its English text.
 *
 */
public final class Translator {

	// separates the key from the English text
	private static final String MARKER = "[i18n]: ";

	public static String translate(String text) {
		int index = text.indexOf(MARKER);
		// Everything after the first marker is kept, so "Ok[i18n]: Fine" gives "Fine"; a text
		// without the marker comes back whole.
		return (index >= 0) ? text.substring(index + MARKER.length()) : text;
	}

	/** Translates a text shown in a header, in capitals. */
	public static String translateHeader(String text) {
		return translate(text).toUpperCase(Locale.ROOT);
	}

	public static String text(String text) {
		return translate(text);
	}

	public static String title(String text) {
		return translateHeader(text);
	}

	/** Translates and fills in the arguments {0}, {1}, ... */
	public static String format(String text, Object... arguments) {
		String result = translate(text);
		for (int i = 0; i < arguments.length; i++) {
			// Only placeholders that have an argument are replaced; any others stay in the text as
			// they are.
			result = result.replace("{" + i + "}", String.valueOf(arguments[i]));
		}
		return result;
	}
}
