package com.elvovex.lib.text.script;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a script page by page.
 *
 */
public class ScriptReader {

	private final Script script;
	private final List<ScriptListener> listeners = new ArrayList<ScriptListener>();

	// the current page
	private int index;

	public ScriptReader(Script script) {
		this.script = script;
	}

	public void addListener(ScriptListener listener) {
		listeners.add(listener);
	}

	/** Returns the current page or null once the script is done. */
	public ScriptPage getPage() {
		return script.getPage(index);
	}

	/** Turns to the next page. */
	public void next() {
		// Once past the last page, next does nothing and the listeners are not told again.
		if (getPage() != null) {
			index++;
			for (ScriptListener listener : listeners) {
				listener.pageChanged();
			}
		}
	}

	/** Turns to the next page only when the trigger is the current page's. */
	public void select(String trigger) {
		ScriptPage page = getPage();
		// equals is called on the given trigger, so that trigger must not be null, and a page
		// whose trigger is null never matches.
		if ((page != null) && trigger.equals(page.getTrigger())) {
			next();
		}
	}
}
