/*
 * Checks the translator, which returns the text after a key and its marker, in title case or with
 * {0} filled in, and leaves marker-free text as it is. It also checks the script reader, which
 * steps through pages and notifies its listeners on each page change.
 */
package com.elvovex.lib.text;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.elvovex.lib.text.i18n.Translator;
import com.elvovex.lib.text.script.Script;
import com.elvovex.lib.text.script.ScriptReader;

class TextTest {

	@Test
	void translatorGivesTheTextBehindTheKey() {
		assertEquals("Next", Translator.translate("Next[i18n]: Next"));
		assertEquals("VICTORY!", Translator.title("Victory[i18n]: Victory!"));
		assertEquals("Forward Port 7777 now", Translator.format("Port[i18n]: Forward Port {0} now", "7777"));
		assertEquals("plain", Translator.text("plain"));
	}

	@Test
	void scriptAdvancesOnlyOnItsPagesTrigger() {
		ScriptReader reader = new ScriptReader(new Script(new String[][] {
			{ "intro", "Hello[i18n]: Hello", "", "C:0:C:0" },
			{ "select", "Select[i18n]: Select a unit", "SelectGround", "L:10:B:-20" } }));
		List<String> seen = new ArrayList<String>();
		// The listener records the current page id, or null, on every page change.
		reader.addListener(() -> seen.add(reader.getPage() == null ? null : reader.getPage().getId()));
		assertNull(reader.getPage().getTrigger());
		// A page without a trigger ignores select, and a wrong trigger leaves the select page in
		// place. The matching trigger moves past the last page, leaving it null, and the later
		// next() notifies no listener, so only two changes are recorded.
		reader.select("SelectGround");
		assertEquals("intro", reader.getPage().getId());
		reader.next();
		reader.select("SelectAir");
		assertEquals("select", reader.getPage().getId());
		reader.select("SelectGround");
		assertNull(reader.getPage());
		reader.next();
		assertEquals(Arrays.asList("select", null), seen);
	}
}
