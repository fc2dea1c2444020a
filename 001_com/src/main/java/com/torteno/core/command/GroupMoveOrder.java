/*
 * Carries an order that moves several units to one point as a command that can be serialized.
 * create stores only the player index and the unit indices. writeTo and readFrom carry them as a
 * count-prefixed int list followed by two floats. execute resolves the indices against the game
 * state and hands them to OrderRules.moveGroup.
 */
package com.torteno.core.command;

import java.util.Arrays;

import com.elvovex.lib.base.data.DataReader;
import com.elvovex.lib.base.data.DataWriter;
import com.torteno.core.game.MapGenerator;
import com.torteno.core.battle.Player;
import com.torteno.core.model.UnitList;

/**
 * A group move order.
 */
public final class GroupMoveOrder extends Command {

	static public GroupMoveOrder create(MapGenerator state, Player player, UnitList units, float x, float y) {
		GroupMoveOrder order = new GroupMoveOrder();
		order.entityId = player.getIndex();
		order.unitIds = new int[units.size()];
		for (int i = 0; i < units.size(); i++) {
			order.unitIds[i] = units.get(i).getIndex();
		}
		order.x = x;
		order.y = y;
		return order;
	}

	private int entityId;
	private int[] unitIds;
	private float x;
	private float y;

	@Override
	public void execute(MapGenerator state) {
		// If no player has the stored index, the order does nothing.
		Player player = state.getPlayers().findByIndex(entityId);
		if (player != null) {
			UnitList units = new UnitList(unitIds.length);
			for (int i = 0; i < unitIds.length; i++) {
				// Units are added in the stored id order, which keeps the order the units had when
				// create was called.
				units.add(state.getUnits().findByIndex(unitIds[i]));
			}
			OrderRules.moveGroup(state, player, units, x, y);
		}
	}

	@Override
	protected void readFrom(DataReader reader) {
		// Fields must be read in exactly the order writeTo writes them: player index, unit count,
		// ids, x, y.
		entityId = reader.readInt();
		unitIds = readIds(reader);
		x = reader.readFloat();
		y = reader.readFloat();
	}

	@Override
	protected void writeTo(DataWriter writer) {
		writer.writeInt(entityId);
		writer.writeInt(unitIds.length);
		for (int i = 0; i < unitIds.length; i++) {
			writer.writeInt(unitIds[i]);
		}
		writer.writeFloat(x);
		writer.writeFloat(y);
	}

	private static int[] readIds(DataReader reader) {
		int count = reader.readInt();
		if (count < 0) {
			throw new IllegalArgumentException("Invalid unit count: " + count);
		}
		// The array starts at no more than 1024 slots and doubles as ids are read, capped at
		// count, so a large count is not allocated all at once; for count 3000 it grows 1024,
		// 2048, 3000.
		int[] ids = new int[Math.min(count, 1024)];
		for (int i = 0; i < count; i++) {
			if (i == ids.length) {
				ids = Arrays.copyOf(ids, (int) Math.min((long) count, ids.length * 2L));
			}
			ids[i] = reader.readInt();
		}
		return ids;
	}

}
