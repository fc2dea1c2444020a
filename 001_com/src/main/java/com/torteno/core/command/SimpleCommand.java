/*
 * Carries a basic order as two ints: the player index and one unit's index. The command is
 * serialized through Command and replayed on a MapGenerator through OrderRules.simple.
 */
package com.torteno.core.command;

import com.elvovex.lib.base.data.DataReader;
import com.elvovex.lib.base.data.DataWriter;
import com.torteno.core.game.MapGenerator;
import com.torteno.core.battle.Player;
import com.torteno.core.model.Unit;

public final class SimpleCommand extends Command {
    /**
     * Holds the player's index, despite the field name.
     */
    private int unitId;
    private int targetId;

    static public SimpleCommand create(MapGenerator map, Player player, Unit target) {
        SimpleCommand command = new SimpleCommand();
        command.unitId = player.getIndex();
        command.targetId = target.getIndex();
        return command;
    }

    @Override
    protected void readFrom(DataReader in) {
        // Field order matches writeTo.
        unitId = in.readInt();
        targetId = in.readInt();
    }

    @Override
    protected void writeTo(DataWriter out) {
        out.writeInt(unitId);
        out.writeInt(targetId);
    }

    @Override
    public void execute(MapGenerator map) {
        Player unit = map.getPlayers().findByIndex(unitId);
        // Does nothing when the player index is unknown.
        if (unit != null) {
            Unit target = map.getUnits().findByIndex(targetId);
            OrderRules.simple(map, unit, target);
        }
    }
}
