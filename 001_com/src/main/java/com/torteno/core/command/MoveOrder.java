/*
 * Carries a move order for one unit to a point. create stores the player index, the unit index and
 * the target coordinates. writeTo and readFrom move them as two ints and two floats, and execute
 * resolves the indices and calls OrderRules.move.
 */
package com.torteno.core.command;

import com.elvovex.lib.base.data.DataReader;
import com.elvovex.lib.base.data.DataWriter;
import com.torteno.core.game.MapGenerator;
import com.torteno.core.battle.Player;
import com.torteno.core.model.Unit;

/**
 * A single move order.
 */
public final class MoveOrder extends Command {

	static public MoveOrder create(MapGenerator state, Player player, Unit unit, float x, float y) {
		MoveOrder order = new MoveOrder();
		order.entityId = player.getIndex();
		order.unitId = unit.getIndex();
		order.x = x;
		order.y = y;
		return order;
	}

	private int entityId;
	private int unitId;
	private float x;
	private float y;

	@Override
	public void execute(MapGenerator state) {
		// A missing player makes execute do nothing; the unit is resolved only after the player is
		// found.
		Player player = state.getPlayers().findByIndex(entityId);
		if (player != null) {
			OrderRules.move(state, player, state.getUnits().findByIndex(unitId), x, y);
		}
	}

	@Override
	protected void readFrom(DataReader reader) {
		// The read order must mirror writeTo exactly, or every later field would be misread.
		entityId = reader.readInt();
		unitId = reader.readInt();
		x = reader.readFloat();
		y = reader.readFloat();
	}

	@Override
	protected void writeTo(DataWriter writer) {
		writer.writeInt(entityId);
		writer.writeInt(unitId);
		writer.writeFloat(x);
		writer.writeFloat(y);
	}

}
