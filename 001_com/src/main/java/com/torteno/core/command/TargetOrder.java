/*
 * Carries an order for one unit to target another. create stores three indices: the player, the
 * acting unit and the target. writeTo and readFrom pass them as three ints in a fixed order, and
 * execute resolves all three against the game state before calling OrderRules.target.
 */
package com.torteno.core.command;

import com.elvovex.lib.base.data.DataReader;
import com.elvovex.lib.base.data.DataWriter;
import com.torteno.core.game.MapGenerator;
import com.torteno.core.battle.Player;
import com.torteno.core.model.Unit;

/**
 * A target order.
 */
public final class TargetOrder extends Command {

	static public TargetOrder create(MapGenerator state, Player player, Unit unit, Unit target) {
		TargetOrder order = new TargetOrder();
		order.entityId = player.getIndex();
		order.unitId = unit.getIndex();
		order.targetId = target.getIndex();
		return order;
	}

	private int entityId;
	private int unitId;
	private int targetId;

	@Override
	public void execute(MapGenerator state) {
		Player player = state.getPlayers().findByIndex(entityId);
		if (player != null) {
			// Both units are looked up only after the player is found; an unknown player index
			// makes the order a no-op.
			OrderRules.target(state, player, state.getUnits().findByIndex(unitId), state.getUnits().findByIndex(targetId));
		}
	}

	@Override
	protected void readFrom(DataReader reader) {
		// The order player, unit, target must match writeTo, or the roles of the two units would
		// swap.
		entityId = reader.readInt();
		unitId = reader.readInt();
		targetId = reader.readInt();
	}

	@Override
	protected void writeTo(DataWriter writer) {
		writer.writeInt(entityId);
		writer.writeInt(unitId);
		writer.writeInt(targetId);
	}

}
