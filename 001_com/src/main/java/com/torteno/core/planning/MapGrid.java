/*
 * Holds a fine grid of float values and a coarse grid derived from it. setValue writes fine cells,
 * spread recomputes every coarse cell, and getValueAt and getCoarseValue read coarse values, so
 * reads reflect fine values only after spread has run.
 */
package com.torteno.core.planning;

import com.torteno.core.map.Point2F;

public final strictfp class MapGrid {

	private float[] coarseValues;
	private float[] values;
	
	private int coarseWidth;
	private int coarseHeight;
	private int width;
	private int height;
	private int cellSize;
	
	public static MapGrid create(int width, int height, int size) {
		MapGrid result = new MapGrid();
		result.width = width;
		result.height = height;
		result.values = new float[result.height * result.width];
		
		result.cellSize = size;
		// Ceiling division, so a partial block still gets a coarse cell: width 10 with size 3
		// gives 9/3+1 = 4.
		result.coarseWidth = (width - 1) / size + 1;
		result.coarseHeight = (height - 1) / size + 1;
		result.coarseValues = new float[result.coarseHeight * result.coarseWidth];
		return result;
	}
	
	public void spread() {
		int region = cellSize;
		int margin = 2 * cellSize;
		
		for (int dy=0; dy<coarseHeight; dy++) {
			int by = dy * cellSize;
			for (int dx=0; dx<coarseWidth; dx++) {
				int bx = dx * cellSize;
				float sum = 0;
				// The window reaches one block before the block's origin and two blocks after it.
				// With cellSize 3 and bx 3 it covers x 0 to 9, and only 3 to 5 count at full
				// weight. Tiles outside the fine grid are skipped.
				for (int y=by-region; y<=by+margin; y++) {
					for (int x=bx-region; x<=bx+margin; x++) {
						if (y >= 0 && y < height && x >= 0 && x < width) {
							// values around the own block count with a weight of 0.7
							if (y < by || y >= by+region || x < bx || x >= bx+region) {
								sum += values[y * width + x] * 0.7f;
							} else {
								sum += values[y * width + x];
							}
						}
					}
				}
				coarseValues[dy * coarseWidth + dx] = sum;
			}
		}
		
	}
	
	public int getCellSize() {
		return cellSize;
	}
	
	public float getValueAt(Point2F position) {
		return getValueAt(position.getX(), position.getY());
	}
	
	public float getValueAt(float x, float y) {
		return getCoarseValue((int) x, (int) y);
	}

	/**
	 * Takes fine tile coordinates, not coarse ones, and maps them to their block.
	 */
	public float getCoarseValue(int x, int y) {
		return coarseValues[(y / cellSize) * coarseWidth + x / cellSize];
	}
	
	public void setValue(int x, int y, float value) {
		values[y * width + x] = value;
	}
	
	public float getValue(int x, int y) {
		return values[y * width + x];
	}

}
