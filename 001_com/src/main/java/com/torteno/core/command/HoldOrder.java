/*
 * Carries a hold order for one unit as two ints, the player index and the unit index. execute
 * resolves both against the state and passes them to OrderRules.hold, but only when the player
 * index is found.
 */
package com.torteno.core.command;

import com.elvovex.lib.base.data.DataReader;
import com.elvovex.lib.base.data.DataWriter;
import com.torteno.core.game.MapGenerator;
import com.torteno.core.battle.Player;
import com.torteno.core.model.Unit;

/**
 * A single hold order.
 */
public final class HoldOrder extends Command {

	static public HoldOrder create(MapGenerator state, Player player, Unit unit) {
		HoldOrder order = new HoldOrder();
		order.entityId = player.getIndex();
		order.unitId = unit.getIndex();
		return order;
	}

	private int entityId;
	private int unitId;

	@Override
	public void execute(MapGenerator state) {
		Player player = state.getPlayers().findByIndex(entityId);
		if (player != null) {
			// The unit is looked up by index at execution time, not captured when create is
			// called.
			OrderRules.hold(state, player, state.getUnits().findByIndex(unitId));
		}
	}

	@Override
	protected void readFrom(DataReader reader) {
		// The read order must match writeTo: player index first, then unit index.
		entityId = reader.readInt();
		unitId = reader.readInt();
	}

	@Override
	protected void writeTo(DataWriter writer) {
		writer.writeInt(entityId);
		writer.writeInt(unitId);
	}

}
