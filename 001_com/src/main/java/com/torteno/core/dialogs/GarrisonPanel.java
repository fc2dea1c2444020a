package com.torteno.core.dialogs;

import java.util.ArrayList;
import java.util.List;

import com.elvovex.lib.text.i18n.Translator;
import com.torteno.core.command.OrderRules;
import com.torteno.core.model.Unit;
import com.torteno.core.model.UnitList;
import com.torteno.core.model.UnitType;
import com.torteno.core.model.UnitTypeList;
import com.torteno.core.ui.Button;

/**
 * Side panel for a unit that carries others: the orders of UnitPanel, 10000 to select and move the
 * carried ground units, 10001 to join the carrier's group, and in a second column, for a host of
 * the player one button per unit type it builds with the value BUILD + the type's id, active
 * while the host can build it, then one button per carried unit k with the value -(k + 1).
 */
public final class GarrisonPanel extends UnitPanel {

	/** The value of the first build button, to which the type's id is added. */
	public static final int BUILD = 20000;

	/** What a host of another player offers to build. */
	private static final UnitTypeList NONE = new UnitTypeList();

	private final List<Button> items = new ArrayList<Button>();
	private final List<Button> members = new ArrayList<Button>();
	private Unit shown;

	public GarrisonPanel(OrderRules world) {
		// Values pair with names by position, so the appended Unload and Join take 10000 and
		// 10001; both arrays must stay equally long.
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
		// A host of another player gets no build buttons, since NONE is empty.
		UnitTypeList builds = world.canOrder(unit) ? unit.getType().getTargets() : NONE;
		// Buttons are rebuilt only when the unit or one of the counts changes; otherwise only
		// their active state is updated below.
		if (unit != shown || carried.size() != members.size() || builds.size() != items.size()) {
			shown = unit;
			for (Button button : members) {
				// Removed from column 1, the same column they were added to.
				removeButton(button, 1);
			}
			members.clear();
			for (Button button : items) {
				removeButton(button, 1);
			}
			items.clear();
			for (int i = 0; i < builds.size(); i++) {
				UnitType type = builds.get(i);
				// A type with id 5 gets the value 20005.
				items.add(addButton(Translator.format("Build[i18n]: Build {0} ({1})", type.getName(), type.getCost()),
						BUILD + type.getId(), 1));
			}
			for (int k = 0; k < carried.size(); k++) {
				// Carried unit 0 gets -1 and unit 2 gets -3.
				members.add(addButton(carried.get(k).getType().getName(), -(k + 1), 1));
			}
		}
		for (int i = 0; i < items.size(); i++) {
			// Runs on every call, so availability follows the host even when no button was
			// rebuilt.
			items.get(i).setActive(world.canUseItem(unit, builds.get(i)));
		}
	}
}
