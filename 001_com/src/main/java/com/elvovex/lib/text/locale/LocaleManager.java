package com.elvovex.lib.text.locale;

import java.util.Locale;

/**
 * Knows the language the user interface is shown in.
 *
 */
public final class LocaleManager {

	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static final LocaleManager instance = new LocaleManager();

	public static LocaleManager getInstance() {
		return instance;
	}

	/** Returns the ISO 639 code of the system's language, such as "en". */
	public String getLanguage() {
		return Locale.getDefault().getLanguage();
	}
}
