/*
 * Keeps two boolean maps over one grid of cells, one for walkability and one for visibility, each
 * stored row by row in a flat array of (maxX+1)*(maxY+1) entries. Unit checks turn the unit's
 * position into integer cell coordinates and test the 2x2 block of cells that starts there. A
 * block counts as walkable or visible if any of its four cells is set. canMove needs a walkable
 * block and, unless the unit is a stationary type, a visible one as well.
 */
package com.torteno.core.battle;

import com.torteno.core.map.EntityPoint;
import com.torteno.core.model.Unit;

public final strictfp class CollisionGrid
{
	/**
	 * Cells per row and per column, one more than the largest coordinate; width is the row stride
	 * in every index.
	 */
	private int width;
	private int height;
	
	private boolean[] walkable;
	private boolean[] visible;
	
	public CollisionGrid(int maxX, int maxY)
	{
		width = maxX + 1;
		height = maxY + 1;
		
		walkable = new boolean[height * width];
		visible = new boolean[height * width];
	}
	
	public final boolean canMove(Unit unit)
	{
		// Stationary types skip the visibility test, so they pass on any walkable block even where
		// it is not visible.
		return isPassable(unit) && (unit.isStationaryType() || isVisibleUnit(unit));
	}
	
	public final boolean canSee(Unit unit)
	{
		return isVisibleUnit(unit);
	}
	
	private final boolean isPassable(Unit unit)
	{
		return isWalkableAt(unit.getPosition());
	}
	
	public final boolean isWalkableAt(EntityPoint pos)
	{
		// The int casts drop the fraction, so a position of (2.7, 5.1) tests the block whose
		// top-left cell is (2, 5).
		return isWalkableArea((int)pos.getX(), (int)pos.getY());
	}
	
	public final boolean isWalkableArea(int x0, int y0)
	{
		// Index is y * width + x; with maxX 9 the width is 10, so cell (3, 2) is entry 23. x0 + 1
		// and y0 + 1 must also lie inside the grid.
		return walkable[y0 * width + x0]
			|| walkable[y0 * width + (x0 + 1)]
			|| walkable[(y0 + 1) * width + x0]
			|| walkable[(y0 + 1) * width + (x0 + 1)];
	}
	
	public final void setWalkableArea(int x0, int y0, boolean canPass)
	{
		// Writes all four cells of the same 2x2 block that isWalkableArea reads.
		walkable[y0 * width + x0] = canPass;
		walkable[y0 * width + (x0 + 1)] = canPass;
		walkable[(y0 + 1) * width + x0] = canPass;
		walkable[(y0 + 1) * width + x0 + 1] = canPass;
	}

	private final boolean isVisibleUnit(Unit unit)
	{
		return isVisibleAt(unit.getPosition());
	}
	
	public final boolean isVisibleAt(EntityPoint pos)
	{
		return isVisibleArea((int)pos.getX(), (int)pos.getY());
	}
	
	public final boolean isVisibleArea(int x0, int y0)
	{
		return visible[y0 * width + x0]
			|| visible[y0 * width + (x0 + 1)]
			|| visible[(y0 + 1) * width + x0]
			|| visible[(y0 + 1) * width + x0 + 1];
	}
	
	public final void setVisibleArea(int x0, int y0, boolean canSee)
	{
		visible[y0 * width + x0] = canSee;
		visible[y0 * width + (x0 + 1)] = canSee;
		visible[(y0 + 1) * width + x0] = canSee;
		visible[(y0 + 1) * width + x0 + 1] = canSee;
	}
	
	public final void fillWalkable(boolean canMove)
	{
		for(int y = 0; y < height; y++)
		{
			for(int x = 0; x < width; x++)
			{
				walkable[y * width + x] = canMove;
			}
		}
	}
	
	public final void fillVisible(boolean canSee)
	{
		for(int y = 0; y < height; y++)
		{
			for(int x = 0; x < width; x++)
			{
				visible[y * width + x] = canSee;
			}
		}
	}
	
	public final boolean getWalkable(int x, int y)
	{
		return walkable[y * width + x];
	}
	
	public final void setWalkable(int x, int y, boolean canMove)
	{
		walkable[y * width + x] = canMove;
	}
	
	public final boolean getVisible(int x, int y)
	{
		return visible[y * width + x];
	}
	
	public final void setVisible(int x, int y, boolean canSee)
	{
		visible[y * width + x] = canSee;
	}
	
	public int getMaxX()
	{
		// Undoes the +1 added in the constructor.
		return width - 1;
	}
	
	public int getMaxY()
	{
		return height - 1;
	}
}
