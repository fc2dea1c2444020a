/*
 * Carries a move order with a position: the player index, the target unit's index, then x and y as
 * floats. It round-trips through Command's format and is replayed on a MapGenerator through
 * OrderRules.scaledMove.
 */
package com.torteno.core.command;

import com.elvovex.lib.base.data.DataReader;
import com.elvovex.lib.base.data.DataWriter;
import com.torteno.core.game.MapGenerator;
import com.torteno.core.battle.Player;
import com.torteno.core.model.Unit;

public final class ScaledMoveCommand extends Command {
    /**
     * Holds the player's index, not a unit's.
     */
    private int unitId;
    private int targetId;
    /**
     * Coordinates are stored and sent unchanged; any scaling happens elsewhere.
     */
    private float x;
    private float y;

    static public ScaledMoveCommand create(MapGenerator map, Player player, Unit target, float x, float y) {
        ScaledMoveCommand command = new ScaledMoveCommand();
        command.unitId = player.getIndex();
        command.targetId = target.getIndex();
        command.x = x;
        command.y = y;
        return command;
    }

    @Override
    protected void readFrom(DataReader in) {
        // Must stay in the same order as writeTo: two ints, then two floats.
        unitId = in.readInt();
        targetId = in.readInt();
        x = in.readFloat();
        y = in.readFloat();
    }

    @Override
    protected void writeTo(DataWriter out) {
        out.writeInt(unitId);
        out.writeInt(targetId);
        out.writeFloat(x);
        out.writeFloat(y);
    }

    @Override
    public void execute(MapGenerator map) {
        Player unit = map.getPlayers().findByIndex(unitId);
        // Nothing happens if the player index is unknown.
        if (unit != null) {
            Unit target = map.getUnits().findByIndex(targetId);
            OrderRules.scaledMove(map, unit, target, x, y);
        }
    }
}
