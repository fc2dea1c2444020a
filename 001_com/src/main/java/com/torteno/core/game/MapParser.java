/*
 * Fills a MapGenerator's grid from a square block of text rows and collects the units placed,
 * reading the grid, random source and scenario through that shared context. The whole block may be
 * mirrored on either axis by two random booleans, and the scenario gets the flip flags with every
 * tile or unit it places.
 */
package com.torteno.core.game;

import com.torteno.core.map.TileMap;
import com.torteno.core.model.Unit;
import com.torteno.core.model.UnitList;

final class MapParser {
	
	private MapGenerator context;
	
	MapParser(MapGenerator context) {
		this.context = context;
	}
	
	final strictfp UnitList parseRows(int offset_x, int offset_y, String[] rows) {
		TileMap grid = context.getGrid();
		UnitList units = new UnitList();
		
		// Corner rows and cell rows alternate, with one extra corner row, so 5 rows give 2 cells a
		// side; the same count is used for columns.
		int size = (rows.length - 1) / 2;
		
		// randomly flip horizontally/vertically
		boolean flip_x = context.getRandom().nextBoolean();
		boolean flip_y = context.getRandom().nextBoolean();
		
		// walk all cells
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				// flip x and y if necessary
				int posX = offset_x + (flip_x ? size - x - 1 : x);
				int posY = offset_y + (flip_y ? size - y - 1 : y);
				
				// set the four corners
				grid.setCorner(posX + (flip_x?1:0), posY + (flip_y?1:0), rows[2*y].charAt(x*4) != ' ');
				grid.setCorner(posX + (flip_x?0:1), posY + (flip_y?1:0), rows[2*y].charAt((x+1)*4) != ' ');
				grid.setCorner(posX + (flip_x?1:0), posY + (flip_y?0:1), rows[2*(y+1)].charAt(x*4) != ' ');
				grid.setCorner(posX + (flip_x?0:1), posY + (flip_y?0:1), rows[2*(y+1)].charAt((x+1)*4) != ' ');

				// parse the middle
				char layerUnder = rows[2*y+1].charAt(x*4+1);
				// Each cell's three layer characters follow the corner column; a space in the
				// under column means a plain tile rather than a unit.
				char layerBase = rows[2*y+1].charAt(x*4+2);
				char layerUpper = rows[2*y+1].charAt(x*4+3);
				
				// parse the units
				if (layerUnder == ' ') {
					// scenario tile
					context.getScenario().placeTile(context, posX, posY, flip_x, flip_y, layerBase, layerUpper);
				} else {
					// scenario unit
					Unit unit = context.getScenario().placeUnit(context, posX, posY, flip_x, flip_y, layerUnder, layerBase, layerUpper);
					if (unit != null) {
						// add to units
						units.add(unit);
					}
				}
			}
		}
		
		// finish
		return units;
	}

}
