/*
 * Carries an order that stops several units as a command that can be serialized. create records
 * the player index and each unit's index. writeTo sends them as an int followed by a
 * count-prefixed int list. readFrom rebuilds them, and execute looks the indices up in the game
 * state before calling OrderRules.stopGroup.
 */
package com.torteno.core.command;

import java.util.Arrays;

import com.elvovex.lib.base.data.DataReader;
import com.elvovex.lib.base.data.DataWriter;
import com.torteno.core.game.MapGenerator;
import com.torteno.core.battle.Player;
import com.torteno.core.model.UnitList;

/**
 * A group stop order.
 */
public final class GroupStopOrder extends Command {

	static public GroupStopOrder create(MapGenerator state, Player player, UnitList units) {
		GroupStopOrder order = new GroupStopOrder();
		order.entityId = player.getIndex();
		order.unitIds = new int[units.size()];
		for (int i = 0; i < units.size(); i++) {
			order.unitIds[i] = units.get(i).getIndex();
		}
		return order;
	}

	private int entityId;
	private int[] unitIds;

	@Override
	public void execute(MapGenerator state) {
		// An unknown player index makes the order a no-op.
		Player player = state.getPlayers().findByIndex(entityId);
		if (player != null) {
			UnitList units = new UnitList(unitIds.length);
			for (int i = 0; i < unitIds.length; i++) {
				units.add(state.getUnits().findByIndex(unitIds[i]));
			}
			OrderRules.stopGroup(state, player, units);
		}
	}

	@Override
	protected void readFrom(DataReader reader) {
		entityId = reader.readInt();
		// The id list must follow the player index, matching the write order in writeTo.
		unitIds = readIds(reader);
	}

	private static int[] readIds(DataReader reader) {
		int count = reader.readInt();
		if (count < 0) {
			throw new IllegalArgumentException("Invalid unit count: " + count);
		}
		// Capacity begins at min(count, 1024) and doubles up to count; for count 1500 the array
		// goes 1024 then 1500. A negative count is rejected before any allocation.
		int[] ids = new int[Math.min(count, 1024)];
		for (int i = 0; i < count; i++) {
			if (i == ids.length) {
				ids = Arrays.copyOf(ids, (int) Math.min((long) count, ids.length * 2L));
			}
			ids[i] = reader.readInt();
		}
		return ids;
	}

	@Override
	protected void writeTo(DataWriter writer) {
		writer.writeInt(entityId);
		// The length prefix tells readIds how many ints follow.
		writer.writeInt(unitIds.length);
		for (int i = 0; i < unitIds.length; i++) {
			writer.writeInt(unitIds[i]);
		}
	}

}
