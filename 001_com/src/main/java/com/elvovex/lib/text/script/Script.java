package com.elvovex.lib.text.script;

/**
 * A script made of pages, one row each: { id, text, trigger, placement }. An empty trigger means
 * the page has none.
 *
 */
public class Script {

	private final ScriptPage[] pages;

	public Script(String[][] rows) {
		pages = new ScriptPage[rows.length];
		for (int i = 0; i < rows.length; i++) {
			String trigger = rows[i][2];
			// Each row needs at least four entries. A null or empty trigger is stored as null.
			pages[i] = new ScriptPage(rows[i][0], rows[i][1], ((trigger == null) || trigger.isEmpty()) ? null : trigger, rows[i][3]);
		}
	}

	/** Returns the page at the index or null past the last page. */
	ScriptPage getPage(int index) {
		// Past the last page this gives null, and an empty script gives null straight away.
		return (index < pages.length) ? pages[index] : null;
	}
}
