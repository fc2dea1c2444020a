package com.torteno.core.lookup;

import java.util.ArrayList;
import java.util.List;

import com.torteno.core.game.army.Army;
import com.torteno.core.model.Direction;
import com.torteno.core.model.StructureType;
import com.torteno.core.model.UnitType;
import com.torteno.core.weighted.DropTable;
import com.torteno.core.weighted.DropTableLookup;
import com.torteno.core.weighted.LongWeightedEntry;
import com.torteno.core.weighted.SpriteFrame;
import com.torteno.core.weighted.TableLookup;
import com.torteno.core.weighted.WeightedEntry;
import com.torteno.core.weighted.WeightedTable;

/**
 * The sprite frames the map is drawn with, from the units texture: one 64 x 64 cell for each unit
 * type (row) and heading (column), and one for each structure type (row) and site variant (column
 * from 512 on). The art itself is a blank placeholder.
 */
public final class Lookups {

	private static final int CELL = 64;

	/**
	 * For each structure type, one table per site variant, each with one frame.
	 */
	public static TableLookup createTable(Army army) {
		// The array is indexed by type id, so the ids must run from 0 to the count minus one: a
		// larger id throws, and a repeated one replaces the earlier list.
		List[] tables = new List[army.getSites().size()];
		for (int i = 0; i < tables.length; i++) {
			StructureType site = (StructureType) army.getSites().get(i);
			tables[site.getId()] = new ArrayList();
			for (int index = 0; index < site.getSiteCount(); index++) {
				List frames = new ArrayList();
				// Variant 2 of the structure type with id 3 takes the cell at x 640, y 192.
				frames.add(new WeightedEntry(1, frame(512 + index * CELL, site.getId() * CELL)));
				tables[site.getId()].add(new WeightedTable(new List[] { frames }));
			}
		}
		return new TableLookup(tables);
	}

	/**
	 * For each unit type, one table per heading code: the frame the unit is shown with, and the
	 * place of its flag and bars.
	 */
	public static DropTableLookup createDropTable(Army army) {
		List[] tables = new List[army.getUnitTypes().size()];
		for (int i = 0; i < tables.length; i++) {
			UnitType type = army.getUnitTypes().get(i);
			tables[type.getId()] = new ArrayList();
			// One table for each Direction constant, in declaration order, so a heading code is
			// that constant's ordinal.
			for (int code = 0; code < Direction.values().length; code++) {
				List frames = new ArrayList();
				// Heading 2 of the unit type with id 1 takes the cell at x 128, y 64.
				frames.add(new LongWeightedEntry(1, frame(code * CELL, type.getId() * CELL)));
				tables[type.getId()].add(new DropTable(-16, -CELL, null, null, frames));
			}
		}
		return new DropTableLookup(tables);
	}

	private static SpriteFrame frame(int sourceX, int sourceY) {
		// The frame is offset by -32 and -48, so the point it is drawn at falls half across the
		// cell and three quarters down.
		return new SpriteFrame(-CELL / 2, -CELL * 3 / 4, sourceX, sourceY, CELL, CELL);
	}
}
