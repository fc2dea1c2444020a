package com.torteno.core.dialogs;

import com.elvovex.lib.text.i18n.Translator;
import com.torteno.core.command.OrderRules;
import com.torteno.core.model.UnitList;

/**
 * Side panel for several selected units: how many and in which division, with the orders 0 move,
 * 1 patrol, 2 stop, 4 use, 10000 to select and move the units they carry, 10001 to merge them into
 * one group, and -10000 close.
 */
public final class GroupPanel extends UnitPanel {

	public GroupPanel(OrderRules world) {
		// Names pair with values by position: Use goes with 4, Merge with 10001.
		super(world, new String[] { "Move[i18n]: Move", "Patrol[i18n]: Patrol", "Stop[i18n]: Stop",
				"Use[i18n]: Use", "Unload[i18n]: Unload", "Merge[i18n]: Merge" },
				new int[] { 0, 1, 2, 4, 10000, 10001 });
	}

	/**
	 * @param division The selected division, or -1 for none
	 */
	public void setUnits(UnitList units, int division) {
		// The division is zero-based and shown one-based, so division 0 reads Division 1; a
		// negative one shows an empty line.
		show(Translator.format("UnitCount[i18n]: {0} units", units.size()),
				division < 0 ? "" : Translator.format("DivisionNumber[i18n]: Division {0}", division + 1),
				world.canOrder(units));
	}
}
