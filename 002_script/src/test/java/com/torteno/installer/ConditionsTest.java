/*
 * Checks each of the three condition scripts against contexts built by ConditionsExample. Any
 * variable missing from the map reads as false, so an empty map tests each condition's default,
 * and one set variable or the unattended flag tests what turns it around.
 */
package com.torteno.installer;

import static com.torteno.installer.ConditionsExample.context;
import static com.torteno.installer.ConditionsExample.evaluate;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import org.junit.jupiter.api.Test;

import com.install4j.script.I4jScript_Internal_29;
import com.install4j.script.I4jScript_Internal_30;
import com.install4j.script.I4jScript_Internal_31;

class ConditionsTest {

	@Test
	void updateScreenShowsUntilTheUpdateIsConfirmed() throws Exception {
		// An empty map makes sys.confirmedUpdateInstallation read as false.
		assertEquals(true, evaluate(new I4jScript_Internal_29(), context(Map.of(), false)));
		assertEquals(false, evaluate(new I4jScript_Internal_29(), context(Map.of("sys.confirmedUpdateInstallation", true), false)));
	}

	@Test
	void programGroupActionRunsUnlessDisabled() throws Exception {
		assertEquals(true, evaluate(new I4jScript_Internal_30(), context(Map.of(), false)));
		assertEquals(false, evaluate(new I4jScript_Internal_30(), context(Map.of("sys.programGroupDisabled", true), false)));
	}

	@Test
	void launcherActionRunsOnlyWhenAskedAndAttended() throws Exception {
		Map<String, Boolean> asked = Map.of("executeLauncherAction", true);
		assertEquals(true, evaluate(new I4jScript_Internal_31(), context(asked, false)));
		// The same variable in an unattended context must keep the action from running.
		assertEquals(false, evaluate(new I4jScript_Internal_31(), context(asked, true)));
		assertEquals(false, evaluate(new I4jScript_Internal_31(), context(Map.of(), false)));
	}
}
