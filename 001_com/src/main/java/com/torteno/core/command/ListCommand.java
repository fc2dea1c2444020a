/*
 * Carries an order over a list of units: the player index, then a count and that many unit
 * indices. The command is written and read through Command, rebuilt into a UnitList on a
 * MapGenerator and dispatched to OrderRules.list.
 */
package com.torteno.core.command;

import com.elvovex.lib.base.data.DataReader;
import com.elvovex.lib.base.data.DataWriter;
import com.torteno.core.game.MapGenerator;
import com.torteno.core.battle.Player;
import com.torteno.core.model.Unit;
import com.torteno.core.model.UnitList;

import java.util.Arrays;

public final class ListCommand extends Command {
    /**
     * Holds the issuing player's index, not a unit's.
     */
    private int unitId;
    private int[] targetIds;

    static public ListCommand create(MapGenerator map, Player player, UnitList targets) {
        ListCommand command = new ListCommand();
        command.unitId = player.getIndex();
        command.targetIds = new int[targets.size()];
        for (int i = 0; i < targets.size(); i++) {
            command.targetIds[i] = ((Unit) targets.get(i)).getIndex();
        }
        return command;
    }

    @Override
    protected void readFrom(DataReader in) {
        unitId = in.readInt();
        targetIds = readTargetIds(in);
    }

    /**
     * Reads the count, then the ids. A negative count throws. Capacity starts at min(count, 64)
     * and doubles, capped at count, so the returned array is exactly count long. Example: count
     * 130 grows 64, 128, 130. The long cast keeps the doubled size from overflowing.
     */
    private static int[] readTargetIds(DataReader in) {
        int count = in.readInt();
        if (count < 0) {
            throw new IllegalArgumentException("Invalid target count: " + count);
        }
        int[] ids = new int[Math.min(count, 64)];
        for (int i = 0; i < count; i++) {
            if (i == ids.length) {
                ids = Arrays.copyOf(ids, (int) Math.min((long) count, ids.length * 2L));
            }
            ids[i] = in.readInt();
        }
        return ids;
    }

    @Override
    protected void writeTo(DataWriter out) {
        out.writeInt(unitId);
        // Length goes first because readTargetIds needs it before the ids.
        out.writeInt(targetIds.length);
        for (int i = 0; i < targetIds.length; i++) {
            out.writeInt(targetIds[i]);
        }
    }

    @Override
    public void execute(MapGenerator map) {
        Player unit = map.getPlayers().findByIndex(unitId);
        // Dropped silently when the player index no longer resolves.
        if (unit != null) {
            UnitList targets = new UnitList(targetIds.length);
            for (int i = 0; i < targetIds.length; i++) {
                targets.add(map.getUnits().findByIndex(targetIds[i]));
            }
            OrderRules.list(map, unit, targets);
        }
    }
}
