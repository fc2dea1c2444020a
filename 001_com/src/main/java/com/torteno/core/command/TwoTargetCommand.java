/*
 * Carries an order naming two units: the player index, then the first and second target indices,
 * written as three ints in that order. execute resolves both targets on a MapGenerator and passes
 * them to OrderRules.twoTarget in the same order.
 */
package com.torteno.core.command;

import com.elvovex.lib.base.data.DataReader;
import com.elvovex.lib.base.data.DataWriter;
import com.torteno.core.game.MapGenerator;
import com.torteno.core.battle.Player;
import com.torteno.core.model.Unit;

/**
 * Class contains all the properties of a two target command.
 */
public final class TwoTargetCommand extends Command {
    /**
     * Holds the player's index, not a unit's.
     */
    private int unitId;
    private int firstTargetId;
    /**
     * Kept apart from firstTargetId so the two targets keep their roles after a round trip.
     */
    private int secondTargetId;

    static public TwoTargetCommand create(MapGenerator map, Player player, Unit targetA, Unit targetB) {
        TwoTargetCommand command = new TwoTargetCommand();
        command.unitId = player.getIndex();
        command.firstTargetId = targetA.getIndex();
        command.secondTargetId = targetB.getIndex();
        return command;
    }

    @Override
    protected void readFrom(DataReader in) {
        // The first target must be read before the second to match writeTo.
        unitId = in.readInt();
        firstTargetId = in.readInt();
        secondTargetId = in.readInt();
    }

    @Override
    protected void writeTo(DataWriter out) {
        out.writeInt(unitId);
        out.writeInt(firstTargetId);
        out.writeInt(secondTargetId);
    }

    @Override
    public void execute(MapGenerator map) {
        Player unit = map.getPlayers().findByIndex(unitId);
        // Both targets are looked up only after the player resolves; otherwise nothing happens.
        if (unit != null) {
            Unit targetA = map.getUnits().findByIndex(firstTargetId);
            Unit targetB = map.getUnits().findByIndex(secondTargetId);
            OrderRules.twoTarget(map, unit, targetA, targetB);
        }
    }
}
