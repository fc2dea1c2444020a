package com.elvovex.lib.text.script;

/**
 * Told whenever the reader turns to another page.
 *
 */
public interface ScriptListener {

	/**
	 * Takes no argument; the new page comes from ScriptReader.getPage.
	 */
	public void pageChanged();
}
