package com.elvovex.lib.text.script;

/**
 * One page of a script: an id, the text to show (an i18n key string), the trigger that ends the
 * page (null when the reader moves on by next()) and where the page is placed on screen.
 *
 */
public class ScriptPage {

	private final String id;
	private final String text;
	private final String trigger;
	private final String placement;

	/**
	 * Only code in this package makes pages, and Script passes an empty trigger on as null.
	 */
	ScriptPage(String id, String text, String trigger, String placement) {
		this.id = id;
		this.text = text;
		this.trigger = trigger;
		this.placement = placement;
	}

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public String getTrigger() {
		// Null when the page is left with next(); select never matches such a page.
		return trigger;
	}

	public String getPlacement() {
		return placement;
	}
}
