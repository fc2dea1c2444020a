package com.torteno.core.dialogs;

import java.util.ArrayList;
import java.util.List;

import com.torteno.core.command.OrderRules;
import com.torteno.core.model.Unit;
import com.torteno.core.model.UnitList;
import com.torteno.core.ui.Button;

/**
 * Side panel for a unit that carries others: the orders of TabOne, 10000 to select and move the
 * carried ground units, 10001 to join the carrier's group, and one button per carried unit k with
 * the value -(k + 1).
 */
public final class TabTwo extends TabOne {

	private final List<Button> members = new ArrayList<Button>();
	private Unit shown;

	public TabTwo(OrderRules world) {
		super(world, concat(ORDERS, "Unload[i18n]: Unload", "Join[i18n]: Join"),
				new int[] { 0, 1, 2, 4, 3, 10000, 10001 });
	}

	private static String[] concat(String[] names, String... more) {
		String[] all = new String[names.length + more.length];
		System.arraycopy(names, 0, all, 0, names.length);
		System.arraycopy(more, 0, all, names.length, more.length);
		return all;
	}

	@Override
	public void setUnit(Unit unit) {
		super.setUnit(unit);
		UnitList carried = unit.getNeighbors();
		if (unit == shown && carried.size() == members.size()) {
			return;
		}
		shown = unit;
		for (Button member : members) {
			removeButton(member);
		}
		members.clear();
		for (int k = 0; k < carried.size(); k++) {
			members.add(addButton(carried.get(k).getType().getName(), -(k + 1)));
		}
	}
}
