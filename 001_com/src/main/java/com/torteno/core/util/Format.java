package com.torteno.core.util;

import java.util.Locale;

/**
 * Numbers as the user interface shows them.
 */
public final class Format {

	/**
	 * Groups the digits in threes: 1234567 gives "1,234,567".
	 */
	public static String format(long value) {
		// Locale.ROOT keeps the comma separator whatever the device's locale.
		return String.format(Locale.ROOT, "%,d", value);
	}

	/**
	 * A time span in seconds as minutes and seconds, counting whole seconds up: -65.2 and 65.2
	 * both give "1:06".
	 */
	public static String format(float seconds) {
		// The sign is dropped and minutes are never folded into hours, so 3600 gives "60:00".
		int total = (int) Math.ceil(Math.abs(seconds));
		return String.format(Locale.ROOT, "%d:%02d", total / 60, total % 60);
	}
}
