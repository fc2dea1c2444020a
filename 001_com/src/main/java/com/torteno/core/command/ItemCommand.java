/*
 * Carries an item-use order: the player index, the index of the unit it applies to and an item's
 * unit type id, written as three ints. execute resolves all three against a MapGenerator and calls
 * OrderRules.useItem.
 */
package com.torteno.core.command;

import com.elvovex.lib.base.data.DataReader;
import com.elvovex.lib.base.data.DataWriter;
import com.torteno.core.game.MapGenerator;
import com.torteno.core.battle.Player;
import com.torteno.core.model.Unit;
import com.torteno.core.model.UnitType;

public final class ItemCommand extends Command {
    private int unitId;

    private int targetId;
    
    /**
     * Holds the item type's id; execute uses it as a position in the scenario's unit type list.
     */
    private int slotIndex;

    static public ItemCommand create(MapGenerator map, Player player, Unit fortress, UnitType item) {
        ItemCommand command = new ItemCommand();
        command.unitId = player.getIndex();
        command.targetId = fortress.getIndex();
        command.slotIndex = item.getId();
        return command;
    }

    @Override
    protected void readFrom(DataReader in) {
        // Order of the three reads must match writeTo.
        unitId = in.readInt();
        targetId = in.readInt();
        slotIndex = in.readInt();
    }

    @Override
    protected void writeTo(DataWriter out) {
        out.writeInt(unitId);
        out.writeInt(targetId);
        out.writeInt(slotIndex);
    }

    @Override
    public void execute(MapGenerator map) {
        Player unit = map.getPlayers().findByIndex(unitId);
        if (unit != null) {
            Unit fortress = map.getUnits().findByIndex(targetId);
            // The id becomes a list index here, so it resolves correctly only while ids line up
            // with positions in that list.
            UnitType item = (UnitType) map.getScenario().getUnitTypes().get(slotIndex);
            OrderRules.useItem(map, unit, fortress, item);
        }
    }
}
